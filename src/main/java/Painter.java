/*
 * Draws the menus, help and about pages, pause and volume overlays, sprite parts and digit strings
 * for a fixed 240 by 320 screen, using images from GameResources and cursor fields that callers
 * update. Sprite and number drawing go through drawFrame, which narrows the clip to one rectangle
 * and leaves it set, so drawClipped, drawNumber and the pause menu restore the full clip
 * afterwards. getInstance must run before any method that reads screenWidth or screenHeight, since
 * both are 0 until then, and paginateHelp must run before drawHelpScreen. Image anchors are MIDP
 * Graphics constants, mostly 20 for top-left.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
  /**
   * Small proportional font that paginateHelp uses to wrap the help text.
   */
  public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL,
      Font.STYLE_PLAIN, Font.SIZE_SMALL);
  private static Painter instance = null;
  /**
   * Set only by the constructor; 0 until getInstance first runs.
   */
  private static int screenWidth = 0;
  private static int screenHeight = 0;

  /**
   * Selected track row in drawMusicMenu, one of its three rows.
   */
  public static int trackIndex = 0;
  public static final String[] mainMenuItems = { "Mode", "Music", "About",
      "Help", "Exit" };
  /**
   * Highlighted slot in drawModeMenu, which draws four slots.
   */
  public static int modeCursor = 0;
  public static final String[] modeItems = { "Adventure Mode", "Auto Mode",
      "Delete Record", "Back" };
  /**
   * Highlighted row in drawPauseMenu.
   */
  public static int pauseCursor = 0;
  public static final String[] pauseMenuItems = { "Continue", "Setting", "Help",
      "Exit" };
  /**
   * Row of the 19-px label strip that drawMainMenu shows.
   */
  public static int mainMenuCursor = 0;
  /**
   * Animation tick for drawMainMenu, cycling 0-11.
   */
  private static int frameCounter;

  private static final int[] shadowOffsets = new int[] { -1, 0, 1, 0, 0, -1, 0, 1 }; // 文字描边位移表 {dx1,dy1, dx2,dy2, ...}

  // Help 页面分页常量
  private static String helpText = "Select kinds of characters to defend,if your defend line is broken, you lose.@Key Instruction::@left、middle  ：Ok/close the menu。@Touch the bottom right corner of the screen：@Menu。@direction key：@ move the cursor。@middle key select。@Press 0 key Pop small map。@Press # key switch props and maps。";
  /**
   * Help page layout: eight lines, each up to 120 px wide and 21 px below the last.
   */
  private static int linesPerPage = 8;
  private static int textWidth = 120;
  private static int lineHeight = 21;
  /**
   * Built by paginateHelp; null until then, so drawHelpScreen would throw if called first.
   */
  private static String[] helpLines;
  public static int helpLastPage;
  public static int helpPage;

  // About 页面
  private static final String[] aboutLines = { "Provide：",
      "Sample Games Inc.", "mail:contact@games.example" };

  /**
   * Private, so the only instance is the one getInstance creates lazily.
   */
  private Painter() {
    GameResources.getInstance();
    screenWidth = 240;
    screenHeight = 320;
  }

  public static Painter getInstance() {
    if (instance == null) {
      instance = new Painter();
    }

    return instance;
  }

  public static void fillBackground(Graphics g) {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, screenWidth, screenHeight);
  }

  public static void drawModeLabel(Graphics g) {
    // Anchor 3 is HCENTER|VCENTER, which centres the image on the screen.
    g.drawImage(GameResources.menuLetterImages[0], screenWidth >> 1, screenHeight >> 1, 3);
  }

  public static void drawMusicLabel(Graphics g) {
    g.drawImage(GameResources.menuLetterImages[1], screenWidth >> 1, screenHeight >> 1, 3);
  }

  /**
   * Two 20 by 19 crops of setMusicImages[2], from x 0 and x 20, sit near the bottom corners at x
   * 20 and 205.
   */
  public static void drawSoundPrompt(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.drawImage(GameResources.setMusicImages[0], 0, 0, 20);
    g.drawImage(GameResources.setMusicImages[3], 35, 70, 20);
    g.drawImage(GameResources.setMusicImages[1], 60, 83, 20);
    g.drawImage(GameResources.setMusicImages[4], 5, 280, 20);
    g.drawImage(GameResources.setMusicImages[4], 190, 280, 20);
    drawClipped(g, 0, 0, 20, 19, 20, 290,
        GameResources.setMusicImages[2]);
    drawClipped(g, 20, 0, 20, 19, 205, 290,
        GameResources.setMusicImages[2]);

  }

  /**
   * Draws the whole image offset by the source point so that (srcX, srcY) lands at (dstX, dstY),
   * with the clip limiting it to w by h. For example, srcX 20 and dstX 205 draw the image at x 185
   * and show its columns 20-39. The full-screen clip is restored afterwards.
   */
  public static void drawClipped(Graphics g, int srcX, int srcY,
      int w, int h, int dstX,
      int dstY, Image img) {
    g.setClip(dstX, dstY, w, h);
    g.drawImage(img, dstX - srcX, dstY - srcY, 20);
    g.setClip(0, 0, 240, 320);
  }

  /**
   * Cursor rows of the label strip are 19 px apart; mainMenuCursor 2 cuts from y 38 and shows that
   * row at (76, 298).
   */
  public static void drawMainMenu(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.drawImage(GameResources.monsterImages[0], 0, 0, 20);
    drawClipped(g, 0, 0 + 19 * mainMenuCursor, 83, 19, 76,
        298, GameResources.monsterImages[4]);

    // frameCounter cycles 0-11: ticks 0-3 draw images 1 and 8, ticks 4-7 draw image 9, and ticks
    // 8-11 draw neither, so each call both paints and advances the animation.
    if ((frameCounter >= 0) && (frameCounter < 4)) {
      g.drawImage(GameResources.monsterImages[1], 138, 40, 20);
      g.drawImage(GameResources.monsterImages[8], 170, 30, 20);
    } else if ((frameCounter >= 4) && (frameCounter < 8)) {
      g.drawImage(GameResources.monsterImages[9], 193, 43, 20);
    }

    frameCounter++;

    if (frameCounter >= 12) {
      frameCounter = 0;
    }

  }

  public static void drawModeMenu(Graphics g) {
    g.drawImage(GameResources.effectImages[0], 0, 0, 20);
    g.drawImage(GameResources.monsterImages[2], 55, 0, 20);
    drawClipped(g, 0, 0, 82, 19, 78, 7,
        GameResources.effectImages[1]);

    int j;

    // Four slots 45 px apart from y 80; anchor 17 is TOP|HCENTER, centring each one horizontally.
    for (j = 0; j < 4; j++) {
      g.drawImage(GameResources.effectImages[2], screenWidth >> 1,
          80 + j * 45, 17);
    }

    g.drawImage(GameResources.effectImages[3], screenWidth >> 1,
        80 + modeCursor * 45, 17);

    for (j = 0; j < 4; j++) {
      drawClipped(g, 0, 0 + j * 19, 82, 19, 78,
          92 + j * 45, GameResources.effectImages[4]);
    }

    // The highlighted label from effectImages[5] covers the plain one in the cursor's slot;
    // modeCursor 2 cuts from y 38 and draws at y 182.
    drawClipped(g, 0, 0 + modeCursor * 19, 82, 19, 78,
        92 + modeCursor * 45, GameResources.effectImages[5]);
    PlantsCanvas.drawCorners(g, 3);
  }

  public static void drawExitConfirm(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);
    // Anchor 17 puts the question at top centre; 36 and 40 put Yes and No 3 px in from the
    // bottom-left and bottom-right corners.
    drawOutlinedString(g, "Are you sure to exit?", screenWidth >> 1, 30, 17);
    drawOutlinedString(g, "Yes", 3, screenHeight - 3, 36);
    drawOutlinedString(g, "No", screenWidth - 3, screenHeight - 3, 40);
  }

  public static void drawHelpScreen(Graphics g) {
    g.drawImage(GameResources.effectImages[0], 0, 0, 20);
    g.drawImage(GameResources.monsterImages[2], 55, 0, 20);
    // The title is row 3 (y 57) of the 19-px strip in monsterImages[4]; the about page uses row 2
    // (y 38).
    drawClipped(g, 0, 57, 82, 19, 78, 8,
        GameResources.monsterImages[4]);

    g.drawImage(GameResources.menuBackground, 0, 40, 20);
    g.drawImage(GameResources.gameImage, 110, 240, 20);
    PlantsCanvas.drawCorners(g, 1);
    g.setColor(14633717);

    int line = 0;

    // Stops after eight lines or at the end of helpLines, so the last page may be short. helpLines
    // must have been built by paginateHelp first.
    while ((line < linesPerPage)
        && (line + helpPage * linesPerPage <= helpLines.length - 1)) {
      g.drawString(helpLines[line + helpPage * linesPerPage],
          (screenWidth - textWidth) / 2 + 3, 73 + line * lineHeight, 20);
      line++;
    }

  }

  /**
   * Rewraps the help text and returns to the first page.
   */
  public static void paginateHelp() {
    helpPage = 0;
    helpLines = Utils.splitText(helpText, font, textWidth, '@');
    // Integer division: 17 lines give a last page of 2, so pages 0-2 exist.
    helpLastPage = helpLines.length / linesPerPage;
  }

  public static void drawAboutScreen(Graphics g) {
    g.drawImage(GameResources.effectImages[0], 0, 0, 20);
    g.drawImage(GameResources.monsterImages[2], 55, 0, 20);
    drawClipped(g, 0, 38, 82, 19, 78, 8,
        GameResources.monsterImages[4]);

    g.drawImage(GameResources.menuBackground, 0, 40, 20);
    g.drawImage(GameResources.gameImage, 110, 240, 20);
    PlantsCanvas.drawCorners(g, 1);
  }

  public static void drawMusicMenu(Graphics g) {
    g.drawImage(GameResources.musicImages[0], 0, 0, 20);
    g.drawImage(GameResources.musicImages[1], 0, 7, 20);
    g.drawImage(GameResources.musicImages[2], 20, 15, 20);
    // The marker follows the track: trackIndex 2 puts it at y 160, beside its label at y 170.
    g.drawImage(GameResources.musicImages[5], 80,
        80 + trackIndex * 40, 20);

    int j;

    // Three 20-px rows of musicImages[3], 40 px apart, are drawn first; then the selected row from
    // musicImages[4] is drawn over its plain row.
    for (j = 0; j < 3; j++) {
      drawClipped(g, 0, 0 + j * 20, 67, 20, 80,
          90 + j * 40, GameResources.musicImages[3]);
    }

    drawClipped(g, 0, 0 + trackIndex * 20, 67, 20, 80,
        90 + trackIndex * 40, GameResources.musicImages[4]);
    PlantsCanvas.drawCorners(g, 1);
  }

  public static void drawPauseMenu(Graphics g) {
    g.drawImage(GameResources.lightImages[0], (screenWidth -
        GameResources.lightImages[0].getWidth()) / 2, 100, 20);
    g.setClip(0, 0, screenWidth, screenHeight);

    // Each item is a quarter-height row of lightImages[2], drawn 23 px apart from y 110; the
    // cursor row is then redrawn from lightImages[1], with the marker lightImages[3] 15 px left of
    // it and 5 px higher.
    for (int j = 0; j < pauseMenuItems.length; j++) {
      drawFrame(g, 0, 0 + j * GameResources.lightImages[2]
          .getHeight() / 4, GameResources.lightImages[2]
          .getWidth(), GameResources.lightImages[2]
          .getHeight() / 4, (screenWidth -
          GameResources.lightImages[2].getWidth()) / 2,
          110 + j * 23, 0, GameResources.lightImages[2]);
    }

    g.setClip(0, 0, screenWidth, screenHeight);
    g.drawImage(GameResources.lightImages[3], (screenWidth -
        GameResources.lightImages[1].getWidth()) / 2 - 15,
        105 + pauseCursor * 23, 20);
    drawFrame(g, 0, 0 + pauseCursor * GameResources.lightImages[1].getHeight() / 4,
        GameResources.lightImages[1].getWidth(),
        GameResources.lightImages[1].getHeight() / 4, (screenWidth -
        GameResources.lightImages[1].getWidth()) / 2,
        110 + pauseCursor * 23, 0, GameResources.lightImages[1]);

    // drawFrame left the clip on the highlighted row; restoring it keeps later drawing
    // full-screen.
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  public static void drawVolumeBar(Graphics g) {
    g.drawImage(GameResources.showImages[0], (screenWidth -
        GameResources.showImages[0].getWidth()) / 2, 120, 20);
    g.drawImage(GameResources.lightImages[4], (screenWidth -
        GameResources.lightImages[4].getWidth()) / 2, 130, 20);

    // The clip width of 4*volume sets how much of the bar shows from x 83; for example, 10
    // shows 40 px.
    for (int j = 0; j < PlantsCanvas.volume; j++) {
      g.setClip(83, 0, 4 * PlantsCanvas.volume, 320);
      g.drawImage(GameResources.lightImages[5], 84, 151, 20);
    }

  }

  /**
   * region holds source x, y, width and height, in that order.
   */
  static void drawPart(Graphics g, short[] region, int x, int y,
      int transform, Image img) {
    drawFrame(g, region[0], region[1], region[2], region[3], x, y, transform,
        img);
  }

  /**
   * Clips to the destination rectangle and leaves that clip set, so callers must restore it.
   */
  public static void drawFrame(Graphics g, int image_x,
      int image_y, int image_w,
      int image_h, int x, int y,
      int cartoonindex, Image img) {
    g.setClip(x, y, image_w, image_h);

    // 0：原样绘制；1~3：按对应的翻转方式绘制；其余不绘制
    switch (cartoonindex) {
    case 0:
      // Case 0 uses the same offset-under-clip method as drawClipped rather than drawRegion.
      g.drawImage(img, x - image_x, y - image_y, 20);
      break;
    case 1:
      // Transform 2 is Sprite.TRANS_MIRROR, a left-right flip.
      g.drawRegion(img, image_x, image_y, image_w, image_h,
          2, x, y, 20);
      break;
    case 2:
      // Transform 1 is Sprite.TRANS_MIRROR_ROT180, an upside-down flip.
      g.drawRegion(img, image_x, image_y, image_w, image_h,
          1, x, y, 20);
      break;
    case 3:
      // Transform 3 is Sprite.TRANS_ROT180.
      g.drawRegion(img, image_x, image_y, image_w, image_h,
          3, x, y, 20);
      break;
    default:
      break;
    }
  }

  /**
   * Draws the text four times in white, shifted 1 px left, right, up and down, then once in black
   * on top, which gives a white outline.
   */
  private static void drawOutlinedString(Graphics g, String text, int x, int y,
      int anchor) {
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
        Font.STYLE_PLAIN, Font.SIZE_SMALL));

    for (int k = 0; k < shadowOffsets.length / 2; k++) {
      g.setColor(0xFFFFFF);
      g.drawString(text, x + shadowOffsets[(k << 1)], y +
          shadowOffsets[(k << 1) + 1],
          anchor);
    }

    g.setColor(0x000000);
    g.drawString(text, x, y, anchor);
  }

  /**
   * Draws one character per 9 by 14 cell and wraps after cols characters; with cols 3, character 4
   * goes to (x + 9, y + 14). cols must be nonzero.
   */
  public static void drawLabel(Graphics g, String text, int color, int x,
      int y, int cols) {
    g.setColor(color);

    for (int k = 0; k < text.length(); k++) {
      g.drawString(text.substring(k, k + 1), x + k % cols * 9, y + k /
          cols * 14, 20);
    }

  }

  /**
   * Draws a digit string from a glyph strip in which digit d starts at d*char_w; any character
   * other than 0-9 makes Integer.parseInt throw NumberFormatException. With forward true the first
   * digit sits at x; otherwise the last digit sits at x and the others extend left. For example,
   * "42" with char_w 10 and x 100 puts 4 at 100 and 2 at 110, or 2 at 100 and 4 at 90.
   */
  public static void drawNumber(Graphics g, String s, int x, int y,
      int char_w, int char_h,
      boolean forward, Image img) {
    int len = s.length();
    byte[] arr = new byte[len];

    for (int k = 0; k < len; k++) {
      arr[k] = (byte) Integer.parseInt(s.substring(k, k + 1));
    }

    int k;

    if (forward) {
      for (k = len - 1; k >= 0; k--) {
        drawFrame(g, arr[k] * char_w, 0, char_w, char_h, x + k *
            char_w, y, 0, img);
      }
    } else {
      for (k = len - 1; k >= 0; k--) {
        drawFrame(g, arr[k] * char_w, 0, char_w, char_h, x - (len - 1 - k) *
            char_w, y, 0, img);
      }
    }

    // Restores the full clip that drawFrame narrowed.
    g.setClip(0, 0, screenWidth, screenHeight);
  }

}
