import java.util.TimerTask;

/**
 * Timer task with one static count shared by all callers. Ticks advance only between start and
 * stop.
 */
final class Clock extends TimerTask {
    private static boolean running = false;
    private static long ticks = 0L;

    /**
     * Creating a Clock resets the shared count to zero.
     */
    public Clock() {
        ticks = 0L;
    }

    public static long now() {
        return ticks;
    }

    public static void start() {
        if (!running) {
            running = true;
        }
    }

    public static void stop() {
        if (running) {
            running = false;
        }
    }

    public static void reset() {
        ticks = 0L;
    }

    public final void run() {
        if (running) {
            ++ticks;
        }
    }
}
