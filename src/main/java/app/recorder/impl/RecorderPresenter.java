/*
 * Presenter linking a RecorderView to the shared RecorderControlImpl. attachView syncs the new
 * view to the control's current state and registers a PresenterCallback, and detachView
 * unregisters it. startRecording is a single toggle that resumes when paused, starts a new file
 * when idle and pauses when recording, all gated on free space. Most calls cast the abstract types
 * to RecorderControlImpl, WavRecorder and FileStorage, so only those implementations work here.
 */
package app.recorder.impl;

import app.error.FileUtil;
import app.error.RecordFileNotCreatedException;
import app.recorder.contract.Presenter;
import app.recorder.contract.RecorderCallback;
import app.recorder.contract.RecorderControl;
import app.recorder.contract.RecorderEngine;
import app.recorder.contract.RecorderView;
import app.recorder.contract.StatusView;
import app.recorder.contract.StorageProvider;

import java.io.File;

public class RecorderPresenter implements Presenter {

    public RecorderControl control;
    public RecorderCallback callback;
    public final StorageProvider storage;
    public RecorderView view;
    public final LooperThread loadingThread;
    public final LooperThread workerThread;
    /**
     * Set by prepareRecording and cleared by PresenterCallback.onSaved after it shows the saved
     * name.
     */
    public boolean nameRequested = false;
    /**
     * Read only by attachView, to choose between the pause button and the ready state.
     */
    public boolean paused = false;
    /**
     * Cleared on the worker thread by stopRecording.
     */
    public boolean active;


    public RecorderPresenter(StorageProvider storage,
                             RecorderControl control,
                             LooperThread loadingThread,
                             LooperThread workerThread) {
        this.storage = storage;
        this.workerThread = workerThread;
        this.loadingThread = loadingThread;
        this.control = control;
    }

    /**
     * The argument must be a RecorderView or the cast throws. The paused state is checked before
     * the recording state.
     */
    public void attachView(StatusView view) {
        RecorderView recorderView = (RecorderView) view;
        this.view = recorderView;

        if (paused) {
            recorderView.showPauseButton();

        } else {
            recorderView.showReady();
        }

        if (((RecorderControlImpl) control).isStopped()) {
            recorderView.setRecordingActive(false);
            recorderView.showPausedState();
        } else if (((RecorderControlImpl) control).isRecording()) {

            recorderView.showRecordingState();
            recorderView.setRecordingActive(true);
            recorderView.showAmplitudes(((RecorderControlImpl) control).amplitudes);
        } else {
            recorderView.showIdleState();
            recorderView.setRecordingActive(false);

        }
        if (((RecorderControlImpl) control).processing) {
            recorderView.showResumeButton();
        } else {
            recorderView.showStopButton();
        }

        // Created once and reused so detachView can remove the same object. addCallback appends
        // without a duplicate check, so each attach must be paired with a detach.
        if (callback == null) {
            callback = new PresenterCallback(this);
        }
        ((RecorderControlImpl) control).addCallback(callback);
    }


    public void detachView() {
        // Does nothing when no view is attached, so repeated calls are harmless.
        if (this.view != null) {
            ((RecorderControlImpl) control).callbacks.remove(callback);
            view.detachView();
            view = null;
        }
    }

    public void start() {
    }

    public void setEngine(RecorderEngine engine) {
        ((RecorderControlImpl) control).engine = engine;
    }

    /**
     * Re-syncs the attached view with the control's state: paused, recording or idle.
     */
    public void refreshState() {
        // Requires an attached view, because view is used without a null check.
        if (((RecorderControlImpl) control).isStopped()) {
            view.setRecordingActive(false);
            view.showPausedState();
        } else if (((RecorderControlImpl) control).isRecording()) {
            view.showRecordingState();
            view.setRecordingActive(true);
            view.showAmplitudes(((RecorderControlImpl) control).amplitudes);
        } else {
            view.showIdleState();
            view.setRecordingActive(false);
        }
    }

    /**
     * Runs before a recording is started from the record button: the saved file's name is then
     * shown once when the recording is saved (PresenterCallback.onSaved).
     */
    public void prepareRecording() {
        // Must be called before the recording that should end by showing its file name.
        nameRequested = true;
    }

    public boolean canRecord() {

        return true;
    }

    public void startRecording() {

        // Free space in bytes at 32000 bytes per second must hold more than a minute of audio
        if (FileUtil.getAvailableSpace(((FileStorage) storage).getAudioDir()) / 32000 * 1000L > 60000L) {
            if (((RecorderControlImpl) control).isStopped()) {

                ((RecorderControlImpl) control).resumeRecording();
            } else if (!((RecorderControlImpl) control).isRecording()) {
                File file = null;
                try {
                    file = ((FileStorage) storage).createRecordFile();
                    String absolutePath = file.getAbsolutePath();
                    // The new file's path reaches WavRecorder.prepare only if the engine is not
                    // already recording.
                    if (!((WavRecorder) ((RecorderControlImpl) control).engine).recording) {
                        ((WavRecorder) ((RecorderControlImpl) control).engine).prepare(absolutePath);
                    }
                } catch (RecordFileNotCreatedException exception) {
                    // The error is shown only when a view is attached.
                    if (view != null) {
                        view.showErrorCode(FileUtil.getErrorCode(exception));
                    }
                }
            } else {
                ((RecorderControlImpl) control).pauseRecording();
            }

        } else {
            // Requires an attached view; the message is passed to the view as this key string.
            view.showErrorMessage("error_no_available_space");
        }

    }

    public void stopRecording() {

        // Acts only when the control no longer reports recording, as after a save. It then shows
        // loading and clears active on the worker thread.
        if (!((RecorderControlImpl) control).isRecording()) {

            view.showLoading();

            workerThread.postTask(new Runnable() {
                @Override
                public void run() {
                    active = false;
                }
            });
        }
    }

    public void setRecordingName(String name) {

        // The title reaches the engine only while a recording is running; at other times the name
        // is dropped.
        if (((RecorderControlImpl) control).isRecording()) {
            WavRecorder engine = (WavRecorder) ((RecorderControlImpl) control).engine;
            if (engine.recording) {
                engine.setTitle(name);
            }
        }
    }
}
