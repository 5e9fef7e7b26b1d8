package app.notification;

/**
 * Receives the live partial transcript of the recording in progress.
 */
public interface NotificationListener {
    void showPartial(String text);
}
