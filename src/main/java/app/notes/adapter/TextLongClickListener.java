/*
 * On a long press, makes the text of the row's text view selectable.
 */
package app.notes.adapter;

import android.view.View;

public class TextLongClickListener implements View.OnLongClickListener {
    public final NoteDetailsAdapter.DetailViewHolder holder;

    public TextLongClickListener(NoteDetailsAdapter NoteDetailsAdapter, NoteDetailsAdapter.DetailViewHolder holder) {
        this.holder = holder;

    }

    @Override
    public boolean onLongClick(View view) {
        holder.textView.setTextIsSelectable(true);
        // Returning false leaves the long press unconsumed, so the text view's own handling can
        // still run and begin a selection.
        return false;
    }
}
