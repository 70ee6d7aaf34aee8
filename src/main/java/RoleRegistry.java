import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The fruit side of the field: the story mode's item menu, the story and auto bars, and the fruits
 * planted on the grid. Like ZombieSpawner, a singleton with static state and a fixed array of Role
 * objects reused by slot.
 */
public final class RoleRegistry {
    private static RoleRegistry instance = null;
    /**
     * Slots are reused: plant fills the first empty or dead slot, and unload drops all 40.
     */
    private static Role[] roles = new Role[40];

    /** Kinds in the order the story unlocks them; auto mode offers them all. */
    public static final byte[] itemOrder = {0, 1, 2, 4, 8, 9, 11, 13, 3, 5, 6, 7, 10, 12, 14};
    public static final String[] itemTitles = {"Sunflower", "Monkey", "Mung bean gun", "Stone", "Banana", "Bomb", "Cloud",
            "Ginseng", "Cactus", "Potato elf", "Snowball", "Coconut", "Lemon", "Red mushroom", "Grass"};
    /** Sunshine price of each kind. */
    private static final int[] prices = {50, 100, 150, 100, 75, 150, 100, 100, 50, 200, 125, 175, 125, 75, 25};
    public static final String[] itemCosts = new String[prices.length];
    /**
     * Tile cost of each kind, as Camera.tryStack and Camera.consume take it: 2 fills a tile, 3 can
     * stack on a 2, and 4 goes only onto a planted tile.
     */
    public static final byte[] tileCosts = {2, 2, 2, 2, 3, 3, 2, 4, 2, 2, 2, 2, 2, 3, 2};

    /** Story progress: kinds a battle may take, their limit, and how many kinds are unlocked. */
    public static int plantSlots = 2;
    public static int maxPlantSlots = 6;
    public static int unlockedKinds = 2;
    /** Kinds taken in the item menu (Byte), shown on the story bar. */
    public static Vector items = new Vector();
    public static int slotCount = 0;
    public static int selectedItem = 0;
    /**
     * plant writes 1 when sunshine is short, and while this is -1 drawOverlay draws nothing.
     */
    public static int lastResult = -1;
    /** The auto bar. */
    public static int selectedCell = 0;
    public static int cellCount = 0;
    public static int tickCount = 0;
    /** Kind picked on the story bar, -1 for none. */
    private static int picked = -1;
    /** Item menu cursor: 0 to unlockedKinds - 1 are kinds, unlockedKinds is the start button. */
    private static int menuCursor = 0;

    static {
        for (int kind = 0; kind < prices.length; ++kind) {
            // For kind 0 this reads "Cost 50 sunshine".
            itemCosts[kind] = "Cost " + prices[kind] + " sunshine";
        }
    }

    private RoleRegistry() {
    }

    public static RoleRegistry getInstance() {
        if (instance == null) {
            instance = new RoleRegistry();
        }
        return instance;
    }

    /**
     * A new round: the field's fruits die (freeing their tiles), the cursors and the last pick
     * clear.
     */
    public static void reset() {
        for (int i = 0; i < roles.length; ++i) {
            if (roles[i] != null && !roles[i].isDead()) {
                // Dead fruits keep their Role objects for reuse. items is kept, so the story's
                // taken kinds survive a new round.
                roles[i].die();
            }
        }
        selectedItem = 0;
        selectedCell = 0;
        lastResult = -1;
        picked = -1;
        menuCursor = 0;
    }

    /**
     * Leaving the field: the fruit objects and the taken kinds are dropped.
     */
    public static void unload() {
        for (int i = 0; i < roles.length; ++i) {
            roles[i] = null;
        }
        // Unlike reset, this also clears the taken kinds and both bar counts.
        items.removeAllElements();
        slotCount = 0;
        cellCount = 0;
    }

    /**
     * Auto mode's bar offers every kind.
     */
    public static void offerAllKinds() {
        cellCount = itemOrder.length;
        selectedCell = 0;
        for (int i = 0; i < cellCount; ++i) {
            loadImages(itemOrder[i]);
        }
    }

    /**
     * Loads the images of a kind, of its bullet and of the effect it spawns (kind 5's blast, a
     * bullet's hit) that the canvas leaves unloaded.
     */
    private static void loadImages(int kind) {
        int image = Role.stats[kind][0];
        // A kind with a weapon takes its bullet's spriteFlags entry instead, so kind 5's blast
        // holds only without one.
        int effect = kind == 5 ? 4 : -1;
        // Images load only while their slot is null, so repeated calls reuse what is already
        // loaded.
        if (GameResources.plantFrames[image] == null) {
            GameResources.plantFrames[image] = GameResources.loadImage("fruits/f" + image);
        }
        if (Role.weaponTypes[kind] != -1) {
            // Row 0 of animSequences, the only row FruitBullet accepts, gives the bullet image.
            image = FruitBullet.animSequences[0][Role.weaponTypes[kind]];
            effect = FruitBullet.spriteFlags[Role.weaponTypes[kind]];
            if (GameResources.plantFrames[image] == null) {
                GameResources.plantFrames[image] = GameResources.loadImage("fruits/f" + image);
            }
        }
        if (effect != -1 && GameResources.effectFrames[effect] == null) {
            GameResources.effectFrames[effect] = GameResources.loadImage("effects/e" + effect);
        }
    }

