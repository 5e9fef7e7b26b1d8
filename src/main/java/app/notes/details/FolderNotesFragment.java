/*
 * Lists the notes that belong to one folder, newest first, or shows an empty message when there
 * are none. The folder comes from the "folder" argument read in onCreate, and both view callbacks
 * depend on it. onCreateView binds the views and builds the list from whatever notes currently
 * holds. onViewCreated then collects the OFFLINE and ONLINE notes from NoteRepository, keeps those
 * whose folder id matches, sorts them and rebuilds the adapter. Note taps and back taps go to the
 * host, which must implement OnNoteActionListener.
 */
package app.notes.details;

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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.error.NoteRepository;
import app.model.folder.Folder;
import app.model.note.Note;
import app.model.note.NoteDates;
import app.notes.adapter.NoteListAdapter;
import app.viewmodel.MainViewModel;

import com.google.firebase.auth.FirebaseAuth;

import com.facebook.FacebookSdk;
import com.posthog.android.PostHog;
import com.posthog.android.Properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderNotesFragment extends Fragment {

    public ImageView backButton;
    public TextView titleView;
    public OnNoteActionListener listener;
    public MainViewModel viewModel;
    public LinearLayout emptyMessageLayout;
    public RecyclerView recyclerView;
    /**
     * Starts empty, so on a first creation onCreateView shows the empty message until
     * onViewCreated fills the list.
     */
    public List<Note> notes = new ArrayList<>();
    public NoteListAdapter adapter;
    public Folder folder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = NoteRepository.viewModelProvider(requireActivity()).get(MainViewModel.class);
        PostHog.with(KothaApplication.instance).screen("FolderNoteListFragment", new Properties(), null);

        Bundle intent = getArguments();
        // The fragment must be created with arguments that hold a Folder under "folder". Otherwise
        // folder is null and onCreateView throws when it reads folder.name.
        folder = (Folder) intent.getSerializable("folder");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_folder_notes, container, false);
        FirebaseAuth.getInstance().getCurrentUser();

        titleView = view.findViewById(R.id.title);
        // Concatenating with "" always gives a String, so a null name is shown as the text "null".
        titleView.setText("" + folder.name);
        emptyMessageLayout = view.findViewById(R.id.empty_msg_layout);
        recyclerView = view.findViewById(R.id.recycler_view);
        backButton = view.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClicked2();
            }
        });

        setupRecycler();

        // When the view is created again, notes still holds the list from the previous
        // onViewCreated, so that list decides which view is visible at this point.
        if (notes != null && notes.size() > 0) {
            Log.d("FolderNoteListFragment","" + notes.size());
            emptyMessageLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            Log.d("FolderNoteListFragment", "notelist Null Value!");
            recyclerView.setVisibility(View.GONE);
            emptyMessageLayout.setVisibility(View.VISIBLE);
        }

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        notes = viewModel.getNotesLiveData().getValue();

        setupRecycler();
        // The matching notes are gathered into a new list, and setupRecycler runs again after the
        // sort so that the adapter is built from it.
        notes = new ArrayList<>();
        List<Note> list1 = NoteRepository.getNotesByStatus("OFFLINE");
        List<Note> list2 = NoteRepository.getNotesByStatus("ONLINE");

        List<Note> list = new ArrayList<>();
        list.addAll(list1);
        list.addAll(list2);

        // Keeps only notes whose folder id equals this folder's id; a note with a null folder
        // throws here.
        for(Note note: list) {
            if(folder.id.equals(note.folder.id)) {
                notes.add(note);
            }
        }

        // newest notes first
            Collections.sort(notes, new Comparator<Note>() {
            @Override
            public int compare(Note o1, Note o2) {
                try {
                    // The pattern expects a short month name, a comma, day/two-digit year, and a
                    // 12-hour time with an AM/PM marker. Comparing date2 to date1 puts later notes
                    // first.
                    org.joda.time.format.DateTimeFormatter formatter = org.joda.time.format.DateTimeFormat.forPattern("MMM,dd/yy hh:mm a");
                    org.joda.time.DateTime date1 = new org.joda.time.DateTime(formatter.parseMillis(o1.createdAt));
                    org.joda.time.DateTime date2 = new org.joda.time.DateTime(formatter.parseMillis(o2.createdAt));

                    return date2.compareTo(date1);
                } catch(Exception e) {
                    // If either createdAt fails to parse, for example because it is null or in
                    // another format, the stack trace is printed and the timestamp comparison
                    // below is used instead.
                    e.printStackTrace();
                }

                // The arguments are swapped to give descending order. With o1 at 1000 ms and o2 at
                // 2000 ms the result is positive, so o2 sorts first.
                return Long.compare(NoteDates.millis(o2), NoteDates.millis(o1));
            }
        });

        setupRecycler();
    }

    public final void setupRecycler() {

        // Each call makes a new adapter over the current notes list. A selected note goes to the
        // host's onNoteClicked through the listener set in onAttach.
        adapter = new NoteListAdapter(getContext(), notes, new NoteListAdapter.NoteSelectListener() {
            @Override
            public void onNoteSelected(Note note) {
                listener.onNoteClicked(note);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The null check covers the call made while notes still holds the view model's value,
        // because LiveData.getValue returns null before any value has been set.
        if(notes != null && notes.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMessageLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyMessageLayout.setVisibility(View.VISIBLE);
        }
    }

    public interface OnNoteActionListener {
        void onNoteClicked(Note note);
        void onBackClicked2();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Same cast check as the back listener: the host must implement OnNoteActionListener
            // or attaching fails.
            listener = (OnNoteActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnImageClickListener");
        }

    }
}
