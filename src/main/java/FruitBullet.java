/*
 * Runs one projectile through its life: the constructor leaves it finished, start loads its kind,
 * position, angle, speed, image and damage and makes it live, update advances animation and motion
 * and resolves hits each tick, and paint draws the current frame from GameResources part tables.
 * Kind chooses the behaviour: kind 0 drifts, then adds its damage to Role.sunshine, kind 6 arcs
 * towards the next x from ZombieSpawner, kind 3 calls ZombieSpawner.applyAction instead of
 * colliding, and other kinds fly straight and damage the first Actor they overlap. deactivate sets
 * state 4, which isFinished reports to callers.
 */
import javax.microedition.lcdui.Graphics;

public final class FruitBullet extends Entity
{
    /**
     * Taken from column 4 of motionParams in start; passed to takeHit on a hit, or added to
     * Role.sunshine for kind 0.
     */
    private int damage;
    /**
     * Per-kind effect id for PlantsCanvas.spawnEffect after a hit; -1 means no effect is spawned.
     */
    static byte[] spriteFlags = new byte[]{-1, 0, 1, -1, -1, 3, -1, 2};
    /**
     * While nonzero, update still moves the bullet but skips collision checks and the kind 3
     * action.
     */
    private byte freezeState;
    /**
     * Indexed [seqIdx][type] in start; the value is both the image id and the index into
     * GameResources.fruitPartPixels.
     */
    static byte[][] animSequences = {
            {2, 5, 10, 12, 21, 20, 22, 14}};
    /**
     * Eight tables mapping a direction to a row of frameData, indexed by plantId in start and by
     * kind in setState; each has eight entries, so direction must be 0-7.
     */
    private static byte[][] frameBuffers = {new byte[8], new byte[8], new byte[8],
            new byte[8], new byte[8], new byte[8], new byte[8],
            new byte[8]};
    private static int hitCount = 0;
    /**
     * Rows are kinds; column 4 is that kind's damage and is the only column read in this class.
     */
    private static int[][] motionParams = new int[][]{
            {0, 1, 1, 1, 25},
            {0, 1, 1, 1, -15},
            {0, 1, 1, 1, -25},
            {0, 1, 1, 1, -10},
            {0, 1, 1, 1, -45},
            {0, 1, 1, 1, -20},
            {0, 1, 1, 1, -35},
            {0, 1, 1, 1, -20}};
    private boolean exploded = false;
    private long spawnTime = 0L;
    private int[] hitBox;
    private int startX = 0;

    /**
     * Raises every damage by a twentieth, with integer division truncating toward zero: 25 becomes
     * 26, -25 becomes -26 and -45 becomes -47, but -15 stays -15 because -15 / 20 is 0. Each call
     * compounds on the last, and bullets already started keep their old damage.
     */
    public static void scaleMotionParams()
    {
        for (int j = 0; j < motionParams.length; j++)
        {
            motionParams[j][4] += motionParams[j][4] / 20;
        }
    }

    /**
     * Starts in state 4, so isFinished is true until start is called; plantId is not read.
     */
    public FruitBullet(byte plantId)
    {
        this.hitBox = new int[4];
        this.freezeState = 0;
        setState((byte) 4);
    }

