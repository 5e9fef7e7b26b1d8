/*
 * Shows one note's transcript beside its recorded audio, with playback, word editing, copying and
 * sharing. onCreate reads the note, an auto-play flag and a start offset from the arguments, and
 * marks an unseen note as seen in the stored online list. onCreateView builds the share-to tags,
 * the options dialog and the word list, then prepares a MediaPlayer from the note's local path.
 * Each playback start runs this fragment on a new thread, where run() moves the seek bar until
 * playback stops. Word edits change the note in memory, save it, add the edit to a JSON queue in
 * shared preferences and notify the host through NoteDetailsListener, which onAttach requires the
 * host activity to implement.
 */
package app.notes.details;

import ai.dradavio.alap.R;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;

import app.notes.adapter.NoteDetailsAdapter;
import app.error.NoteRepository;
import app.model.note.Note;
import app.model.note.SharedToPerson;
import app.model.note.Word;
import app.text.TranscriptListTypeToken;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.posthog.android.PostHog;
import com.posthog.android.Properties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runnable is implemented so that `new Thread(this)` runs the seek bar loop in run(); every word
 * tap, play press or auto-play starts another such thread.
 */
public class NoteDetailsFragment extends Fragment implements Runnable {
    private static final String TAG = "NoteDetailsFragment";
    private static final String ARG_NOTE = "note";
    private static final String ARG_IS_POSITION_VALIDATE = "isPositionValidate";
    private static final String ARG_POSITION = "position";

    /**
     * Replaced in onCreate by the Note passed in the arguments, so this empty instance is only a
     * placeholder until then.
     */
    public Note note = new Note();
    public RecyclerView recyclerView;
    public NoteDetailsAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public ImageView playPauseButton, shareFileButton,copyButton, backButton, tagArrowButton;
    public TextView countingText, maxDurationText, noteTimeText, noteTitleText;
    public SeekBar progressSeekBar;
    public MediaPlayer mediaPlayer;
    public LinearLayout shareToLayout, emptyMessageLayout;
    public TagContainerLayout tagContainer;
    public AppBarLayout appBarLayout;
    public FirebaseUser currentUser;
    public NoteDetailsListener listener;
    /**
     * Playback offset in milliseconds, passed to seekTo at the end of onCreateView, but only when
     * isPositionValidate is true; it defaults to 0.
     */
    public int position;
    /**
     * isTagsExpand records whether the tag row shows every contact or only the first four, and the
     * arrow click flips it.
     */
    public boolean isPositionValidate = false, isTagsExpand = false;
    /** Set once the note's audio is prepared; a word tap plays nothing before that. */
    public boolean isAudioPrepared = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        PostHog.with(KothaApplication.instance).screen(TAG, new Properties(), null);

        // getArguments() is dereferenced without a check, so the fragment must be created with a
        // bundle that holds a Serializable Note under "note".
        note = (Note) getArguments().getSerializable(ARG_NOTE);
        isPositionValidate = getArguments().getBoolean(ARG_IS_POSITION_VALIDATE, false);
        position = getArguments().getInt(ARG_POSITION, 0);

        String noteStatus = note.status;

