/*
 * Runs on every dismissal of the dialog it is attached to and closes the soft keyboard for
 * editText's window; the passed dialog is not used.
 */
package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardHideOnDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final EditText editText;

    public KeyboardHideOnDismissListener(MainActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 closes the keyboard no matter how it was opened.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }
}
