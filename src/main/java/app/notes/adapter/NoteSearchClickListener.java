/*
 * Forwards a click on a search-result row to the NoteSearchListener, passing the bound note, the
 * holder's adapter position and false. The position is read at click time, so it reflects any
 * moves made since the row was bound.
 */
package app.notes.adapter;

import app.model.note.Note;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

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
		listener.onSearchResultClick(note, holder.getAdapterPosition(), false);
	}
}
