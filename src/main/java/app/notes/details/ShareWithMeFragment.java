/*
 * Lists the notes shared with the user, newest first, and passes a selection or a back tap to the
 * host activity. onCreate loads the notes of type "SHAREBY" and sorts them like the search screen:
 * by parsed createdAt, falling back to NoteDates.millis. onCreateView attaches a NoteListAdapter
 * whose selections go through ShareWithMeItemForwarder to the host's onNoteClicked2. When there
 * are no notes, an empty message replaces the list.
 */
package app.notes.details;

import app.error.NoteRepository;
import app.model.note.Note;
import app.model.note.NoteDates;
import app.notes.adapter.NoteListAdapter;

import ai.dradavio.alap.R;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.firebase.auth.FirebaseAuth;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseUser;
import com.posthog.android.PostHog;
import com.posthog.android.Properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class ShareWithMeFragment extends Fragment {

    /**
     * Fixed once onCreate ends; the adapter is built over this list.
     */
    public List<Note> sharedNotes = new ArrayList<>();
    public NoteListAdapter adapter;

    public ImageView backButton;
    public LinearLayout emptyMsgLayout;
    public RecyclerView recyclerView;
    public ShareWithMeListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PostHog.with(KothaApplication.appContext)
                .screen("ShareWithMeFragment",new Properties(), null);

        // Starting from a fresh list means a repeated onCreate on this instance replaces the notes
        // instead of appending to them.
        sharedNotes = new ArrayList<>();
        sharedNotes.addAll(NoteRepository.getNotesByType("SHAREBY"));

        // Sorts in descending order because note2 is compared against note1, both for parsed
        // createdAt and for the millis fallback when either parse throws. With millis of 1000 and
        // 2000, the 2000 note comes first.
        Collections.sort(sharedNotes, new Comparator<Note>() {
            @Override
            public int compare(Note note1, Note note2) {
                try {
                    org.joda.time.format.DateTimeFormatter dtf = org.joda.time.format.DateTimeFormat.forPattern("MMM,dd/yy hh:mm a");
                    org.joda.time.DateTime datetime1 = new org.joda.time.DateTime(dtf.parseMillis(note1.createdAt));
                    org.joda.time.DateTime datetime2 = new org.joda.time.DateTime(dtf.parseMillis(note2.createdAt));
                    return datetime2.compareTo(datetime1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return Long.compare(NoteDates.millis(note2), NoteDates.millis(note1));
                }
            }
        });
    }

    public ShareWithMeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View r = inflater.inflate(R.layout.fragment_share_with_me, container, false);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = mAuth.getCurrentUser();

        this.emptyMsgLayout = (LinearLayout) r.findViewById(R.id.empty_msg_layout);
        this.recyclerView = (RecyclerView) r.findViewById(R.id.recycler_view);
        this.backButton = (ImageView) r.findViewById(R.id.back_btn);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClick();
            }
        });

        // The forwarder holds this fragment and reads its listener at selection time, so
        // selections reach whichever host onAttach set.
        this.adapter = new NoteListAdapter(getContext(), this.sharedNotes, new ShareWithMeItemForwarder(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(adapter);

        if ((sharedNotes != null) && (sharedNotes.size() > 0)) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMsgLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyMsgLayout.setVisibility(View.VISIBLE);
        }

        // Logs the note count, or a message when there are none, and applies the same visibility
        // choice as the block above.
        if (sharedNotes != null && sharedNotes.size() > 0) {
            Log.d("ShareWithMeFragment", (sharedNotes.size() + ""));
            emptyMsgLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            Log.d("ShareWithMeFragment", "notelist Null Value!");
            recyclerView.setVisibility(View.GONE);
            emptyMsgLayout.setVisibility(View.VISIBLE);
        }

        return r;
    }

    /**
     * The host must implement ShareWithMeListener; otherwise a ClassCastException carrying the
     * context's description is thrown.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (ShareWithMeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnImageClickListener");
        }
    }

    /**
     * onNoteClicked2 receives the selected note, and onBackClick is sent when the back arrow is
     * tapped.
     */
    public interface ShareWithMeListener {
        void onNoteClicked2(Note note);
        void onBackClick();
    }
}
