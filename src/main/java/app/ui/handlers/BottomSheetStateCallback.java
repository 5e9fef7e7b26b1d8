/*
 * Reacts to the bottom sheet's state changes by rearranging and resetting MainActivity's sheet
 * views. Hidden clears the partial text, the folder list, the note-name field, the padding and the
 * margins, and sets loading to false. Expanded and collapsed move the single sheetContent view
 * into expandedContainer or collapsedContainer, rotate the arrow and set loading to true.
 * Dragging, settling and half-expanded only log, and onSlide does nothing.
 */
package app.ui.handlers;

import ai.dradavio.alap.view.MainActivity;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final MainActivity activity;
    public final ImageView arrowIcon;
    /**
     * One view that is moved between the two containers, so it sits in at most one of them at a
     * time.
     */
    public final LinearLayout sheetContent;
    public final RelativeLayout collapsedContainer;
    public final FrameLayout sheetRoot;
    public final RelativeLayout expandedContainer;

    public BottomSheetStateCallback(MainActivity activity, ImageView arrowIcon, LinearLayout sheetContent, RelativeLayout collapsedContainer, FrameLayout sheetRoot, RelativeLayout expandedContainer) {
        this.activity = activity;
        this.arrowIcon = arrowIcon;
        this.sheetContent = sheetContent;
        this.collapsedContainer = collapsedContainer;
        this.sheetRoot = sheetRoot;
        this.expandedContainer = expandedContainer;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        String TAG = "TAG";
        switch (newState) {
            case BottomSheetBehavior.STATE_HIDDEN:
                Log.d(TAG, "STATE_HIDDEN5");
                sheetRoot.setPadding(0, 0, 0, 0);
                activity.partialText.setText("");
                // The adapter is told about the change right after the clear, so it does not keep
                // showing rows for removed items.
                activity.folders.clear();
                activity.noteAdapter.notifyDataSetChanged();
                activity.recyclerView.setVisibility(View.GONE);
                activity.emptyMessage.setVisibility(View.VISIBLE);
                activity.noteNameInput.setText("");
                // The cast needs sheetRoot's layout params to be MarginLayoutParams; any other
                // type throws ClassCastException.
                ViewGroup.MarginLayoutParams params7 = (ViewGroup.MarginLayoutParams) sheetRoot.getLayoutParams();
                params7.setMargins(0, 0, 0, 0);
                sheetRoot.setLayoutParams(params7);
                // Hidden is the only case that sets loading to false; expanded and collapsed both
                // set it to true.
                activity.mainViewModel.setLoading(false);
                break;
            case BottomSheetBehavior.STATE_EXPANDED:
                Log.d(TAG, "STATE_EXPANDED3");
                // An expanded sheet shows the arrow at 0 degrees and a collapsed one at 180. The
                // content must leave its old parent before addView, because Android throws
                // IllegalStateException for a child that already has a parent.
                arrowIcon.setRotation(0);
                // Detach sheetContent from its current parent
                if (sheetContent.getParent() != null) {
                    ((ViewGroup) sheetContent.getParent()).removeView(sheetContent);
                }
                // Attach sheetContent to expandedContainer
                expandedContainer.addView(sheetContent);
                ViewGroup.MarginLayoutParams params8 = (ViewGroup.MarginLayoutParams) sheetRoot.getLayoutParams();
                // Margins go back to zero here, undoing the 310 px bottom margin set while
                // collapsed.
                params8.setMargins(0, 0, 0, 0);
                sheetRoot.setLayoutParams(params8);
                activity.mainViewModel.setLoading(true);
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                Log.d(TAG, "STATE_COLLAPSED4");
                arrowIcon.setRotation(180);
                // Detach sheetContent from its current parent
                if (sheetContent.getParent() != null) {
                    ((ViewGroup) sheetContent.getParent()).removeView(sheetContent);
                }
                // Attach sheetContent to collapsedContainer
                collapsedContainer.addView(sheetContent);
                ViewGroup.MarginLayoutParams params9 = (ViewGroup.MarginLayoutParams) sheetRoot.getLayoutParams();
                // A 310 px bottom margin applies only while collapsed; the hidden and expanded
                // cases reset it to 0.
                params9.setMargins(0, 0, 0, 310);
                sheetRoot.setLayoutParams(params9);
                activity.mainViewModel.setLoading(true);
                break;
            // Intermediate states change no views, so the layout stays as it was until the sheet
            // settles.
            case BottomSheetBehavior.STATE_DRAGGING:
                Log.d(TAG, "STATE_DRAGGING1");
                break;
            case BottomSheetBehavior.STATE_SETTLING:
                Log.d(TAG, "STATE_SETTLING2");
                break;
            case BottomSheetBehavior.STATE_HALF_EXPANDED:
                Log.d(TAG, "STATE_HALF_EXPANDED6");
                break;
        }

    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
}
