/*
 * Shows a short "Under Construction" toast on any view it is attached to. The activity is used
 * only to reach its application context.
 */
package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.view.View;
import android.widget.Toast;

public class UnderConstructionClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public UnderConstructionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(activity.getApplicationContext(), "Under Construction", Toast.LENGTH_SHORT).show();

    }
}
