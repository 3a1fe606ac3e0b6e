import javax.microedition.midlet.MIDlet;

public class Go extends MIDlet {
    public boolean paused = false;
    public AppState app;

    public void startApp() {
        // On resume AppState's init only clears paused, so the running state is kept.
        if (paused) new AppState(this);
        else app = new AppState(this);
    }

    public void ExitGo() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void destroyApp(boolean unconditional) {
        // Saving is skipped while data is locked, a save is already running or a reset is pending,
        // so none of these gets overlapped by a second save.
        if (!(app.exiting || app.saving || app.deleting))
            app.saveAll();
    }

    public void pauseApp() {
        paused = true;
    }
}
