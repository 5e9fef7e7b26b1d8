/*
 * Handles a tap on the stop control. It stops the recorder if a recording is in progress, hides
 * the activity's bottom sheet, and sends a PostHog stop_recording event with the current note
 * title and timer value.
 */
package app.ui.handlers;

import ai.dradavio.alap.recorder.rec_implement.KothaApplication;
import ai.dradavio.alap.view.MainActivity;

import android.view.View;

import app.recorder.impl.RecorderControlImpl;
import app.recorder.impl.RecorderPresenter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.posthog.android.PostHog;
import com.posthog.android.Properties;

public class StopRecordingClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public StopRecordingClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The casts assume the activity's recorderController is a RecorderPresenter whose control
        // is a RecorderControlImpl; any other type throws ClassCastException on every tap.
        RecorderPresenter recorderPresenter = (RecorderPresenter) activity.recorderController;
        // Only an active recording is stopped and its nameRequested flag reset. The bottom sheet
        // change and the stop_recording event below run on every tap.
        if (((RecorderControlImpl) recorderPresenter.control).isRecording()) {
            ((RecorderControlImpl) recorderPresenter.control).stopRecording();
            recorderPresenter.nameRequested = false;
        }

        activity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        PostHog tracker = PostHog.with(KothaApplication.instance);
        Properties properties = new Properties();
        // The title is read from the input at tap time, and the duration is whatever timerValue
        // holds at that moment.
        properties.putValue("title", activity.noteNameInput.getText().toString());
        properties.putValue("duration", activity.timerValue);
        tracker.capture("stop_recording", properties, null);
    }
}
