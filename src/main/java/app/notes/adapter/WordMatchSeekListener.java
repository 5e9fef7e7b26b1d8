/*
 * Converts a clicked segment's start into whole milliseconds, for example "12.7" to 12000. It
 * reports that time with the note to WordSearchAdapter's listener, passing true so that the
 * position argument carries a time rather than a row index.
 */
package app.notes.adapter;

import app.model.note.Note;
import app.model.note.Word;

public class WordMatchSeekListener implements WordMatchAdapter.WordMatchListener {
	public final WordSearchAdapter adapter;
	public final Note note;

	public WordMatchSeekListener(WordSearchAdapter adapter, final Note note) {
		this.adapter = adapter;
		this.note = note;
	}

	public void seekToSegment(Word segment) {
		int seconds = (int) (Double.parseDouble(segment.startSecond));
		int milliseconds = (seconds * 1000);
		adapter.listener.onSearchResultClick(note, milliseconds, true);
	}
}