    public final void start(byte plantId, byte seqIdx, byte type,
                            int x, int y, int w, int h,
                            int angle,
                            byte speed, int unused)
    {
        try
        {
            // Clears the explosion flag and frame left from any earlier run, so start can reuse a
            // finished bullet.
            this.exploded = false;
            this.frame = 0;
            // type indexes eight-entry tables, so it must be 0-7.
            this.kind = type;
            this.x = x;
            this.y = y;
            if (type == 6)
            {
                // Only kind 6 records its launch x, which updateMotion uses as the start of its
                // arc.
                this.startX = x;
            }

            this.width = (short) w;
            this.height = (short) h;
            this.angle = (short) angle;
            this.speed = speed;
            this.image = animSequences[seqIdx][type];
            this.frameIndices = frameBuffers[plantId];
            this.frameData = GameResources.fruitPartPixels[animSequences[seqIdx][type]];
            if ((seqIdx == 4) && (type == 2))
            {
                hitCount += 1;
            }

            // If kind is outside 0-7 this throws, and the catch only prints the error, so the
            // state is not set to 0.
            this.damage = motionParams[this.kind][4];
            // State 0 makes the bullet live; setState resets frame to 0 and replaces frameIndices
            // with frameBuffers[kind] and frameData with fruitPartPixels[image].
            setState((byte) 0);
            // Kind 0 times its drift and its removal from this moment.
            this.spawnTime = Clock.now();
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer(
                    "Bullet init ").append(e).toString());
        }
    }

    private void updateMotion()
    {
        if (this.kind == 0)
        {
            // Type 0 drifts 1 px right and down for 3 ticks, then switches to its exploded frames.
            // After 6 ticks it adds its damage to Role.sunshine and is removed.
            if (Clock.now() - this.spawnTime < 3L)
            {
                this.y += 1;
                this.x += 1;
            }
            else
            {
                this.exploded = true;
            }

            if (Clock.now() - this.spawnTime > 6L)
            {
                Role.sunshine += this.damage;
                deactivate();
            }

        }
        else if (this.kind == 6)
        {
            // Kind 6 arcs between startX and the x returned by ZombieSpawner.nextXAfter: at or
            // left of the midpoint it climbs 2 px per tick, past it it falls 2 px. For example,
            // startX 40 and a next x of 140 give a midpoint of 90.
            int nextX = ZombieSpawner.nextXAfter(this.startX);
            int midpoint = startX + (nextX - startX) / 2;
            if (this.x > midpoint)
            {
                this.y += 2;
                this.x += this.dx;
            }
            else
            {
                this.y -= 2;
                this.x += this.dx;
            }
        }
        else
        {
            // Screen y grows downward, so subtracting dy makes a positive sine move the bullet up.
            this.x += this.dx;
            this.y -= this.dy;
        }
    }

    public final void update()
    {
        try
        {
            // Out-of-bounds bullets are deactivated, but no return follows, so the rest of this
            // tick still runs.
            if ((this.x < -100) ||
                    (this.x > 480) ||
                    (this.y > 320))
            {
                deactivate();
            }

            // Velocity is recomputed every update from angle (degrees) and the
            // magnitude in speed. The /4096 removes the fixed-point scale of cos and sin.
            this.dx = (byte) (this.speed *
                    Utils.cos(Utils.degreesToUnits(this.angle)) /
                    4096);

            // Like dx, the result is cast to byte, so a value outside -128 to 127 wraps.
            this.dy = ((byte) (this.speed *
                    Utils.sin(Utils.degreesToUnits(this.angle)) /
                    4096));

            // direction selects the frame row used both here and in paint.
            this.direction = Entity.angleToDirection(this.angle);
            // Kind 0 uses fixed frame ranges: frames 0-5 loop while drifting, and once exploded it
            // counts up to 14 and then returns to 5, so it loops 5-14, starting from whatever
            // frame it had reached.
            if (this.kind == 0)
            {
                if (this.exploded)
                {
                    if (this.frame < 14)
                    {
                        this.frame += 1;
                    }
                    else
                    {
                        this.frame = 5;
                    }

                }
                else
                {
                    if (this.frame < 5)
                    {
                        this.frame += 1;
                    }
                    else
                    {
                        this.frame = 0;
                    }
                }
            }
            else
            {
                // Other kinds loop over the whole row for the current direction; a row of length 4
                // plays frames 0, 1, 2, 3, 0.
                int maxFrameIdx = this.frameData[
                        this.frameIndices[this.direction]].length;

                if (this.frame < maxFrameIdx - 1)
                {
                    this.frame += 1;
                }
                else
                {
                    this.frame = 0;
                }
            }

            if (this.freezeState == 0)
            {
                updateMotion();

                if (this.kind == 3)
                {
                    // Kind 3 never collides; each tick it passes its position, shifted by
                    // Camera.columns*cellWidth and Camera.rows*cellHeight, to
                    // ZombieSpawner.applyAction.
                    ZombieSpawner.applyAction(0, 0,
                            this.x + Camera.columns * Camera.cellWidth,
                            this.y + Camera.rows * Camera.cellHeight, 2, 0,
                            0);

                }
                else if ((this.kind == 0) || (checkCollision()))
                {
                    // 类型 0 不做碰撞检测，其余类型的命中已在 checkCollision 中处理
                }
            }
            else
            {
                // With freezeState nonzero the bullet keeps moving but nothing is hit.
                updateMotion();
            }

        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer(
                    "Bullet update ").append(e).append(
                    " cartoon_index ").append(this.direction).append(" frame ").append(this.frame).toString());
        }
    }

    /**
     * Tests the box the bullet will occupy with ZombieSpawner.findFirstHit; at most one Actor is
     * hit, and the bullet is deactivated right away, so it cannot deal damage twice.
     */
    private boolean checkCollision()
    {
        // The box is w=width by h=height, centred on the next x and ending at the next y. For
        // example, x 100, dx 4 and width 20 give a left edge of 94.
        this.hitBox[0] = (this.x + this.dx - this.width / 2);
        this.hitBox[1] = (this.y + this.dy - this.height);
        this.hitBox[2] = this.width;
        this.hitBox[3] = this.height;
        Actor hit = ZombieSpawner.findFirstHit(this.hitBox);
        if (hit != null)
        {
            hit.takeHit(this.damage, 0);
            if (spriteFlags[this.kind] != -1)
            {
                // The effect is placed at the current position, not at the box position.
                PlantsCanvas.spawnEffect(spriteFlags[this.kind],
                        this.x, this.y);
            }
            deactivate();
            return true;
        }
        return false;
    }

    public final boolean isFinished()
    {
        // State 4 is the finished state set by deactivate and by the constructor.
        return this.state == 4;
    }

    public final void deactivate()
    {
        // Zeroing health together with state 4 marks the bullet finished.
        this.health = 0;
        setState((byte) 4);
    }

    private void setState(byte state)
    {
        this.frame = 0;
        this.state = state;
        // Frame tables are reloaded only for live states, but frame is reset either way.
        if ((!isFinished()) &&
                (frameBuffers[this.kind] != null))
        {
            this.frameIndices = frameBuffers[this.kind];
            this.frameData =
                    GameResources.fruitPartPixels[this.image];
        }
    }

    public final void paint(Graphics g)
    {
        try
        {
            // A -1 entry means this frame draws nothing.
            if (this.frameData[this.frameIndices[this.direction]][this.frame] != -1)
            {
                int dx = 0;
                int partY = 0;
                int ptr = 0;
                byte partIdx = this.frameData[this.frameIndices[this.direction]][this.frame];

                // rects holds four shorts per piece: the first two choose the flip through
                // Entity.quadrant, the second also picks a source rectangle, and the last two
                // offset the piece from x and y.
                short[] rects = GameResources.fruitPartRects[this.image][partIdx];

                // One buffer is reused for every piece; drawPart passes its values on before the
                // next piece overwrites it.
                short[] regOffsets = new short[4];

                for (int p = 0; p < rects.length / 4; p++)
                {
                    int base = p << 2;

                    byte cartoon_index = Entity.quadrant(rects[base],
                            rects[(base + 1)]);

                    // Shift binds looser than minus, so this is (|rects[base+1]| - 1) * 4: a value
                    // of 3 or -3 gives ptr 8, reading shorts 8-11 of fruitPartOffsets as the
                    // source rectangle.
                    ptr = (Math.abs(GameResources.fruitPartRects[this.image][partIdx][(base + 1)]) - 1 << 2);

                    for (int i = 0; i < regOffsets.length; i++)
                    {
                        regOffsets[i] = GameResources.fruitPartOffsets[this.image][(ptr + i)];
                    }

                    // Subtracting PlantsCanvas.scrollX turns world x into screen x; y is not
                    // scrolled.
                    Painter.drawPart(g, regOffsets,
                            this.x + rects[(base + 2)] - PlantsCanvas.scrollX,
                            this.y + rects[(base + 3)], cartoon_index, GameResources.plantFrames[this.image]);
                }

            }

            // drawFrame leaves the clip on the last piece, so the full 240 by 320 clip is restored
            // here.
            g.setClip(0, 0, 240, 320);
        }
        catch (Exception e)
        {
            System.out.println(
                    new StringBuffer("Bullet paint ").append(e).append(
                            " imgid=  ").append(this.image).append(" type ").append(this.kind).toString());
            System.out.println(
                    new StringBuffer("frame ").append(this.frame).append(" cartoon_index ").append(this.direction).toString());
        }
    }
}
