/*
 * Counts ticks each time its task runs, but only between start and stop; now reads the shared
 * count. Every access locks on Clock.class.
 */
import java.util.TimerTask;

final class Clock extends TimerTask {
    private static boolean running = false;
    private static long ticks = 0L;

    /**
     * Creating a Clock resets the shared count to zero.
     */
    public Clock() {
        ticks = 0L;
    }

    public static synchronized long now() {
        return ticks;
    }

    public static synchronized void start() {
        if (!running) {
            running = true;
        }
    }

    public static synchronized void stop() {
        if (running) {
            running = false;
        }
    }

    public static synchronized void reset() {
        ticks = 0L;
    }

    public final void run() {
        synchronized (Clock.class) {
            if (running) {
                ++ticks;
            }
        }
    }
}
