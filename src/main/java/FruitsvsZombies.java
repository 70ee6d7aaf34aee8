/**
 * Starts the game loop thread once, on the first startApp call, by setting its started flag before
 * launching it, and forwards each lifecycle call to the superclass only while the loop is running,
 * discarding any exception.
 */
public class FruitsvsZombies extends AppContext {
  private GameLoop loop = new GameLoop(this);

  public void startApp() {
    if (!this.loop.started) {
      this.loop.started = true;
      new Thread(this.loop).start();
    }
    if (this.loop.running) {
      try {
        super.startApp();
      } catch (Exception localException) {
      }
    }
  }

  public void pauseApp() {
    if (this.loop.running) {
      try {
        super.pauseApp();
      } catch (Exception localException) {
      }
    }
  }

  public void destroyApp(boolean paramBoolean) {
    if (this.loop.running) {
      try {
        super.destroyApp(paramBoolean);
      } catch (Exception localException) {
      }
    }
  }
}
