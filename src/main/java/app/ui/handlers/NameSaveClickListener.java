/*
 * On a save click, rejects an empty name by setting an error on the field. Otherwise it hides the
 * soft keyboard, passes the typed text to the activity's updateUserName and closes the dialog.
 */
package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class NameSaveClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText editText;
    public final Dialog dialog;

    public NameSaveClickListener(MainActivity activity, EditText editText, Dialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // A name made only of spaces is not empty, so it passes this check unchanged.
        if (editText.getText().toString().isEmpty() || editText.getText().toString() == null) {
            editText.setError("Enter your Name Here");
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            // The text is passed as typed, without trimming.
            activity.updateUserName(editText.getText().toString());
            dialog.dismiss();
        }
    }
}
