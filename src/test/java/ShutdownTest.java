import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 5's other half, run last because it ends the game: Exit from the main menu. */
public class ShutdownTest {
    @Test
    public void exitFromTheMainMenuEndsTheGame() throws Exception {
        Game.start();
        if (JobsTest.canvas("screenState") == 4) {
            Game.key(Game.FIRE);
        }
        if (JobsTest.canvas("menuState") == 6) {
            Game.key(Game.UP, Game.FIRE);
        }
        JobsTest.tabTo(4);
        Game.key(Game.FIRE, Game.LEFT_SOFT);
        Game.until("the MIDlet's end", 5, () -> Game.get("AppContext", "midlet") == null);
        assertFalse(Game.flag(JobsTest.CANVAS, "running"));
    }
}
