/*
 * Starts a recording through the activity's recorder controller on every tap. The controller must
 * be a RecorderPresenter, or the cast throws.
 */
package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.view.View;

import app.recorder.impl.RecorderPresenter;

public class ToggleRecordingClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ToggleRecordingClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((RecorderPresenter) activity.recorderController).startRecording();
    }
}
