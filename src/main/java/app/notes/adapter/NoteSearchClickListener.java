package app.notes.adapter;

import app.model.note.Note;
import app.notes.details.NoteSearchFragment;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import e.c.t;

/**
 * Opens the tapped search result, then hides the soft keyboard.
 */
public class NoteSearchClickListener implements View.OnClickListener {
	public final NoteSearchAdapter.NoteSearchListener listener;
	public final NoteSearchAdapter.NoteSearchViewHolder holder;
	public final Note note;

	public NoteSearchClickListener(
			 NoteSearchAdapter.NoteSearchViewHolder holder,
			 NoteSearchAdapter.NoteSearchListener listener,
			 Note note) {
		this.holder = holder;
		this.listener = listener;
		this.note = note;
	}

	@Override
	public void onClick(View v) {
		// The value is read from the holder when the row is tapped, not when it is bound.
		final int position = holder.c();
		// The listener must be a NoteSearchFragment, or the cast throws on tap.
		NoteSearchFragment noteSearchFragment = (NoteSearchFragment)listener;
		noteSearchFragment.outer.noteOpenListener.openNote(note, position, false);
		// Hides the keyboard using the search input's window token, with no flags.
		InputMethodManager imm = (InputMethodManager) t.b().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(noteSearchFragment.outer.searchInput.getWindowToken(), 0);
	}
}
