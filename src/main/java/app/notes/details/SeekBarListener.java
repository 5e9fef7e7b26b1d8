/*
 * Keeps the note detail screen in step with the playback seek bar. Every progress change, whether
 * from the user or from playback, updates the mm:ss label. When a word starts within the next 100
 * ms, it also collapses the app bar, highlights that word and scrolls its row into view. Releasing
 * the thumb seeks the fragment's MediaPlayer, and it reads and writes NoteDetailsFragment fields
 * directly.
 */
package app.notes.details;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.SeekBar;

import app.model.note.Word;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Listener for playback seek bar
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final static String TAG = "NoteDetailsFragment";

    public final NoteDetailsFragment fragment;

    public SeekBarListener(NoteDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Progress is in milliseconds and is split into whole minutes and the remaining seconds;
        // 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05".
        String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(progress),
                TimeUnit.MILLISECONDS.toSeconds(progress) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress)));
        fragment.countingText.setText("" + time);
        int maxProgress = seekBar.getMax();

        int offset = seekBar.getThumbOffset();

        int width = seekBar.getWidth();

        List<Word> wordZones = fragment.note.wordsWithPosition;
        if(wordZones != null){
            // scroll to the first word that starts within the next 100 ms
            for(Word word : wordZones){
                // startSecond is a decimal string of seconds turned into truncated milliseconds,
                // so "1.25" becomes 1250. This parse is outside the try, so a non-numeric value
                // throws out of the callback.
                int startTime = (int)(Double.parseDouble(word.startSecond) * 1000);
                // The match window is strict on both ends. At progress 1200, a word at 1250
                // matches, while words at 1200 or 1300 do not. Only the first match in list order
                // is used, because of the break.
                if(progress+100 > startTime && startTime > progress){
                    try{
                        fragment.appBarLayout.setExpanded(false);

                        // The word is found by its row position and its index within that row. The
                        // full notifyDataSetChanged redraws the rows so the highlight appears, and
                        // any failure here is printed without undoing the label update above.
                        fragment.adapter.setHighlight(true, word.position, word.index);
                        fragment.layoutManager.scrollToPosition(word.position);
                        fragment.adapter.notifyDataSetChanged();

                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        Log.d(TAG, "loop end:" + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {/*Do nothing*/}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        MediaPlayer mediaPlayer = fragment.mediaPlayer;
        // Seeks only while audio is playing; when paused, moving the thumb changes the label but
        // not the player position.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            fragment.mediaPlayer.seekTo(seekBar.getProgress());
        }
    }
}
