/*
 * Short-lived animated effects picked by a type from 0 to 11: start sets position and image and
 * enters state 0, and each update advances one frame until the effect moves to state 4, which
 * isFinished reports. Every type except 9 and 10 plays its animation once, type 11 then damaging
 * the area around it through RoleRegistry.damageArea; type 10 falls while playing once and adds to
 * Role.sunshine; type 9 loops for 31 updates and adds to gold. Leaving the area finishes any
 * effect early. paint draws the current frame's parts the same way Actor does, without a health
 * bar.
 */
import javax.microedition.lcdui.Graphics;

public final class Effect extends Entity {
    private static byte[] imageIds;
    /**
     * Each type has a single row, for state 0, whose pair picks frame list 0 for both directions.
     */
    private static final byte[][][] sequences = new byte[][][]{{new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}};
    private static final short[] widths;
    private static final short[] heights;

    public Effect() {
    }

    public final void start(int type, int x, int y) {
        this.kind = (byte) type;
        this.x = x;
        this.y = y;
        this.width = widths[type];
        this.height = heights[type];
        this.image = imageIds[type];
        this.setState((byte) 0);
        this.frame = 0;
    }

    public final boolean isFinished() {
        return this.state == 4;
    }

    public final void finish() {
        this.setState((byte) 4);
    }

    /**
     * The isFinished test must run first: the table has no row for state 4, so indexing it would
     * throw.
     */
    private void setState(byte newState) {
        this.frame = 0;
        this.state = newState;
        if (!this.isFinished() && sequences[this.kind][this.state] != null) {
            this.frameIndices = sequences[this.kind][this.state];
            this.frameData = GameResources.effectPartPixels[this.image];
        }

    }

    /**
     * Leaving the area (x outside -100 to 750, or y over 320) finishes the effect and ends this
     * update.
     */
    public final void update() {
        // off screen
        if (this.x < -100 || this.x > 750 || this.y > 320) {
            this.setState((byte) 4);
            return;
        }

        // Type 10 falls 3 px per update and adds 25 to Role.sunshine when its animation ends.
        if (this.kind == 10) {
            // Frame list length; on the last frame the effect pays out and finishes.
            if (this.frame < GameResources.effectPartPixels[this.image][sequences[this.kind][this.state][this.direction]].length - 1) {
                ++this.frame;
            } else {
                this.frame = 0;
                Role.sunshine += 25;
                this.setState((byte) 4);
            }

            // y still moves on the update that finishes the effect.
            this.y += 3;
            return;
        }

        // Type 9 loops its animation and finishes after 31 updates, adding 50 to gold.
        if (this.kind == 9) {
            if (this.frame < GameResources.effectPartPixels[this.image][sequences[this.kind][this.state][this.direction]].length - 1) {
                ++this.frame;
            } else {
                this.frame = 0;
            }

            ++this.ticks;
            if (this.ticks > 30) {
                this.ticks = 0;
                gold += 50;
                this.setState((byte) 4);
                return;
            }
        } else {
            int length = GameResources.effectPartPixels[this.image][sequences[this.kind][this.state][this.direction]].length;
            // Other types step one frame per update and return until the last frame, then finish.
            if (this.frame < length - 1) {
                ++this.frame;
                return;
            }
            this.frame = 0;
            if (this.kind == 11) {
                // Type 11 hits a box reaching one cell either side of its position on both axes,
                // passing 0 as the last argument.
                RoleRegistry.damageArea(this.x - Camera.cellWidth, this.y - Camera.cellHeight, this.x + Camera.cellWidth, this.y + Camera.cellHeight, 0);
            }

            this.setState((byte) 4);
        }

    }

    public final void paint(Graphics graphics) {
        byte frameId = 0;
        byte sequenceIndex = 0;

        try {
            sequenceIndex = this.frameIndices[this.direction];
            // A -1 entry skips drawing for that frame.
            if (this.frameData[sequenceIndex][this.frame] != -1) {
                frameId = this.frameData[this.frameIndices[this.direction]][this.frame];
                short[] parts = GameResources.effectPartRects[this.image][frameId];
                short[] clip = new short[4];

                for (int part = 0; part < parts.length / 4; ++part) {
                    int base = part << 2;
                    byte transform = quadrant(parts[base], parts[base + 1]);
                    // Same offset rule as Actor: a second value of -2 gives (2 - 1) << 2 = 4,
                    // selecting offsets 4 to 7.
                    int offset = Math.abs(GameResources.effectPartRects[this.image][frameId][base + 1]) - 1 << 2;

                    for (int n = 0; n < clip.length; ++n) {
                        clip[n] = GameResources.effectPartOffsets[this.image][offset + n];
                    }

                    Painter.drawPart(graphics, clip, this.x + parts[base + 2] - PlantsCanvas.scrollX, this.y + parts[base + 3], transform, GameResources.effectFrames[this.image]);
                }
            }

            graphics.setClip(0, 0, 240, 320);
        } catch (Exception e) {
            System.out.println("Effects paint " + e + " imgid=  " + this.image + " type " + this.kind);
            System.out.println("frame " + this.frame + " cartoon_index " + this.direction + " a " + sequenceIndex);
            System.out.println("error " + e + "  framelist  " + frameId);
        }

    }

    static {
        // Index 0 keeps its default 0, so each type's image index equals the type number.
        byte[] ids = new byte[12];
        ids[1] = 1;
        ids[2] = 2;
        ids[3] = 3;
        ids[4] = 4;
        ids[5] = 5;
        ids[6] = 6;
        ids[7] = 7;
        ids[8] = 8;
        ids[9] = 9;
        ids[10] = 10;
        ids[11] = 11;
        imageIds = ids;
        // Widths and heights stay all zero for every type.
        widths = new short[12];
        heights = new short[12];
    }
}
