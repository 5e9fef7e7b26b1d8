/*
 * Tests MainActivity's search screen against notes synced from the test servers. It covers both
 * filter modes, the highlighted word segments, opening a tapped note and starting playback at a
 * segment's time. syncNotes uploads two notes and starts an activity once they are synced.
 * openSearch goes there from Home, search types a query and waits until the result list shows the
 * expected number of rows, and segments reads the highlighted matches back as bracketed text.
 * frame advances the looper 20 ms so that fragment transactions, spinner selections and
 * RecyclerView layouts can take effect.
 */
package ai.dradavio.alap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ai.dradavio.alap.view.MainActivity;
import app.notes.details.NoteDetailsFragment;
import app.notes.details.SearchFragment;
import app.text.RoundedBackgroundSpan;

/** Search by name and by word, opening results and playing a matched segment. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.servers();
        TestSupport.initWorkManager();
    }

    /** Signs in and lets the app sync two notes: "Lecture" (rows "word1 word2 " at 0:00, "word3 " at 0:03), then the newer "Shopping list" ("word1 "). */
    void syncNotes(String email) throws Exception {
        TestSupport.signIn("Cy", email);
        TestSupport.upload("Lecture", "Mar,05/24 10:00 AM", NoteScreenTest.SPEECH);
        TestSupport.upload("Shopping list", "Mar,06/24 09:00 AM", TestSupport.wav(2, 0.5, 0.9));
        // Keeps the started activity so the helpers can reach its fragments by tag.
        main = TestSupport.startSynced(2, 4500).get();
    }

    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    SearchFragment openSearch() {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_HOME");
        home.getView().findViewById(R.id.search_btn).performClick();
        // One frame lets the transaction that shows the search fragment run before the fragment is
        // looked up.
        frame();
        return (SearchFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_SEARCH");
    }

    static RecyclerView results(Fragment search) {
        return search.getView().findViewById(R.id.recycler_view);
    }

    /** Types the query and waits for the filtered rows' titles. */
    static List<String> search(SearchFragment search, String query, int rows) throws Exception {
        ((EditText) search.getView().findViewById(R.id.search_input)).setText(query);
        TestSupport.idleUntil(() -> {
            frame();
            // Only laid-out rows count as children, so the test waits until the filtered list has
            // settled to the expected count.
            return results(search).getChildCount() == rows;
        }, 5000);
        List<String> titles = new ArrayList<>();
        // Reads titles from the first rows children, which relies on every expected row being laid
        // out on screen.
        for (int i = 0; i < rows; i++) {
            titles.add(((TextView) results(search).getChildAt(i).findViewById(R.id.note_title)).getText().toString());
        }
        return titles;
    }

    static void byWord(SearchFragment search) {
        ((Spinner) search.getView().findViewById(R.id.search_filter_spinner)).setSelection(1);
        frame();
        frame();
    }

    /** The matched segments of result row `row`: text and start time, each highlighted part in [brackets]. */
    static List<String> segments(SearchFragment search, int row) {
        RecyclerView list = results(search).getChildAt(row).findViewById(R.id.recycler_view);
        List<String> segments = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            CharSequence text = ((TextView) list.getChildAt(i).findViewById(R.id.text)).getText();
            StringBuilder shown = new StringBuilder(text);
            if (text instanceof Spanned) {
                RoundedBackgroundSpan[] spans = ((Spanned) text).getSpans(0, text.length(), RoundedBackgroundSpan.class);
                // Spans are handled from last to first so that inserting brackets at later offsets
                // does not shift earlier ones. In "word1 word2 " with spans at 0-4 and 6-10,
                // inserting at 10, 6, 4 and then 0 gives "[word]1 [word]2 ".
                for (int k = spans.length - 1; k >= 0; k--) {
                    shown.insert(((Spanned) text).getSpanEnd(spans[k]), ']').insert(((Spanned) text).getSpanStart(spans[k]), '[');
                }
            }
            // Each entry is the start time, a space and the marked text, for example "00:03
            // [word3] ".
            segments.add(((TextView) list.getChildAt(i).findViewById(R.id.note_start_time)).getText() + " " + shown);
        }
        return segments;
    }

    NoteDetailsFragment details() {
        frame();
        return (NoteDetailsFragment) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_NOTE_DETAILS");
    }

    @Test
    public void listsAllNotesNewestFirstWithBothModesOrTheEmptyMessage() throws Exception {
        TestSupport.signIn("Cy", "cy13a@example.com");
        main = TestSupport.start(MainActivity.class, new Intent()).get();
        // With no notes yet, search shows the empty-message layout.
        assertEquals(View.VISIBLE, openSearch().getView().findViewById(R.id.empty_msg_layout).getVisibility());

        syncNotes("cy13a@example.com");
        SearchFragment search = openSearch();
        assertEquals(View.GONE, search.getView().findViewById(R.id.empty_msg_layout).getVisibility());
        // An empty query lists every note, newest first.
        assertEquals(Arrays.asList("Shopping list", "Lecture"), search(search, "", 2));
        Spinner modes = search.getView().findViewById(R.id.search_filter_spinner);
        assertEquals("By Name", ((TextView) modes.getSelectedView().findViewById(R.id.item_text)).getText().toString());
        assertEquals(2, modes.getCount());
        assertEquals("By Word", ((TextView) modes.getAdapter().getView(1, null, modes).findViewById(R.id.item_text)).getText().toString());
    }

    @Test
    public void byNameKeepsTitlesContainingTheTextAndOpensTheTappedNote() throws Exception {
        syncNotes("cy13b@example.com");
        SearchFragment search = openSearch();
        // The name filter matches substrings without regard to case: "LECT" finds "Lecture".
        assertEquals(Arrays.asList("Lecture"), search(search, "LECT", 1));
        assertEquals(Arrays.asList("Shopping list", "Lecture"), search(search, "", 2));
        assertEquals(Arrays.asList("Shopping list"), search(search, "ping", 1));

        results(search).getChildAt(0).performClick();
        NoteDetailsFragment details = details();
        assertEquals("Shopping list", ((TextView) details.getView().findViewById(R.id.note_title)).getText().toString());
        assertFalse(details.mediaPlayer.isPlaying());
    }

    @Test
    public void byWordListsMatchingSegmentsHighlightedAndOpensOrPlaysThem() throws Exception {
        syncNotes("cy13c@example.com");
        SearchFragment search = openSearch();
        byWord(search);
        assertEquals(Arrays.asList("Shopping list", "Lecture"), search(search, "word", 2));
        // Row 1 is "Lecture", with both rows of its transcript matching "word".
        assertEquals(Arrays.asList("00:00 [word]1 [word]2 ", "00:03 [word]3 "), segments(search, 1));
        assertEquals(Arrays.asList("Lecture"), search(search, "WORD3", 1));
        assertEquals(Arrays.asList("00:03 [word3] "), segments(search, 0));

        results(search).getChildAt(0).performClick();
        NoteDetailsFragment details = details();
        assertEquals("Lecture", ((TextView) details.getView().findViewById(R.id.note_title)).getText().toString());
        // Opening a result from its row shows the note without starting playback.
        assertFalse(details.mediaPlayer.isPlaying());

        // Two back presses leave the note details and then the search, returning to Home.
        main.onBackPressed();
        main.onBackPressed();
        frame();
        search = openSearch();
        byWord(search);
        search(search, "word3", 1);
        ((RecyclerView) results(search).getChildAt(0).findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        details = details();
        assertTrue(details.mediaPlayer.isPlaying());
        // The position may be off by up to 50 ms from 3000.
        assertEquals(3000, details.mediaPlayer.getCurrentPosition(), 50);
    }

    @Test
    public void wordSearchLeavesTheNotesTranscriptsWhole() throws Exception {
        syncNotes("cy13d@example.com");
        SearchFragment search = openSearch();
        byWord(search);
        search(search, "word3", 1);
        assertEquals(Arrays.asList("Shopping list", "Lecture"), search(search, "word1", 2));
        // Only "word1" is marked, although "word3" was searched earlier, so a word search leaves
        // the notes' stored rows unchanged.
        assertEquals(Arrays.asList("00:00 [word1] word2 "), segments(search, 1));

        ((Spinner) search.getView().findViewById(R.id.search_filter_spinner)).setSelection(0);
        frame();
        assertEquals(Arrays.asList("Lecture"), search(search, "Lecture", 1));
        // In name mode the row shows the full transcript: the rows' texts joined with spaces.
        assertEquals("word1 word2  word3  ", ((TextView) results(search).getChildAt(0).findViewById(R.id.transcript_text)).getText().toString());
    }

    @Test
    public void backAndCancelCloseTheSearch() throws Exception {
        TestSupport.signIn("Cy", "cy13e@example.com");
        main = TestSupport.start(MainActivity.class, new Intent()).get();
        openSearch().getView().findViewById(R.id.back_btn).performClick();
        frame();
        // Both the back button and the cancel action must bring Home back into view.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_HOME").isVisible());
        openSearch().getView().findViewById(R.id.cancel_action).performClick();
        frame();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_HOME").isVisible());
    }
}
