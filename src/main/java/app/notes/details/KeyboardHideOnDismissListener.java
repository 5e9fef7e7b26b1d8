package app.notes.details;

import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the keyboard on every dismissal of the share dialog, including back press or an outside
 * tap that skip the close button.
 */
public class KeyboardHideOnDismissListener implements DialogInterface.OnDismissListener {

    public final EditText editText;

    public KeyboardHideOnDismissListener(HomeFragment homeFragment, EditText userInput) {
        this.editText = userInput;
    }

    /**
     * <p>This method will be invoked when the dialog is dismissed.</p>
     *
     * @param dialogInterface The dialog that was dismissed will be passed into the
     *                        method.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        InputMethodManager imm1 = (InputMethodManager) KothaApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm1.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
