/*
 * Shows the user's notes in a one-column RecyclerView, or an empty-state panel when there are
 * none, and offers rename, folder, share and delete dialogs for each note. Lifecycle order
 * matters: onAttach takes the host as the listener for the search, menu and record buttons,
 * onCreate fetches MainViewModel, onCreateView binds the views, and onViewCreated observes the
 * view model's notes, status and loading LiveData. Rename, folder and delete change noteList at
 * the clicked position and rewrite the repository's "ONLINE" notes. All four dialogs then append a
 * ShareRequest under their option key and call viewModel.uploadNotes(). Pull-to-refresh calls the
 * same upload unless one of three named workers is already running.
 */
package app.notes.details;

import app.notes.adapter.FolderSpinnerAdapter;
import app.notes.adapter.NoteListAdapter2;

import ai.dradavio.alap.R;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.error.NoteRepository;
import app.model.ShareRequest;
import app.model.folder.Folder;
import app.model.note.Note;
import app.text.TransitionHelper;
import app.viewmodel.MainViewModel;

import com.facebook.FacebookSdk;
import com.posthog.android.PostHog;
import com.posthog.android.Properties;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Set in onAttach from the host context. The search, menu and record handlers call it without
     * a null check, so they rely on onAttach having run first.
     */
    public OnImageClickListener listener;
    /**
     * Starts as an empty list and is later replaced by the list object held by the notes LiveData.
     * The dialogs index into it by adapter position, so in-place edits and removals here change
     * that same object.
     */
    public List<Note> noteList = new ArrayList<>();
    /**
     * A new adapter is created by every setupNoteList call. The dialog handlers notify whichever
     * adapter is current.
     */
    public NoteListAdapter2 noteAdapter;
    /**
     * Assigned in onCreate. onViewCreated and every dialog's upload step use it, so it must be set
     * before the view is created.
     */
    public MainViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records a PostHog screen event named "HomeFragment", with empty properties, each time
        // the fragment is created.
        PostHog.with(KothaApplication.instance).screen("HomeFragment", new Properties(), null);

        // requireActivity() throws IllegalStateException when the fragment has no activity, which
        // does not happen in onCreate because onAttach has already run.
        viewModel = NoteRepository.viewModelProvider(requireActivity()).get(MainViewModel.class);


        // Normally logs 0, because noteList is filled only from onViewCreated onward.
        Log.d("HomeFragment","LIST_SIZE:"+noteList.size()+"");
    }

    /**
     * The input is prefilled with the note's current title. position must still point to the same
     * note in noteList when the user confirms, because the in-memory edit uses the index while the
     * repository edit matches by id.
     */
    public final void showRenameDialog(int position,Note note) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_rename_title);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A transparent window background lets the full-screen layout draw its own background
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView closeBtn = dialog.findViewById(R.id.cross_btn);
        LinearLayout createBtn = dialog.findViewById(R.id.create_button);
        EditText userInput = dialog.findViewById(R.id.folder_name_input);
        userInput.setText(note.title+"");

        // The input takes focus before the keyboard is forced open, so typed text goes straight
        // into the title field.
        userInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) KothaApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        closeBtn.setOnClickListener(view -> {
            InputMethodManager imm1 = (InputMethodManager) KothaApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
            dialog.dismiss();

        });

        // Dismissals that skip the close button, such as a back press allowed by
        // setCancelable(true), still hide the keyboard through this listener.
        dialog.setOnDismissListener(dialogInterface -> {
            InputMethodManager imm1 = (InputMethodManager) KothaApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
        });
        createBtn.setOnClickListener(view -> {
            String folderText = userInput.getText().toString();
            // An empty title sets an inline error and returns, leaving the dialog open. A title
            // made only of spaces passes this check.
            if (folderText == null || folderText == "" || folderText.isEmpty()) {

                userInput.setError("Enter Note Title Here");
                return;
            }

            // Get the note object from the list based on its position
            Note selectedNote = noteList.get(position);
            // Set the title of the selected note
            selectedNote.title = folderText + "";
            // Notify the adapter that the data has changed
            noteAdapter.notifyDataSetChanged();


            InputMethodManager imm12 = (InputMethodManager) KothaApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm12.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
            dialog.dismiss();
            // The stored "ONLINE" notes are copied, each one whose id equals the edited note's id
            // gets the new title, and the whole list is saved back. For example, with stored ids
            // 3, 7 and 9 and note.id 7, all three are saved and only 7 is renamed. If nothing is
            // stored, nothing is saved.
            List<Note> notes = new ArrayList<>();
            List<Note> updatedNotes = new ArrayList<>();
            notes.addAll(NoteRepository.getNotes("ONLINE"));

            if (notes.size() > 0) {
                for (Note n : notes) {
                    if (n.id == note.id) {
                        n.title = folderText + "";
                    }
                    updatedNotes.add(n);
                }
                NoteRepository.saveNotes(updatedNotes, "ONLINE");
            }



            // Pending "OPTION_RENAME" requests are reloaded, and one ShareRequest is appended with
            // the note id, 0, the new title and an empty string. The full list is then saved, so
            // earlier queued renames are kept.
            List<ShareRequest> updatedShareNotes = new ArrayList<>();
            updatedShareNotes.addAll(NoteRepository.getRequests("OPTION_RENAME"));
            updatedShareNotes.add(new ShareRequest(note.id,0,folderText,""));

            NoteRepository.saveRequests(updatedShareNotes, "OPTION_RENAME");
            // uploadNotes runs only after both the notes and the request list have been saved.
            viewModel.uploadNotes();



        });

        dialog.show();

    }

    /**
     * Implemented by the host activity. onAttach enforces this with a cast.
     */
    public interface OnImageClickListener {
        void onRecordClicked();
        void onSearchClicked2();
        void onMenuClicked();
    }
    //Interface to handle button clicks

    public HomeFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Bound in onCreateView. setupNoteList and the LiveData observers use them, so they are null
     * until the view is inflated.
     */
    public LinearLayout recordButtonLayout,emptyMessageLayout;
    public ImageView menuButton;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        swipeRefresh = view.findViewById(R.id.swiperefresh);
        menuButton = view.findViewById(R.id.menu_btn);
        recordButtonLayout = view.findViewById(R.id.reccord_btn);
        emptyMessageLayout = view.findViewById(R.id.empty_msg_layout);
        recyclerView = view.findViewById(R.id.recycler_view);

        // A refresh starts an upload only when none of the three named workers is running;
        // otherwise it stops the spinner at once. When an upload does start, the spinner keeps
        // turning until the status observer set in onViewCreated clears it.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                if (NoteRepository.isWorkerRunning("UPLOAD_WORKER")
                        || NoteRepository.isWorkerRunning("DOWNLOAD_WORKER")
                        || NoteRepository.isWorkerRunning("GET_NOTE_LIST_WORKER")) {

                    if(swipeRefresh.isRefreshing())
                    {
                        swipeRefresh.setRefreshing(false);
                    }

                    Log.d("HomeFragment","Fucking Wroker Already Running");
                }
                 else
                {
                    //refresh vitore ami kicu na boleu, kono worker jodi theke thake to new worker chalabena
                    viewModel.uploadNotes();
                }


            }
        });




        // The search, menu and record buttons only forward to the host through listener. None of
        // them changes this fragment's state.
        ImageView icon2 = (ImageView)view.findViewById(R.id.search_btn);
        icon2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                listener.onSearchClicked2();
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Call the onMenuClicked() method
                listener.onMenuClicked();
            }
        });
        recordButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Call the onRecordClicked() method
                listener.onRecordClicked();
            }
        });

        // Runs before onViewCreated, so the first adapter is built on the field's current list,
        // which is empty on first creation. The adapter is rebuilt once the LiveData value is
        // read.
        setupNoteList();

        // Repeats the visibility choice setupNoteList has just made from the same list, so the
        // outcome is unchanged.
        if(noteList != null && noteList.size() > 0)
        {
            Log.d("HomeFragment",noteList.size()+"");
            emptyMessageLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        else
        {
            Log.d("HomeFragment","notelist Null Value!");
            recyclerView.setVisibility(View.GONE);
            emptyMessageLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }


    /**
     * Unlike rename, the input starts empty and noteList is not touched. The close button,
     * dismissal and confirm are handled by DismissClickListener, KeyboardHideOnDismissListener and
     * ShareClickListener, and the last of these queues the share request and starts the upload.
     */
    public final void showShareDialog(Note note) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_share_note);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView closeBtn = dialog.findViewById(R.id.cross_btn);
        LinearLayout createBtn = dialog.findViewById(R.id.create_button);
        EditText userInput = dialog.findViewById(R.id.folder_name_input);

        userInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) KothaApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


        closeBtn.setOnClickListener(new DismissClickListener(this,userInput,dialog));

        dialog.setOnDismissListener(new KeyboardHideOnDismissListener(this,userInput));

        createBtn.setOnClickListener(new ShareClickListener(this,userInput,dialog,note));

        dialog.show();

    }

    /**
     * Static forwarders give code that holds a fragment reference the same entry points that the
     * adapter's listener uses. openShareDialog passes only the note.
     */
    public static void openRenameDialog(HomeFragment fragment, int position, Note note) {
        fragment.showRenameDialog(position, note);
    }

    /**
     * Unlike onFolderClick, this performs no folder check, so callers must make sure at least one
     * "ONLINE" folder exists, or the get(0) in showAssignFolderDialog throws.
     */
    public static void openAssignFolderDialog(HomeFragment fragment, int position, Note note) {
        fragment.showAssignFolderDialog(position, note);
    }

    public static void openShareDialog(HomeFragment fragment, int position, Note note) {
        fragment.showShareDialog(note);
    }

    public static void openDeleteDialog(HomeFragment fragment, int position, Note note) {
        fragment.showDeleteDialog(position, note);
    }

    /**
     * Creates a new NoteListAdapter2 over the current noteList on every call, so each LiveData
     * emission replaces the adapter instead of updating it. It then shows the list, or the empty
     * panel when noteList is null or empty.
     */
    public final void setupNoteList() {

         noteAdapter = new NoteListAdapter2(getContext(), noteList, new NoteListAdapter2.NoteActionListener() {
             @Override
             public void onFolderClick(int position, Note note) {
                 // The folder dialog opens only when at least one "ONLINE" folder exists, because
                 // showAssignFolderDialog preselects the first folder. Otherwise a short toast is
                 // shown.
                 List<Folder> folderList = new ArrayList<>();
                 folderList.addAll(NoteRepository.getFolders("ONLINE"));
                 if(folderList.size() > 0)
                 {
                     showAssignFolderDialog(position, note);
                 }else{
                     Toast.makeText(FacebookSdk.getApplicationContext(), "No Folder Found!", Toast.LENGTH_SHORT).show();
                 }

             }

            @Override
            public void onRenameNote(int position, Note note) {
                showRenameDialog(position, note);
            }

            @Override
            public void onShareNote(int position, Note note) {
                showShareDialog(note);
            }

            @Override
            public void onDelete(int position, Note note) {
                showDeleteDialog(position, note);
            }

            @Override
            public void onNoteClick(Note note, NoteListAdapter2.NoteViewHolder holder) {


                NoteDetailsFragment noteDetailsFragment = new NoteDetailsFragment();

                // Pass note data to the fragment if required
                Bundle args = new Bundle();
                // The note is passed as a Serializable argument under the key "note", so the
                // details fragment receives it through its arguments.
                args.putSerializable("note", note);
                noteDetailsFragment.setArguments(args);

                int i = Build.VERSION.SDK_INT;



                // The transitions are set on both fragments before the transaction commits, so the
                // commit can use them for the enter, exit and return animations.
                noteDetailsFragment.setSharedElementEnterTransition(new TransitionHelper());
                noteDetailsFragment.setEnterTransition(new Fade());

                setExitTransition(new Fade());
                noteDetailsFragment.setSharedElementReturnTransition(new TransitionHelper());



                // Define shared elements
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Each name is the transition name that the entering fragment's matching view must
                // carry for that view to animate from the list row into its new place.
                transaction.addSharedElement(holder.titleText, "note_title");
                transaction.addSharedElement(holder.timeText, "note_time");
                transaction.addSharedElement(holder.rootLayout, "note_layout");

                // Show the details fragment with shared elements animation
                transaction.replace(R.id.fram_layout, noteDetailsFragment, "FRAGMENT_NOTE_DETAILS");
                // replace() removes this fragment's view, so on Back the fragment is shown again
                // from the back stack and onCreateView and onViewCreated run anew.
                transaction.addToBackStack("FRAGMENT_NOTE_DETAILS");
                transaction.commit();


            }
        });

        recyclerView.setAdapter(noteAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        // A grid with a span count of 1 lays the notes out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        if(noteList != null && noteList.size() > 0)
        {
            recyclerView.setVisibility(View.VISIBLE);
            emptyMessageLayout.setVisibility(View.GONE);
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
            emptyMessageLayout.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Lets the user pick an "ONLINE" folder from a spinner and assign it to the note. This needs
     * at least one folder, and position must still point to the same note in noteList when the
     * user confirms.
     */
    public final void showAssignFolderDialog(int position,Note note) {


        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_assign_folder);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView closeBtn = dialog.findViewById(R.id.cross_btn);
        LinearLayout createBtn = dialog.findViewById(R.id.create_button);

        Spinner folderSpinner = dialog.findViewById(R.id.spinner);

        List<Folder> folderList = new ArrayList<>();
        folderList.addAll(NoteRepository.getFolders("ONLINE"));
        // A one-element array lets the spinner's anonymous listener replace the chosen folder. It
        // starts as the first folder, and get(0) throws IndexOutOfBoundsException when the list is
        // empty.
        final Folder[] selected = {folderList.get(0)};

        FolderSpinnerAdapter folderSpinnerAdapter = new FolderSpinnerAdapter(FacebookSdk.getApplicationContext(),folderList);
        folderSpinner.setAdapter(folderSpinnerAdapter);

        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This position is the spinner row and shadows the note position only inside this
                // method. The confirm handler below still uses the note's position.
                selected[0] = folderList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        closeBtn.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.setOnDismissListener(dialogInterface -> {
        });


        // The in-memory note gets the folder object, matching stored notes get it by id, and a
        // ShareRequest with the note id and the folder id is queued under "OPTION_ASSIGN_FOLDER".
        // The dialog has no text input, so no keyboard handling is needed.
        createBtn.setOnClickListener(view -> {

                //assign the note newFolder
                // Get the note object from the list based on its position
                Note selectedNote = noteList.get(position);
                // Set the folder of the selected note
                selectedNote.folder = selected[0];
                // Notify the adapter that the data has changed
                noteAdapter.notifyDataSetChanged();

                dialog.dismiss();

                List<Note> notes = new ArrayList<>();
                List<Note> updatedNotes = new ArrayList<>();
                notes.addAll(NoteRepository.getNotes("ONLINE"));

                if (notes.size() > 0) {
                    for (Note n : notes) {
                        if (n.id == note.id) {
                            n.folder = selected[0];
                        }
                        updatedNotes.add(n);
                    }
                    NoteRepository.saveNotes(updatedNotes, "ONLINE");
                 }

            List<ShareRequest> updatedShareNotes = new ArrayList<>();
            updatedShareNotes.addAll(NoteRepository.getRequests("OPTION_ASSIGN_FOLDER"));
            updatedShareNotes.add(new ShareRequest(note.id,selected[0].id,"",""));

            NoteRepository.saveRequests(updatedShareNotes, "OPTION_ASSIGN_FOLDER");
            viewModel.uploadNotes();
        });

        dialog.show();
    }
    /**
     * Runs before onCreate, so listener is set before any view exists. A host that does not
     * implement OnImageClickListener fails here with a ClassCastException that names the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnImageClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnImageClickListener");
        }
    }


    /**
     * The current LiveData value is read first so the list shows at once, then the observer keeps
     * it current. If the LiveData has no value yet, noteList becomes null and setupNoteList shows
     * the empty panel.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set up your UI and bind your data using the ViewModel
        noteList = viewModel.getNotesLiveData().getValue();
        setupNoteList();

        // bind notes list to ui
        viewModel.getNotesLiveData().observe(getViewLifecycleOwner(), noteList -> {
            // Each emission swaps in the new list object and rebuilds the adapter, which drops any
            // in-memory edits made to the previous list object.
            this.noteList=noteList;
            setupNoteList();
        });

        // check upload status for indicator
        viewModel.getStatusLiveData().observe(getViewLifecycleOwner(), response -> {
            // Any status, a step running or one done (also after a failure), clears the indicator.
            if(response.isRunning())
            {

                // Hide the refresh indicator
                if(swipeRefresh.isRefreshing()) {

                    //Stop the refreshing animation
                    swipeRefresh.setRefreshing(false);

                }


            }
            else
            {
                swipeRefresh.setRefreshing(false);
            }

        });

        // The record button is hidden while loading is true and shown again when it is false.
        viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), aBoolean -> {
            if(aBoolean)
            {
                recordButtonLayout.setVisibility(View.GONE);
            }
            else
            {
                recordButtonLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Same layout width as the other dialogs, but the height wraps its content instead of filling
     * the screen.
     */
    public final void showDeleteDialog(int position,Note note) {

        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_delete_note);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button confirm = dialog.findViewById(R.id.confirm);
        Button cancelBtn = dialog.findViewById(R.id.cancel_btn);


        // Confirm removes the note at position from noteList, removes every stored note with the
        // same id, and queues a ShareRequest with the note id and 0 under "OPTION_DELETE".
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Remove the item from the list
                noteList.remove(position);
                // Notify the adapter of the removed item
                noteAdapter.notifyDataSetChanged();

                dialog.dismiss();

                List<Note> notes = new ArrayList<>();
                List<Note> updatedNotes = new ArrayList<>();
                notes.addAll(NoteRepository.getNotes("ONLINE"));

                // Stored notes with a matching id are skipped. For example, stored ids 3, 7 and 9
                // with note.id 7 save only 3 and 9. Deleting the only stored note saves an empty
                // list.
                if (notes.size() > 0) {
                    for (Note n : notes) {
                        if (n.id == note.id) {
                            continue;
                        } else {
                            updatedNotes.add(n);
                        }
                    }
                    NoteRepository.saveNotes(updatedNotes, "ONLINE");
                }

                List<ShareRequest> updatedShareNotes = new ArrayList<>();
                updatedShareNotes.addAll(NoteRepository.getRequests("OPTION_DELETE"));
                updatedShareNotes.add(new ShareRequest(note.id,0,"",""));

                NoteRepository.saveRequests(updatedShareNotes, "OPTION_DELETE");
                viewModel.uploadNotes();


            }
        });
        // Cancel only closes the dialog; neither the list nor the repository changes.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }


}
