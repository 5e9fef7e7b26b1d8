/*
 * Click listener on a matching segment row that hands the segment to WordMatchSeekListener's
 * seekToSegment, which turns it into milliseconds; the holder argument is not kept.
 */
package app.notes.adapter;

import app.model.note.Word;

import android.view.View;

public class WordSearchClickListener implements View.OnClickListener {
	public final WordMatchAdapter.WordMatchListener listener;
	public final Word segment;

	public WordSearchClickListener(final WordMatchAdapter.WordMatchViewHolder holder, final WordMatchAdapter.WordMatchListener listener, final Word segment) {
		this.listener = listener;
		this.segment = segment;
	}

	@Override
	public void onClick(View v) {
		((WordMatchSeekListener) listener).seekToSegment(segment);
	}
}
