/*
 * Robolectric tests that drive the note details screen from start to finish. Each test signs in,
 * uploads a WAV note through TestSupport, lets MainActivity sync, opens the note from the Home
 * list and then acts on its views. The checks cover the rendered rows, the stored notes, the
 * offline word-edit queue in shared preferences and the notes the server returns. openLecture
 * strings these steps together and sets the shared `main` field that openFromHome reads. play,
 * wordAction, saveWord and sendEdits stand in for the clock passing, text selection, the word
 * dialog and the background upload of edits.
 */
package ai.dradavio.alap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ai.dradavio.alap.view.MainActivity;
import ai.dradavio.alap.workers.ModifiedWordWorker;
import app.error.NoteRepository;
import app.model.note.Note;
import app.model.note.Word;
import app.notes.details.NoteDetailsFragment;
import app.text.RoundedBackgroundSpan;
import co.lujun.androidtagview.TagContainerLayout;

/** The note screen (open, play with the following highlight, word actions, copy, share). */
@RunWith(RobolectricTestRunner.class)
public class NoteScreenTest {

    /** Two sentences: "word1 word2 " from 0:00 and "word3 " from 0:03 (a gap of over a second splits them). */
    static final byte[] SPEECH = TestSupport.wav(4.5, 0.3, 0.6, 1.0, 1.3, 3.5, 3.8);

