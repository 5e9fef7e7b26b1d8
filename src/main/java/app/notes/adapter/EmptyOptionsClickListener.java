/*
 * Click listener with an empty onClick, so a tap on the view it is set on does nothing.
 */
package app.notes.adapter;

import android.view.View;

public class EmptyOptionsClickListener implements View.OnClickListener {
    public EmptyOptionsClickListener(NoteListAdapter2 noteListAdapter2) {
    }

    @Override
    public void onClick(View view) {

    }
}
