/*
 * Lists notes whose transcripts contain the search text, and under each note a nested list of only
 * its matching segments. Filtering replaces three pieces of shared state: filteredNotes, matches
 * and query. onBindViewHolder reads them to build one WordMatchAdapter per note. Clicking a note
 * row reports its bind-time position with false, while clicking a nested segment reports its start
 * in milliseconds with true. Both go through the same WordSearchListener.
 */
package app.notes.adapter;

import ai.dradavio.alap.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.note.Note;
import app.model.note.Word;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

	public final WordSearchListener listener;
	public List<Note> filteredNotes;
	public List<Note> notes;
	/**
	 * Holds the last non-empty search, which each nested adapter uses for highlighting; it stays
	 * null until a non-empty search is published.
	 */
	public String query;
	/** The matching segments of each listed note, kept beside the note so its transcript stays whole. */
	public Map<Note, List<Word>> matches = new HashMap<>();
	public Context context;

	public WordSearchAdapter(
	        Context context,
	        List<Note> notes,
	        WordSearchListener listener) {
		this.context = context;
		this.notes = notes;
		filteredNotes = notes;
		this.listener = listener;
	}

	//region EVENT-LISTENERS

	public interface WordSearchListener {
		void onSearchResultClick(Note note, int pos, boolean val);
	}

	//endregion

	//region UTILS

	public class WordSearchViewHolder extends RecyclerView.ViewHolder  {
		public LinearLayout rootLayout;
		public TextView titleText;
		public TextView timeText;
		public TextView transcriptText;
		public RecyclerView segmentsView;

		public WordSearchViewHolder(View itemView) {
			super(itemView);
			rootLayout = (LinearLayout) itemView.findViewById(R.id.root);
			titleText = itemView.findViewById(R.id.note_title);
			timeText = itemView.findViewById(R.id.note_time);
			transcriptText = (TextView) itemView.findViewById(R.id.transcript_text);
			segmentsView = itemView.findViewById(R.id.recycler_view);
		}
	}

	//endregion

	//region CORE

	@Override
	public int getItemCount() {
		return filteredNotes.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.adapter_word_list_search, parent, false);

		WordSearchViewHolder viewHolder = new WordSearchViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
		final WordSearchViewHolder holder = (WordSearchViewHolder) h;
		if(filteredNotes != null && filteredNotes.size() > 0) {
			final Note note = filteredNotes.get(position);
			// The position captured here is the bind-time position, and it is what the click later
			// reports.
			holder.rootLayout.setOnClickListener(new WordSearchItemClickListener(this, note, position));

			holder.titleText.setText(note.title);
			holder.timeText.setText(note.createdAt);

			if(note.words != null && note.words.size() > 0) {
				// A note that is absent from matches, as after an empty query, shows all its
				// words; otherwise it shows only its matching segments. A new nested adapter and
				// layout manager are created on every bind.
				WordMatchAdapter adapter = new WordMatchAdapter(query, this.context, matches.containsKey(note) ? matches.get(note) : note.words, new WordMatchSeekListener(this, note));
				LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
				holder.segmentsView.setLayoutManager(layoutManager);
				holder.segmentsView.setItemAnimator(new DefaultItemAnimator());
				holder.segmentsView.setAdapter(adapter);
				// The nested list replaces the transcript text. Both visibilities are set on every
				// bind because holders are reused.
				holder.transcriptText.setVisibility(View.GONE);
				holder.segmentsView.setVisibility(View.VISIBLE);
			} else {
				holder.transcriptText.setVisibility(View.VISIBLE);
				holder.segmentsView.setVisibility(View.GONE);
				holder.transcriptText.setText("No Transcription Found!");
			}
		}
	}

	public Filter getFilter() {
		return new Filter() {
			// performFiltering runs on a worker thread, so what it finds is kept here and handed to
			// the adapter's fields in publishResults, on the UI thread that binds the rows.
			Map<Note, List<Word>> found;
			// Takes the adapter's query at the time getFilter is called, and changes only on a
			// non-empty search, so clearing the search keeps the previous highlight text.
			String foundQuery = query;

			@Override
			public FilterResults performFiltering(CharSequence charSequence) {
				String charString = charSequence.toString();
				// A new map is made on each run, so segments found for an earlier query do not
				// carry into the next one.
				found = new HashMap<>();
				List<Note> result;
				// An empty query lists every note and leaves found empty, so every note shows its
				// whole transcript.
				if (charString.isEmpty()) {
					result = notes;
				} else {
					foundQuery = charString;
					List<Note> filteredList = new ArrayList<>();
					for (Note note : notes) {
						// notes without a transcription have nothing to match
						if (note.words == null) {
							continue;
						}
						List<Word> segments = new ArrayList<>();
						for (Word segment : note.words) {
							// Matching is case-insensitive containment within each segment: "rain"
							// matches both "Brain" and "RAIN".
							if (segment.word.toLowerCase().contains(charString.toLowerCase())) {
								segments.add(segment);
							}
						}
						// Notes with no matching segment are left out of the results.
						if(segments.size() > 0) {
							found.put(note, segments);
							filteredList.add(note);
						}
					}
					result = filteredList;
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = result;
				return filterResults;
			}

			@Override
			public void publishResults(CharSequence charSequence, FilterResults filterResults) {
				// All three fields change together here on the UI thread, before the rebind, so
				// the rows, segments and highlight stay in step.
				filteredNotes = (ArrayList<Note>) filterResults.values;
				matches = found;
				query = foundQuery;

				notifyDataSetChanged();
			}
		};
	}

	//endregion
}
