/*
 * Lets the user search the combined offline and online notes by name or by word, and hands the
 * chosen note back to the host activity. onCreate gathers and sorts the notes once, and
 * onCreateView binds the views and wires up a mode spinner. Each spinner selection calls
 * setupNameSearch or setupWordSearch. Each setup builds a fresh adapter over the shared notes
 * list, attaches it to the RecyclerView and replaces the search box's text watcher, so typing
 * filters that adapter. The host must implement SearchListener, which onAttach checks before any
 * click can reach it.
 */
package app.notes.details;

import app.error.NoteRepository;
import app.model.StatusResult;
import app.model.note.Note;
import app.model.note.NoteDates;
import app.notes.adapter.NoteSearchAdapter;
import app.notes.adapter.StringSpinnerAdapter;
import app.notes.adapter.WordSearchAdapter;
import app.viewmodel.MainViewModel;

import ai.dradavio.alap.R;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
public class SearchFragment extends Fragment {

    public ImageView backButton;
    public TextView cancelButton;
    public EditText searchInput;
    public Spinner filterSpinner;
    public LinearLayout emptyMsgLayout;
    public RecyclerView recyclerView;

    /**
     * Every note shown by both search modes; it is filled and sorted in onCreate and passed to
     * each new adapter.
     */
    public List<Note> notes = new ArrayList<>();
    /**
     * Replaced on each switch to name mode; it stays null until the spinner first reports a
     * selection.
     */
    public NoteSearchAdapter nameAdapter;
    public WordSearchAdapter wordAdapter;

    /**
     * The host activity, set in onAttach; it receives the close and note-click events.
     */
    public SearchListener listener;
    /** The search box's watcher for the mode shown; a mode change swaps it for the new mode's. */
    public TextWatcher searchWatcher;

    public MainViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PostHog.with(KothaApplication.appContext)
                .screen("SearchFragment",new Properties(), null);

        // Obtained through the repository's provider for the host activity.
        viewModel = NoteRepository.viewModelProvider(requireActivity()).get(MainViewModel.class);

        // Offline notes are added before online ones, but the sort below reorders them all.
        notes.addAll(NoteRepository.getNotesByType("OFFLINE"));
        notes.addAll(NoteRepository.getNotesByType("ONLINE"));

        // Sorts newest first, because each comparison measures note2 against note1 and so reverses
        // the natural ascending order.
        Collections.sort(notes, new Comparator<Note>() {
            @Override
            public int compare(Note note1, Note note2) {
                try {
                    // createdAt must match this pattern: abbreviated month, comma, two-digit day,
                    // slash, two-digit year, then 12-hour time and an AM/PM marker. Any pair where
                    // either text fails to parse goes to the catch.
                    org.joda.time.format.DateTimeFormatter dtf = org.joda.time.format.DateTimeFormat.forPattern("MMM,dd/yy hh:mm a");
                    org.joda.time.DateTime datetime1 = new org.joda.time.DateTime(dtf.parseMillis(note1.createdAt));
                    org.joda.time.DateTime datetime2 = new org.joda.time.DateTime(dtf.parseMillis(note2.createdAt));
                    return datetime2.compareTo(datetime1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The fallback compares NoteDates.millis and still sorts descending: with
                    // note1 at 1000 and note2 at 2000, Long.compare(2000, 1000) is positive, so
                    // note1 is placed after note2.
                    return Long.compare(NoteDates.millis(note2), NoteDates.millis(note1));
                }
            }
        });
    }

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View r = inflater.inflate(R.layout.fragment_search, container, false);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = mAuth.getCurrentUser();

        this.backButton = (ImageView) r.findViewById(R.id.back_btn);
        this.cancelButton = (TextView) r.findViewById(R.id.cancel_action);
        this.searchInput = (EditText) r.findViewById(R.id.search_input);
        this.filterSpinner = (Spinner) r.findViewById(R.id.search_filter_spinner);
        this.emptyMsgLayout = (LinearLayout) r.findViewById(R.id.empty_msg_layout);
        this.recyclerView = (RecyclerView) r.findViewById(R.id.recycler_view);

