/*
 * Screen contract the presenter drives. It adds recording-specific updates (folders, name,
 * amplitudes, saved file, state, buttons and progress) to StatusView's error and loading calls. It
 * also brings in the notification listener methods.
 */
package app.recorder.contract;

import app.model.note.Word;
import app.notification.NotificationListener;

import java.util.List;

public interface RecorderView extends StatusView, NotificationListener {

    void showFolders(List<Word> folders, Word selectedFolderId);
    void showName(String nextName);
    void setRecordingActive(boolean active);
    void showAmplitudes(List<Integer> amplitudes);
    void showSavedFile(String filePath);
    void showRecordingState();
    void showIdleState();
    void showPausedState();
    void showReady();
    void showSaving();
    void showStartButton();
    void showPauseButton();
    void showResumeButton();
    void showStopButton();
    void showProgress(long time, int step);
    /**
     * RecorderPresenter.detachView calls this before it drops its reference to the view.
     */
    void detachView();
}