    /**
     * Item menu keys: up and down move, OK takes or drops the kind under the cursor (up to
     * plantSlots of them), and OK on the start button starts the battle with the kinds taken.
     */
    public final void handleKey(int key) {
        if (key == -1) {
            // Moving up from the first kind wraps to the start button, and moving down from the
            // start button wraps to kind 0.
            menuCursor = (menuCursor > 0) ? menuCursor - 1 : unlockedKinds;
        } else if (key == -2) {
            menuCursor = (menuCursor < unlockedKinds) ? menuCursor + 1 : 0;
        } else if (key == -6) {
            if (menuCursor < unlockedKinds) {
                // Vector.contains compares with equals, so a fresh Byte of the same value finds
                // the taken kind.
                Byte kind = new Byte(itemOrder[menuCursor]);
                if (items.contains(kind)) {
                    items.removeElement(kind);
                } else if (items.size() < plantSlots) {
                    items.addElement(kind);
                }
            } else if (!items.isEmpty()) {
                // slotCount is fixed here, so items changed later reach the bar only after the
                // next start.
                slotCount = items.size();
                selectedItem = 0;
                for (int i = 0; i < slotCount; ++i) {
                    loadImages(itemAt(i));
                }
                PlantsCanvas.startGame();
            }
        }
    }

    public final void drawMenu(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(GameResources.musicImages[0], 0, 0, 20);
        g.drawImage(GameResources.musicImages[1], 0, 7, 20);
        g.setFont(Painter.font);
        g.setColor(16777215);
        // Anchor 17 is HCENTER|TOP, 20 is TOP|LEFT, and 16777215 is white.
        g.drawString("Take " + items.size() + " of " + plantSlots + " fruits", 120, 30, 17);
        for (int i = 0; i <= unlockedKinds; ++i) {
            // Rows are 24 px apart from y 55, so row 3 sits at y 127.
            int y = 55 + i * 24;
            // The cursor box shows on 7 of every 10 ticks, which makes it blink.
            if (i == menuCursor && tickCount % 10 < 7) {
                g.setColor(16776960);
                g.drawRect(20, y - 3, 199, 21);
            }
            if (i == unlockedKinds) {
                g.setColor(16777215);
                g.drawString("Start", 120, y, 17);
            } else {
                g.setColor(items.contains(new Byte(itemOrder[i])) ? 65280 : 16777215);
                g.drawString(itemTitles[itemOrder[i]] + "  " + prices[itemOrder[i]], 30, y, 20);
            }
        }
        PlantsCanvas.drawCorners(g, 3);
    }

    public static void drawStart(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.setFont(Painter.font);
        g.drawString("Press OK to start", 120, 160, 17);
        PlantsCanvas.drawCorners(g, 0);
    }

    private static int itemAt(int slot) {
        return ((Byte) items.elementAt(slot)).byteValue();
    }

    /**
     * Picks the kind under the story bar's cursor: 2 when the sunshine pays for it, 1 when not.
     */
    public static int pickItem() {
        // selectedItem must be below slotCount, or elementAt throws. No sunshine is taken here;
        // plant takes it.
        int kind = itemAt(selectedItem);
        if (prices[kind] <= Role.sunshine) {
            picked = kind;
            return 2;
        }
        picked = -1;
        return 1;
    }

    /**
     * Plants the picked kind on the cell whose bottom centre is (x, y).
     */
    public static boolean plantPicked(int x, int y, int worldX) {
        // Planting does not clear picked, so the same kind can go down again while sunshine lasts.
        return picked >= 0 && plant(picked, x, y, worldX);
    }

    /**
     * Plants the kind under the auto bar's cursor on the cell whose bottom centre is (x, y).
     */
    public static void plantAt(int x, int y, int worldX) {
        plant(itemOrder[selectedCell], x, y, worldX);
    }

    /**
     * The tile must take the kind's cost and the sunshine its price; the fruit then takes a free
     * slot.
     */
    private static boolean plant(int kind, int x, int y, int worldX) {
        // Only a sunshine shortfall sets lastResult; a full registry or a refused tile returns
        // false without setting it.
        if (prices[kind] > Role.sunshine) {
            lastResult = 1;
            return false;
        }
        int slot = 0;
        while (slot < roles.length && roles[slot] != null && !roles[slot].isDead()) {
            ++slot;
        }
        if (slot >= roles.length
                || !Camera.tryStack(Camera.findTileIndex(x - (Camera.cellWidth >> 1), y - Camera.cellHeight), tileCosts[kind])) {
            return false;
        }
        if (roles[slot] == null) {
            roles[slot] = new Role();
        }
        // Sunshine is taken only after the tile has accepted the kind.
        Role.sunshine -= prices[kind];
        roles[slot].init(kind, x, y, worldX);
        return true;
    }

