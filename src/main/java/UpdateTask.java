/*
 * A timer task that advances the shared AppState clock on each run.
 */
import java.util.TimerTask;

public final class UpdateTask extends TimerTask {
    public AppState target;

    public UpdateTask(AppState target) {
        this.target = target;
    }

    public final void run() {
        target.advanceClock();
    }
}
