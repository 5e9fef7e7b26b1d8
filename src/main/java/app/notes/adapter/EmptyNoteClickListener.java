/*
 * Click listener with an empty onClick, so a tap on the view it is set on does nothing.
 */
package app.notes.adapter;

import android.view.View;

public class EmptyNoteClickListener implements View.OnClickListener {
    public EmptyNoteClickListener(NoteListAdapter noteListAdapter) {
    }

    @Override
    public void onClick(View view) {

    }
}
