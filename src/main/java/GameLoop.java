/**
 * Started once by FruitsvsZombies on its first startApp: it marks the MIDlet as running, so that
 * the lifecycle calls are forwarded, and brings the game canvas on screen.
 */
public class GameLoop implements Runnable {
  /**
   * started is never set in this class; run sets running before calling startApp.
   */
  boolean started = false;
  boolean running = false;
  private FruitsvsZombies midlet;

  GameLoop(FruitsvsZombies midlet) {
    this.midlet = midlet;
  }

  public void run() {
    this.running = true;
    this.midlet.startApp();
  }
}
