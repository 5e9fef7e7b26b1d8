/*
 * Closes the dialog on click after first hiding the soft keyboard through editText's window token;
 * which view was clicked makes no difference.
 */
package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CloseDialogClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText editText;
    public final Dialog dialog;

    public CloseDialogClickListener(MainActivity activity, EditText editText, Dialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token only identifies which window's keyboard input to close.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        dialog.dismiss();
    }
}
