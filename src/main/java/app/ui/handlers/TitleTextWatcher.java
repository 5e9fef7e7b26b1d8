/*
 * Keeps the recorder's recording name in line with the note name field by setting it after every
 * edit. The beforeTextChanged and onTextChanged callbacks do nothing.
 */
package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import app.recorder.impl.RecorderPresenter;

public class TitleTextWatcher implements TextWatcher {

    public final MainActivity activity;

    public TitleTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // The name is read from noteNameInput rather than from the Editable passed in. If the read
        // or the cast throws, the name is set to "Unknown" and the stack trace is printed.
        try {
            ((RecorderPresenter) activity.recorderController).setRecordingName("" + activity.noteNameInput.getText().toString());
            Log.d("MainActivity", "CLICK_INPUT::" + activity.noteNameInput.getText().toString());
        } catch (Exception e) {
            ((RecorderPresenter) activity.recorderController).setRecordingName("Unknown");
            e.printStackTrace();
        }

    }
}
