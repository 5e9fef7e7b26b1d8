/*
 * Click listener that hands its transcript segment to the row's listener through ResultListener's
 * onResult; the holder argument is not kept.
 */
package app.notes.adapter;

import app.model.note.Word;
import app.ui.handlers.ResultListener;

import android.view.View;

public class RecordDetailClickListener implements View.OnClickListener {
	public final RecordDetailAdapter.RecordDetailListener listener;
	public final Word segment;

	public RecordDetailClickListener(final  RecordDetailAdapter.RecordDetailViewHolder holder, final RecordDetailAdapter.RecordDetailListener listener, final Word segment) {
		this.listener = listener;
		this.segment = segment;
	}

	@Override
	public void onClick(View v) {
		((ResultListener) listener).onResult(segment);
	}
}