    /**
     * Activity of the current test; openFromHome looks fragments up through it, so a test must
     * assign it before opening a note.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test begins with these two calls, before any sign-in, upload or queued work.
        TestSupport.servers();
        TestSupport.initWorkManager();
    }

    /**
     * Reads the view with id `text` from each row the RecyclerView currently has attached, so only
     * bound rows count; an entry is null when a row has no view with that id.
     */
    static List<TextView> texts(Fragment fragment, int text) {
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        List<TextView> views = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            views.add(list.getChildAt(i).findViewById(text));
        }
        return views;
    }

    NoteDetailsFragment openFromHome(int row) throws Exception {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_HOME");
        RecyclerView list = home.getView().findViewById(R.id.recycler_view);
        // Waits up to 5 s until the list holds more than `row` children (two rows for row 1), so
        // the click lands on a bound row.
        TestSupport.idleUntil(() -> list.getChildCount() > row, 5000);
        list.getChildAt(row).performClick();
        TestSupport.idle();
        // The fragment is found by its tag after the click's transaction has run; the cast gives
        // null if no fragment has that tag.
        return (NoteDetailsFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_NOTE_DETAILS");
    }

    /** Signs in, uploads a 4.5 s note "Lecture" with SPEECH, lets the app sync it and opens it from Home. */
    NoteDetailsFragment openLecture(String email) throws Exception {
        TestSupport.signIn("Ann", email);
        TestSupport.upload("Lecture", "Mar,05/24 10:00 AM", SPEECH);
        main = TestSupport.startSynced(1, 4500).get();
        NoteDetailsFragment details = openFromHome(0);
        // SPEECH makes two sentences, so two bound rows mean the transcript has been laid out.
        TestSupport.idleUntil(() -> texts(details, R.id.text).size() == 2, 5000);
        return details;
    }

    /** The highlighted part of transcript row `row`, or null. */
    static String highlighted(NoteDetailsFragment details, int row) {
        CharSequence text = texts(details, R.id.text).get(row).getText();
        if (!(text instanceof Spanned)) {
            return null;
        }
        // Only the first RoundedBackgroundSpan counts; text that is not Spanned, or has no such
        // span, gives null. With the span over "word2" in "\t\t\t\t\t\tword1 word2 ", the result
        // is "word2".
        RoundedBackgroundSpan[] spans = ((Spanned) text).getSpans(0, text.length(), RoundedBackgroundSpan.class);
        return spans.length == 0 ? null : text.subSequence(((Spanned) text).getSpanStart(spans[0]),
                ((Spanned) text).getSpanEnd(spans[0])).toString();
    }

    /** Lets `ms` of the clock pass in steps, each followed by the player's progress thread, as on a device. */
    static void play(NoteDetailsFragment details, long ms) throws InterruptedException {
        // Runs in 40 ms steps and rounds up: 80 ms is two steps, 450 ms is twelve (480 ms).
        for (long t = 0; t < ms; t += 40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            int position = details.mediaPlayer.getCurrentPosition();
            // The position is read right after the clock moves; the wait ends once the seek bar
            // shows it or playback has stopped, with 3 s allowed.
            TestSupport.idleUntil(() -> !details.mediaPlayer.isPlaying() || details.progressSeekBar.getProgress() == position, 3000);
            Thread.sleep(5);
            // The short real sleep and the second idle let updates posted by the progress thread
            // run before the next step.
            TestSupport.idle();
        }
    }

    static int icon(View view) {
        // Gives the resource id the play/pause button's drawable came from, which the tests
        // compare with R.drawable.ic_mp_play or ic_mp_pause.
        return shadowOf(((ImageView) view.findViewById(R.id.play_pause_btn)).getDrawable()).getCreatedFromResId();
    }

    /** Selects `part` of transcript row `row` (long press, then the selection) and picks a selection menu item. */
    static void wordAction(NoteDetailsFragment details, int row, String part, int item) {
        TextView text = texts(details, R.id.text).get(row);
        // The long press comes first and the selection is set afterwards, directly on the row's
        // Spannable.
        text.performLongClick();
        // indexOf takes the first occurrence, so `part` must appear in the row; otherwise start is
        // -1.
        int start = text.getText().toString().indexOf(part);
        Selection.setSelection((Spannable) text.getText(), start, start + part.length());
        // The row's own custom selection callback builds the menu, and the item is invoked as if
        // tapped.
        ActionMode mode = text.startActionMode(text.getCustomSelectionActionModeCallback());
        mode.getMenu().performIdentifierAction(item, 0);
        TestSupport.idle();
    }

    /** Types `text` into the word dialog and saves. */
    static EditText saveWord(String text) {
        // Uses the latest dialog, so it must follow the edit action that opened it; blank text
        // leaves that dialog open, so a second call reuses it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.folder_name_input);
        input.setText(text);
        dialog.findViewById(R.id.create_button).performClick();
        TestSupport.idle();
        // The input is returned so a caller can read its error text.
        return input;
    }

    /** Runs work until every queued ModifiedWordWorker has finished. */
    static void sendEdits() throws Exception {
        TestSupport.runWorkUntil(() -> {
            try {
                // True only when every WorkInfo tagged with the worker's class name is finished;
                // with no tagged work the loop is empty and it returns true at once.
                for (WorkInfo info : WorkManager.getInstance(TestSupport.context()).getWorkInfosByTag(ModifiedWordWorker.class.getName()).get()) {
                    if (!info.getState().isFinished()) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                // The future's checked exceptions are rethrown unchecked because the lambda cannot
                // throw them.
                throw new IllegalStateException(e);
            }
        }, 30000);
    }

    static List<Word> queue() {
        String json = TestSupport.context().getSharedPreferences("MODIFIED_WORD_OFFLINE", Context.MODE_PRIVATE)
                .getString("MODIFIED_WORD_OFFLINE", "");
        // A missing key reads as "" and gives an empty list without calling Gson; otherwise the
        // JSON is parsed as a list of Word in stored order.
        return json.isEmpty() ? new ArrayList<>() : new Gson().fromJson(json, new TypeToken<List<Word>>() { }.getType());
    }

    @Test
    public void opensWithTitleDateTranscriptRowsAndRecipients() throws Exception {
        TestSupport.signIn("Bob", "bob12@example.com");
        // Bob registers first so that sharing Lecture with his address can succeed.
        TestSupport.api().registerUser(TestSupport.bearer()).execute();
        TestSupport.signIn("Ann", "ann12@example.com");
        Note lecture = TestSupport.upload("Lecture", "Mar,05/24 10:00 AM", SPEECH);
        TestSupport.api().shareNote(TestSupport.bearer(), lecture.id, "bob12@example.com").execute();
        // A second, silent note dated a day earlier; Home shows it in row 1, as the status checks
        // below rely on.
        TestSupport.upload("Silence", "Mar,04/24 10:00 AM", TestSupport.wav(2));
        TestSupport.startSynced(2, 4500);
        // an unseen note (as a note uploaded from this device arrives) becomes seen when opened
        List<Note> stored = NoteRepository.getNotes("ONLINE");
        for (Note note : stored) {
            note.status = "STATE_UNSEEN";
        }
        NoteRepository.saveNotes(stored, "ONLINE");
        // MainActivity is started again after the statuses have been rewritten, so the screen
        // reads the unseen notes.
        main = TestSupport.start(MainActivity.class, new Intent()).get();

        NoteDetailsFragment details = openFromHome(0);
        View view = details.getView();
        TestSupport.idleUntil(() -> texts(details, R.id.text).size() == 2, 5000);
        assertEquals("Lecture", ((TextView) view.findViewById(R.id.note_title)).getText().toString());
        assertEquals("Mar,05/24 10:00 AM", ((TextView) view.findViewById(R.id.note_time)).getText().toString());
        // Row text starts with six tabs, then the sentence's words each followed by a space.
        assertEquals("\t\t\t\t\t\tword1 word2 ", texts(details, R.id.text).get(0).getText().toString());
        // The second sentence starts at 3 s and its row shows 00:03.
        assertEquals("00:03", texts(details, R.id.note_start_time).get(1).getText().toString());
        TagContainerLayout tags = view.findViewById(R.id.tagcontainerLayout);
        assertEquals("bob12@example.com", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("STATE_SEEN", NoteRepository.getNotes("ONLINE").get(0).status);
        // Only the opened note becomes seen; the other stays unseen.
        assertEquals("STATE_UNSEEN", NoteRepository.getNotes("ONLINE").get(1).status);

        main.onBackPressed();
        view = openFromHome(1).getView();
        // The silent note has no transcript, so the empty message shows, and it has no recipients,
        // so the share-to area is gone.
        assertEquals(View.VISIBLE, view.findViewById(R.id.empty_msg_layout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.share_to_layout).getVisibility());
    }

    @Test
    public void playsPausesAndSeeksWithTheHighlightFollowingTheWord() throws Exception {
        NoteDetailsFragment details = openLecture("ann12b@example.com");
        View view = details.getView();
        SeekBar bar = view.findViewById(R.id.progress_seekbar);
        // A 4.5 s note shows 00:04 as its length.
        assertEquals("00:04", ((TextView) view.findViewById(R.id.max_duration_tv)).getText().toString());

        view.findViewById(R.id.play_pause_btn).performClick();
        // Pressing play swaps the button to the pause icon at once.
        assertEquals(R.drawable.ic_mp_pause, icon(view));
        play(details, 1000);
        assertEquals("word2", highlighted(details, 0));
        // After 1000 ms of played clock, progress is allowed to trail by up to 100 ms.
        assertTrue(bar.getProgress() >= 900);
        assertEquals("00:01", ((TextView) view.findViewById(R.id.counting_tv)).getText().toString());

        // the user drags the thumb to about 3 s: playback goes on from there, and the highlight walks to row 2
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 3000f / 4500;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        TestSupport.idle();
        assertEquals(3000, details.mediaPlayer.getCurrentPosition(), 100);
        // Plays on to about 3.45 s, which falls inside word3 in row 1.
        play(details, 3450 - details.mediaPlayer.getCurrentPosition());
        assertEquals("word3", highlighted(details, 1));
        assertEquals(null, highlighted(details, 0));

        view.findViewById(R.id.play_pause_btn).performClick();
        // Two clock steps after pausing let the pause take effect before it is checked.
        play(details, 80);
        assertFalse(details.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_mp_play, icon(view));
        // With playback paused, no row keeps a highlight.
        assertEquals(null, highlighted(details, 1));
    }

    @Test
    public void selectedWordPlaysIsEditedAndDeletedAndTheServerChangesIt() throws Exception {
        NoteDetailsFragment details = openLecture("ann12c@example.com");
        // Taken before the selection so that the elapsed clock time bounds how far playback has
        // moved.
        long start = SystemClock.uptimeMillis();
        wordAction(details, 0, "word2", R.id.play_word);
        assertTrue(details.mediaPlayer.isPlaying());
        // it plays from word2 at 1 s, for the time the selection took
        assertEquals(1000 + (SystemClock.uptimeMillis() - start) / 2.0, details.mediaPlayer.getCurrentPosition(),
                (SystemClock.uptimeMillis() - start) / 2.0);
        // Stops playback so that it does not run into the edits that follow.
        details.getView().findViewById(R.id.play_pause_btn).performClick();

        wordAction(details, 0, "d1 w", R.id.edit_word);
        // "d1 w" spans two words, so editing is refused with a toast.
        assertEquals("Please Select Specific word!", ShadowToast.getTextOfLatestToast());
        wordAction(details, 0, "word2", R.id.edit_word);
        assertEquals("It should not be blank!", saveWord("").getError().toString());
        saveWord("alpha");
        wordAction(details, 1, "word3", R.id.delete_word);
        // One 40 ms step lets pending updates run before the rows are read.
        play(details, 40);
        assertEquals("\t\t\t\t\t\tword1 alpha ", texts(details, R.id.text).get(0).getText().toString());
        assertEquals("word1 alpha ", NoteRepository.getNotes("ONLINE").get(0).words.get(0).word);
        assertEquals(2, queue().size());
        assertEquals("alpha", queue().get(0).word);
        // The queue holds the edit and then the deletion, which is stored with an empty word.
        assertEquals("", queue().get(1).word);

        sendEdits();
        Note onServer = TestSupport.api().listNotes(TestSupport.bearer()).execute().body().noteList.get(0);
        // The server drops word3, leaving two words with "alpha" second.
        assertEquals(2, onServer.words.size());
        assertEquals("alpha", onServer.words.get(1).word);
    }

    @Test
    public void aDeletedWordIsNeverTheSelectionsMatch() throws Exception {
        NoteDetailsFragment details = openLecture("ann21@example.com");
        // word1 is deleted first; selecting word2 next must still match word2, not the emptied
        // slot before it.
        wordAction(details, 0, "word1", R.id.delete_word);
        wordAction(details, 0, "word2", R.id.edit_word);
        assertEquals("word2", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.folder_name_input)).getText().toString());
        saveWord("roses");
        // The deleted word leaves its spacing behind, so the row reads " roses " after the tabs.
        assertEquals("\t\t\t\t\t\t roses ", texts(details, R.id.text).get(0).getText().toString());
        assertEquals("roses", queue().get(1).word);
        // The edit's prevWordId must equal the customId at position 1 of the note's
        // wordsWithPosition.
        assertEquals(details.note.wordsWithPosition.get(1).customId, queue().get(1).prevWordId);

        sendEdits();
        List<Word> onServer = TestSupport.api().listNotes(TestSupport.bearer()).execute().body().noteList.get(0).words;
        assertEquals(2, onServer.size());
        // On the server word1 is gone and the edited word is first.
        assertEquals("roses", onServer.get(0).word);
    }

    @Test
    public void wordEditQueueIsSentOldestFirstOnceAndTheWorkerSucceeds() throws Exception {
        NoteDetailsFragment details = openLecture("ann12d@example.com");
        wordAction(details, 0, "word2", R.id.edit_word);
        saveWord("alpha");
        // The second edit selects the text written by the first.
        wordAction(details, 0, "alpha", R.id.edit_word);
        saveWord("beta");
        assertEquals("alpha", queue().get(0).word);
        // Edits are queued oldest first.
        assertEquals("beta", queue().get(1).word);

        sendEdits();
        assertEquals("beta", TestSupport.api().listNotes(TestSupport.bearer()).execute().body().noteList.get(0).words.get(1).word);
        assertTrue(queue().isEmpty());
        // one worker per edit: the first sends both, the second finds the queue empty; both succeed
        List<WorkInfo> workers = WorkManager.getInstance(TestSupport.context()).getWorkInfosByTag(ModifiedWordWorker.class.getName()).get();
        assertEquals(2, workers.size());
        for (WorkInfo info : workers) {
            assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        }
    }

    @Test
    public void copiesSharesTextAndAudioAndGoesBack() throws Exception {
        NoteDetailsFragment details = openLecture("ann12e@example.com");
        View view = details.getView();
        // Each sentence's text, its trailing space kept, is followed by another space and a blank
        // line.
        String transcript = "word1 word2  \n\nword3  \n\n";
        view.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) TestSupport.context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(transcript, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Transcription copied to clipboard", ShadowToast.getTextOfLatestToast());

        view.findViewById(R.id.share_file).performClick();
        // Item 0 shares the text through a chooser that wraps the real intent in EXTRA_INTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(transcript, text.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(text.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Recorded By Ann"));

        view.findViewById(R.id.share_file).performClick();
        // Item 1 sends several streams: the note's audio file and a file holding the same
        // transcript.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent files = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, files.getAction());
        List<Uri> streams = files.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(details.note.localPath, streams.get(0).getPath());
        assertEquals(transcript, new String(Files.readAllBytes(new File(streams.get(1).getPath()).toPath())));

        view.findViewById(R.id.back_btn).performClick();
        TestSupport.idle();
        // The back button returns to a visible Home fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_HOME").isVisible());
    }

    @Test
    public void aSelectionMatchesTheWordItStartsInEvenWhenDraggedBackward() throws Exception {
        NoteDetailsFragment details = openLecture("ann33@example.com");
        wordAction(details, 0, "word2", R.id.edit_word);
        saveWord("or");
        // the row reads "word1 or "; its last "or" is selected from its end back to its start
        TextView row = texts(details, R.id.text).get(0);
        row.performLongClick();
        // lastIndexOf skips the "or" inside "word1" and finds the edited word.
        int start = row.getText().toString().lastIndexOf("or");
        // The anchor is at the end and the selection runs back to the start, so the selection's
        // start is greater than its end.
        Selection.setSelection((Spannable) row.getText(), start + 2, start);
        row.startActionMode(row.getCustomSelectionActionModeCallback()).getMenu().performIdentifierAction(R.id.edit_word, 0);
        TestSupport.idle();
        // The dialog is filled with the selected word, which shows the backward selection was
        // matched to the word it starts in.
        assertEquals("or", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.folder_name_input)).getText().toString());
        saveWord("roses");
        assertEquals("\t\t\t\t\t\tword1 roses ", texts(details, R.id.text).get(0).getText().toString());
    }

    @Test
    public void thePlayerIsReleasedWhenTheScreenGoesWhilePlaying() throws Exception {
        NoteDetailsFragment details = openLecture("ann33b@example.com");
        // The player is captured before leaving, because the screen's field no longer refers to it
        // once the screen is gone.
        MediaPlayer player = details.mediaPlayer;
        details.getView().findViewById(R.id.play_pause_btn).performClick();
        play(details, 200);
        // leaving pauses it first
        details.getView().findViewById(R.id.back_btn).performClick();
        TestSupport.idle();
        // END is the shadow state after release() is called.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aNoteWhoseAudioIsMissingOpensAndNeverStartsThePlayer() throws Exception {
        TestSupport.signIn("Ann", "ann33c@example.com");
        TestSupport.upload("Lecture", "Mar,05/24 10:00 AM", SPEECH);
        main = TestSupport.startSynced(1, 4500).get();
        String path = NoteRepository.getNotes("ONLINE").get(0).localPath;
        // The audio file is deleted, and the shadow player is told to throw FileNotFoundException
        // when given that path as its source.
        assertTrue(new File(path).delete());
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));
        NoteDetailsFragment details = openFromHome(0);
        TestSupport.idleUntil(() -> texts(details, R.id.text).size() == 2, 5000);
        details.getView().findViewById(R.id.play_pause_btn).performClick();
        wordAction(details, 0, "word2", R.id.play_word);
        // Neither the play button nor playing a selected word starts the player, and the button
        // keeps its play icon.
        assertFalse(details.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_mp_play, icon(details.getView()));
    }
}
