// Replacement for co.lujun:androidtagview (not served here): TagContainerLayout, a layout showing one TextView per
// tag, placed left to right and wrapped onto new rows as the width allows.
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** Shows a list of tags. */
public class TagContainerLayout extends ViewGroup {

    private int tagTextColor = 0xFF666666;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    public TagContainerLayout(Context context, AttributeSet attrs) {
        // The tag attributes set in XML, such as theme or colours, are not read here, whereas the
        // library's layout applies its own styled attributes.
        super(context, attrs);
    }

    /** Replaces the shown tags. */
    public void setTags(List<String> tags) {
        removeAllViews();
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        for (String tag : tags) {
            // Each tag is a plain TextView with no background, border or click handling, unlike
            // the library, whose own tag views draw these.
            TextView view = new TextView(getContext());
            view.setText(tag);
            view.setTextColor(tagTextColor);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            addView(view);
        }
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        boolean wrap = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int height = place(wrap ? MeasureSpec.getSize(widthMeasureSpec) : Integer.MAX_VALUE, false);
        int width = wrap ? MeasureSpec.getSize(widthMeasureSpec) : place(Integer.MAX_VALUE, false) == 0 ? 0 : rowWidth();
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /** Flows the children over rows of the given width; returns the height used (lays them out when asked). */
    private int place(int width, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight - getPaddingTop();
    }

    private int rowWidth() {
        int width = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }
}
