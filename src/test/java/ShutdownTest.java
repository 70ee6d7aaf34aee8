/*
 * Brings the game to the main menu, tabs to entry 4, then FIRE and the left soft key end the
 * MIDlet. The test passes once AppContext drops its midlet and the canvas has stopped running.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The main menu's Exit, run last because it ends the game. */
public class ShutdownTest {
    @Test
    public void exitFromTheMainMenuEndsTheGame() throws Exception {
        Game.start();
        if (PlaythroughTest.canvas("screenState") == 4) {
            Game.key(Game.FIRE);
        }
        if (PlaythroughTest.canvas("menuState") == 6) {
            Game.key(Game.UP, Game.FIRE);
        }
        PlaythroughTest.tabTo(4);
        Game.key(Game.FIRE, Game.LEFT_SOFT);
        Game.until("the MIDlet's end", 5, () -> Game.get("AppContext", "midlet") == null);
        assertFalse(Game.flag(PlaythroughTest.CANVAS, "running"));
    }
}
