/*
 * Base canvas whose game thread is steered by the volatile state field (RUNNING, PAUSED,
 * DESTROYED, SIGNALED). start creates the thread only when none exists and running is true, and
 * otherwise falls back to wake. pause and hideNotify call onPause, then mark a running loop PAUSED
 * unless it is DESTROYED. wake and showNotify either flag a paused loop or resume it; subclasses
 * supply the run body.
 */
package unnamed;

public abstract class GameLoop extends ScreenCanvas implements Runnable {

    private final static int RUNNING = 0;

    private final static int PAUSED = 1;

    private final static int DESTROYED = 2;

    private final static int SIGNALED = 3;

    protected GameLoop() {
        this.state = RUNNING;
    }

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onReset();

    public final synchronized void start() {
        if (this.thread == null && this.running) {
            this.state = RUNNING;
            this.thread = new Thread(this);
            this.thread.start();
        } else {
            wake();
        }
    }

    public final synchronized void wake() {
        // A PAUSED loop only becomes SIGNALED, with no notifyAll. From any state but SIGNALED it
        // becomes RUNNING and threads waiting on this monitor are released. A SIGNALED loop is
        // left as it is.
        if (this.state == PAUSED) {
            this.state = SIGNALED;
        } else if (this.state != SIGNALED) {
            this.state = RUNNING;
            notifyAll();
        }
    }

    public final synchronized void pause() {
        onPause();
        if (this.running && this.state != DESTROYED) this.state = PAUSED;
    }

    volatile boolean running;

    private Thread thread;

    public abstract void onInit();

    public abstract void onDestroy();

    public final void showNotify() {
        wake();
    }

    public final void hideNotify() {
        pause();
    }

    volatile int state;

    public abstract void run();
}
