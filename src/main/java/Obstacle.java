/*
 * Draws and moves one placed map piece on a horizontally scrolling view. A static image cache
 * shared by all instances is filled from one row of frameIndices by loadImages and emptied by
 * releaseImages. paint tiles the images its type selects at its world x minus
 * PlantsCanvas.scrollX. reset must run first, because paint and update act only when state is 0,
 * and a new instance starts at 1. Types 16 and 17 also move in update; on an overlap found by
 * ZombieSpawner they speed up and call takeHit on the actor.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Obstacle {
    /**
     * World x in pixels. paint subtracts PlantsCanvas.scrollX from it, while y is drawn as given.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Added to x on each update. reset sets it to 0, so a type 16 or 17 piece stays put until its
     * first hit sets it to 20.
     */
    private int speed;
    /**
     * A value of 0 means the piece is painted and updated, and any other value skips both. update
     * sets it to 1 once x passes the map width plus 50.
     */
    public int state = 1;
    /**
     * Selects the drawing branch in paint and paintTail. Only values 16 and 17 move in update.
     */
    private byte type;
    /**
     * Sixteen entries that never decrease, running from 0 to 8. Not read in this class.
     */
    public static final short[] tileValues;
    /**
     * Nine rows whose lengths are all multiples of three. Not read in this class.
     */
    public static final short[][] offsets;
    /**
     * Row n lists the image slots loaded by loadImages(n). Each number is both the index into
     * images and the suffix of the resource name.
     */
    private static byte[][] frameIndices;
    /**
     * Nineteen slots indexed by image number. It is null until loadImages runs, and slots not
     * listed in the loaded row stay null.
     */
    private static Image[] images;
    /**
     * Reused across updates and refilled before each ZombieSpawner.findFirstHit call, in the order
     * x, y, width, height.
     */
    private int[] hitBox = new int[4];

    static {
        byte[] unusedIds = new byte[18];
        unusedIds[1] = 1;
        unusedIds[2] = 2;
        unusedIds[3] = 3;
        unusedIds[4] = 4;
        unusedIds[5] = 5;
        unusedIds[6] = 6;
        unusedIds[7] = 7;
        unusedIds[8] = 8;
        unusedIds[9] = 9;
        unusedIds[10] = 10;
        unusedIds[11] = 11;
        unusedIds[12] = 12;
        unusedIds[13] = 13;
        unusedIds[14] = 14;
        unusedIds[15] = 15;
        unusedIds[16] = 14;
        unusedIds[17] = 15;

        short[] values = new short[16];
        values[1] = 1;
        values[2] = 2;
        values[3] = 3;
        values[4] = 4;
        values[5] = 4;
        values[6] = 4;
        values[7] = 4;
        values[8] = 5;
        values[9] = 6;
        values[10] = 7;
        values[11] = 7;
        values[12] = 8;
        values[13] = 8;
        values[14] = 8;
        values[15] = 8;
        tileValues = values;

        // Entry 0 of every row equals entry 0 of the frameIndices row with the same index. For
        // example, rows 5 to 7 start with 2 in both tables.
        short[][] rows = new short[9][];

        short[] row0 = new short[12];
        row0[1] = -256;
        row0[2] = 0;
        row0[3] = 4;
        row0[4] = -240;
        row0[5] = 40;
        row0[6] = 7;
        row0[7] = -10;
        row0[8] = 0;
        row0[9] = 16;
        row0[10] = -30;
        row0[11] = 130;
        rows[0] = row0;

        short[] row1_val = new short[15];
        row1_val[0] = 0;
        row1_val[1] = -256;
        row1_val[2] = 0;
        row1_val[3] = 4;
        row1_val[4] = -240;
        row1_val[5] = 40;
        row1_val[6] = 7;
        row1_val[7] = -10;
        row1_val[8] = 0;
        row1_val[9] = 16;
        row1_val[10] = -30;
        row1_val[11] = 110;
        row1_val[12] = 16;
        row1_val[13] = -30;
        row1_val[14] = 180;
        rows[1] = row1_val;

        short[] row2 = new short[18];
        row2[0] = 0;
        row2[1] = -256;
        row2[2] = 0;
        row2[3] = 4;
        row2[4] = -240;
        row2[5] = 40;
        row2[6] = 7;
        row2[7] = -10;
        row2[8] = 0;
        int offset = 9;
        row2[offset] = 16;
        row2[offset + 1] = -30;
        row2[offset + 2] = 40;
        row2[12] = 16;
        row2[13] = -30;
        row2[14] = 110;
        row2[15] = 16;
        row2[16] = -30;
        row2[17] = 180;
        rows[2] = row2;

        short[] row3 = new short[21];
        row3[0] = 0;
        row3[1] = -256;
        row3[2] = 0;
        row3[3] = 4;
        row3[4] = -240;
        row3[5] = 40;
        row3[6] = 7;
        row3[7] = -10;
        row3[8] = 0;
        row3[9] = 16;
        row3[10] = -30;
        row3[11] = 40;
        row3[12] = 16;
        row3[13] = -30;
        row3[14] = 110;
        row3[15] = 16;
        row3[16] = -30;
        row3[17] = 180;
        row3[18] = 16;
        row3[19] = -30;
        row3[20] = 250;
        rows[3] = row3;

        short[] row4_val = new short[21];
        row4_val[0] = 1;
        row4_val[1] = -256;
        row4_val[2] = 0;
        row4_val[3] = 5;
        row4_val[4] = -230;
        row4_val[5] = 55;
        row4_val[6] = 8;
        row4_val[7] = 0;
        row4_val[8] = 0;
        row4_val[9] = 16;
        row4_val[10] = -30;
        row4_val[11] = 60;
        row4_val[12] = 16;
        row4_val[13] = -30;
        row4_val[14] = 120;
        row4_val[15] = 16;
        row4_val[16] = -30;
        row4_val[17] = 180;
        row4_val[18] = 16;
        row4_val[19] = -30;
        row4_val[20] = 240;
        rows[4] = row4_val;

        short[] row5_val = new short[21];
        row5_val[0] = 2;
        row5_val[1] = -256;
        row5_val[2] = 0;
        row5_val[3] = 10;
        row5_val[4] = -256;
        row5_val[5] = 20;
        row5_val[6] = 10;
        row5_val[7] = -256;
        row5_val[8] = 280;
        row5_val[9] = 11;
        row5_val[10] = -40;
        row5_val[11] = 28;
        row5_val[12] = 12;
        row5_val[13] = -20;
        row5_val[14] = 0;
        row5_val[15] = 9;
        row5_val[16] = 0;
        row5_val[17] = 0;
        row5_val[18] = 17;
        row5_val[19] = -45;
        row5_val[20] = 120;
        rows[5] = row5_val;

        short[] row6 = new short[24];
        row6[0] = 2;
        row6[1] = -256;
        row6[2] = 0;
        row6[3] = 10;
        row6[4] = -256;
        row6[5] = 20;
        row6[6] = 10;
        row6[7] = -256;
        row6[8] = 280;
        row6[9] = 11;
        row6[10] = -40;
        row6[11] = 28;
        row6[12] = 12;
        row6[13] = -20;
        row6[14] = 0;
        row6[15] = 9;
        row6[16] = 0;
        row6[17] = 0;
        row6[18] = 17;
        row6[19] = -45;
        row6[20] = 120;
        row6[21] = 17;
        row6[22] = -45;
        row6[23] = 180;
        rows[6] = row6;

        short[] row7 = new short[30];
        row7[0] = 2;
        row7[1] = -256;
        row7[2] = 0;
        row7[3] = 10;
        row7[4] = -256;
        row7[5] = 20;
        row7[6] = 10;
        row7[7] = -256;
        row7[8] = 280;
        row7[9] = 11;
        row7[10] = -40;
        row7[11] = 28;
        row7[12] = 12;
        row7[13] = -20;
        row7[14] = 0;
        row7[15] = 9;
        row7[16] = 0;
        row7[17] = 0;
        row7[18] = 17;
        row7[19] = -45;
        row7[20] = 40;
        row7[21] = 17;
        row7[22] = -45;
        row7[23] = 110;
        row7[24] = 17;
        row7[25] = -45;
        row7[26] = 170;
        row7[27] = 17;
        row7[28] = -45;
        row7[29] = 230;
        rows[7] = row7;

        short[] row8_val = new short[27];
        row8_val[0] = 3;
        row8_val[1] = -294;
        row8_val[2] = 0;
        row8_val[3] = 6;
        row8_val[4] = -275;
        row8_val[5] = 30;
        row8_val[6] = 6;
        row8_val[7] = -275;
        row8_val[8] = 170;
        row8_val[9] = 13;
        row8_val[10] = -100;
        row8_val[11] = 140;
        row8_val[12] = 14;
        row8_val[13] = -200;
        row8_val[14] = 130;
        row8_val[15] = 15;
        row8_val[16] = -160;
        row8_val[17] = 270;
        row8_val[18] = 17;
        row8_val[19] = -45;
        row8_val[20] = 220;
        row8_val[21] = 17;
        row8_val[22] = -45;
        row8_val[23] = 100;
        row8_val[24] = 17;
        row8_val[25] = -45;
        row8_val[26] = 160;
        rows[8] = row8_val;
        offsets = rows;

        // Rows 0 to 3 share slots 0, 4, 7 and 14, and rows 5 to 7 share 2, 10, 11, 12, 9 and 15.
        // Only row 8 loads slots 6, 16, 17 and 18, which the type 6 drawing needs.
        byte[][] frameTypes = new byte[9][];

        byte[] f0 = new byte[4];
        f0[1] = 4;
        f0[2] = 7;
        f0[3] = 14;
        frameTypes[0] = f0;

        byte[] f1 = new byte[4];
        f1[1] = 4;
        f1[2] = 7;
        f1[3] = 14;
        frameTypes[1] = f1;

        byte[] f2 = new byte[4];
        f2[1] = 4;
        f2[2] = 7;
        f2[3] = 14;
        frameTypes[2] = f2;

        byte[] f3 = new byte[4];
        f3[1] = 4;
        f3[2] = 7;
        f3[3] = 14;
        frameTypes[3] = f3;

        byte[] f4 = new byte[4];
        f4[0] = 1;
        f4[1] = 5;
        f4[2] = 8;
        f4[3] = 14;
        frameTypes[4] = f4;

        byte[] f5 = new byte[6];
        f5[0] = 2;
        f5[1] = 10;
        f5[2] = 11;
        f5[3] = 12;
        f5[4] = 9;
        f5[5] = 15;
        frameTypes[5] = f5;

        byte[] f6 = new byte[6];
        f6[0] = 2;
        f6[1] = 10;
        f6[2] = 11;
        f6[3] = 12;
        f6[4] = 9;
        f6[5] = 15;
        frameTypes[6] = f6;

        byte[] f7 = new byte[6];
        f7[0] = 2;
        f7[1] = 10;
        f7[2] = 11;
        f7[3] = 12;
        f7[4] = 9;
        f7[5] = 15;
        frameTypes[7] = f7;

        byte[] f8 = new byte[9];
        f8[0] = 3;
        f8[1] = 6;
        f8[2] = 13;
        f8[3] = 14;
        f8[4] = 15;
        f8[5] = 7;
        f8[6] = 16;
        f8[7] = 17;
        f8[8] = 18;
        frameTypes[8] = f8;

        frameIndices = frameTypes;
        // Starting empty lets the first loadImages call build the cache.
        images = null;
    }

    /**
     * Returns at once if the cache already exists, so a later call with another objType loads
     * nothing until releaseImages clears it. For example, loadImages(4) fills slots 1, 5, 8 and 14
     * from "home/h1", "home/h5", "home/h8" and "home/h14", and leaves the other fifteen slots
     * null.
     */
    public static void loadImages(int objType) {
        if (images != null) {
            return;
        }
        images = new Image[19];
        for (int i = 0; i < frameIndices[objType].length; i++) {
            images[frameIndices[objType][i]] = GameResources.loadImage(new StringBuffer("home/h").append(frameIndices[objType][i]).toString());
        }
    }

    /**
     * Drops the image references and the array, then asks the runtime to collect garbage. paint
     * reads images directly, so it must not run again before the next loadImages.
     */
    public static void releaseImages() {
        for (int i = 0; i < frameIndices.length; i++) {
            images[i] = null;
        }
        images = null;
        System.gc();
    }

    /**
     * Marks the piece active and clears its speed. Width and height are set only for types 16 and
     * 17; other types keep the values of an earlier reset or 0. Those fields feed the hit box
     * only, which update builds just for 16 and 17.
     */
    public final void reset(byte newType, int x, int y) {
        this.state = 0;
        this.type = newType;
        this.x = x;
        this.y = y;
        this.speed = 0;
        if (newType == 16) {
            this.width = 100;
            this.height = 42;
        }
        if (newType == 17) {
            this.width = 100;
            this.height = 48;
        }
    }

    /**
     * Anchor 20 is Graphics.TOP | Graphics.LEFT. In each grid branch, tile i goes to column i %
     * cols and row i / cols, where cols is the modulus used in that branch. Every image read here
     * must have been loaded, or getWidth on a null slot throws NullPointerException.
     */
    public final void paint(Graphics g) {
        int i;
        if (this.state != 0) {
            return;
        }
        if (this.type == 0) {
            for (i = 0; i < 10; i++) {
                // For type 0 there are 10 tiles in 2 columns, so 5 rows; tile 3 lands at column 1,
                // row 1. A tile is drawn only while its left world edge is less than scrollX +
                // 240. Tiles to the left of the view are not checked.
                if (this.x + (i % 2 * images[0].getWidth()) < PlantsCanvas.scrollX + 240) {
                    g.drawImage(images[0], this.x + (i % 2 * images[0].getWidth()) - PlantsCanvas.scrollX, this.y + (i / 2 * images[0].getHeight()), 20);
                }
            }
        } else if (this.type == 1) {
            for (i = 0; i < 12; i++) {
                if (this.x + (i % 3 * images[1].getWidth()) < PlantsCanvas.scrollX + 240) {
                    g.drawImage(images[1], this.x + (i % 3 * images[1].getWidth()) - PlantsCanvas.scrollX, this.y + (i / 3 * images[1].getHeight()), 20);
                }
            }
        } else if (this.type == 2) {
            for (i = 0; i < 80; i++) {
                if (this.x + (i % 8 * images[2].getWidth()) < PlantsCanvas.scrollX + 240) {
                    g.drawImage(images[2], this.x + (i % 8 * images[2].getWidth()) - PlantsCanvas.scrollX, this.y + (i / 8 * images[2].getHeight()), 20);
                }
            }
        } else if (this.type == 3) {
            for (i = 0; i < 18; i++) {
                if (this.x + (i % 6 * images[3].getWidth()) < PlantsCanvas.scrollX + 240) {
                    g.drawImage(images[3], this.x + (i % 6 * images[3].getWidth()) - PlantsCanvas.scrollX, this.y + (i / 6 * images[3].getHeight()), 20);
                }
            }
        }
        if (this.type == 4) {
            for (i = 0; i < 36; i++) {
                // Types 4 and 5 step by a fixed 32 pixels across (the shift by 5) and 38 down, in
                // 6 columns and 6 rows, whatever the image size.
                if (this.x + (i % 6 << 5) < PlantsCanvas.scrollX + 240) {
                    g.drawImage(images[4], (this.x + (i % 6 << 5)) - PlantsCanvas.scrollX, this.y + i / 6 * 38, 20);
                }
            }
        } else if (this.type == 5) {
            for (i = 0; i < 36; i++) {
                if (this.x + (i % 6 << 5) < PlantsCanvas.scrollX + 240) {
                    g.drawImage(images[5], (this.x + (i % 6 << 5)) - PlantsCanvas.scrollX, this.y + i / 6 * 38, 20);
                }
            }
        } else if (this.type == 6) {
            // Type 6 layers, in order: a 7 by 3 grid of image 16; strips of image 18 at y and at y
            // + 100; one image 17 placed 4 pixels past the end of the image 16 row; then a grid of
            // image 6 on a 32 pixel step. Later draws cover earlier ones, so this order decides
            // what shows on top.
            for (i = 0; i < 21; i++) {
                if (this.x + (i % 7 * images[16].getWidth()) < PlantsCanvas.scrollX + 240) {
                    g.drawImage(images[16], (this.x + (i % 7 * images[16].getWidth())) - PlantsCanvas.scrollX, this.y + (i / 7 * images[16].getHeight()), 20);
                }
            }
            for (i = 0; i < 7; i++) {
                if (this.x + (i % 7 * images[18].getWidth()) < PlantsCanvas.scrollX + 240) {
                    g.drawImage(images[18], (this.x + (i % 7 * images[18].getWidth())) - PlantsCanvas.scrollX, this.y, 20);
                    g.drawImage(images[18], (this.x + (i % 7 * images[18].getWidth())) - PlantsCanvas.scrollX, this.y + 100, 20);
                }
            }
            // Unlike the grids, this single image is drawn without the scrollX + 240 check.
            g.drawImage(images[17], ((this.x + (7 * images[16].getWidth())) + 4) - PlantsCanvas.scrollX, this.y, 20);
            for (i = 0; i < 21; i++) {
                if (this.x + (i % 7 << 5) < PlantsCanvas.scrollX + 240) {
                    g.drawImage(images[6], (this.x + (i % 7 << 5)) - PlantsCanvas.scrollX, this.y + (i / 7 * images[6].getHeight()), 20);
                }
            }
        }
        paintTail(g);
        // Types 10 and 11 skip the visibility check. Type 10 lays 8 copies side by side, and type
        // 11 stacks 8 copies downward.
        if (this.type == 10) {
            for (i = 0; i < 8; i++) {
                g.drawImage(images[10], (this.x + (i * images[10].getWidth())) - PlantsCanvas.scrollX, this.y, 20);
            }
        } else if (this.type == 11) {
            for (i = 0; i < 8; i++) {
                g.drawImage(images[11], this.x - PlantsCanvas.scrollX, this.y + (i * images[11].getHeight()), 20);
            }
        }
        if (this.type == 12) {
            for (i = 0; i < 10; i++) {
                // Type 12 stacks 10 copies at a fixed 30 pixel pitch, not the image height.
                g.drawImage(images[12], this.x - PlantsCanvas.scrollX, this.y + (i * 30), 20);
            }
        }
        paintTail(g);
        // Type 13 adds a second copy 100 pixels left and 145 down. Type 14 adds one 140 right and
        // 140 down.
        if (this.type == 13) {
            g.drawImage(images[13], this.x - PlantsCanvas.scrollX, this.y, 20);
            g.drawImage(images[13], (this.x - 100) - PlantsCanvas.scrollX, this.y + 145, 20);
        }
        if (this.type == 14) {
            g.drawImage(images[14], this.x - PlantsCanvas.scrollX, this.y, 20);
            g.drawImage(images[14], (this.x + 140) - PlantsCanvas.scrollX, this.y + 140, 20);
        } else if (this.type == 15) {
            g.drawImage(images[15], this.x - PlantsCanvas.scrollX, this.y, 20);
        }
        // Types 16 and 17 reuse images 14 and 15 as a single copy; only reset and update treat
        // them differently from 14 and 15.
        if (this.type == 16) {
            g.drawImage(images[14], this.x - PlantsCanvas.scrollX, this.y, 20);
        }
        if (this.type == 17) {
            g.drawImage(images[15], this.x - PlantsCanvas.scrollX, this.y, 20);
        }
    }

    /**
     * Only active type 16 or 17 pieces do anything here. Each call moves the piece, retires it
     * past the map edge, and then still runs one hit test in that same call.
     */
    public final void update() {
        if (this.state == 0 && (this.type == 16 || this.type == 17)) {
            this.x += this.speed;
            // The 50 pixel margin lets the piece leave the view fully before it stops being
            // painted.
            if (this.x > Camera.mapWidth() + 50) {
                this.state = 1;
            }
            Actor hitActor = null;
            // hit box is x, y, width, height
            this.hitBox[0] = (this.x + this.speed) - 80;
            this.hitBox[1] = this.y;
            this.hitBox[2] = this.width;
            this.hitBox[3] = this.height;
            // Each update hits at most the first actor the spawner returns. The speed stays at 20
            // afterwards, so the piece keeps sweeping right and hitting actors until it passes the
            // edge.
            if ((hitActor = ZombieSpawner.findFirstHit(this.hitBox)) != null) {
                this.speed = 20;
                hitActor.takeHit(-10000, 0);
            }
        }
    }

    /**
     * Types 7, 8 and 9 draw a single column of 4, 5 and 5 copies stacked by image height, with no
     * visibility check.
     */
    private void paintTail(Graphics g) {
        int i;
        if (this.type == 7) {
            i = 0;
            while (i < 4) {
                g.drawImage(images[7], this.x - PlantsCanvas.scrollX, this.y + (i * images[7].getHeight()), 20);
                i++;
            }
        } else if (this.type == 8) {
            i = 0;
            while (i < 5) {
                g.drawImage(images[8], this.x - PlantsCanvas.scrollX, this.y + (i * images[8].getHeight()), 20);
                i++;
            }
        } else if (this.type == 9) {
            i = 0;
            while (i < 5) {
                g.drawImage(images[9], this.x - PlantsCanvas.scrollX, this.y + (i * images[9].getHeight()), 20);
                i++;
            }
        }
    }
}
