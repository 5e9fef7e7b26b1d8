package app.notes.adapter;

import app.model.note.Note;


import android.view.View;

/**
 * On click, calls onNoteClick with the note and the holder given as the last argument. The first
 * holder argument is not stored.
 */
public class NoteActionClickListener implements View.OnClickListener {
    public final NoteListAdapter2.NoteActionListener selectListener;
    public final Note note;
    public final NoteListAdapter2.NoteViewHolder listener;

    public NoteActionClickListener(NoteListAdapter2.NoteViewHolder viewHolder, NoteListAdapter2.NoteActionListener selectListener, Note note, NoteListAdapter2.NoteViewHolder listener) {
        this.selectListener = selectListener;
        this.note = note;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        selectListener.onNoteClick(note,listener);
    }
}
