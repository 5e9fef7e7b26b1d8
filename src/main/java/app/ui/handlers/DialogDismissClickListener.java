/*
 * Dismisses the given dialog on any click; the activity passed to the constructor is not kept.
 */
package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.app.Dialog;
import android.view.View;

public class DialogDismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DialogDismissClickListener(MainActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
