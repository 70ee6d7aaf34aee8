/*
 * Keeps the game's images and binary part tables in static arrays, and drives the loading screen.
 * startLoading drops some menu images, loads the loading-screen art, then starts a worker thread
 * whose run calls PlantsCanvas.loadLevel. Meanwhile drawLoading, called once per frame, grows the
 * progress bar and calls PlantsCanvas.returnToGame once the bar is full and the thread has ended.
 * Several loaders fill only slots that are still null, while releaseImages nulls many of them, so
 * a released image is reloaded on the loader's next call. The three data loaders parse
 * count-prefixed records from resource streams into parallel per-kind tables.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameResources implements Runnable {

    /**
     * Created on the first getInstance call and reused afterwards; it is the Runnable that
     * startLoading hands to each new thread.
     */
    private static GameResources instance = null;
    /**
     * Holds a single image, which drawLoading draws once for each filled bar segment.
     */
    static Image[] loadBarImages = new Image[1];
    /**
     * Set true just before the worker starts, and set false by drawLoading when loading completes.
     */
    public static boolean loading = false;
    /**
     * Replaced by every startLoading call; drawLoading calls isAlive on it, so drawLoading must
     * not run before the first startLoading.
     */
    private static Thread loaderThread = null;
    /**
     * Number of bar segments shown, from 0 to 10; startLoading resets it to 0.
     */
    private static int loadProgress = 0;
    /**
     * Counts drawLoading calls modulo 2, so the bar advances on every second call.
     */
    private static int frameCounter = 0;

    /**
     * Must be called on the singleton, because the new thread runs this object's run. Monster,
     * effect and icon images and musicImages slot 0 are set to null first, which drops those
     * references before the level load.
     */
    public final void startLoading() {
        for (int i = 0; i < monsterImages.length; i++) {
            monsterImages[i] = null;
        }
        for (int i = 0; i < effectImages.length; i++) {
            effectImages[i] = null;
        }
        for (int i = 0; i < iconImages.length; i++) {
            iconImages[i] = null;
        }

        musicImages[0] = null;
        for (int i = 0; i < blockImages.length; i++) {
            // Block images load only into empty slots, so ones kept from an earlier call are
            // reused; releaseImages empties them again.
            if (blockImages[i] == null) {
                blockImages[i] = loadImage(new StringBuffer("menu/block").append(i).toString());
            }
        }
        for (int i = 0; i < loadBarImages.length; i++) {
            // Load-bar images are reloaded on every call, even when already present.
            loadBarImages[i] = loadImage(new StringBuffer("menu/load").append(i).toString());
        }
        // drawLoading draws this as the full-screen loading background, so it must be in place
        // before the first frame.
        setMusicImages[0] = loadImage("menu/setmusic0");
        loadProgress = 0;
        loaderThread = null;
        // A Thread can be started only once, so each load needs a fresh one.
        loaderThread = new Thread(this);
        // Set before start, so the flag is already true when the worker begins.
        loading = true;
        loaderThread.start();
    }

    /**
     * Draws one loading frame; the bar advances one segment every second call, so ten segments
     * take at least twenty calls, and the full bar waits for the worker thread to finish.
     */
    public static void drawLoading(Graphics g) {
        // Resets the clip to the full 240 by 320 area; anchor 20 is Graphics.TOP | Graphics.LEFT,
        // so each image is placed by its top-left corner.
        g.setClip(0, 0, 240, 320);
        g.drawImage(setMusicImages[0], 0, 0, 20);
        frameCounter++;
        // Because the counter resets at 2, progress grows on calls 2, 4, 6 and so on, capped at 10
        // segments.
        if (frameCounter == 2) {
            frameCounter = 0;
            if (loadProgress < 10) {
                loadProgress++;
            }
        }
        for (int i = 0; i < loadProgress; i++) {
            // Segments sit 20 pixels apart from x=30 on row 275, so the tenth segment (i=9) is
            // drawn at x=210.
            g.drawImage(loadBarImages[0], 30 + i * 20, 275, 20);
        }
        // Loading ends once the bar is full and loadLevel has returned on the worker thread.
        if (loadProgress >= 10 && !loaderThread.isAlive()) {
            loading = false;
            // Runs on the thread that calls drawLoading, not on the worker.
            PlantsCanvas.returnToGame();
        }
    }

    /**
     * Worker body; any exception from loadLevel is printed and the thread ends, so drawLoading
     * still finishes.
     */
    public final void run() {
        try {
            // Runs on the worker thread, at the same time as the drawLoading calls.
            PlantsCanvas.loadLevel();
        } catch (Exception e) {
            System.out.println("second run " + e);
        }
    }

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private GameResources() {
    }

    public static GameResources getInstance() {
        // The first call builds the instance; later calls return the same object.
        if (instance == null) {
            instance = new GameResources();
        }
        return instance;
    }
    public static Image[] menuLetterImages = new Image[2];
    public static Image[] setMusicImages = new Image[5];
    public static Image menuBackground;
    public static Image yesButton;
    public static Image noButton;
    public static Image sunImage;
    public static Image cursorImage;
    public static Image figerImage;
    /**
     * Filled by loadMenuImages and emptied again by startLoading.
     */
    public static Image[] monsterImages = new Image[10];
    public static Image[] buttonImages = new Image[3];
    public static Image[] effectImages = new Image[6];
    public static Image gameImage;
    public static Image[] musicImages = new Image[6];
    public static Image[] extraImages = new Image[7];
    public static Image[] iconImages = new Image[2];
    public static Image msgImage;
    public static Image outImage;
    public static Image[] alertImages = new Image[6];
    public static Image[] cardImages = new Image[3];
    public static Image pointerImage = null;
    public static Image[] canImages = new Image[2];
    public static Image[] statusImages = new Image[4];
    public static Image[] smallMapImages = new Image[3];
    /**
     * Loaded lazily by startLoading and emptied by releaseImages, so they are rebuilt on the next
     * load after a release.
     */
    public static Image[] blockImages = new Image[6];
    public static Image[] npcImages = new Image[5];
    public static Image[] showImages = new Image[6];
    public static Image[] lightImages = new Image[6];
    public static Image deleteBackground;
    public static Image deleteText;
    /**
     * loadGameImages skips slot 3.
     */
    public static Image[] zombieImages = new Image[6];
    static {
        // Gameplay tips, not referenced anywhere
        String[] tips = {"Press 0 to show small map", "Sunflower produces sunshine", "Mung bean gun fires cannon bullets",
                "Stone crushes the enemy,", "Banana slips down the enemy", "Cloud blow away the balloons",
                "Ginseng plant can grow blood returning", "Cactus can stop the enemy",
                "Potatoes Elf can fire two bullets", "Red mushrooms makes enemies freeze",
                "You need to bowl in the snow"};
    }
    /**
     * releaseImages nulls all 23 slots.
     */
    public static Image[] plantFrames = new Image[23];
    public static Image[] effectFrames = new Image[12];
    /**
     * Fruit part tables indexed by kind, 0 to 22. loadFruitData fills the three arrays together,
     * one record per kind, so index i in each refers to the same kind.
     */
    public static short[][] fruitPartOffsets = new short[23][];
    /**
     * For each kind, a list of short arrays, each with its own length read from the data.
     */
    public static short[][][] fruitPartRects = new short[23][][];
    /**
     * Same layout as the rect table, but with byte entries.
     */
    public static byte[][][] fruitPartPixels = new byte[23][][];
    /**
     * Zombie tables for kinds 0 to 5, filled by loadZombieData with the same layout as the fruit
     * tables.
     */
    public static short[][] zombiePartOffsets = new short[6][];
    public static short[][][] zombiePartRects = new short[6][][];
    public static byte[][][] zombiePartPixels = new byte[6][][];
    /**
     * Effect tables for kinds 0 to 11, filled by loadEffectData with the same layout.
     */
    public static short[][] effectPartOffsets = new short[12][];
    public static short[][][] effectPartRects = new short[12][][];
    public static byte[][][] effectPartPixels = new byte[12][][];
    /**
     * Sixteen story messages indexed by position; none contains the '@' break marker that
     * Utils.splitText treats specially.
     */
    public static String[] storyTexts = new String[]{"Hello friends, I heard that there are monsters friends  will visit your house , really happy for you, if you do not want to, you can plant some small pets in the yard. I hope that you and your monster friends have a nice time.",
            "It seems that you have driven you monster friends away. Haha, they are so cute, aren't they? I have something special things here, hoping that you will like it. But it's not for you, you have to buy through your gold coins, haha.",
            "How could you drive your monster friends away? it appears that you do not like them, haha, monsters are coming again. Good luck.This time monsters are more severe than they were last time. Watch out! ",
            "See you again, you have not eaten by monsters, on the contrary, you have earned more gold coins, come and take a look at our new products, they may help you.",
            "What happened, you are feeling blue,  were you exhausted by the monsters. Hold on, it's just a beginning. Look, they are coming again. ",
            "Why are you unhappy? cheer up, not every one is so lucky like you. Tell you good news, monsters did not appear in daytime, but not for sure at night, do not forget to close the door when sleeping.",
            "are the monsters frightened? haha. It is heard that monsters will come with their pets. I hate these animals, but you may like it. Listen, they are coming.",
            "Monsters sent a letter to me yesterday, he told me to tell you he would eat you sooner or later.I haven't replied him, you should write a letter by yourself, their handwriting is too ugly. ",
            "The monster is entering your field, he is going to manage your field with you. Have a nice time with your friends. This time monsters are more severe.Therefore, you should breed your pets reasonably.",
            "Well done,I saw everything out of field, you beat monsters by your pets. Great. But monsters seems to be more interested in you, haha.",
            "Look,they screwed up your field,drive them away quickly.",
            "There are a large numbers of monsters attacking you, clear your pets and welcome new challenge.",
            "Monsters attack us more and more frequently, they intend to destroy your field.",
            "Unimaginably, rain or shine, monsters are so persistent, it's worth learning, isn't it?",
            "You decorate your field so beautiful to attract monsters? If you do, you are insane,haha.",
            "Monsters gather outside your field, it's bold ill rather than well.Look, they "};

    /**
     * Unlike the lazy loaders, this reloads every slot on each call and replaces existing images;
     * only msgImage is kept if already loaded. Monster images that startLoading cleared come back
     * here.
     */
    public static void loadMenuImages() {
        for (int i = 0; i < menuLetterImages.length; i++) {
            menuLetterImages[i] = loadImage(new StringBuffer("menu/L").append(i).toString());
        }
        loadImage("menu/figer");
        for (int i = 0; i < setMusicImages.length; i++) {
            // Also refreshes slot 0, which drawLoading uses as the loading background.
            setMusicImages[i] = loadImage(new StringBuffer("menu/setmusic").append(i).toString());

        }
        for (int i = 0; i < monsterImages.length; i++) {
            monsterImages[i] = loadImage(new StringBuffer("menu/m").append(i).toString());
        }
        for (int i = 0; i < buttonImages.length; i++) {
            buttonImages[i] = loadImage(new StringBuffer("menu/b").append(i).toString());
        }
        yesButton = loadImage("menu/yes");
        noButton = loadImage("menu/no");
        if (msgImage == null) {
            msgImage = loadImage("menu/msg");
        }
    }

    /**
     * NPC and show images load only into empty slots, so present slots are skipped; a slot whose
     * load failed holds null and is retried on the next call.
     */
    public static void loadNpcImages() {
        for (int i = 0; i < npcImages.length; i++) {
            if (npcImages[i] == null) {
                npcImages[i] = loadImage(new StringBuffer("menu/npc").append(i).toString());
            }
        }
        // musicImages slot 5 is reloaded on every call.
        musicImages[5] = loadImage("menu/music5");
        for (int i = 0; i < showImages.length; i++) {
            if (showImages[i] == null) {
                showImages[i] = loadImage(new StringBuffer("menu/show").append(i).toString());
            }
        }
    }

    public static void loadGameImages() {
        for (int i = 0; i < zombieImages.length; i++) {
            // Slot 3 is skipped, so at most five zombie images are loaded here.
            if (i != 3) {
                if (zombieImages[i] == null) {
                    zombieImages[i] = loadImage(new StringBuffer("zombies/f").append(i).toString());
                }
            }
        }
        // These three show slots are replaced on every call, without the null check used
        // elsewhere; show slots 1, 4 and 5 come only from loadNpcImages.
        showImages[0] = loadImage("menu/show0");
        showImages[2] = loadImage("menu/show2");
        showImages[3] = loadImage("menu/show3");
        if (outImage == null) {
            outImage = loadImage("menu/out");
        }
        for (int i = 0; i < smallMapImages.length; i++) {
            if (smallMapImages[i] == null) {
                smallMapImages[i] = loadImage(new StringBuffer("menu/small").append(i).toString());
            }
        }
        for (int i = 0; i < alertImages.length; i++) {
            if (alertImages[i] == null) {
                alertImages[i] = loadImage(new StringBuffer("menu/alert").append(i).toString());
            }
        }
        for (int i = 0; i < canImages.length; i++) {
            if (canImages[i] == null) {
                canImages[i] = loadImage(new StringBuffer("menu/can").append(i).toString());
            }
        }
        if (sunImage == null) {
            sunImage = loadImage("menu/sun");
        }
        for (int i = 0; i < statusImages.length; i++) {
            if (statusImages[i] == null) {
                statusImages[i] = loadImage(new StringBuffer("menu/status").append(i).toString());
            }
        }
        if (pointerImage == null) {
            pointerImage = loadImage("menu/pointer");
        }
    }

    /**
     * Reads a big-endian stream with one record per kind for all 23 kinds. Each record holds: a
     * short count, then that many shorts for the offsets; a short count of rect arrays, each a
     * short length followed by that many shorts; and a short count of pixel arrays, each a short
     * length followed by that many bytes. For example, the bytes 00 02 00 05 00 07 at the start of
     * a record give offsets {5, 7}.
     */
    public static void loadFruitData() {
        try {
            // The path is absolute, so resolving it through the String class looks it up from the
            // root of the application's resources.
            DataInputStream inStream = new DataInputStream("".getClass().getResourceAsStream("/res/fruits/FruData.png"));
            // Records are read strictly in kind order, so a record of the wrong length shifts
            // every later kind.
            for (int i = 0; i < fruitPartOffsets.length; i++) {
                short temp0 = inStream.readShort();
                fruitPartOffsets[i] = new short[temp0];
                for (int j = 0; j < temp0; j++) {
                    fruitPartOffsets[i][j] = inStream.readShort();
                }
                temp0 = inStream.readShort();
                fruitPartRects[i] = new short[temp0][];
                for (int j = 0; j < temp0; j++) {
                    short temp1 = inStream.readShort();
                    fruitPartRects[i][j] = new short[temp1];
                    for (int k = 0; k < temp1; k++) {
                        fruitPartRects[i][j][k] = inStream.readShort();
                    }
                }
                temp0 = inStream.readShort();
                fruitPartPixels[i] = new byte[temp0][];
                for (int j = 0; j < temp0; j++) {
                    short temp1 = inStream.readShort();
                    fruitPartPixels[i][j] = new byte[temp1];
                    for (int k = 0; k < temp1; k++) {
                        fruitPartPixels[i][j][k] = inStream.readByte();
                    }
                }
            }
            inStream.close();
            // Asks the VM to collect garbage once the stream is closed.
            System.gc();
        } catch (IOException e) {
            // Only IOException is caught here; kinds read before the error keep their tables and
            // the rest stay null.
            System.out.println("read data error " + e);
        }
    }

    /**
     * Same record layout as loadFruitData, read from ZomData.png for the six zombie kinds.
     */
    public static void loadZombieData() {
        try {
            DataInputStream inStream = new DataInputStream("".getClass().getResourceAsStream("/res/zombies/ZomData.png"));
            for (int i = 0; i < zombiePartOffsets.length; i++) {
                short temp0 = inStream.readShort();
                zombiePartOffsets[i] = new short[temp0];
                for (int j = 0; j < temp0; j++) {
                    zombiePartOffsets[i][j] = inStream.readShort();
                }
                temp0 = inStream.readShort();
                zombiePartRects[i] = new short[temp0][];
                for (int j = 0; j < temp0; j++) {
                    short temp1 = inStream.readShort();
                    zombiePartRects[i][j] = new short[temp1];
                    for (int k = 0; k < temp1; k++) {
                        zombiePartRects[i][j][k] = inStream.readShort();
                    }
                }
                temp0 = inStream.readShort();
                zombiePartPixels[i] = new byte[temp0][];
                for (int j = 0; j < temp0; j++) {
                    short temp1 = inStream.readShort();
                    zombiePartPixels[i][j] = new byte[temp1];
                    for (int k = 0; k < temp1; k++) {
                        zombiePartPixels[i][j][k] = inStream.readByte();
                    }
                }
            }
            inStream.close();
            System.gc();
        } catch (IOException e) {
            System.out.println("read data error " + e);
        }
    }

    /**
     * Same record layout again, read from EffectData.png for the twelve effect kinds.
     */
    public static void loadEffectData() {
        try {
            DataInputStream inStream = new DataInputStream("".getClass().getResourceAsStream("/res/effects/EffectData.png"));
            for (int i = 0; i < effectPartOffsets.length; i++) {
                short temp0 = inStream.readShort();
                effectPartOffsets[i] = new short[temp0];
                for (int j = 0; j < temp0; j++) {
                    effectPartOffsets[i][j] = inStream.readShort();
                }
                temp0 = inStream.readShort();
                effectPartRects[i] = new short[temp0][];
                for (int j = 0; j < temp0; j++) {
                    short temp1 = inStream.readShort();
                    effectPartRects[i][j] = new short[temp1];
                    for (int k = 0; k < temp1; k++) {
                        effectPartRects[i][j][k] = inStream.readShort();
                    }
                }
                temp0 = inStream.readShort();
                effectPartPixels[i] = new byte[temp0][];
                for (int j = 0; j < temp0; j++) {
                    short temp1 = inStream.readShort();
                    effectPartPixels[i][j] = new byte[temp1];
                    for (int k = 0; k < temp1; k++) {
                        effectPartPixels[i][j][k] = inStream.readByte();
                    }
                }
            }
            inStream.close();
            System.gc();
        } catch (IOException e) {
            System.out.println("read data error " + e);
        }
    }

    /**
     * Nulls the icon, card, plant, zombie, effect, block, alert, show, small-map and light images
     * and the pointer; menu, NPC, music, sun, status, can, out and msg images stay loaded. Because
     * loadGameImages and startLoading check for null, they refill several of these slots on their
     * next call.
     */
    public static void releaseImages() {
        for (int i = 0; i < iconImages.length; i++) {
            iconImages[i] = null;
        }
        for (int i = 0; i < cardImages.length; i++) {
            cardImages[i] = null;
        }
        for (int i = 0; i < plantFrames.length; i++) {
            plantFrames[i] = null;
        }
        for (int i = 0; i < zombieImages.length; i++) {
            zombieImages[i] = null;
        }
        for (int i = 0; i < effectFrames.length; i++) {
            effectFrames[i] = null;
        }
        for (int i = 0; i < blockImages.length; i++) {
            blockImages[i] = null;
        }
        for (int i = 0; i < alertImages.length; i++) {
            alertImages[i] = null;
        }
        for (int i = 0; i < showImages.length; i++) {
            showImages[i] = null;
        }
        pointerImage = null;
        for (int i = 0; i < smallMapImages.length; i++) {
            smallMapImages[i] = null;
        }

        for (int i = 0; i < lightImages.length; i++) {
            lightImages[i] = null;
        }
        System.out.println("退出游戏时清理一些资源");
    }

    /**
     * Builds the path as /res/ + name + .png, so "menu/block2" opens /res/menu/block2.png. On
     * IOException the error is printed and null is returned; callers store that null, and the
     * null-checking loaders retry the slot on their next call.
     */
    static Image loadImage(String string) {
        Image img = null;
        try {
            img = Image.createImage(new StringBuffer("/res/").append(string).append(".png").toString());
            return img;
        } catch (IOException e) { //如果在读取资源时抛出异常则输出异常返回null
            System.out.println("createImage " + "/res/" + string + ".png" + "  " + e);
        }
        return null;
    }
}
