/*
 * Click listener on a whole note row that reports the note, the position it was bound at, and
 * false to the adapter's WordSearchListener.
 */
package app.notes.adapter;

import app.model.note.Note;

import android.view.View;

public class WordSearchItemClickListener implements View.OnClickListener {
	public final WordSearchAdapter adapter;
	public final Note note;
	public final int index;

	public WordSearchItemClickListener(WordSearchAdapter adapter, final Note note, int index) {
		this.adapter = adapter;
		this.note = note;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		adapter.listener.onSearchResultClick(note, index, false);
	}
}
