package app.notes.details;

import app.error.NoteRepository;
import app.model.note.Note;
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

import c.t.c.g_2;

import com.google.firebase.auth.FirebaseAuth;

import e.c.t;
import e.f.d.l.FirebaseUser;
import e.h.a.f0;
import e.h.a.z;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class ShareWithMeFragment extends Fragment {

    /**
     * Notes of type SHAREBY, newest first. The adapter is built over this same list instance.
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

        z.b(KothaApplication.appContext)
                .b("ShareWithMeFragment",new f0(), null);

        // Replaces the list each time onCreate runs, so repeated calls never stack duplicate
        // entries.
        sharedNotes = new ArrayList<>();
        sharedNotes.addAll(NoteRepository.getNotesByType("SHAREBY"));

        // Newest first, parsed with the same date pattern as the search screen.
        Collections.sort(sharedNotes, new Comparator<Note>() {
            @Override
            public int compare(Note chatRoom1, Note chatRoom2) {
                try {
                    q.b.a.b0.b_2 dtf = q.b.a.b0.a_2.a("MMM,dd/yy hh:mm a");
                    q.b.a.b_2 datetime1 = new q.b.a.b_2(dtf.a(chatRoom1.date));
                    q.b.a.b_2 datetime2 = new q.b.a.b_2(dtf.a(chatRoom2.date));
                    return datetime2.compareTo(datetime1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return compare(chatRoom2,chatRoom1);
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
        FirebaseUser firebaseUser = mAuth.a();

        this.emptyMsgLayout = (LinearLayout) r.findViewById(R.id.empty_msg_layout);
        this.recyclerView = (RecyclerView) r.findViewById(R.id.recycler_view);
        this.backButton = (ImageView) r.findViewById(R.id.back_btn);

        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClick();
            }
        });

        // Clicks go through ShareWithMeItemForwarder to the host's onNoteClicked2.
        this.adapter = new NoteListAdapter(o(), this.sharedNotes, new ShareWithMeItemForwarder(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(t.b());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setItemAnimator(new g_2());
        this.recyclerView.setAdapter(adapter);

        // Shows the list when there is at least one shared note, otherwise the empty message.
        if ((sharedNotes != null) && (sharedNotes.size() > 0)) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMsgLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyMsgLayout.setVisibility(View.VISIBLE);
        }

        // Logs the number of shared notes, or a message when the list is empty.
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
     * The host Activity must implement ShareWithMeListener, or attachment fails with a
     * ClassCastException.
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
     * Implemented by the host Activity that shows this fragment.
     */
    public interface ShareWithMeListener {
        void onNoteClicked2(Note note);
        void onBackClick();
    }
}
