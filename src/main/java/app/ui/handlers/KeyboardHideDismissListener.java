/*
 * Whenever the dialog is dismissed, by any path, hides the soft keyboard tied to editText's window
 * token; the dialog argument itself is unused.
 */
package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardHideDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final EditText editText;

    public KeyboardHideDismissListener(MainActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Looked up on each dismissal through the activity rather than stored.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
