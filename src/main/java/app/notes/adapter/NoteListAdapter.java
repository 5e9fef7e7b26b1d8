/*
 * Binds notes to rows that show the title, the creation time and a one-line preview of the
 * transcript built from the note's words. A tap on the item view passes the note to the
 * NoteSelectListener given at construction. The inner root layout gets a listener whose onClick is
 * empty.
 */
package app.notes.adapter;

import ai.dradavio.alap.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.note.Note;
import app.model.note.Word;

import java.util.List;

public class NoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Note> notes;
    public final NoteSelectListener selectListener;

    public NoteListAdapter(Context context, List<Note> notes, NoteSelectListener selectListener) {
        this.notes = notes;
        this.selectListener = selectListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.adapter_note_list_folder,viewGroup,false);
        return new NoteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {

        NoteViewHolder viewHolder = (NoteViewHolder) holder;
        Note note = notes.get(i);
        // The root's listener has an empty body, so taps that the root handles itself trigger
        // nothing.
        viewHolder.root.setOnClickListener(new EmptyNoteClickListener(NoteListAdapter.this));
        // Title and createdAt are shown exactly as stored, with no formatting.
        viewHolder.titleView.setText(note.title);
        viewHolder.timeView.setText(note.createdAt);

        // Joins the words in order with a space after each, so words "hi" and "there" give "hi
        // there ". A null or empty word list shows the placeholder instead.
        if (note.words!=null&&note.words.size()>0){
        String str = "";
        for (Word word :note.words){
            str = str + word.word+" ";
        }
         viewHolder.transcriptView.setText(""+str);
        }else{
            viewHolder.transcriptView.setText("No Transcription Found!");
        }
        // Only this item-view listener forwards the tap, passing the note bound to this row.
        viewHolder.itemView.setOnClickListener(new NoteSelectClickListener(viewHolder,selectListener,note));

    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout root;
        public TextView titleView;
        public TextView timeView;
        public TextView transcriptView;

        public NoteViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            titleView = itemView.findViewById(R.id.note_title);
            timeView = itemView.findViewById(R.id.note_time);
            transcriptView = itemView.findViewById(R.id.transcript_text);
        }
    }

    /**
     * Receives the note whose row was tapped.
     */
    public interface NoteSelectListener{
        public void onNoteSelected(Note note);
    }
}
