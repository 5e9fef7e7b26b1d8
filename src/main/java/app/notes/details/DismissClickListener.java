/*
 * Closes a dialog on click after hiding the soft keyboard for the window that holds the given
 * EditText. HomeFragment attaches it to the share dialog's close button.
 */
package app.notes.details;

import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DismissClickListener implements View.OnClickListener {

    public final EditText editText;
    public final Dialog dialog;


    public DismissClickListener(HomeFragment homeFragment, EditText userInput, Dialog dialog) {
        this.editText = userInput;
        this.dialog = dialog;
    }

    /**
     * <p>Called when a view has been clicked.</p>
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        // The keyboard is hidden before dismiss() because the EditText's window token, which names
        // the window to hide it for, is only available while the view is still attached.
        InputMethodManager imm1 = (InputMethodManager) KothaApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm1.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        dialog.dismiss();
    }
}
