/*
 * When a note detail row's text is tapped, makes the cursor of that holder's text view visible.
 */
package app.notes.adapter;

import android.view.View;

public class EditCursorClickListener implements View.OnClickListener {
    public final NoteDetailsAdapter.DetailViewHolder holder;

    public EditCursorClickListener(NoteDetailsAdapter NoteDetailsAdapter, NoteDetailsAdapter.DetailViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.textView.setCursorVisible(true);
    }
}
