/*
 * Shows the matching segments of one note as recycler rows, each with its start time and its text.
 * Every occurrence of the search query in the text gets a rounded highlight background. The query,
 * segments and context are fixed at construction, so WordSearchAdapter creates a new instance for
 * each note it binds. Row clicks go through WordSearchClickListener to the listener given here.
 */
package app.notes.adapter;

import ai.dradavio.alap.R;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.note.Word;
import app.text.RoundedBackgroundSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordMatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public final WordMatchListener listener;
	public List<Word> segments = new ArrayList<>();
	public Context context;
	public String query;

	public WordMatchAdapter(
			String query,
			Context context,
	        List<Word> segments,
	        WordMatchListener listener) {
		this.context = context;
		this.segments = segments;
		this.listener = listener;
		this.query = query;
	}

	@Override
	public int getItemCount() {
		return segments.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.adapter_search_word_details, parent, false);

		WordMatchViewHolder viewHolder = new WordMatchViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
		final WordMatchViewHolder holder = (WordMatchViewHolder) h;
		final Word segment = segments.get(position);

		// The start time is formatted as in RecordDetailAdapter: whole seconds are truncated, and
		// the hour field appears only from 3600 s up, so "59.9" shows "00:59".
		int seconds = (int) (Double.parseDouble(segment.startSecond));
		int milliseconds = (seconds * 1000);
		long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
		holder.startTimeText.setText(
				(hours == 0
						? String.format(Locale.getDefault(), "%02d:%02d",
								TimeUnit.MILLISECONDS.toMinutes(milliseconds),
								TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60)
						: String.format(Locale.getDefault(), "%02d:%02d:%02d",
								hours,
								TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60,
								TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60)) + "");

		// The plain word is set first, so the row has text even when nothing matches.
		Spannable spannable = new SpannableString(segment.word);
		holder.segmentText.setText(spannable);
		// Matches are drawn in the primary dark color with white text.
		int highlightColor = context.getResources().getColor(R.color.colorPrimaryDark);
		try {

			// the query is matched literally, like the search filter does
			Pattern p = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			Matcher m = p.matcher(segment.word);
			// Each find adds a span over one occurrence, regardless of case; the query "to" marks
			// three places in "Toronto tour". SPAN_EXCLUSIVE_EXCLUSIVE keeps a span from growing
			// when text is inserted at its edges.
			while (m.find()) {
				spannable.setSpan(new RoundedBackgroundSpan(highlightColor, Color.WHITE), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				System.out.println("Found love at index " + m.start() + " - " + (m.end() - 1));
				holder.segmentText.setText(spannable);
			}
		} catch (Exception e) {
			// Any failure, such as a null query reaching Pattern.quote, falls back to the word
			// without highlighting.
			e.printStackTrace();
			holder.segmentText.setText(segment.word);
		}

		holder.itemView.setOnClickListener(new WordSearchClickListener(holder, listener, segment));
	}

	/**
	 * Empty type. Clicks reach WordMatchSeekListener through a cast in WordSearchClickListener.
	 */
	public interface WordMatchListener {
	}

	public class WordMatchViewHolder extends RecyclerView.ViewHolder {
		public TextView segmentText;
		public TextView startTimeText;

		public WordMatchViewHolder(View itemView) {
			super(itemView);
			segmentText = (TextView) itemView.findViewById(R.id.text);
			startTimeText = itemView.findViewById(R.id.note_start_time);
		}
	}
}
