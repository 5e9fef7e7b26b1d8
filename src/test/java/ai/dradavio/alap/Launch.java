/*
 * Starts the servers, runs StartActivity under Robolectric and follows the activities it launches
 * while they belong to the app's package. It then prints the class of the screen reached, each
 * visible fragment's class and every shown non-empty text. The servers are stopped in finally,
 * even when a step throws.
 */
package ai.dradavio.alap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Servers;

/**
 * The README's start (not a test of the app): starts the servers, starts the launcher activity under
 * Robolectric as the host does, follows the activities it starts, and prints the screen reached and its
 * visible texts. Run with {@code mvn -B test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Servers servers = new Servers();
        servers.start();
        try {
            // setup() takes the activity through create, start and resume, so any activity it
            // starts is already recorded.
            Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            Intent next;
            // The loop stops at the first intent that is null, has no component (an implicit
            // intent) or names a class outside the app's package. Each next activity is built with
            // its intent, so extras reach it.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null
                    && next.getComponent() != null && next.getComponent().getClassName().startsWith("ai.dradavio.alap.")) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            // Runs tasks the last activity posted, so the printed views are in their settled
            // state.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + activity.getClass().getName());
            // Only a FragmentActivity has a support fragment manager to list.
            if (activity instanceof FragmentActivity) {
                for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    if (fragment.isVisible()) {
                        System.out.println("Fragment: " + fragment.getClass().getName());
                    }
                }
            }
            printTexts(activity.getWindow().getDecorView());
        } finally {
            servers.stop();
        }
    }

    /**
     * Walks the view tree depth first, in child order, printing each shown TextView that has text;
     * ViewGroups are only descended into.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
