import javax.microedition.lcdui.Graphics;

/**
 * The effect type picks the image set (imageIds maps each type to the same number) and its
 * behaviour in update.
 */
public final class Effect extends Actor2 {
    private static byte[] imageIds;
    /**
     * Each type has only state 0, so looking up state 4 here would go out of range.
     */
    private static final byte[][][] sequences = new byte[][][]{{new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}, {new byte[2]}};
    private static final short[] widths;
    private static final short[] heights;

    public Effect() {
    }

    public final void start(int type, int x, int y) {
        this.frame = (byte) type;
        this.hitHeight = x;
        this.depth = y;
        this.delay = widths[type];
        this.cooldown = heights[type];
        this.state = imageIds[type];
        this.setState((byte) 0);
        this.alive = 0;
    }

    public final boolean isFinished() {
        return this.animTick == 4;
    }

    public final void finish() {
        this.setState((byte) 4);
    }

    private void setState(byte newState) {
        this.alive = 0;
        this.animTick = newState;
        // isFinished is tested first so state 4 never indexes sequences.
        if (!this.isFinished() && sequences[this.frame][this.animTick] != null) {
            this.frameIndices = sequences[this.frame][this.animTick];
            this.frameData = GameResources.effectPartPixels[this.state];
        }

    }

    /**
     * Leaving the area (x outside -100 to 750, or y over 320) finishes the effect and ends this
     * update.
     */
    public final void update() {
        // off screen
        if (this.hitHeight < -100 || this.hitHeight > 750 || this.depth > 320) {
            this.setState((byte) 4);
            return;
        }

        // Type 10 falls 3 px per update and adds 25 to Role.sunshine when its animation ends.
        if (this.frame == 10) {
            if (this.alive < GameResources.effectPartPixels[this.state][sequences[this.frame][this.animTick][this.lane]].length - 1) {
                ++this.alive;
            } else {
                this.alive = 0;
                Role.sunshine += 25;
                this.setState((byte) 4);
            }

            this.depth += 3;
            return;
        }

        // Type 9 loops its animation and finishes after 31 updates, adding 50 to gold.
        if (this.frame == 9) {
            if (this.alive < GameResources.effectPartPixels[this.state][sequences[this.frame][this.animTick][this.lane]].length - 1) {
                ++this.alive;
            } else {
                this.alive = 0;
            }

            ++this.originX;
            if (this.originX > 30) {
                this.originX = 0;
                gold += 50;
                this.setState((byte) 4);
                return;
            }
        } else {
            // Every other type plays once and then finishes. Type 11 first damages a box one tile
            // each way around its position.
            int length = GameResources.effectPartPixels[this.state][sequences[this.frame][this.animTick][this.lane]].length;
            if (this.alive < length - 1) {
                ++this.alive;
                return;
            }
            this.alive = 0;
            if (this.frame == 11) {
                RoleRegistry.damageArea(this.hitHeight - Camera.cellWidth, this.depth - Camera.cellHeight, this.hitHeight + Camera.cellWidth, this.depth + Camera.cellHeight, 0);
            }

            this.setState((byte) 4);
        }

    }

    public final void paint(Graphics graphics) {
        byte frameId = 0;
        byte sequenceIndex = 0;

        try {
            sequenceIndex = this.frameIndices[this.lane];
            if (this.frameData[sequenceIndex][this.alive] != -1) {
                frameId = this.frameData[this.frameIndices[this.lane]][this.alive];
                short[] parts = GameResources.effectPartRects[this.state][frameId];
                short[] clip = new short[4];

                for (int part = 0; part < parts.length / 4; ++part) {
                    int base = part << 2;
                    byte transform = quadrant(parts[base], parts[base + 1]);
                    int offset = Math.abs(GameResources.effectPartRects[this.state][frameId][base + 1]) - 1 << 2;

                    for (int n = 0; n < clip.length; ++n) {
                        clip[n] = GameResources.effectPartOffsets[this.state][offset + n];
                    }

                    Painter.drawPart(graphics, clip, this.hitHeight + parts[base + 2] - PlantsCanvas.scrollX, this.depth + parts[base + 3], transform, GameResources.effectFrames[this.state]);
                }
            }

            graphics.setClip(0, 0, 240, 320);
        } catch (Exception e) {
            System.out.println("Effects paint " + e + " imgid=  " + this.state + " type " + this.frame);
            System.out.println("frame " + this.alive + " cartoon_index " + this.lane + " a " + sequenceIndex);
            System.out.println("error " + e + "  framelist  " + frameId);
        }

    }

    static {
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
        widths = new short[12];
        heights = new short[12];
    }
}
