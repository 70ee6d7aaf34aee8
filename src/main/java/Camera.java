/*
 * Holds the playfield for one level at a time. setLevel picks and loads the level's image set,
 * lays out a grid of planting cells from levelParams, fills a fixed pool of twelve Obstacle actors
 * and hands them the level's spawn triples. All state is static and shared; the singleton instance
 * is only the receiver for setLevel and drawMap. Each frame, drawMap paints a white clear, the
 * tiled backdrop, the decoration layers, then updates and paints every actor, all shifted left by
 * PlantsCanvas.scrollX on a 240 by 320 screen. tryStack and consume keep a running total per cell,
 * and reset returns the actor pool before the next level.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Camera {
   /**
    * Cell size and grid shape are copied from levelParams by setupTiles. Every value in the table
    * fits in a byte, the largest being 70.
    */
   public static byte cellWidth = 0;
   public static byte cellHeight = 0;
   public static byte columns = 0;
   public static byte rows = 0;
   private static int currentLevel = 0;
   /**
    * One row per cell, laid out as {cell index, 0, 0, stacked cost total, x, y}; setupTiles
    * rebuilds it on every level change.
    */
   private static int[][] tiles = null;
   private static Image[] tileImages = null;
   /**
    * Image count for each image set, indexed by the set number chosen in setLevel; set 1, for
    * example, loads 13 images.
    */
   private static int[] imageCounts = new int[]{3, 13, 8, 3, 2};
   private static int originY;
   private static Camera instance = null;
   private static int originX = 0;
   /**
    * One entry per level, every one 450; nothing in this class reads it.
    */
   public static int[] spawnStartX = new int[]{450, 450, 450, 450, 450, 450, 450, 450, 450, 450, 450, 450, 450, 450, 450, 450};
   // per level: originX, originY, tileWidth, tileHeight, columns, rows, limit
   private static int[][] levelParams = new int[][]{
      {0, 113, 48, 58, 7, 1, -30}, 
      {0, 90, 48, 60, 7, 2, -30}, 
      {0, 30, 48, 60, 7, 3, -30}, 
      {0, 30, 48, 60, 7, 4, -30}, 
      {0, 48, 48, 55, 7, 4, -30}, 
      {0, 48, 48, 55, 7, 4, -30}, 
      {0, 48, 48, 55, 7, 4, -30}, 
      {0, 48, 48, 55, 7, 4, -30}, 
      {0, 107, 48, 55, 7, 1, -30}, 
      {0, 85, 48, 70, 7, 2, -30}, 
      {0, 25, 48, 65, 7, 4, -30}, 
      {0, 25, 48, 65, 7, 4, -30}, 
      {0, 90, 48, 56, 7, 3, -30}, 
      {0, 90, 48, 56, 7, 3, -30}, 
      {0, 90, 48, 56, 7, 3, -30}, 
      {0, 90, 48, 56, 7, 3, -30}
   };
   /**
    * Per level: {tile width, tile height, tile columns, tile rows} for the backdrop grid painted
    * from tileImages[0] in drawMap.
    */
   private static int[][] backgroundLayout = new int[][]{{96, 64, 8, 5}, {96, 64, 8, 5}, {96, 64, 8, 5}, {96, 64, 8, 5}, {96, 128, 8, 3}, {96, 128, 8, 3}, {96, 128, 8, 3}, {96, 128, 8, 3}, {128, 64, 6, 5}, {128, 64, 6, 5}, {128, 64, 6, 5}, {128, 64, 6, 5}, {64, 64, 11, 5}, {64, 64, 11, 5}, {64, 64, 11, 5}, {64, 64, 11, 5}};
   /**
    * Ids are 1-based image numbers in the current set, drawn as tileImages[id - 1]. Empty rows,
    * for levels 8 to 11, draw no upper layer.
    */
   private static int[][] upperItemIds = new int[][]{{2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2}, {13, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4}, {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, {13, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4}, {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, new int[0], new int[0], new int[0], new int[0], {2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2, 2, 2}};
   /**
    * Map x of each upper item, parallel to upperItemIds; the screen position subtracts the scroll
    * offset.
    */
   private static int[][] upperItemX = new int[][]{
      {0, 85, 170, 255, 340, 425, 510, 595}, 
      {0, 85, 170, 255, 340, 425, 510, 595}, 
      {0, 85, 170, 255, 340, 425, 510, 595}, 
      {0, 85, 170, 255, 340, 425, 510, 595}, 
      {0, 49, 92, 131, 195, 259, 323, 387, 451, 515, 579, 643}, 
      {0, 65, 130, 195, 260, 325, 390, 455, 520, 585, 650, 715}, 
      {0, 49, 92, 131, 195, 259, 323, 387, 451, 515, 579, 643}, 
      {0, 65, 130, 195, 260, 325, 390, 455, 520, 585, 650, 715}, 
      {0, 96, 192, 288, 384, 480, 576, 672, 768}, 
      {0, 96, 192, 288, 384, 480, 576, 672, 768}, 
      {0, 96, 192, 288, 384, 480, 576, 672, 768}, 
      {0, 96, 192, 288, 384, 480, 576, 672, 768}, 
      {0, 80, 160, 240, 320, 400, 480, 560, 640, 720}, 
      {0, 80, 160, 240, 320, 400, 480, 560, 640, 720}, 
      {0, 80, 160, 240, 320, 400, 480, 560, 640, 720}, 
      {0, 80, 160, 240, 320, 400, 480, 560, 640, 720}
   };
   /**
    * Null for levels 8 to 15, which makes drawLowerItems return without drawing anything.
    */
   private static int[][] lowerItemIds = new int[][]{{2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2}, {12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12}, {8, 8, 8, 8, 8, 8, 8, 8, 8, 8}, {12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12}, {8, 8, 8, 8, 8, 8, 8, 8, 8, 8}, null, null, null, null, null, null, null, null};
   private static int[][] lowerItemX = new int[][]{{0, 85, 170, 255, 340, 425, 510, 595}, {0, 85, 170, 255, 340, 425, 510, 595}, {0, 85, 170, 255, 340, 425, 510, 595}, {0, 85, 170, 255, 340, 425, 510, 595}, {1, 62, 129, 194, 258, 322, 386, 450, 514, 578, 642}, {0, 60, 120, 180, 240, 300, 360, 420, 480, 540}, {1, 62, 129, 194, 258, 322, 386, 450, 514, 578, 642}, {0, 60, 120, 180, 240, 300, 360, 420, 480, 540}, null, null, null, null, null, null, null, null};
   /**
    * Rows are parallel to goodsX and goodsY. The loop is bounded by this row's length, so an empty
    * row draws no goods even where goodsX has entries.
    */
   private static int[][] goodsIds = new int[][]{new int[0], new int[0], new int[0], new int[0], {5, 5, 6, 10, 9, 5, 6, 8, 7, 9, 10, 9, 9, 6, 5, 9, 6, 6, 6, 6, 6, 6, 9, 9, 5, 11, 9, 5, 9, 11, 11, 11, 5, 8, 10, 6, 9, 11, 9, 5, 6, 6, 6, 5}, {4, 4, 7, 4, 2, 5, 5, 5, 5, 7, 4, 4, 2, 5, 4, 5, 2, 2, 2, 6, 4, 5, 7, 6, 6, 5, 5, 5, 5, 2, 4, 4, 5, 4}, {5, 5, 6, 10, 9, 5, 6, 8, 7, 9, 10, 9, 9, 6, 5, 9, 6, 6, 6, 6, 6, 6, 9, 9, 5, 11, 9, 5, 9, 11, 11, 11, 5, 8, 10, 6, 9, 11, 9, 5, 6, 6, 6, 5}, {4, 4, 7, 4, 2, 5, 5, 5, 5, 7, 4, 4, 2, 5, 4, 5, 2, 2, 2, 6, 4, 5, 7, 6, 6, 5, 5, 5, 5, 2, 4, 4, 5, 4}, {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, {3, 3, 3, 3, 3, 3, 3, 3}, new int[0], new int[0], new int[0], new int[0]};
   private static int[][] goodsX = new int[][]{{27, 90, 165, 244, 320, 396, 478, 568, 645, 30, 95, 157, 238, 331, 390, 485, 570, 650}, {27, 90, 165, 244, 320, 396, 478, 568, 645, 30, 95, 157, 238, 331, 390, 485, 570, 650, 25, 97, 150, 223, 341, 404, 485, 570, 650}, {27, 90, 165, 244, 320, 396, 478, 30, 95, 157, 238, 331, 390, 485, 27, 90, 165, 244, 320, 396, 478}, {27, 90, 165, 244, 320, 396, 478, 30, 95, 157, 238, 331, 390, 485, 27, 90, 165, 244, 320, 396, 478}, {103, 386, 586, 591, 608, 673, 96, 174, 161, 240, 289, 286, 322, 346, 583, 675, 241, 234, 250, 493, 487, 503, 541, 557, 647, 83, 92, 83, 154, 173, 181, 176, 364, 434, 545, 602, 64, 182, 190, 181, 301, 293, 310, 427}, {99, 382, 585, 651, 96, 175, 237, 318, 281, 287, 580, 645, 81, 88, 81, 149, 172, 174, 184, 290, 362, 429, 544, 231, 482, 537, 553, 671, 55, 180, 182, 425, 497, 639, 1, 62}, {103, 386, 586, 591, 608, 673, 96, 174, 161, 240, 289, 286, 322, 346, 583, 675, 241, 234, 250, 493, 487, 503, 541, 557, 647, 83, 92, 83, 154, 173, 181, 176, 364, 434, 545, 602, 64, 182, 190, 181, 301, 293, 310, 427}, {99, 382, 585, 651, 96, 175, 237, 318, 281, 287, 580, 645, 81, 88, 81, 149, 172, 174, 184, 290, 362, 429, 544, 231, 482, 537, 553, 671, 55, 180, 182, 425, 497, 639}, {0, 97, 194, 34, 54, 86, 165, 159, 234, 16, 128, 192, 256, 43, 76, 89, 34, 23, 65}, {0, 97, 194, 34, 54, 86, 165, 159, 234, 16, 128, 192, 256, 43, 76, 89, 34, 23, 65}, {0, 97, 194, 34, 54, 86, 165, 159, 234, 16, 128, 192, 256, 43, 76, 89, 34, 23, 65}, {0, 97, 194, 34, 54, 86, 165, 159, 234, 16, 128, 192, 256, 43, 76, 89, 34, 23, 65}, {0, 64, 160, 266, 372, 479, 584, -42, 54, 160, 265, 369, 477, 582, 149, 468, 226, 440}, {0, 64, 160, 266, 372, 479, 584, -42, 54, 160, 265, 369, 477, 582, 149, 468, 226, 440}, {0, 64, 160, 266, 372, 479, 584, -42, 54, 160, 265, 369, 477, 582, 149, 468, 226, 440}, {0, 64, 160, 266, 372, 479, 584, -42, 54, 160, 265, 369, 477, 582, 149, 468, 226, 440}};
   private static int[][] goodsY = new int[][]{{90, 90, 90, 90, 90, 90, 90, 90, 90, 175, 175, 175, 175, 175, 175, 175, 175, 175}, {78, 79, 79, 75, 80, 76, 78, 78, 79, 154, 156, 153, 156, 154, 156, 155, 156, 154, 224, 223, 226, 227, 224, 226, 221, 225, 225}, {90, 90, 90, 90, 90, 90, 90, 159, 156, 161, 158, 156, 155, 157, 223, 228, 224, 228, 225, 224, 227}, {90, 90, 90, 90, 90, 90, 90, 159, 156, 161, 158, 156, 155, 157, 223, 228, 224, 228, 225, 224, 227}, {46, 48, 77, 52, 46, 44, 126, 118, 141, 95, 109, 154, 103, 134, 130, 124, 172, 182, 180, 186, 196, 194, 160, 166, 182, 206, 217, 222, 214, 230, 234, 240, 241, 223, 210, 235, 260, 264, 276, 280, 255, 265, 263, 265}, {43, 44, 45, 43, 125, 119, 91, 98, 151, 101, 127, 180, 219, 214, 219, 209, 229, 238, 232, 254, 238, 224, 203, 169, 185, 155, 164, 121, 254, 262, 274, 263, 262, 260, 270, 265}, {46, 48, 77, 52, 46, 44, 126, 118, 141, 95, 109, 154, 103, 134, 130, 124, 172, 182, 180, 186, 196, 194, 160, 166, 182, 206, 217, 222, 214, 230, 234, 240, 241, 223, 210, 235, 260, 264, 276, 280, 255, 265, 263, 265}, {43, 44, 45, 43, 125, 119, 91, 98, 151, 101, 127, 180, 219, 214, 219, 209, 229, 238, 232, 254, 238, 224, 203, 169, 185, 155, 164, 121, 254, 262, 274, 263, 262, 260}, {5, 187, 34, 117, 165, 32, 57, 115, 209, 43, 210, 48, 117, 158, 278, 431, 345, 31, 245}, {5, 187, 34, 117, 165, 32, 57, 115, 209, 43, 210, 48, 117, 158, 278, 431, 345, 31, 245}, {5, 187, 34, 117, 165, 32, 57, 115, 209, 43, 210, 48, 117, 158, 278, 431, 345, 31, 245}, {5, 187, 34, 117, 165, 32, 57, 115, 209, 43, 210, 48, 117, 158, 278, 431, 345, 31, 245}, {258, 258, 258, 258, 258, 258, 258, 0, 0, 0, 0, 0, 0, 0, 96, 89, 258, 240}, {258, 258, 258, 258, 258, 258, 258, 0, 0, 0, 0, 0, 0, 0, 96, 89, 258, 240}, {258, 258, 258, 258, 258, 258, 258, 0, 0, 0, 0, 0, 0, 0, 96, 89, 258, 240}, {258, 258, 258, 258, 258, 258, 258, 0, 0, 0, 0, 0, 0, 0, 96, 89, 258, 240}};
   public static int cursorIndex = 0;
   /**
    * Fixed pool of twelve actors; setLevel fills empty slots, and a state of 1 marks a slot free
    * for dispatchEvents.
    */
   private static Obstacle[] actors = new Obstacle[12];
   /**
    * Count of spawn triples already handed out for the current level. Once it reaches the table's
    * triple count, dispatchEvents does nothing until reset zeroes it.
    */
   private static byte scriptIndex = 0;

   private Camera() {
   }

   public static Camera getInstance() {
      if (instance == null) {
         instance = new Camera();
      }

      return instance;
   }

   /**
    * Order matters here: images are loaded before drawMap can use them, the grid is rebuilt, and
    * the actor pool is filled before Obstacle images are loaded and spawns are dispatched, since
    * dispatchEvents dereferences every slot.
    */
   public final void setLevel(int level) {
      currentLevel = level;
      int imageIndex = 0;
      // Levels map to image sets as follows: 0 to 3 use set 0, 4 and 6 use set 1, 5 and 7 use set
      // 2, 8 to 11 use set 3, and 12 to 15 use set 4. Level 6 therefore loads the 13 images
      // "map/m1/m1" through "map/m1/m13".
      if (level < 4) {
         imageIndex = 0;
      } else if (level == 4 || level == 6) {
         imageIndex = 1;
      } else if (level == 5 || level == 7) {
         imageIndex = 2;
      } else if (level >= 8 && level < 12) {
         imageIndex = 3;
      } else if (level >= 12 && level < 16) {
         imageIndex = 4;
      } else if (level == 16) {
         imageIndex = 5;
      }

      // The array is freshly allocated, so every slot is null and the images for the set are all
      // loaded again on each level change.
      tileImages = new Image[imageCounts[imageIndex]];

      for(int i = 0; i < imageCounts[imageIndex]; ++i) {
         if (tileImages[i] == null) {
            tileImages[i] = GameResources.loadImage("map/m" + imageIndex + "/m" + (i + 1));
         }
      }

      cursorIndex = 0;
      setupTiles(level);

      for(int i = 0; i < actors.length; ++i) {
         if (actors[i] == null) {
            actors[i] = new Obstacle();
         }
      }

      Obstacle.loadImages(Obstacle.tileValues[level]);
      dispatchEvents(Obstacle.tileValues[level]);
   }

   /**
    * Fills each cell's screen corner from its index. For level 2 (7 columns, 3 rows, 48x60 cells,
    * origin 0,30), cell 9 sits at column 9 % 7 = 2 and row 9 / 7 = 1. That gives x = 0 + 2*48 = 96
    * and y = 30 + 60 = 90.
    */
   private static void setupTiles(int currentLevel) {
      originX = levelParams[currentLevel][0];
      originY = levelParams[currentLevel][1];
      cellWidth = (byte)levelParams[currentLevel][2];
      cellHeight = (byte)levelParams[currentLevel][3];
      columns = (byte)levelParams[currentLevel][4];
      rows = (byte)levelParams[currentLevel][5];
      tiles = new int[columns * rows][6];

      for(int i = 0; i < columns * rows; ++i) {
         tiles[i][0] = i;
         tiles[i][1] = 0;
         tiles[i][2] = 0;
         tiles[i][3] = 0;
         tiles[i][4] = originX + i % columns * cellWidth;
         tiles[i][5] = originY + i / columns * cellHeight;
      }

   }

   /**
    * Seventh column of levelParams, which is -30 for every level in the table.
    */
   public static int getLimit() {
      return levelParams[currentLevel][6];
   }

   public static int getGridX() {
      return originX;
   }

   public static int getGridY() {
      return originY;
   }

   /**
    * Grid width in pixels, for example 7 columns * 48 = 336. The byte fields are widened to int
    * before the multiply.
    */
   public static int mapWidth() {
      return columns * cellWidth;
   }

   /**
    * Adds plantCost to the cell total only while the current total is below the cost. From 0, a
    * cost of 2 gives 2 and true; a second cost of 2 then gives false. Cost 4 never changes the
    * total and returns true only when the total is between 1 and 3. With a total of 0 it returns
    * false.
    */
   public static boolean tryStack(int tileIndex, int plantCost) {
      if (tiles[tileIndex][3] < plantCost) {
         if (plantCost != 4) {
            tiles[tileIndex][3] += plantCost;
            return true;
         }

         if (tiles[tileIndex][3] > 0) {
            return true;
         }
      }

      return false;
   }

   /**
    * Matches the stored top-left corner exactly, so the point must be one of the grid positions
    * built by setupTiles. A miss also returns 0, which callers cannot tell apart from cell 0. The
    * inner loop repeats the same test for each column of the row.
    */
   public static int findTileIndex(int compareX, int compareY) {
      for(int i = 0; i < tiles.length; ++i) {
         for(int j = 0; j < tiles[i].length; ++j) {
            if (tiles[i][4] == compareX && tiles[i][5] == compareY) {
               return tiles[i][0];
            }
         }
      }

      return 0;
   }

   /**
    * Undoes a stack: for a cost of 5 - 2 the total becomes 3. A subtraction that would go negative
    * is skipped, and cost 4 never touches the total, mirroring tryStack.
    */
   public static void consume(int tileIndex, int plantCost) {
      if (plantCost != 4) {
         if (tiles[tileIndex][3] - plantCost >= 0) {
            tiles[tileIndex][3] -= plantCost;
         }

      }
   }

   /**
    * cid indexes the per-level tables and must be the level last passed to setLevel, because the
    * item ids refer to that level's image set. Layers are drawn in call order, so goods and actors
    * end up on top.
    */
   public final void drawMap(Graphics g, int cid) {
      int x = 0;
      int y = 0;

      try {
         // 0xFFFFFF clears the 240x320 screen to white before the layers are drawn.
         g.setColor(16777215);
         g.fillRect(0, 0, 240, 320);

         int i;
         for(x = 0; x < backgroundLayout[cid][2]; ++x) {
            for(y = 0; y < backgroundLayout[cid][3]; ++y) {
               i = x * backgroundLayout[cid][0];
               // Horizontal culling against the 240-pixel viewport. With 96-pixel tiles and
               // scrollX 150, column 1 (i = 96) passes because 192 >= 150 and 96 < 390, and it is
               // drawn at screen x -54. The anchor 20 is TOP|LEFT.
               if (i + backgroundLayout[cid][0] >= PlantsCanvas.scrollX && i < PlantsCanvas.scrollX + 240) {
                  g.drawImage(tileImages[0], 0 - PlantsCanvas.scrollX + i, 0 + y * backgroundLayout[cid][1], 20);
               }
            }
         }

         g.setClip(0, 0, 240, 320);

         try {
            for(i = 0; i < upperItemIds[cid].length; ++i) {
               int x0 = upperItemX[cid][i];
               // Culling assumes an item is at most 100 pixels wide. Any exception here is caught
               // locally, so a bad id skips only the rest of this layer.
               if (x0 + 100 >= PlantsCanvas.scrollX && x0 < PlantsCanvas.scrollX + 240) {
                  g.drawImage(tileImages[upperItemIds[cid][i] - 1], 0 - PlantsCanvas.scrollX + x0, -24, 20);
               }
            }
         } catch (Exception ex) {
            System.out.println("drawUp " + ex + " level " + cid);
         }

         drawLowerItems(g, cid);
         drawBackground(g, cid);
         drawGoods(g, cid);
         drawActors(g);
      } catch (Exception ex) {
         System.out.println("drawMap " + ex);
      }
   }

   private static void drawBackground(Graphics g, int cid) {
      int i;
      int j;
      if (cid == 0) {
         for(i = 0; i < 11; ++i) {
            // Strip images repeat every 32 pixels (i << 5), so eleven copies cover 352 pixels,
            // wider than the 336-pixel grid. They are not culled and rely on the clip instead.
            g.drawImage(tileImages[2], 0 + (i << 5) - PlantsCanvas.scrollX, 98, 20);
            g.drawImage(tileImages[2], 0 + (i << 5) - PlantsCanvas.scrollX, 178, 20);
         }

      } else if (cid == 1) {
         for(i = 0; i < 2; ++i) {
            for(j = 0; j < 11; ++j) {
               // Gives strip rows at y = 83 and 153 for the first two rows, plus a third strip at
               // 226.
               g.drawImage(tileImages[2], 0 + (j << 5) - PlantsCanvas.scrollX, 113 + i * 70 - 30, 20);
            }
         }

         for(i = 0; i < 11; ++i) {
            g.drawImage(tileImages[2], 0 + (i << 5) - PlantsCanvas.scrollX, 226, 20);
         }

      } else if (cid == 2) {
         for(i = 0; i < 3; ++i) {
            for(j = 0; j < 11; ++j) {
               // (i + 1) * 65 + 30 gives strip rows at y = 95, 160 and 225.
               g.drawImage(tileImages[2], 0 + (j << 5) - PlantsCanvas.scrollX, 65 + (i + 1) * 65 - 35, 20);
            }
         }

      } else if (cid == 3) {
         for(i = 0; i < 4; ++i) {
            for(j = 0; j < 11; ++j) {
               g.drawImage(tileImages[2], 0 + (j << 5) - PlantsCanvas.scrollX, 65 + (i + 1) * 63 - 35, 20);
            }
         }

      } else if (cid == 8) {
         // Levels 8 to 15 use tileImages[1] for the strips, spaced 45 pixels apart for levels 8 to
         // 11 and 32 pixels apart for levels 12 to 15. Levels 4 to 7 match no branch and draw no
         // strips.
         for(i = 0; i < 8; ++i) {
            g.drawImage(tileImages[1], 0 + i * 45 - PlantsCanvas.scrollX, 93, 20);
            g.drawImage(tileImages[1], 0 + i * 45 - PlantsCanvas.scrollX, 173, 20);
         }

      } else if (cid == 9) {
         for(i = 0; i < 2; ++i) {
            for(j = 0; j < 8; ++j) {
               g.drawImage(tileImages[1], 0 + j * 45 - PlantsCanvas.scrollX, 115 + i * 70 - 30, 20);
            }
         }

         for(i = 0; i < 8; ++i) {
            g.drawImage(tileImages[1], 0 + i * 45 - PlantsCanvas.scrollX, 228, 20);
         }

      } else if (cid == 10) {
         for(i = 0; i < 4; ++i) {
            for(j = 0; j < 8; ++j) {
               g.drawImage(tileImages[1], 0 + j * 45 - PlantsCanvas.scrollX, 65 + (i + 1) * 65 - 35, 20);
            }
         }

      } else if (cid == 11) {
         for(i = 0; i < 4; ++i) {
            for(j = 0; j < 8; ++j) {
               g.drawImage(tileImages[1], 0 + j * 45 - PlantsCanvas.scrollX, 65 + (i + 1) * 65 - 35, 20);
            }
         }

      } else if (cid == 12) {
         for(i = 0; i < 3; ++i) {
            for(j = 0; j < 10; ++j) {
               g.drawImage(tileImages[1], 0 + (j << 5) - PlantsCanvas.scrollX, 65 + (i + 1) * 60 - 35, 20);
            }
         }

      } else if (cid == 13) {
         for(i = 0; i < 3; ++i) {
            for(j = 0; j < 10; ++j) {
               g.drawImage(tileImages[1], 0 + (j << 5) - PlantsCanvas.scrollX, 65 + (i + 1) * 60 - 35, 20);
            }
         }

      } else if (cid == 14) {
         for(i = 0; i < 3; ++i) {
            for(j = 0; j < 10; ++j) {
               g.drawImage(tileImages[1], 0 + (j << 5) - PlantsCanvas.scrollX, 65 + (i + 1) * 60 - 35, 20);
            }
         }

      } else if (cid == 15) {
         for(i = 0; i < 3; ++i) {
            for(j = 0; j < 10; ++j) {
               g.drawImage(tileImages[1], 0 + (j << 5) - PlantsCanvas.scrollX, 65 + (i + 1) * 60 - 35, 20);
            }
         }

      }
   }

   private static void drawLowerItems(Graphics g, int cid) {
      int j;
      try {
         if (lowerItemIds[cid] == null) {
            return;
         }

         for(j = 0; j < lowerItemIds[cid].length; ++j) {
            int x0 = lowerItemX[cid][j];
            if (x0 + 100 >= PlantsCanvas.scrollX && x0 < PlantsCanvas.scrollX + 240) {
               // Anchor 36 is BOTTOM|LEFT, so each item's bottom edge sits at y 344, which is 24
               // pixels below the 320-pixel screen.
               g.drawImage(tileImages[lowerItemIds[cid][j] - 1], 0 - PlantsCanvas.scrollX + lowerItemX[cid][j], 344, 36);
            }
         }
      } catch (Exception ex) {
         System.out.println("drawDown " + ex + " level " + cid);
      }

   }

   private static void drawGoods(Graphics g, int cid) {
      int j;
      try {
         if (goodsIds[cid] == null) {
            return;
         }

         for(j = 0; j < goodsIds[cid].length; ++j) {
            int x0 = goodsX[cid][j];
            if (x0 + 100 >= PlantsCanvas.scrollX && x0 < PlantsCanvas.scrollX + 240) {
               // Goods use their own y from goodsY, with a top-left anchor.
               g.drawImage(tileImages[goodsIds[cid][j] - 1], 0 - PlantsCanvas.scrollX + x0, 0 + goodsY[cid][j], 20);
            }
         }
      } catch (Exception ex) {
         System.out.println("drawGoods " + ex + " level " + cid);
      }

   }

   /**
    * Clears the actor pool and Obstacle images through reset, then logs a console message.
    */
   public static void releaseResources() {
      reset();
      System.out.println("退出游戏时清理一些资源");
   }

   /**
    * Obstacle.offsets[cid] is a flat list of (prototype id, x, y) triples. All triples are handed
    * out in one pass, and scriptIndex counts them even when no actor with state 1 is available. In
    * that case the triple is simply not placed. For example, 9 values give 3 triples and take
    * scriptIndex from 0 to 3.
    */
   private static void dispatchEvents(int cid) {
      if (scriptIndex < Obstacle.offsets[cid].length / 3) {
         for(int i = 0; i < Obstacle.offsets[cid].length / 3; ++i) {
            byte protoId = (byte)Obstacle.offsets[cid][0 + i * 3];
            short startX = (short)Obstacle.offsets[cid][1 + i * 3];
            short y = (short)Obstacle.offsets[cid][2 + i * 3];
            short x = startX;
            byte id = protoId;

            // hand the entry to the first free actor slot
            for(int j = 0; j < actors.length; ++j) {
               if (actors[j].state == 1) {
                  actors[j].reset(id, x, y);
                  break;
               }
            }

            ++scriptIndex;
         }

      }
   }

   /**
    * The first loop dereferences every slot, so setLevel must have filled the pool before this
    * runs.
    */
   public static void reset() {
      scriptIndex = 0;
      Obstacle.releaseImages();

      for(int i = 0; i < actors.length; ++i) {
         actors[i].state = 1;
      }

      for(int j = 0; j < actors.length; ++j) {
         if (actors[j] != null) {
            actors[j].state = 1;
         }
      }

   }

   /**
    * Each actor is updated and then painted once per drawMap call, so drawing also advances the
    * actors. The pool must already be filled by setLevel.
    */
   private static void drawActors(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);

      for(int i = 0; i < actors.length; ++i) {
         actors[i].update();
         actors[i].paint(graphics);
      }

   }
}
