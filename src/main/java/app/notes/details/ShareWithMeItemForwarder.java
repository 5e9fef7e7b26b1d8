/*
 * Passes each note selected in the shared-notes list to the host listener of the fragment given at
 * construction.
 */
package app.notes.details;

import app.model.note.Note;
import app.notes.adapter.NoteListAdapter;

public class ShareWithMeItemForwarder implements NoteListAdapter.NoteSelectListener
{
    public final ShareWithMeFragment fragment;
    public ShareWithMeItemForwarder(ShareWithMeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNoteSelected(Note note) {
        fragment.listener.onNoteClicked2(note);
    }
}
