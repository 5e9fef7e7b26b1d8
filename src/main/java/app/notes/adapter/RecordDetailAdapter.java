/*
 * Shows transcript segments as recycler rows, each with its start time as mm:ss or hh:mm:ss and
 * its text. The segments list is held by reference and decides the row count. Clicking a row gives
 * its segment to a RecordDetailClickListener, which passes it on to the listener given here.
 */
package app.notes.adapter;

import ai.dradavio.alap.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.note.Word;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RecordDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public final RecordDetailListener listener;
	public List<Word> segments = new ArrayList<>();

	public RecordDetailAdapter(
	        Context context,
	        List<Word> segments,
	        RecordDetailListener listener) {
		this.segments = segments;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return segments.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.adapter_record_note_details, parent, false);

		RecordDetailViewHolder viewHolder = new RecordDetailViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
		final RecordDetailViewHolder holder = (RecordDetailViewHolder) h;
		final Word segment = segments.get(position);

		// startSecond is a decimal string that is truncated to whole seconds. "3725.8" becomes
		// 3725 s, which is 3725000 ms or one hour, so the text is "01:02:05"; "75.2" gives zero
		// hours and "01:15".
		int seconds = (int) (Double.parseDouble(segment.startSecond));
		int milliseconds = (seconds * 1000);
		long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
		// The hour field appears only when hours is nonzero. Minutes are shown without a modulo in
		// the short form because they stay below 60 there.
		holder.startTimeText.setText(
				(hours == 0
						? String.format(Locale.getDefault(), "%02d:%02d",
								TimeUnit.MILLISECONDS.toMinutes(milliseconds),
								TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60)
						: String.format(Locale.getDefault(), "%02d:%02d:%02d",
								hours,
								TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60,
								TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60)) + "");

		holder.segmentText.setText(segment.word);

		holder.itemView.setOnClickListener(new RecordDetailClickListener(holder, listener, segment));
	}

	public interface RecordDetailListener {
		/**
		 * Receives the segment of the row that was clicked.
		 */
		void onResult(Word word);
	}

	public class RecordDetailViewHolder extends RecyclerView.ViewHolder {
		public TextView segmentText;
		public TextView startTimeText;

		public RecordDetailViewHolder(View itemView) {
			super(itemView);
			segmentText = (TextView) itemView.findViewById(R.id.text);
			startTimeText = itemView.findViewById(R.id.note_start_time);
		}
	}
}
