/*
 * Lists notes in recycler rows and narrows them by a title search through its Filter. The full
 * list stays in notes, and the rows show filteredNotes. filteredNotes starts as that same list and
 * is replaced each time filter results are published, so the row count and binding follow the
 * latest result. Clicking a row reports the note and its current adapter position to a
 * NoteSearchListener.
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

import androidx.recyclerview.widget.RecyclerView;

import app.model.note.Note;
import app.model.note.Word;

import java.util.ArrayList;
import java.util.List;

public class NoteSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

	public final NoteSearchListener listener;
	public List<Note> filteredNotes;
	public List<Note> notes;

	/**
	 * The context argument is not stored. filteredNotes begins as the very list passed in, not a
	 * copy.
	 */
	public NoteSearchAdapter(
	        Context context,
	        List<Note> notes,
	        NoteSearchListener listener) {
		this.notes = notes;
		filteredNotes = notes;
		this.listener = listener;
	}

	//region EVENT-LISTENERS

	public interface NoteSearchListener {
		/**
		 * Row clicks call this with the note, its adapter position at click time, and false.
		 */
		void onSearchResultClick(Note note, int pos, boolean val);
	}

	//endregion

	//region UTILS

	public class NoteSearchViewHolder extends RecyclerView.ViewHolder  {
		public LinearLayout rootLayout;
		public TextView titleText;
		public TextView timeText;
		public TextView transcriptText;
		public NoteSearchViewHolder(View itemView) {
			super(itemView);
			rootLayout = (LinearLayout) itemView.findViewById(R.id.root);
			titleText = itemView.findViewById(R.id.note_title);
			timeText = itemView.findViewById(R.id.note_time);
			transcriptText = (TextView) itemView.findViewById(R.id.transcript_text);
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
		View view = inflater.inflate(R.layout.adapter_note_list_search, parent, false);

		NoteSearchViewHolder viewHolder = new NoteSearchViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
		final NoteSearchViewHolder holder = (NoteSearchViewHolder) h;
		// Indexes the filtered list, which getItemCount also counts, not the full notes list.
		final Note note = filteredNotes.get(position);
		holder.rootLayout.setOnClickListener(new NoopClickListener(this));

		holder.titleText.setText(note.title);
		holder.timeText.setText(note.createdAt);

		// Same joining as the note list: each word is followed by a space, and the fallback text
		// appears when there are no words.
		if(note.words != null && note.words.size() > 0) {
			String words = "";
			for(Word word : note.words){
				words = words + word.word + " ";
			}
			holder.transcriptText.setText(words + "");
		} else {
			holder.transcriptText.setText("No Transcription Found!");
		}

		holder.itemView.setOnClickListener(new NoteSearchClickListener(holder, listener, note));
	}

	public Filter getFilter() {
		return new Filter() {
			@Override
			public FilterResults performFiltering(CharSequence charSequence) {
				String charString = charSequence.toString();
				// This runs on a worker thread, so the list goes to filteredNotes only in
				// publishResults, on the UI thread that reads it.
				List<Note> result;
				// An empty query restores the full list object itself rather than a copy.
				if (charString.isEmpty()) {
					result = notes;
				} else {
					// A new list is built on each run, so notes itself is never changed. For
					// example, the query "Meet" keeps a note titled "Team meeting".
					List<Note> filteredList = new ArrayList<>();
					for (Note note : notes) {
						// keep notes whose title contains the query, ignoring case
						if (note.title.toLowerCase().contains(charString.toLowerCase())) {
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
				// The list is swapped before notifying, so the next layout rebinds every row from
				// the new results.
				filteredNotes = (ArrayList<Note>) filterResults.values;

				// refresh the list with filtered data
				notifyDataSetChanged();
			}
		};
	}

	//endregion
}
