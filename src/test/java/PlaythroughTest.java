/*
 * Drives the running game through its whole flow with key presses sent by Game, and reads or
 * forces fields of the canvas and registries by name to check each step. All tests share one
 * emulator started in start(), and NAME_ASCENDING with the partNN prefixes fixes their order, so
 * each test depends on the screen the one before it left. The static helpers wrap moves that
 * several tests repeat: tabbing the main menu, entering auto mode, winning, paging the intro,
 * starting a battle and backing out through the pause menu. Where playing a step out would be
 * slow, the tests set values directly, such as gold, sunshine, level indexes, timers and the
 * clock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runners.MethodSorters;

/**
 * One test for each thing a player does, in the order a player meets them, played with keys on the game as MicroEmulator
 * runs it. Each test starts where the one before it left the game; the exit from the main menu,
 * which ends it, is ShutdownTest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaythroughTest {
    /**
     * The canvas's class name; Game resolves names through the MIDlet's class loader, so the
     * helpers pass a name rather than a Class.
     */
    static final String CANVAS = "PlantsCanvas";

    /**
     * Each test gets 120 seconds, longer than any Game.until wait below, so a named timeout
     * normally fails first.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    @BeforeClass
    public static void start() throws Exception {
        // Game.start returns at once after its first call, so the emulator boots only once for the
        // class.
        Game.start();
    }

    static int canvas(String field) throws Exception {
        // The value goes through Number.intValue, so byte and short fields compare directly with
        // int literals.
        return Game.num(CANVAS, field);
    }

    /** Screen, menu, game state and phase of the canvas, as "screen/menu/state/phase". */
    static String where() throws Exception {
        // For example "3/6/1/4" is the state enterAutoMode waits for, and "2/6" at the front is
        // the mode menu.
        return canvas("screenState") + "/" + canvas("menuState") + "/" + canvas("gameState") + "/" + canvas("gamePhase");
    }

    static void tabTo(int tab) throws Exception {
        // At most five presses, LEFT when the cursor is past the tab and RIGHT otherwise; the
        // assert fails if they do not reach it.
        for (int press = 0; press < 5 && Game.num("Painter", "mainMenuCursor") != tab; ++press) {
            Game.key(Game.num("Painter", "mainMenuCursor") > tab ? Game.LEFT : Game.RIGHT);
        }
        assertEquals(tab, Game.num("Painter", "mainMenuCursor"));
    }

    /** From the mode menu into auto mode's field, loaded. */
    static void enterAutoMode() throws Exception {
        Game.key(Game.DOWN, Game.FIRE);
        // The test waits for both the state tuple and a false loading flag before it sends field
        // keys.
        Game.until("auto field", 20, () -> where().equals("3/6/1/4") && !Game.flag("GameResources", "loading"));
    }

    /** Clears the field of zombies and counts the level's waves as spawned, which wins it. */
    static void win() throws Exception {
        for (Object zombie : (Object[]) Game.get("ZombieSpawner", "zombies")) {
            if (zombie != null) {
                Game.call(zombie, "deactivate");
            }
        }
        Game.set("ZombieSpawner", "totalSpawned", 100);
        // The win screen shows as gameState 4 with transitionState 2; the FIRE after it leaves
        // that screen.
        Game.until("the win screen", 10, () -> canvas("gameState") == 4 && canvas("transitionState") == 2);
        Game.key(Game.FIRE);
    }

    /** From the story's choice through the item menu, with the kinds taken before, into battle. */
    static void startBattle() throws Exception {
        Game.key(Game.FIRE);
        // DOWN steps the item menu cursor toward the start button at index unlockedKinds, wrapping
        // from it to 0; handleKey starts only when items is non-empty, and reset() does not clear
        // items, so the kinds taken in part09 are still held.
        for (int press = 0; press < 9 && Game.num("RoleRegistry", "menuCursor") != Game.num("RoleRegistry", "unlockedKinds"); ++press) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
        // Phase 4 is the battle, the same last field enterAutoMode expects.
        assertEquals(4, canvas("gamePhase"));
    }

    static void toTheChoice() throws Exception {
        // introState 1 is the story pages and 2 the choice, as part07 checks; at most 20 FIRE
        // presses page through.
        Game.until("the intro", 20, () -> canvas("gameState") == 1 && canvas("introState") >= 1);
        for (int page = 0; page < 20 && canvas("introState") != 2; ++page) {
            Game.key(Game.FIRE);
        }
    }

    /** From the field through the pause menu's exit and its confirmation to the mode menu. */
    static void exitThroughPauseMenu() throws Exception {
        // RIGHT_SOFT opens the pause menu (gameState 3), one UP puts its cursor on entry 3, the
        // exit, FIRE asks for confirmation (gameState 9), and LEFT_SOFT confirms, landing on the
        // mode menu.
        Game.key(Game.RIGHT_SOFT);
        assertEquals(3, canvas("gameState"));
        Game.key(Game.UP);
        assertEquals(3, Game.num("Painter", "pauseCursor"));
        Game.key(Game.FIRE);
        assertEquals(9, canvas("gameState"));
        Game.key(Game.LEFT_SOFT);
        assertEquals("2/6", where().substring(0, 3));
    }

    static Player player(int track) throws Exception {
        // A slot of SoundPlayer's players array stays null until setPlaying has first turned that
        // track on.
        return ((Player[]) Game.get("SoundPlayer", "players"))[track];
    }

    @Test
    public void part01StartAsksForSoundThenShowsTheMainMenu() throws Exception {
        // screenState 4 is the sound prompt; FIRE answers it with sound on, so track 0 must be
        // flagged playing and its Player STARTED.
        Game.until("sound prompt", 10, () -> canvas("screenState") == 4);
        Game.key(Game.FIRE);
        assertEquals("2/0", where().substring(0, 3));
        assertTrue(((boolean[]) Game.get("SoundPlayer", "playing"))[0]);
        assertEquals(Player.STARTED, player(0).getState());
    }

    @Test
    public void part02MainMenuTabsOpenModeMusicAboutHelpAndExit() throws Exception {
        // menuState after FIRE on tabs 0 to 4: mode menu 6, music 2, about 1, help 3, exit 4; the
        // exit tab is left with RIGHT_SOFT, not taken.
        int[] menus = {6, 2, 1, 3, 4};
        for (int tab = 0; tab < menus.length; ++tab) {
            tabTo(tab);
            Game.key(Game.FIRE);
            assertEquals("tab " + tab, menus[tab], canvas("menuState"));
            if (tab == 0) {
                Game.key(Game.UP, Game.FIRE); // the mode menu's last entry, Back
            } else {
                Game.key(Game.RIGHT_SOFT);
            }
            assertEquals("back from tab " + tab, 0, canvas("menuState"));
        }
    }

    @Test
    public void part03MusicPlaysTheChosenTrackOnly() throws Exception {
        tabTo(1);
        // FIRE opens the music menu and DOWN chooses track 1; track 0's stopped player falls back
        // to PREFETCHED, the MIDP state after stop.
        Game.key(Game.FIRE, Game.DOWN);
        boolean[] playing = (boolean[]) Game.get("SoundPlayer", "playing");
        assertEquals(1, Game.num("Painter", "trackIndex"));
        assertTrue(playing[1] && !playing[0] && !playing[2]);
        assertEquals(Player.STARTED, player(1).getState());
        assertEquals(Player.PREFETCHED, player(0).getState());
        // UP returns to track 0 before leaving, so later tests run with the first track.
        Game.key(Game.UP, Game.RIGHT_SOFT);
        assertEquals(0, Game.num("Painter", "trackIndex"));
        assertEquals(0, canvas("menuState"));
    }

    @Test
    public void part04AboutAndHelpPagedLeftAndRight() throws Exception {
        tabTo(2);
        Game.key(Game.FIRE);
        assertEquals(1, canvas("menuState"));
        Game.key(Game.RIGHT_SOFT);
        tabTo(3);
        Game.key(Game.FIRE);
        assertEquals(3, canvas("menuState"));
        // A last page above 0 makes RIGHT possible; two LEFTs from page 1 end on 0, so paging
        // stops at the first page.
        assertTrue(Game.num("Painter", "helpLastPage") > 0);
        Game.key(Game.RIGHT);
        assertEquals(1, Game.num("Painter", "helpPage"));
        Game.key(Game.LEFT, Game.LEFT);
        assertEquals(0, Game.num("Painter", "helpPage"));
        Game.key(Game.RIGHT_SOFT);
        assertEquals(0, canvas("menuState"));
    }

    @Test
    public void part05ExitFromABattleThroughThePauseMenu() throws Exception {
        tabTo(0);
        Game.key(Game.FIRE);
        enterAutoMode();
        exitThroughPauseMenu();
        // UP then FIRE picks the mode menu's last entry, Back, as in part02.
        Game.key(Game.UP, Game.FIRE);
        assertEquals(0, canvas("menuState"));
    }

    @Test
    public void part06ModeMenuDeletesTheRecordOnlyWhenConfirmed() throws Exception {
        tabTo(0);
        // The third mode entry opens the delete confirmation (menuState 5); plantSlots is set to 4
        // as a marker, so RIGHT_SOFT declining keeps it, while the second round confirms with
        // LEFT_SOFT and restores plantSlots 2 and levelIndex 0.
        Game.key(Game.FIRE, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals(5, canvas("menuState"));
        Game.set("RoleRegistry", "plantSlots", 4);
        Game.key(Game.RIGHT_SOFT);
        assertEquals(6, canvas("menuState"));
        assertEquals(4, Game.num("RoleRegistry", "plantSlots"));
        Game.key(Game.DOWN, Game.DOWN, Game.FIRE, Game.LEFT_SOFT);
        assertEquals(6, canvas("menuState"));
        assertEquals(2, Game.num("RoleRegistry", "plantSlots"));
        assertEquals(0, canvas("levelIndex"));
    }

    @Test
    public void part07AdventureLoadsTheIntroStoryAndChoice() throws Exception {
        // FIRE on the first mode entry starts adventure (gameMode 0); each FIRE turns pageIndex by
        // one until introState reaches 2.
        Game.key(Game.FIRE);
        Game.until("the intro", 20, () -> canvas("introState") == 1);
        assertEquals(0, Game.num(CANVAS, "gameMode"));
        for (int page = 0; page < canvas("pageCount"); ++page) {
            assertEquals(page, canvas("pageIndex"));
            Game.key(Game.FIRE);
        }
        assertEquals(2, canvas("introState"));
        Game.key(Game.DOWN);
        assertEquals(1, canvas("menuSelection"));
        Game.key(Game.UP);
        assertEquals(0, canvas("menuSelection"));
    }

    @Test
    public void part08ShopBuysWithGoldAndRefusesOwnedOrUnaffordable() throws Exception {
        // DOWN and FIRE at the choice open the shop (phase 1); with 300 gold the 200-gold item
        // leaves 100.
        Game.key(Game.DOWN, Game.FIRE);
        assertEquals(1, canvas("gamePhase"));
        Game.set("Entity", "gold", 300);
        Game.key(Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT); // item 4, 200 gold
        assertEquals(4, canvas("shopIndex"));
        Game.key(Game.FIRE);
        assertEquals(1, canvas("purchaseState"));
        assertTrue(Game.flag(CANVAS, "bonusActive"));
        assertEquals(100, Game.num("Entity", "gold"));
        Game.set("Entity", "gold", 1000);
        // The first FIRE dismisses the purchase message, the second buys item 4 again and is
        // refused with gold unchanged at 1000.
        Game.key(Game.FIRE, Game.FIRE);
        assertEquals("already owned", 3, canvas("purchaseState"));
        assertEquals(1000, Game.num("Entity", "gold"));
        Game.set("Entity", "gold", 100);
        Game.key(Game.FIRE, Game.RIGHT, Game.FIRE); // item 5, 350 gold
        assertEquals("not enough gold", 2, canvas("purchaseState"));
        assertFalse(((boolean[]) Game.get(CANVAS, "itemBought"))[5]);
        // FIRE dismisses the refusal and RIGHT_SOFT returns to the choice, phase 0.
        Game.key(Game.FIRE, Game.RIGHT_SOFT);
        assertEquals(0, canvas("gamePhase"));
    }

    @Test
    public void part09ItemMenuThenABattleWithTheTutorial() throws Exception {
        // UP and FIRE at the choice open the item menu (phase 2); FIRE takes itemOrder[0], DOWN
        // and FIRE take itemOrder[1], and the second DOWN reaches cursor 2, the start button while
        // unlockedKinds is 2.
        Game.key(Game.UP, Game.FIRE);
        assertEquals(2, canvas("gamePhase"));
        Game.key(Game.FIRE, Game.DOWN, Game.FIRE, Game.DOWN, Game.FIRE); // take kinds 0 and 1, start
        assertEquals(4, canvas("gamePhase"));
        assertEquals(2, Game.num("RoleRegistry", "slotCount"));
        assertEquals(50, Game.num("Role", "sunshine"));
        Object[] roles = (Object[]) Game.get("RoleRegistry", "roles");

        // lastResult 2 means the 50 sunshine covered the Sunflower's price of 50.
        Game.key(Game.FIRE); // pick the sunflower on the bar
        assertEquals(2, Game.num("RoleRegistry", "lastResult"));
        assertEquals(1, canvas("tutorialStep"));
        Game.key(Game.FIRE); // plant it on the grid
        assertEquals(2, canvas("tutorialStep"));
        // Planting spends the 50, leaving 0, and takes slot 0, the first null slot.
        assertEquals(0, Game.num("Role", "sunshine"));
        assertEquals(0, Game.num(roles[0], "kind"));
        // The planted tile is kept so the remove tool can be aimed there later.
        int planted = Game.num("Camera", "cursorIndex");

        // A lastAttackTime of -100 makes the sunflower's next action due now, giving 25 sunshine;
        // forcing lastSpawnTime brings 25 more from the sky, for 50.
        Game.set(roles[0], "lastAttackTime", -100); // its next shot is due now
        Game.until("sunshine from the sunflower", 15, () -> Game.num("Role", "sunshine") == 25);
        Game.set(CANVAS, "lastSpawnTime", -100);
        Game.until("sunshine from the sky", 10, () -> Game.num("Role", "sunshine") == 50);
        Game.set("Role", "sunshine", 100);
        Game.until("the tutorial's end", 15, () -> Game.flag(CANVAS, "tutorialDone"));

        // KEY_POUND puts the cursor on the bar (mode 0); NUM0 shows the info, and pressing it
        // again hides it before RIGHT twice passes the two kinds to the remove tool, drawn after
        // the last kind.
        Game.key(Game.KEY_POUND);
        assertEquals(0, Game.num(CANVAS, "cursorMode"));
        Game.key(Game.KEY_NUM0);
        assertTrue(Game.flag(CANVAS, "showInfo"));
        Game.key(Game.KEY_NUM0, Game.RIGHT, Game.RIGHT, Game.FIRE); // the remove tool, to the grid
        assertEquals(1, Game.num(CANVAS, "cursorMode"));
        // removeAt kills fruits whose x and y match the cell, so the cursor is put back on the
        // planted tile first.
        Game.set("Camera", "cursorIndex", planted);
        Game.key(Game.FIRE);
        assertTrue((Boolean) Game.call(roles[0], "isDead"));

        Game.until("the first wave", 30, () -> {
            // Each poll sets the clock one tick past now, so game time runs ahead of real time
            // until a zombie spawns.
            Game.set("Clock", "ticks", (Long) Game.call("Clock", "now") + 1); // time runs faster
            return Game.num("ZombieSpawner", "totalSpawned") > 0;
        });
    }

    @Test
    public void part10WinningLoadsTheNextLevelWithItsRewardsAndTheLastClearsTheGame() throws Exception {
        win();
        assertEquals(1, canvas("levelIndex"));
        // The first win raises plantSlots and unlockedKinds from 2 to 3.
        assertEquals(3, Game.num("RoleRegistry", "plantSlots"));
        assertEquals(3, Game.num("RoleRegistry", "unlockedKinds"));
        toTheChoice();
        startBattle();
        // With levelIndex forced to 15, the next win is the last level: it wraps levelIndex to 0
        // and sets allLevelsDone.
        Game.set(CANVAS, "levelIndex", 15);
        win();
        assertEquals(0, canvas("levelIndex"));
        assertTrue(Game.flag(CANVAS, "allLevelsDone"));
    }

    @Test
    public void part11LosingShowsTheLoseScreenThenTheModeMenu() throws Exception {
        toTheChoice();
        startBattle();
        // The zombie starts at x -40 and y originY + cellHeight; the test waits for the lose
        // screen, gameState 6.
        Game.call("ZombieSpawner", "spawn", 0, -40, Game.num("Camera", "originY") + Game.num("Camera", "cellHeight"), 0, 1);
        Game.until("the lose screen", 10, () -> canvas("gameState") == 6);
        // FIRE is sent only after scrollX has slid to -240, a full screen width.
        Game.until("the slide", 10, () -> canvas("scrollX") <= -240);
        Game.key(Game.FIRE);
        assertEquals("2/6", where().substring(0, 3));
    }

    @Test
    public void part12PauseMenuContinuesHelpsSetsTheVolumeAndExits() throws Exception {
        enterAutoMode();
        // Pause entries used here: 0 continue (gameState 1), 1 help (8), 2 volume (2); RIGHT pages
        // help and RIGHT_SOFT returns to the field.
        Game.key(Game.RIGHT_SOFT, Game.FIRE);
        assertEquals("continue", 1, canvas("gameState"));
        Game.key(Game.RIGHT_SOFT, Game.DOWN, Game.FIRE);
        assertEquals("help", 8, canvas("gameState"));
        Game.key(Game.RIGHT, Game.RIGHT_SOFT);
        assertEquals(1, canvas("gameState"));
        Game.key(Game.RIGHT_SOFT, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals("volume", 2, canvas("gameState"));
        Game.key(Game.LEFT, Game.LEFT);
        assertEquals(16, canvas("volume"));
        Game.key(Game.FIRE);
        assertEquals(1, canvas("gameState"));
        assertEquals(Player.STARTED, player(0).getState()); // MicroEmulator's MIDI volume is a no-op
        exitThroughPauseMenu();
    }

    @Test
    public void part13AutoModeBarHoldsEveryKindAndLevelsFollow() throws Exception {
        enterAutoMode();
        // offerAllKinds sets cellCount to itemOrder.length, 15.
        assertEquals(15, Game.num("RoleRegistry", "cellCount"));
        Object[] roles = (Object[]) Game.get("RoleRegistry", "roles");
        Game.set("Role", "sunshine", 5000);
        // 5000 sunshine pays for any kind; RIGHT twice puts selectedCell on 2, and itemOrder[2] is
        // kind 2, planted into slot 0, whose fruit died to the remove tool in part09.
        Game.key(Game.RIGHT, Game.RIGHT, Game.FIRE, Game.FIRE); // kind 2 onto the grid
        assertEquals(2, Game.num(roles[0], "kind"));
        // From 9, winning moves auto play to level 10, whose background is checked next.
        Game.set(CANVAS, "autoLevelIndex", 9);
        win();
        assertEquals(10, Game.num(CANVAS, "autoLevelIndex"));
        Game.until("the next auto level", 20, () -> where().equals("3/6/1/4") && !Game.flag("GameResources", "loading"));

        // Level 10 lays its 45 px strips end to end, like levels 8, 9 and 11.
        Image strip = ((Image[]) Game.get("Camera", "tileImages"))[1];
        Image drawn = Image.createImage(240, 320);
        int[] expected = new int[1], pixel = new int[1];
        strip.getRGB(expected, 0, 1, 1, 1, 1, 1);
        // 4 * 45 + 22 lands 22 px into the fifth 45 px strip, moved by the scroll; the drawn pixel
        // at y 97 must equal the strip image's pixel (0, 1).
        int x = 4 * 45 + 22 - canvas("scrollX");
        Game.call("Camera", "drawBackground", drawn.getGraphics(), 10);
        drawn.getRGB(pixel, 0, 1, x, 97, 1, 1);
        assertEquals("the fifth strip", expected[0], pixel[0]);
    }

    @Test
    public void part14ProgressSurvivesARestartAndAHiddenScreenPauses() throws Exception {
        // The live values are scrambled, then loadGame and loadAutoPlay must bring back what
        // earlier wins saved: the auto level, levelIndex 0, allLevelsDone and 4 plant slots.
        int level = Game.num(CANVAS, "autoLevelIndex");
        Game.set(CANVAS, "autoLevelIndex", 0);
        Game.set(CANVAS, "levelIndex", 9);
        Game.set(CANVAS, "allLevelsDone", false);
        Game.set("RoleRegistry", "plantSlots", 2);
        Game.call(CANVAS, "loadGame"); // what a new canvas reads first
        Game.call(CANVAS, "loadAutoPlay");
        assertEquals(level, Game.num(CANVAS, "autoLevelIndex"));
        assertEquals(0, canvas("levelIndex"));
        assertTrue(Game.flag(CANVAS, "allLevelsDone"));
        assertEquals(4, Game.num("RoleRegistry", "plantSlots"));

        Object canvas = Game.display().getCurrent();
        // After hideNotify, 2100 ms pass with paused set and Clock.now unchanged.
        Game.call(canvas, "hideNotify");
        long clock = (Long) Game.call("Clock", "now");
        Thread.sleep(2100);
        assertTrue(Game.flag(CANVAS, "paused"));
        assertEquals(clock, Game.call("Clock", "now"));
        Game.call(canvas, "showNotify");
        // After showNotify the first key only wakes the game, so cursorMode stays 0, and then the
        // clock moves again.
        Game.key(Game.DOWN);
        assertFalse(Game.flag(CANVAS, "paused"));
        assertEquals(0, Game.num(CANVAS, "cursorMode")); // the key that woke it did nothing
        Game.until("the clock", 3, () -> (Long) Game.call("Clock", "now") > clock);
        exitThroughPauseMenu();
    }
}
