package app.model;

/** A sync status for the UI: whether a step is running and its message. */
public class StatusResult {

    public boolean running;
    public String message;

    public StatusResult(boolean running, String message) {
        this.running = running;
        this.message = message;
    }

    public boolean isRunning() {
        return running;
    }
}
