/*
 * Forwards a tap on a note row to NoteSelectListener.onNoteSelected with the note fixed at
 * creation. The holder argument is not stored, so the click does not depend on which row the
 * holder later shows.
 */
package app.notes.adapter;

import app.model.note.Note;

import android.view.View;

public class NoteSelectClickListener implements View.OnClickListener {
    public final NoteListAdapter.NoteSelectListener selectListener;
    public final Note note;

    public NoteSelectClickListener(NoteListAdapter.NoteViewHolder viewHolder, NoteListAdapter.NoteSelectListener selectListener, Note note) {
        this.selectListener = selectListener;
        this.note = note;
    }

    @Override
    public void onClick(View view) {
        selectListener.onNoteSelected(note);
    }
}