    /**
     * The remove tool: the fruits standing on the cell whose bottom centre is (x, y) die.
     */
    public static void removeAt(int x, int y) {
        for (int i = 0; i < roles.length; ++i) {
            // Only fruits at exactly this x and y match.
            if (roles[i] != null && !roles[i].isDead() && roles[i].x == x && roles[i].y == y) {
                roles[i].die();
            }
        }
    }

    public final void updateRoles() {
        for (int i = 0; i < roles.length; ++i) {
            if (roles[i] != null && !roles[i].isDead()) {
                roles[i].update();
            }
        }
    }

    public static void drawRoles(Graphics g) {
        for (int i = 0; i < roles.length; ++i) {
            if (roles[i] != null && !roles[i].isDead()) {
                roles[i].paint(g);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * The first live fruit that a zombie's box meets, or null.
     */
    public static Role findCollision(int[] bounds) {
        for (int i = 0; i < roles.length; ++i) {
            if (roles[i] != null && !roles[i].isDead() && roles[i].collides(bounds, 0)) {
                return roles[i];
            }
        }
        return null;
    }

    /**
     * A live fruit, other than a healer, that a healer's box meets, or null.
     */
    public static Role findRole(int[] box) {
        for (int i = 0; i < roles.length; ++i) {
            if (roles[i] != null && !roles[i].isDead() && roles[i].kind != 7 && roles[i].collides(box, 0)) {
                return roles[i];
            }
        }
        return null;
    }

    /**
     * Destroys the fruits standing inside the box, bounds included.
     */
    public static void damageArea(int x1, int y1, int x2, int y2, int unused) {
        for (int i = 0; i < roles.length; ++i) {
            Role r = roles[i];
            if (r != null && !r.isDead() && x1 <= r.x && r.x <= x2 && y1 <= r.y && r.y <= y2) {
                r.die();
            }
        }
    }

    /**
     * The story bar: the kinds taken, then the remove tool, with the sunshine count.
     */
    public static void drawStoryBar(Graphics g) {
        drawBar(g, slotCount, false);
    }

    /**
     * The auto bar: every kind, then the remove tool, with the sunshine count.
     */
    public static void drawAutoBar(Graphics g) {
        drawBar(g, cellCount, true);
    }

    private static void drawBar(Graphics g, int count, boolean auto) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(GameResources.blockImages[0], 0, 0, 20);
        // The loop draws count + 1 cells 27 px apart from x 45, and the extra last cell is the
        // remove tool.
        for (int n = 0; n <= count; ++n) {
            int x = 45 + 27 * n - PlantsCanvas.scrollX;
            g.drawImage(GameResources.blockImages[1], x, 10, 20);
            if (n < count) {
                drawKindPicture(g, auto ? itemOrder[n] : itemAt(n), x, 16);
            } else {
                g.drawImage(GameResources.outImage, x, 16, 20);
            }
        }
        g.drawImage(GameResources.sunImage, 2, 4, 20);
        Painter.drawNumber(g, String.valueOf(Role.sunshine), 6, 36, 5, 7, true, GameResources.blockImages[2]);
    }

    /**
     * What the last pick returned: can plant (2) or not enough sunshine.
     */
    public static void drawOverlay(Graphics g) {
        if (lastResult != -1) {
            // A result of 2 shows image 0, and any other result shows image 1.
            g.drawImage(GameResources.canImages[lastResult == 2 ? 0 : 1], 120, 60, 17);
        }
    }

    /** The picked kind at the grid cursor (story mode). */
    public static void drawPickedHint(Graphics g, int x, int y) {
        if (picked >= 0 && selectedItem < slotCount) {
            drawKindPicture(g, picked, x, y);
        }
    }

    /** The kind under the auto bar's cursor at the grid cursor. */
    public static void drawAutoHint(Graphics g, int x, int y) {
        if (selectedCell < cellCount) {
            drawKindPicture(g, itemOrder[selectedCell], x, y);
        }
    }

    /**
     * A kind's picture, the first region of its sprite image, with its top left at (x, y).
     */
    public static void drawKindPicture(Graphics g, int kind, int x, int y) {
        int image = Role.stats[kind][0];
        Painter.drawPart(g, GameResources.fruitPartOffsets[image], x, y, 0, GameResources.plantFrames[image]);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * The fruits on the small map, scaled as ZombieSpawner.renderMarkers scales the zombies.
     */
    public static void drawMarkers(Graphics g, int unused, int top, int width, int height) {
        for (int i = 0; i < roles.length; ++i) {
            if (roles[i] != null && !roles[i].isDead()) {
                // Multiplying before dividing keeps precision: width 60, map width 480 and x 240
                // give 30.
                g.drawImage(GameResources.smallMapImages[2], width * roles[i].x / Camera.mapWidth(), top + height * roles[i].y / 320, 20);
            }
        }
    }
}
