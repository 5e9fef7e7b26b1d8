// Replacement for nl.psdcompany:duo-navigation-drawer (not served here): DuoDrawerToggle, the drawer listener that
// turns the hamburger/arrow indicator (appcompat's DrawerArrowDrawable) with the drawer and shows it as the
// support action bar's home-as-up indicator when there is an action bar.
package nl.psdcompany.duonavigationdrawer.widgets;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.drawerlayout.widget.DrawerLayout;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;

/** Ties the action bar's drawer indicator to a DuoDrawerLayout. */
public class DuoDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DuoDrawerLayout drawerLayout;
    private final DrawerArrowDrawable slider;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;

    public DuoDrawerToggle(Activity activity, DuoDrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
        slider = new DrawerArrowDrawable(activity);
    }

    /** Sets the indicator to the drawer's state; call after the layout is restored. */
    public void syncState() {
        slider.setProgress(drawerLayout.isDrawerOpen() ? 1f : 0f);
        ActionBar actionBar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (actionBar == null) {
            Log.w("DuoDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
            return;
        }
        actionBar.setHomeAsUpIndicator(slider);
        actionBar.setHomeActionContentDescription(drawerLayout.isDrawerOpen() ? closeDrawerContentDescRes : openDrawerContentDescRes);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        slider.setProgress(Math.min(1f, Math.max(0f, slideOffset)));
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        slider.setProgress(1f);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        slider.setProgress(0f);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
