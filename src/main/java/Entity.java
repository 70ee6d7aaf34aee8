/**
 * Shared state for animated game objects: position, frame timer, animation counters and frame tables.
 */
public abstract class Entity {

    /**
     * Static, so a single gold total is shared by every entity rather than kept per instance.
     */
    public static int gold = 0;
    public int ticks;
    public byte frameTimer;
    public byte image;
    public byte kind;
    public int health;
    public int angle;
    public int x;
    public int y;
    public byte state;
    public byte speed;
    public byte dx;
    public byte dy;
    public short width = 0;
    public short height = 0;
    public byte frame = 0;
    public byte direction;
    /**
     * Per-entity frame tables, null until assigned; nothing in this class allocates them.
     */
    public byte[] frameIndices;
    public byte[][] frameData;

    /**
     * Angles from 23 to 338 map to sectors 1 through 7; for example, 100 gives 2 and 300 gives 7.
     * Every other value, including 0 to 22, values above 338 and negatives, keeps the initial 0.
     */
    public static byte angleToDirection(int angle) {
        byte direction = 0;
        // maps an angle in degrees to one of eight 45-degree sectors
        if (angle <= 22 && angle > 338) {
            direction = 0;
        }
        if (angle <= 67 && angle > 22) {
            direction = 1;
        }
        if (angle <= 112 && angle > 67) {
            direction = 2;
        }
        if (angle <= 157 && angle > 112) {
            direction = 3;
        }
        if (angle <= 202 && angle > 157) {
            direction = 4;
        }
        if (angle <= 247 && angle > 202) {
            direction = 5;
        }
        if (angle <= 292 && angle > 247) {
            direction = 6;
        }
        if (angle <= 338 && angle > 292) {
            direction = 7;
        }
        return direction;
    }

    /**
     * Zero counts as non-negative on both axes, so dx=0, dy=-1 gives 1 and dx=-3, dy=0 gives 2;
     * only when both are negative is the result 3.
     */
    static byte quadrant(int dx, int dy) {
        if (dx >= 0 && dy >= 0) {
            return 0;
        } else if (dx >= 0 && dy < 0) {
            return 1;
        } else if (dx < 0 && dy >= 0) {
            return 2;
        } else {
            return 3;
        }
    }
}
