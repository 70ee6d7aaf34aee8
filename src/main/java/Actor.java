/*
 * An enemy actor driven by per-type tables: init copies a type's size, health, speed, cooldown and
 * armor and enters a start state. Each update advances the frame once frameTimer passes the type's
 * delay, then runs two states: 1 walks by adding speed to x and switches to 2 when
 * RoleRegistry.findCollision reports something in its probe box; 2 damages that target while
 * attackState is 1 and goes back to 1 when the target is gone or the cooldown has run. paint sets
 * attackState to 1 while it draws the type's attack frame, so damage in update relies on paint
 * running between updates. takeHit lowers health through armor and, at zero, calls deactivate, may
 * drop a coin and spawns effects; isDead tells callers the actor is finished.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Type index (held in kind) picks a row in every per-type table below, so all of them must keep
 * 12 entries in the same order.
 */
public final class Actor extends Entity {
    private long lastActionTick = 0L; // 目标 行动 时间
    /**
     * Clock ticks that must pass after lastActionTick before an attacking actor returns to
     * walking; loaded from stats column 4.
     */
    private int cooldownTicks;
    private int row;
    /**
     * Added to every negative hit in takeHit, so armor 1 turns -10 into -9.
     */
    private int armor;
    /**
     * Passed to the target's takeDamage on attack frames; negative values lower health. update
     * skips kind 3, so its entry is never applied.
     */
    private static final short[] hitDamage = new short[]{-10, -10, 0, -10, -20, -20, -20, -500, -500, 0, -20, -30};
    private static final short[] widths = new short[]{30, 35, 0, 23, 30, 25, 27, 40, 50, 0, 35, 80};
    private static final short[] heights = new short[]{40, 40, 0, 38, 40, 40, 40, 85, 70, 40, 22, 65};
    /**
     * Shared by all actors; takeHit stops dropping coins once it reaches 10.
     */
    public static byte coinCount = 0;
    /**
     * Coin odds per type: a kill drops a coin when a random remainder equals 1, so about one kill
     * in N. scaleCoinOdds changes these in place.
     */
    private static byte[] coinOdds = new byte[]{15, 10, 15, 15, 10, 15, 10, 10, 10, 15, 10, 10};
    /**
     * A frame lasts delay plus one updates because frameTimer must exceed the value: 2 gives three
     * updates per frame, 0 advances every update.
     */
    private static final byte[] frameDelays = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 0, 2, 2};
    /**
     * Columns: 0 image index, 1 full health (also the health-bar scale and the heal cap), 2 x step
     * per move (negative walks left), 4 cooldown ticks, 5 armor, 6 updates to wait between moves.
     */
    private static final int[][] stats = new int[][]{{0, 100, -6, 0, 3, 1, 6}, {1, 150, -4, 0, 3, 1, 6}, {2, 150, -3, 0, 3, 1, 6}, {3, 200, -3, 0, 3, 1, 6}, {4, 200, -4, 0, 3, 1, 6}, {5, 200, -4, 0, 3, 1, 6}, {6, 200, -4, 0, 3, 1, 6}, {7, 1000, -4, 0, 3, 1, 9}, {8, 1000, -4, 0, 3, 1, 9}, {9, 150, -5, 0, 3, 1, 6}, {10, 150, -5, 0, 3, 1, 6}, {11, 500, -3, 0, 3, 1, 6}};
    /**
     * Per type and per animation state 0 to 4, a pair of frame-list indexes chosen by direction.
     */
    private static final byte[][][] sequences;
    /**
     * Reused by getBounds, so each call overwrites the rectangle returned by the previous one.
     */
    private int[] bounds = new int[4];
    /**
     * 0 means the actor counts as dead as soon as health drops to zero; 1 keeps it alive until the
     * death animation reaches its last frame. Each takeHit sets it.
     */
    private int hitType = 0;
    private int attackState = 0; // 攻击 姿态: 0 无, 1 攻击帧, 2 攻击动画结束

    /**
     * Frame id during which paint sets attackState to 1. Kind 9 holds -1, and -1 entries are never
     * drawn, so it never reaches an attack frame.
     */
    private static final int[] attackFrames = new int[]{8, 10, 1, 1, 12, 8, 9, 7, 5, -1, 5, 4};
    /**
     * Pixel width of the red fill at full health.
     */
    private byte barWidth = 40;

    static {
        // Rows are animation states 0 to 4; each pair picks the frame list for direction 0 and 1.
        // A zeroed pair falls back to frame list 0.
        byte[][][] table = new byte[12][][];
        table[0] = new byte[][]{new byte[2], {1, 1}, {2, 2}, new byte[2], {3, 3}};
        table[1] = new byte[][]{new byte[2], {1, 1}, {2, 2}, new byte[2], {3, 3}};
        table[2] = new byte[][]{new byte[2], {1, 1}, {1, 1}, new byte[2], {2, 2}};
        table[3] = new byte[][]{new byte[2], {1, 1}, {2, 2}, new byte[2], new byte[2]};
        table[4] = new byte[][]{new byte[2], {1, 1}, {2, 2}, new byte[2], {3, 3}};
        table[5] = new byte[][]{new byte[2], {1, 1}, {2, 2}, new byte[2], {3, 3}};
        table[6] = new byte[][]{new byte[2], {1, 1}, {2, 2}, new byte[2], {3, 3}};
        table[7] = new byte[][]{new byte[2], {1, 1}, {2, 2}, new byte[2], {3, 3}};
        table[8] = new byte[][]{new byte[2], {1, 1}, {2, 2}, new byte[2], {3, 3}};
        table[9] = new byte[][]{new byte[2], new byte[2], new byte[2], new byte[2], new byte[2]};
        table[10] = new byte[][]{new byte[2], new byte[2], {1, 1}, new byte[2], new byte[2]};
        table[11] = new byte[][]{new byte[2], new byte[2], {1, 1}, new byte[2], new byte[2]};
        sequences = table;
    }

    /**
     * Multiplies each entry by 8/10 with integer division: 15 becomes 12 and 10 becomes 8, so
     * coins drop more often. Each further call lowers them again.
     */
    public static void scaleCoinOdds() {
        for (int index = 0; index < coinOdds.length; ++index) {
            coinOdds[index] = (byte) ((coinOdds[index] << 3) / 10);
        }

    }

    /**
     * Order matters: the stats lookups need kind, and setState reads kind and image. hitType is
     * cleared first so the isDone check inside setState only tests health.
     */
    public final void init(int type, int x, int y, int row, byte initialState) {
        this.hitType = 0;
        this.kind = (byte) type;
        this.x = x;
        this.y = y;
        this.width = widths[type];
        this.height = heights[type];
        this.row = row;
        this.image = (byte) stats[this.kind][0];
        this.health = stats[this.kind][1];
        this.speed = (byte) stats[this.kind][2];
        this.cooldownTicks = stats[this.kind][4];
        this.armor = stats[this.kind][5];
        // Cooldowns are measured from here until update first changes lastActionTick.
        this.lastActionTick = Clock.now();
        this.setState(initialState);
    }

    public final void paint(Graphics graphics) {
        byte frameId = 0;

        try {
            // A -1 in the frame list means nothing is drawn this frame, though the health bar
            // below still is.
            if (this.frameData[this.frameIndices[this.direction]][this.frame] != -1) {
                frameId = this.frameData[this.frameIndices[this.direction]][this.frame];
                // Four shorts per part: the first two give the transform through quadrant, the
                // last two the x and y offset from the actor's position.
                short[] parts = GameResources.zombiePartRects[this.image][frameId];
                // update reads attackState, so damage is dealt only while paint is showing the
                // attack frame.
                if (frameId == attackFrames[this.kind]) {
                    this.attackState = 1;
                } else {
                    this.attackState = 0;
                }

                short[] clip = new short[4];

                for (int part = 0; part < parts.length / 4; ++part) {
                    int base = part << 2;
                    byte transform = quadrant(parts[base], parts[base + 1]);
                    // The shift binds after the subtraction: a second value of -3 gives (3 - 1) <<
                    // 2 = 8, selecting offsets 8 to 11 as the source rectangle.
                    int offset = Math.abs(GameResources.zombiePartRects[this.image][frameId][base + 1]) - 1 << 2;

                    for (int n = 0; n < clip.length; ++n) {
                        clip[n] = GameResources.zombiePartOffsets[this.image][offset + n];
                    }

                    Painter.drawPart(graphics, clip, this.x + parts[base + 2] - PlantsCanvas.scrollX, this.y + parts[base + 3], transform, GameResources.zombieImages[this.image]);
                }
            }

            graphics.setClip(0, 0, 240, 320);
            // health bar
            graphics.setColor(0);
            // Black border, 2 px wider than the fill, with its left edge half a cell left of x and
            // 7 px above the top of the sprite.
            graphics.fillRect(this.x - (Camera.cellWidth >> 1) - PlantsCanvas.scrollX, this.y - this.height - 7, this.barWidth + 2, 5);
            graphics.setColor(16711680);
            // Red fill scaled by remaining health: barWidth 40 and health 50 of 100 gives 20 px.
            graphics.fillRect(this.x - (Camera.cellWidth >> 1) - PlantsCanvas.scrollX + 1, this.y - this.height + 1 - 7, this.barWidth * this.health / stats[this.kind][1], 3);
        } catch (Exception e) {
            System.out.println("Zombies paint " + e + " imgid=  " + this.image + " type " + this.kind);
            System.out.println("frame " + this.frame + " cartoon_index " + this.direction);
            System.out.println("error " + e + "  framelist  " + frameId);
        }
    }

    /**
     * Box centred on x + dx horizontally with its top at y + dy; update passes it to
     * RoleRegistry.findCollision as the probe.
     */
    private int[] getBounds() {
        this.bounds[0] = this.x + this.dx - this.width / 2;
        this.bounds[1] = this.y + this.dy;
        this.bounds[2] = this.width;
        this.bounds[3] = this.height;
        return this.bounds;
    }

    /**
     * Treats the actor as spanning x - width/2 across and y - height to y down. Boxes overlap when
     * the span from the nearer-left edge to the far edge is shorter than their summed widths:
     * actor x 100 width 30 covers 85 to 115, a rect at 110 width 10 spans 85 to 120, 35 < 40, so
     * it hits; at 120 the span is 45 and it misses. Touching edges do not count.
     */
    public final boolean hitTest(int[] rect, int row, int column) {
        int left;
        int right;
        if (rect[0] < this.x - (this.width >> 1)) {
            left = rect[0];
            right = this.x - (this.width >> 1) + this.width;
        } else {
            left = this.x - (this.width >> 1);
            right = rect[0] + rect[2];
        }

        int top;
        int bottom;
        if (rect[1] < this.y - this.height) {
            top = rect[1];
            bottom = this.y;
        } else {
            top = this.y - this.height;
            bottom = rect[1] + rect[3];
        }

        boolean overlapX = right - left < rect[2] + this.width;
        boolean overlapY = bottom - top < rect[3] + this.height;
        return overlapX && overlapY;
    }

    /**
     * Same horizontal span test as hitTest.
     */
    public final boolean overlapsHorizontally(int[] rect, int row) {
        int left;
        int right;
        if (rect[0] < this.x - (this.width >> 1)) {
            left = rect[0];
            right = this.x - (this.width >> 1) + this.width;
        } else {
            left = this.x - (this.width >> 1);
            right = rect[0] + rect[2];
        }

        // Also needs the same y value, not just vertical overlap.
        return right - left < rect[2] + this.width && rect[1] == this.y;
    }

    public final boolean isDead() {
        if (this.hitType == 0 && this.health <= 0) {
            return true;
        } else if (this.hitType == 1 && this.state == 4 && this.frame == GameResources.zombiePartPixels[this.image][sequences[this.kind][4][this.direction]].length - 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets state 4 after health is already 0, so with hitType 0 setState finds isDead true and
     * keeps the old frame list; with hitType 1 the death animation is loaded.
     */
    public final void deactivate() {
        this.health = 0;
        this.frame = 0;
        this.setState((byte) 4);
    }

    private void setState(byte newState) {
        // frame must be 0 before isDead runs, or a hitType 1 actor sitting on a last frame could
        // be judged dead and skip loading the new list.
        this.frame = 0;
        this.state = newState;
        if (!this.isDead() && sequences[this.kind][this.state] != null) {
            this.frameIndices = sequences[this.kind][this.state];
            this.frameData = GameResources.zombiePartPixels[this.image];
        }

    }

    public final void update() {
        try {
            // Length of the frame list now playing, used to wrap frame back to 0.
            int length = GameResources.zombiePartPixels[this.image][sequences[this.kind][this.state][this.direction]].length;
            ++this.frameTimer;
            if (this.frameTimer > frameDelays[this.kind]) {
                if (this.frame < length - 1) {
                    ++this.frame;
                } else {
                    int lastFrame = length - 1;
                    // Reaching the end of the attack animation sets attackState 2, which closes
                    // one attack cycle below.
                    if (this.state == 2) {
                        if (this.frame == lastFrame) {
                            this.attackState = 2;
                        } else {
                            this.attackState = 0;
                        }
                    }

                    this.frame = 0;
                }

                this.frameTimer = 0;
            }

            try {
                Role target;
                if (this.state == 1) {
                    // Walkers halt and attack when their probe box hits something; kind 9 never
                    // stops.
                    if (this.kind != 9 && RoleRegistry.findCollision(this.getBounds()) != null) {
                        this.setState((byte) 2);
                    }

                    ++this.ticks;
                    // With column 6 at 6, x moves once every 7 updates, so kind 0 walks 6 px left
                    // per 7 updates.
                    if (this.ticks > stats[this.kind][6]) {
                        this.x += this.speed;
                        this.ticks = 0;
                    }
                } else if (this.state == 2) {
                    if ((target = RoleRegistry.findCollision(this.getBounds())) != null) {
                        // Damage repeats on every update while attackState stays 1.
                        if (this.kind != 3 && this.attackState == 1) {
                            target.takeDamage(hitDamage[this.kind]);
                        }

                        // Kinds 7 and 8 spawn effect 6 on the target at the end of each attack
                        // cycle it survives.
                        if (this.attackState == 2 && !target.isDead() && (this.kind == 7 || this.kind == 8)) {
                            PlantsCanvas.spawnEffect((byte) 6, target.x, target.y);
                        }

                        // A finished cycle returns to walking only once the cooldown has passed;
                        // otherwise the attack animation plays again.
                        if (this.attackState == 2 && Clock.now() - this.lastActionTick > this.cooldownTicks) {
                            this.attackState = 0;
                            this.lastActionTick = Clock.now();
                            this.setState((byte) 1);
                        }
                    } else {
                        // Target gone: reset the cooldown start and walk again.
                        this.attackState = 0;
                        this.lastActionTick = Clock.now();
                        this.setState((byte) 1);
                    }
                }
            } catch (Exception e) {
                System.out.println("Think " + e);
            }

            // The first actor past the camera limit starts the blood flash and records its start
            // tick; the set flag keeps later actors from restarting it.
            if (this.x < Camera.getLimit() && !ZombieSpawner.bloodFlash) {
                ZombieSpawner.bloodFlash = true;
                ZombieSpawner.flashStart = Clock.now();
            }
        } catch (Exception e) {
            System.out.println("Zombies update " + e);
        }

    }

    public final void takeHit(int amount, int type) {
        this.hitType = type;
        if (amount < 0) { // 有 armor 过滤攻击力 （如果有）
            // A hit of -1 with armor 1 changes nothing.
            int reduced = amount + this.armor;
            this.health += reduced;
        } else if (amount > 0) {
            // Positive amounts heal, capped at full health at the end of this method.
            this.health += amount;
        }

        if (this.health <= 0) { // 血量为 0 / 死亡
            // Kind 3 spawns effect 11 when it dies.
            if (this.kind == 3) {
                PlantsCanvas.spawnEffect((byte) 11, this.x, this.y);
            }

            // Any call that leaves health at or below zero repeats this handling: state 4, a new
            // coin roll and the effects.
            this.deactivate();
            // The remainder lies in 0 to N-1, so a roll of 1 has a 1 in N chance. coinCount caps
            // coins at 10.
            int roll = Math.abs(new Random().nextInt() % coinOdds[this.kind]);
            if (roll == 1 && coinCount < 10) {
                ++coinCount;
                PlantsCanvas.spawnEffect((byte) 9, this.x, this.y);
            }

            // Effect 8 appears only for hitType 0 deaths.
            if (this.hitType == 0) {
                PlantsCanvas.spawnEffect((byte) 8, this.x, this.y);
            }
        }

        if (this.health > stats[this.kind][1]) {
            this.health = stats[this.kind][1];
        }

    }
}