        // Both the back arrow and the cancel text only ask the host to close the search; the
        // fragment does not remove itself.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchClosed();
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchClosed();
            }
        });

        // Order matters here: index 0 selects name search and index 1 selects word search in the
        // switch below.
        List<String> spinnerNames = new ArrayList<>();
        spinnerNames.add("By Name");
        spinnerNames.add("By Word");

        StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(FacebookSdk.getApplicationContext(), spinnerNames);
        this.filterSpinner.setAdapter(spinnerAdapter);
        // The list gets no adapter until this listener runs, so showing results and filtering both
        // depend on the spinner reporting a selection.
        this.filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        try {
                            showNameResults(SearchFragment.this);
                            // Re-applies the current query to the new adapter, so switching modes
                            // keeps the typed text's filtering. If setup or filtering throws, the
                            // mode is set up again without re-applying the query.
                            nameAdapter.getFilter().filter(searchInput.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            showNameResults(SearchFragment.this);
                        }
                        break;
                    case 1:
                        try {
                            showWordResults(SearchFragment.this);
                            wordAdapter.getFilter().filter(searchInput.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            showWordResults(SearchFragment.this);
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return r;
    }

    /**
     * These static entry points only delegate to the fragment's setup methods; the spinner and the
     * word watcher's recovery path use them.
     */
    public static void showNameResults(SearchFragment frag) {
        frag.setupNameSearch();
    }

    public static void showWordResults(SearchFragment frag) {
        frag.setupWordSearch();
    }

    /**
     * Builds the name-mode adapter and watcher. Calling it again discards the previous adapter and
     * watcher, so it serves for both first setup and recovery.
     */
    public final void setupNameSearch() {
        nameAdapter = new NoteSearchAdapter(getContext(), notes, new NoteSearchAdapter.NoteSearchListener() {
            @Override
            public void onSearchResultClick(Note note, int pos, boolean val) {
                // Passes the clicked note, its adapter position and the flag straight to the host,
                // then hides the soft keyboard using the search box's window token.
                listener.onNoteClicked(note, pos, val);

                InputMethodManager imm = (InputMethodManager) FacebookSdk.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(nameAdapter);

        // This checks the full note list, not the filtered results. The empty message appears only
        // when there are no notes at all, and a query matching nothing still leaves the list
        // visible.
        if ((notes != null) && (notes.size() > 0)) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMsgLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyMsgLayout.setVisibility(View.VISIBLE);
        }

        // Detaching the previous watcher first keeps a single watcher on the search box. Otherwise
        // each mode switch would add another, and the old watchers would keep filtering adapters
        // that are no longer shown.
        this.searchInput.removeTextChangedListener(searchWatcher);
        this.searchInput.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each text change builds a "searching" event with the whole current text under
                // "input_text" and hands it to analytics.capture.
                PostHog analytics = PostHog.with(KothaApplication.appContext);
                Properties properties = new Properties();
                String user_text = searchInput.getText().toString();
                properties.putValue("input_text", user_text);
                analytics.capture("searching", properties, null);

                // The whole text is filtered again on every change, so the results always match
                // the box's current content. On failure the name mode is rebuilt, which also
                // replaces this watcher.
                try {
                    nameAdapter.getFilter().filter(searchInput.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    setupNameSearch();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Mirrors setupNameSearch for word search, using a WordSearchAdapter and sending no analytics
     * event on typing.
     */
    public final void setupWordSearch() {
        wordAdapter = new WordSearchAdapter(getContext(), notes, new WordSearchAdapter.WordSearchListener() {
            @Override
            public void onSearchResultClick(Note note, int pos, boolean val) {
                listener.onNoteClicked(note, pos, val);

                InputMethodManager imm = (InputMethodManager) FacebookSdk.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(wordAdapter);

        if ((notes != null) && (notes.size() > 0)) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMsgLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyMsgLayout.setVisibility(View.VISIBLE);
        }

        // Same swap as in name mode: any earlier watcher, including the name-mode one, is removed
        // before this one is attached.
        this.searchInput.removeTextChangedListener(searchWatcher);
        this.searchInput.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // On failure, showWordResults rebuilds the word mode, replacing this watcher and
                // adapter.
                try {
                    wordAdapter.getFilter().filter(searchInput.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    showWordResults(SearchFragment.this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Runs before onCreate. A host that does not implement SearchListener causes a
     * ClassCastException whose message includes the context's description.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (SearchListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnImageClickListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registered against the view lifecycle owner, so the observation ends when the view is
        // destroyed.
        final androidx.lifecycle.Observer<StatusResult> statusObserver = new androidx.lifecycle.Observer<StatusResult>() {
            @Override
            public void onChanged(StatusResult status) {
                // Status results are not handled on this screen.
            }
        };

        viewModel.getStatusLiveData().observe(getViewLifecycleOwner(), statusObserver);
    }

    /**
     * Callbacks the host activity must implement. onNoteClicked receives the note, its adapter
     * position and the tagged flag exactly as the adapter gave them.
     */
    public interface SearchListener {
        void onSearchClosed();
        void onNoteClicked(Note note, int adapterPos, boolean isTagged);
    }
}
