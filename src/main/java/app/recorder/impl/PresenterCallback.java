/*
 * Forwards RecorderControlImpl events to the presenter's current view, doing nothing when no view
 * is attached. onProgress, onNameSuggested, onFoldersChanged and onPartial post to the main
 * handler and look up the view only when that work runs, so a detach in between drops the update.
 * The other methods touch the view directly and are expected on the main thread, as
 * FinishRecordingTask does for onSaved and onStopped. onSaved and onStopped also call back into
 * presenter.stopRecording.
 */
package app.recorder.impl;

import ai.dradavio.alap.recorder.rec_implement.KothaApplication;
import app.error.ApiError;
import app.error.FileUtil;
import app.model.note.Word;
import app.recorder.contract.RecorderCallback;
import app.recorder.contract.RecorderView;

import java.io.File;
import java.util.List;

import timber.log.Timber;

/**
 * Callback class that was used during recording.
 * Notifies view with recording events.
 */

public class PresenterCallback implements RecorderCallback {

    public final RecorderPresenter presenter;

    public PresenterCallback(RecorderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStarted() {
        if (presenter.view != null) {

            presenter.view.showRecordingState();
            presenter.view.setRecordingActive(true);
            presenter.view.showStartButton();
        }
    }

    @Override
    public void onSaved(File file) {
        // Only this first null check guards the block; the lines below re-read presenter.view.
        RecorderView view = presenter.view;
        if (view != null) {
            view.setRecordingActive(false);
            presenter.view.showSaving();
            presenter.view.hideLoading();

            presenter.view.showIdleState();
            // presenter.stopRecording acts only when the control no longer reports recording.
            presenter.stopRecording();

            // Set by RecorderPresenter.prepareRecording, so the saved name is shown at most once
            // per request.
            if (((RecorderPresenter) presenter).nameRequested) {
                RecorderView view1 = ((RecorderPresenter) presenter).view;
                {
                    String name = file.getName();
                    // Trims the last extension only. For example "a.b.wav" gives pos 3 and "a.b",
                    // while a name without a dot is left unchanged.
                    int pos = name.lastIndexOf(".");
                    if (name.contains(".")) {
                        name = name.substring(0, pos);
                    }
                    view1.showSavedFile(name);
                }

                ((RecorderPresenter) presenter).nameRequested = false;
            }
        }
    }

    @Override
    public void onError(ApiError e) {
        Timber.e(e);
        if (presenter.view != null) {

            // FileUtil.getErrorCode maps the error to the numeric code the view displays.
            presenter.view.showErrorCode(FileUtil.getErrorCode(e));
            presenter.view.showIdleState();

        }
    }

    @Override
    public void onProgress(final long time, final int amp) {
        // time and amp are captured as finals, so each posted update shows the values from its own
        // call.
        KothaApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecorderView view = ((RecorderPresenter) presenter).view;
                if (view != null) {
                    view.showProgress(time, amp);
                }
            }
        });
    }

    @Override
    public void onNameSuggested(final String name) {

        KothaApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecorderView view = ((RecorderPresenter) presenter).view;
                if (view != null) {

                    view.showName(name);
                }
            }
        });
    }

    @Override
    public void onStopped() {
        if (presenter.view != null) {
            presenter.view.showStopButton();
            // Goes through presenter.stopRecording like onSaved, so the same recording-state check
            // applies.
            presenter.stopRecording();
        }
    }

    @Override
    public void onPaused() {
        if (presenter.view != null) {
            presenter.view.setRecordingActive(false);
            presenter.view.showPausedState();
        }
    }

    @Override
    public void onResumed() {
        if (presenter.view != null) {
            presenter.view.showLoading();
            presenter.view.showResumeButton();
            // Undoes what onPaused did: the pause icon and the screen kept on.
            presenter.view.showRecordingState();
            presenter.view.setRecordingActive(true);
        }
    }

    @Override
    public void onFoldersChanged(final List<Word> folders, final Word selectedFolderId) {

        KothaApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecorderView view = ((RecorderPresenter) presenter).view;
                if (view != null) {

                    view.showFolders(folders, selectedFolderId);
                }

            }
        });

    }

    /**
     * The live partial transcript goes to the view on the main thread.
     */
    @Override
    public void onPartial(final String text) {
        KothaApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecorderView view = presenter.view;
                if (view != null) {
                    view.showPartial(text);
                }
            }
        });
    }
}
