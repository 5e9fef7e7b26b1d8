/*
 * Binds a list of notes into recycler rows, each showing the title, the creation time, the
 * transcript joined from the note's words, and a status badge. Each bind attaches click listeners
 * that carry the row's note, position or holder on to the NoteActionListener supplied by the
 * owner. The notes list is held by reference, so its size at each call decides the row count. The
 * stored context supplies the badge colors and the blink animation.
 */
package app.notes.adapter;

import ai.dradavio.alap.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.model.note.Note;
import app.model.note.Word;

import java.util.List;

public class NoteListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public final NoteActionListener listener;
	public List<Note> notes;
	public Context context;

    public NoteListAdapter2(
	        Context context,
	        List<Note> notes,
	        NoteActionListener listener) {
    	this.context = context;
		this.notes = notes;
		this.listener = listener;
    }

	//region EVENT-LISTENERS

    public interface NoteActionListener {
		/**
		 * Receives the clicked note together with its view holder; every other action receives the
		 * row position and the note.
		 */
		void onNoteClick(Note note, NoteViewHolder holder);
		void onFolderClick(int position, Note note);
		void onRenameNote(int position, Note note);
		void onShareNote(int position, Note note);
		void onDelete(int position, Note note);
    }

    //endregion

    //region UTILS

    public class NoteViewHolder extends RecyclerView.ViewHolder  {
	    public LinearLayout rootLayout;
	    public TextView titleText;
	    public TextView timeText;
	    public TextView transcriptText;

	    public RelativeLayout statusContainer;
	    public TextView statusText;
	    public ImageView optionsButton;
	    public ImageView statusIcon;

	    /**
	     * Looks up every child view once, so binding only has to set their contents; each id must
	     * exist in the inflated row layout.
	     */
	    public NoteViewHolder(View itemView) {
		    super(itemView);
		    rootLayout = (LinearLayout) itemView.findViewById(R.id.root);
		    statusText = itemView.findViewById(R.id.note_status);
		    titleText = itemView.findViewById(R.id.note_title);
		    timeText = itemView.findViewById(R.id.note_time);
		    transcriptText = (TextView) itemView.findViewById(R.id.transcript_text);

		    statusContainer = itemView.findViewById(R.id.root_noteStatus);
		    optionsButton = itemView.findViewById(R.id.options);
		    statusIcon = itemView.findViewById(R.id.icon);
	    }
    }

    //endregion

    // region CORE

	@Override
	public int getItemCount() {
		return notes.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// The parent is passed so the row gets its layout params, but the row is not attached,
		// because RecyclerView attaches rows itself.
		View view = inflater.inflate(R.layout.adapter_note_list, parent, false);

		NoteViewHolder viewHolder = new NoteViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
		final NoteViewHolder holder = (NoteViewHolder) h;
		final Note note = notes.get(position);
		holder.rootLayout.setOnClickListener(new EmptyOptionsClickListener(this));

		holder.titleText.setText(note.title);
		holder.timeText.setText(note.createdAt);
		// Puts a space after each word, so the words [hi, there] give "hi there "; a null or empty
		// word list shows the fallback text instead.
		if(note.words != null && note.words.size() > 0) {
			String words = "";
			for(Word word : note.words){
				words = words + word.word + " ";
			}
			holder.transcriptText.setText(words + "");
		} else {
			holder.transcriptText.setText("No Transcription Found!");
		}

		// The listener is rebuilt on every bind so that it carries this row's current position and
		// note.
		holder.optionsButton.setOnClickListener(new NoteOptionsClickListener(this, position, note));

		final String state = note.getStatus();
		// A processing note shows a red badge that blinks. The animation is reset and any old one
		// is cleared first, so a recycled row starts the blink afresh.
		if ("STATE_PROCCESS".equals(state)) {
			holder.statusContainer.setVisibility(View.VISIBLE);
			holder.statusIcon.setColorFilter(ContextCompat.getColor(context, R.color.red));
			holder.statusText.setText("Processing...");
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.blink_anim);
			anim.reset();
			holder.statusContainer.clearAnimation();
			holder.statusContainer.startAnimation(anim);

		} else if ("STATE_UNSEEN".equals(state)) {
			// A ready but unseen note shows a steady green badge; clearing the animation stops any
			// blink left by a processing note bound to this holder earlier.
			holder.statusContainer.setVisibility(View.VISIBLE);
			holder.statusIcon.setColorFilter(ContextCompat.getColor(context, R.color.green));
			holder.statusText.setText("Note is Ready");
			holder.statusContainer.clearAnimation();

		} else {
			// Any other status, including null, hides the badge and stops the blink, because
			// holders are reused across notes.
			holder.statusContainer.setVisibility(View.GONE);
			holder.statusContainer.clearAnimation();
		}

		holder.itemView.setOnClickListener(new NoteActionClickListener(holder, listener, note, holder));
	}

	//endregion
}
