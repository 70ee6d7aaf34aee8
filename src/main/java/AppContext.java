/*
 * Starts the application: the constructor builds the game canvas and stores this instance in the
 * static midlet field, and startApp shows that canvas on the display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AppContext extends MIDlet
{
    static AppContext midlet;
    private PlantsCanvas canvas;

    public AppContext()
    {
        this.canvas = new PlantsCanvas();
        midlet = this;
    }

    public void startApp()
    {
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }
}
