package app.model;

/** A sync status for the UI: whether a step is running and its message. */
public class StatusResult {

    public boolean success;
    public String message;

    public StatusResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean getSuccess() {
        return success;
    }
}
