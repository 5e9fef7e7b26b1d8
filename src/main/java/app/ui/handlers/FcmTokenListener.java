package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.util.Log;

import e.f.a.c.l.d_2;
import e.f.a.c.l.i_2;
import e.f.d.s.a_2;

public class FcmTokenListener implements d_2<a_2> {


    public FcmTokenListener(MainActivity activity) {

    }

    /**
     * On failure it logs and returns; on success it only logs field b and keeps nothing.
     */
    @Override
    public void a(i_2<a_2> task) {
        if (!task.e()) {
            // tag the next log call on every planted tree
            s.a.a_2.b_2[] trees = s.a.a_2.b;
            for (s.a.a_2.b_2 tree : trees) {
                tree.a.set("MainActivity");
            }
            s.a.a_2.c.b(task.a(), "getInstanceId failed");
            return;
        }
        Log.d("MainActivity", "FCM_TOKEN" + ((e.f.d.s.d_2) task.b()).b);
    }
}
