import java.util.TimerTask;

public final class RefreshTask extends TimerTask {
    public AppState app;

    public RefreshTask(AppState appstate) {
        this.app = appstate;
    }

    /**
     * Each timer tick hands the work to AppState.refreshScreens.
     */
    public final void run() {
        this.app.refreshScreens();
    }
}