        // Only STATE_UNSEEN leads to any work; the processing and seen branches are empty, so
        // opening such notes changes no stored data.
        if ("STATE_PROCCESS".equals(noteStatus)) {
        } else if ("STATE_UNSEEN".equals(noteStatus)) {
            note.status = "STATE_SEEN";
            // Mark the note as seen in the stored online notes
            List<Note> allNoteList = new ArrayList<>(), allNoteOldList = new ArrayList<>();
            // The stored list is rebuilt in its original order, with this note (now seen) in place
            // of any entry whose id matches. For example, [A(1), B(2), C(3)] opened on note 2
            // gives [A, note, C]. When the stored list is empty, nothing is saved.
            allNoteList.addAll(NoteRepository.loadNotes("ONLINE"));
            if (allNoteList.size() > 0) {
                for (Note oldNote : allNoteList) {
                    if (oldNote.id == note.id)
                        allNoteOldList.add(note);
                    else
                        allNoteOldList.add(oldNote);
                }
                NoteRepository.saveNotes(allNoteOldList, "ONLINE");
            }
        } else if ("STATE_SEEN".equals(noteStatus)) {
        }
    }

    /**
     * The player is reset, released and nulled, whether playing or paused. Once it is nulled, the
     * null check in run() stops the progress thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The play icon is restored here so that it matches the paused state when the screen comes
        // back.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_mp_play));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_note_details, container, false);
        Log.d(TAG, note.title);
        progressSeekBar = (SeekBar) rootView.findViewById(R.id.progress_seekbar);
        ImageView optionMenuButton = (ImageView) rootView.findViewById(R.id.info_btn);

        playPauseButton = (ImageView) rootView.findViewById(R.id.play_pause_btn);
        copyButton = (ImageView) rootView.findViewById(R.id.copy);
        shareFileButton = (ImageView) rootView.findViewById(R.id.share_file);
        backButton = (ImageView) rootView.findViewById(R.id.back_btn);
        tagArrowButton = (ImageView) rootView.findViewById(R.id.tag_arrow);

        countingText = (TextView) rootView.findViewById(R.id.counting_tv);
        maxDurationText = (TextView) rootView.findViewById(R.id.max_duration_tv);
        noteTimeText = (TextView) rootView.findViewById(R.id.note_time);
        noteTitleText = (TextView) rootView.findViewById(R.id.note_title);
        emptyMessageLayout = (LinearLayout) rootView.findViewById(R.id.empty_msg_layout);
        shareToLayout = (LinearLayout) rootView.findViewById(R.id.share_to_layout);
        tagContainer = (TagContainerLayout) rootView.findViewById(R.id.tagcontainerLayout);
        RelativeLayout titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_layout);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
        tagContainer.setTagTextColor(getResources().getColor(R.color.colorText));
        // Declared final because the arrow click listener below reads it after onCreateView
        // returns.
        final List<String> appliedToTags = new ArrayList<>();

        List<SharedToPerson> sharedToPersonsList = note.share.sharedTo;
        // For each contact the email is preferred and the phone is used only when the email is
        // empty. A contact with neither is skipped. For example, email "" and phone "555" adds
        // "555".
        if (sharedToPersonsList != null && sharedToPersonsList.size() > 0) {
            for (SharedToPerson person : note.share.sharedTo) {
                String phone = person.phone;
                String email = person.email;
                if (email != null && email != "" && !email.isEmpty())
                    appliedToTags.add(email);
                else if (phone != null && phone != "" && !phone.isEmpty())
                    appliedToTags.add(phone);
            }
        }
        if (appliedToTags.size() > 0) {
            shareToLayout.setVisibility(View.VISIBLE);
            // With fewer than four tags, all of them show and the arrow is hidden. With four or
            // more, only the first four show until the arrow is tapped. Exactly four also takes
            // the second branch, so expanding shows the same four.
            if (appliedToTags.size() < 4) {
                tagArrowButton.setVisibility(View.GONE);
                tagContainer.setTags(appliedToTags);
            } else {
                // Show only the first four tags until expanded
                final List<String> tagArray = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    tagArray.add(appliedToTags.get(i));
                }
                tagContainer.setTags(tagArray);
                tagArrowButton.setVisibility(View.VISIBLE);
                tagArrowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Collapsing rebuilds the first-four list and turns the arrow back to 0
                        // degrees. Expanding turns it 180 degrees and shows the full list.
                        if (isTagsExpand) {
                            isTagsExpand = false;
                            List<String> collapsedTags = new ArrayList<>();
                            for (int i = 0; i < 4; i++) {
                                collapsedTags.add(appliedToTags.get(i));
                            }
                            tagContainer.setTags(collapsedTags);
                            tagArrowButton.setRotation(0);
                        } else {
                            tagArrowButton.setRotation(180f);
                            isTagsExpand = true;
                            tagContainer.setTags(appliedToTags);
                        }
                    }
                });
            }
        } else {
            shareToLayout.setVisibility(View.GONE);
        }

        //----- Alert dialog implement-----
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Options");
        final String[] options = {"Share Transcription", "Share Files"};
        // which is the index of the tapped entry in options: 0 shares the transcript as text and 1
        // shares the audio and text files. With only two entries, the default toast that shows the
        // option's name is reached only for other indexes.
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        // Each entry in note.words is appended followed by a space and two
                        // newlines, so entries read as separate paragraphs. For example, "hi
                        // there" and "bye" give "hi there \n\nbye \n\n".
                        String s = "";
                        for (Word word : note.words) {
                            s += word.word + " \n\n";
                        }
                        PostHog analytics = PostHog.with(KothaApplication.instance);
                        Properties properties = new Properties();
                        // The analytics event carries the note id and the whole transcript text.
                        properties.putValue("note_id", note.id);
                        properties.putValue("note", s);
                        analytics.capture("sharing_transcription", properties, null);

                        Intent txtShareIntent = new Intent(Intent.ACTION_SEND);
                        txtShareIntent.setType("text/plain");
                        txtShareIntent.putExtra(Intent.EXTRA_TEXT,
                                s);
                        // The subject includes the display name of the user read in onCreate, so a
                        // signed-in user is needed here.
                        txtShareIntent.putExtra(Intent.EXTRA_SUBJECT, "\"Voxa Notes\" Voice Transcription.. Recorded By " + currentUser.getDisplayName());
                        startActivity(Intent.createChooser(txtShareIntent, "Share via"));
                        break;
                    case 1:
                        shareTranscriptionAudio();
                        break;
                    default:
                        Toast.makeText(getActivity(), options[which], Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        shareFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same builder serves every tap, and each show() creates and displays a fresh
                // dialog.
                builder.show();
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same paragraph format that the text share uses, so copied and shared
                // text match.
                String s = "";
                for (Word word : note.words) {
                    s += word.word+" \n\n";
                }
                ClipboardManager clipboard = (ClipboardManager) KothaApplication.instance.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", s);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(FacebookSdk.getApplicationContext(), "Transcription copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClicked3();
            }
        });
        ImageView dialogMenuButton = (ImageView) rootView.findViewById(R.id.search_btn);
        dialogMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchClicked();
            }
        });
        noteTimeText.setText(note.createdAt);
        noteTitleText.setText(note.title);
        adapter = new NoteDetailsAdapter(getContext(), note, new NoteDetailsAdapter.WordActionListener() {
            @Override
            public void onWordClicked(Word word) {
                // Preparation sets isAudioPrepared, and a failed prepare returns from onCreateView
                // before it is set, so taps on an unplayable note do nothing.
                if (!isAudioPrepared) {
                    return;
                }
                // startSecond holds seconds as a string; it is converted to milliseconds and
                // truncated, so "1.2505" gives 1250. The player seeks there, starts, and a new
                // progress thread follows it.
                int startTime = (int) (Double.parseDouble(word.startSecond) * 1000);
                mediaPlayer.seekTo(startTime);
                mediaPlayer.start();
                playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_mp_pause));
                new Thread(NoteDetailsFragment.this).start();
            }

            @Override
            public void onWordModified(String newWord, int position, int modifiedIndex) {
                Word sendWord = new Word();
                sendWord.noteId = note.id;
                sendWord.word = newWord;
                int i =0;
                String newString ="";
                for (Word word : note.wordsWithPosition) {
                    if (word.position == position) {
                        Log.d(TAG, "index: "+word.index+" :: "+modifiedIndex);
                        if (word.index == modifiedIndex) {
                            Log.d(TAG, "indexxxxx: "+word.index+" :: "+modifiedIndex);
                            // The edit record keeps the replaced word's customId as prevWordId,
                            // along with its start and duration. If no entry matches, these fields
                            // stay unset while the word text is still set.
                            sendWord.prevWordId = word.customId;
                            sendWord.startSecond = word.startSecond;
                            sendWord.durationSecond = word.durationSecond;
                            note.wordsWithPosition.get(i).word = newWord;
                            newString += newWord + " ";
                        } else {
                            newString += word.word + " ";
                        }
                    }
                    // i counts every entry, not only those in this paragraph, so it stays the
                    // absolute index used by get(i) above.
                    i++;
                }
                Log.d(TAG, "onWordModified: "+newString);
                // Replaces the paragraph text shown by the adapter; the trailing space from the
                // rebuild is kept.
                note.words.get(position).word = newString;
                adapter.notifyDataSetChanged();
                //update note
                NoteRepository.saveNote(note, "ONLINE");
                // Queue the edited word together with earlier offline edits
                List<Word> editedWordList = new ArrayList<>();
                // The queue is a JSON array of Word under the key MODIFIED_WORD_OFFLINE. An empty
                // or absent value means no queue yet. Otherwise it is decoded with
                // TranscriptListTypeToken, the new edit is appended last, and the whole list is
                // written back. Repeated edits to one word stay as separate entries, oldest first.
                SharedPreferences mPrefs = KothaApplication.instance.getSharedPreferences("MODIFIED_WORD_OFFLINE", Context.MODE_PRIVATE);
                String picked = mPrefs.getString("MODIFIED_WORD_OFFLINE", "");
                System.out.println(picked + "---");
                if (picked != null && !picked.isEmpty() && picked != "") {
                    Gson gson = new Gson();

                    Type listType = new TranscriptListTypeToken().getType();
                    List<Word> list = gson.fromJson(picked, listType);
                    for (Word word : list) {
                        editedWordList.add(word);
                    }
                }
                editedWordList.add(sendWord);

                String editedWordListAsStringJson = new Gson().toJson(editedWordList);
                System.out.println(editedWordListAsStringJson);
                SharedPreferences.Editor prefs = mPrefs.edit();
                prefs.putString("MODIFIED_WORD_OFFLINE", editedWordListAsStringJson);
                // apply() writes the preferences asynchronously, so the listener call below may
                // run before the write reaches disk.
                prefs.apply();
                Log.d("Utils", "modified word Saved!");

                // The host is told only after the note and the queue have both been updated.
                listener.onNoteDataChanged();
            }
        });

        layoutManager = new LinearLayoutManager(FacebookSdk.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The list shows by default and is swapped for the empty message when words is null or has
        // no entries.
        emptyMessageLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (note.words == null || note.words.size() <= 0) {
            Log.d(TAG, "No Voice Found");
            recyclerView.setVisibility(View.GONE);
            emptyMessageLayout.setVisibility(View.VISIBLE);
        }

        Log.d(TAG, "Local Path:" + note.localPath);
        String url = note.localPath;
        // A new player is made on each onCreateView. prepare() is the blocking form, so loading
        // the file happens on the calling thread before the duration can be read.
        mediaPlayer = new MediaPlayer();
        // If preparing fails (the audio file is missing or unreadable), the error is printed and
        // the setup stops here: the transcript shows, and nothing on the screen starts the player.
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            isAudioPrepared = true;
        } catch (Exception e) {
            e.printStackTrace();
            return rootView;
        }
        // The seek bar's maximum is the duration in milliseconds, so its progress values are the
        // same millisecond positions that seekTo takes.
        progressSeekBar.setMax(mediaPlayer.getDuration());

        // Formats the duration as mm:ss. For example, 125000 ms gives 2 minutes and 125 − 120 = 5
        // seconds, shown as "02:05".
        String maxDuration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration()), TimeUnit.MILLISECONDS.toSeconds(mediaPlayer.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPlayer.getDuration())));

        maxDurationText.setText(maxDuration + "");
        progressSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        // On completion the icon shows play, the bar returns to 0 and the player rewinds, so the
        // next press plays from the start.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_mp_play));
                    progressSeekBar.setProgress(0);
                    mp.seekTo(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing also clears the adapter's colorize flag and resets highlightIndex and
                // selectedPosition to 0, so no word stays highlighted. Resuming starts the player
                // and then seeks to the bar's current progress, so playback continues from where
                // the bar shows.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_mp_play));
                    adapter.colorize = false;
                    adapter.highlightIndex = 0;
                    adapter.selectedPosition = 0;
                    adapter.notifyDataSetChanged();
                } else {
                    mediaPlayer.start();
                    mediaPlayer.seekTo(progressSeekBar.getProgress());
                    playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_mp_pause));
                    new Thread(NoteDetailsFragment.this).start();
                }
            }
        });

        // Auto-play for callers that pass isPositionValidate: the player jumps to position and
        // starts at once with its own progress thread.
        if (isPositionValidate) {
            mediaPlayer.seekTo(position);
            mediaPlayer.start();
            playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_mp_pause));
            new Thread(NoteDetailsFragment.this).start();
        }

        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement NoteDetailsListener, because back, search and word
            // edits call it. Any other host gets a ClassCastException whose message starts with
            // the context's string form.
            listener = (NoteDetailsListener) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement OnImageClickListener");
        }
    }


    /**
     * Callbacks the host activity must provide: onSearchClicked and onBackClicked3 come from the
     * header buttons, and onNoteDataChanged runs after a word edit has been saved.
     */
    public interface NoteDetailsListener {

        void onSearchClicked();

        void onBackClicked3();

        void onNoteDataChanged();
    }

    /**
     * Writes the transcript to a text file next to the audio, named by replacing ".wav" with
     * ".txt" in the path, then shares both files. Nothing is written or shared when the audio file
     * does not exist.
     */
    public final void shareTranscriptionAudio() {
        // Lift the VM policy so file:// URIs can be handed to other apps
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        String filePath = note.localPath;
        File audioFile = new File(filePath);
        if (audioFile.exists()) {
            String s = "";
            for (Word word : note.words) {
                s += word.word + " \n\n";
            }
            File textFile = new File(filePath.replace(".wav", ".txt"));
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(textFile);
                fileWriter.append(s);
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // a failed write skips the close above
                try {
                    if (fileWriter != null) {
                        fileWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            PostHog analytics = PostHog.with(KothaApplication.instance);
            Properties properties = new Properties();
            properties.putValue("note_id", note.id);
            properties.putValue("note", s);
            analytics.capture("sharing_transcription_audio", properties, null);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "\"Voxa Notes\" Voice Transcription.. Recorded By " + currentUser.getDisplayName());
            shareIntent.putExtra(Intent.EXTRA_TEXT, s);
            uris.add(Uri.fromFile(audioFile));
            uris.add(Uri.fromFile(textFile));
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(shareIntent);
        } else {
            Toast.makeText(getActivity(), "No File Found!", Toast.LENGTH_SHORT).show();
        }
    }


    // Moves the seek bar along while playback is running
    @Override
    public void run() {
        // Position and duration are read once. The loop then polls every 50 ms while the player
        // exists, is playing and has not reached the end. Pausing ends the loop, so each later
        // start needs its own thread. Any exception, including an interrupt during sleep, ends the
        // thread.
        int currentPosition = mediaPlayer.getCurrentPosition();
        int total = mediaPlayer.getDuration();

        while (mediaPlayer != null && mediaPlayer.isPlaying() && currentPosition < total) {
            try {
                Thread.sleep(50);
                currentPosition = mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                return;
            }

            // Progress is set from this worker thread, using the millisecond position that matches
            // the seek bar's maximum.
            progressSeekBar.setProgress(currentPosition);
        }

    }
}
