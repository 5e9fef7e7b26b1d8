// Replacement for nl.psdcompany:duo-navigation-drawer (not served here): DuoDrawerLayout. Its menu is the child
// tagged "menu" and its content the child tagged "content" (android:tag, as with the real one), else the first and
// the second child. Closed: the menu is INVISIBLE and the content fills the layout. Open: the menu is VISIBLE and
// the content is scaled to 0.7 and moved right by 0.7 of the width. Opening and closing happen at once (no
// animation) and tell the drawer listener (onDrawerSlide with 1 or 0, onDrawerOpened/onDrawerClosed,
// onDrawerStateChanged(STATE_IDLE)).
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

/** A layout whose content slides aside to show the menu behind it. */
public class DuoDrawerLayout extends RelativeLayout {

    private static final float MARGIN_FACTOR = 0.7f;
    private static final float CONTENT_SCALE_OPEN = 0.7f;

    private View menuView;
    private View contentView;
    private DrawerLayout.DrawerListener drawerListener;
    private boolean open;

    public DuoDrawerLayout(Context context) {
        super(context);
    }

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuView = findViewWithTag("menu");
        contentView = findViewWithTag("content");
        if (menuView == null) {
            menuView = getChildAt(0);
        }
        if (contentView == null) {
            contentView = getChildAt(1);
        }
        contentView.bringToFront();
        applyState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyState();
    }

    public void setDrawerListener(DrawerLayout.DrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    public void openDrawer() {
        setOpen(true);
    }

    public void closeDrawer() {
        setOpen(false);
    }

    public boolean isDrawerOpen() {
        return open;
    }

    /** Whether any of the menu shows; without animation, the same as isDrawerOpen(). */
    public boolean isDrawerVisible() {
        return open;
    }

    private void setOpen(boolean open) {
        if (this.open == open) {
            return;
        }
        this.open = open;
        applyState();
        if (drawerListener != null) {
            drawerListener.onDrawerSlide(menuView, open ? 1f : 0f);
            if (open) {
                drawerListener.onDrawerOpened(menuView);
            } else {
                drawerListener.onDrawerClosed(menuView);
            }
            drawerListener.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
        }
    }

    private void applyState() {
        if (contentView == null) {
            return;
        }
        float scale = open ? CONTENT_SCALE_OPEN : 1f;
        contentView.setScaleX(scale);
        contentView.setScaleY(scale);
        contentView.setTranslationX(open ? getWidth() * MARGIN_FACTOR : 0f);
        menuView.setVisibility(open ? VISIBLE : INVISIBLE);
    }
}
