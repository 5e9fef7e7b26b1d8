/*
 * Shows a note's words as rows, one per Word in note.words. Each row shows its text after six tab
 * characters and its start time as mm:ss or hh:mm:ss. setHighlight picks a row and a word index;
 * the next bind of that row draws that word in white on a rounded coloured background, and then
 * the flag clears. Each bind attaches click, long-click and text-selection handlers to the row's
 * text. The selection callback reports play and edit requests through wordListener, and for edits
 * it opens showEditWordDialog, which also reports through wordListener.
 */
package app.notes.adapter;

import ai.dradavio.alap.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.note.Note;
import app.model.note.Word;


import app.text.RoundedBackgroundSpan;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NoteDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The context is used to build the edit dialog, read colours and reach the input method
     * service.
     */
    public Context context;
    /**
     * The constructor replaces this note. getItemCount reads note.words, so that list must not be
     * null.
     */
    public Note note = new Note();

    public final WordActionListener wordListener;

    public NoteDetailsAdapter(Context context, Note note, WordActionListener wordListener) {
        this.context = context;
        this.note = note;
        this.wordListener = wordListener;
    }


    /**
     * selectedPosition, colorize and highlightIndex are set together by setHighlight and read in
     * onBindViewHolder.
     */
    public int selectedPosition = 0;
    public boolean colorize = false;
    public int highlightIndex = 0;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_note_details, viewGroup, false);
        return new DetailViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return note.words.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {


        DetailViewHolder viewHolder = (DetailViewHolder) holder;
        Word word = note.words.get(i);


        viewHolder.textView.setEnabled(false);
        viewHolder.textView.setEnabled(true);
        // Only the selected row draws the highlight, and only while colorize is set. colorize is
        // cleared right after, so later rebinds of that row show plain text until setHighlight
        // runs again.
        if (selectedPosition == i) {
            if (colorize) {

                // Six tabs come before every row's text, and setColorText counts them when it
                // places the highlight.
                setColorText(viewHolder.textView, "\t\t\t\t\t\t" + word.word, highlightIndex);
            } else {
                viewHolder.textView.setText("\t\t\t\t\t\t" + word.word + "");
            }
            colorize = false;

        }else {
            viewHolder.textView.setText("\t\t\t\t\t\t" + word.word + "");
        }
        // startSecond is a numeric string of seconds, which getReadableTime formats.
        viewHolder.startTimeView.setText(getReadableTime(word.startSecond) + "");
        viewHolder.textView.setLongClickable(true);

        viewHolder.textView.setOnClickListener(new EditCursorClickListener(NoteDetailsAdapter.this, viewHolder));
        viewHolder.textView.setOnLongClickListener(new TextLongClickListener(NoteDetailsAdapter.this, viewHolder));
        Log.d("TAG", "Onbind Called");

        // A fresh callback on each bind carries this row's position and Word, so a recycled holder
        // acts on the row it now shows.
        SelectionActionCallback selectionActionCallback = new SelectionActionCallback(this, viewHolder, i, word);
        viewHolder.textView.setCustomSelectionActionModeCallback(selectionActionCallback);


    }

    /**
     * Finds the range of the word at index by rebuilding str word by word. Example: str is six
     * tabs then "Hello big world" and index is 1. Word 0 gives start 0+6=6 and a rebuilt length of
     * 12. Word 1 gives start 12 and end 15, so "big" is covered. An index past the last word, or
     * below 0, leaves the last word's range.
     */
    private void setColorText(TextView textView, String str, int index) {
        String name = str;

        Log.d("COLOR", "setColorText index: " + index);

        int startPosition = 0;
        int endPosition = 0;


        // Splitting on single spaces keeps an empty token for each repeated space, and each token
        // still adds one character, so the offsets stay aligned with str.
        String[] splitted = name.split(" ");

        String newName = "";
        for (int i = 0; i < splitted.length; i++) {
            startPosition = newName.length();

            // The first token carries the six leading tabs, so its start skips them.
            if (i == 0) {
                startPosition = 6 + startPosition;
            }

            newName = newName + splitted[i] + " ";
            // The end offset excludes the space appended after the word.
            endPosition = newName.length() - 1;
            if (index == i) {
                break;
            }
        }


        Log.d("TAG", "Full String ::"+newName);

        Spannable spannable = new SpannableString(str);
        int color = context.getResources().getColor(R.color.colorPrimaryDark);
        int textColor = Color.WHITE;
        // The background is drawn in colorPrimaryDark with white text, and the ForegroundColorSpan
        // also makes the same range white.
        RoundedBackgroundSpan roundedBackgroundSpan = new RoundedBackgroundSpan(color,textColor);

        spannable.setSpan(new ForegroundColorSpan(Color.WHITE), startPosition,
                endPosition,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(roundedBackgroundSpan, startPosition,
                endPosition,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        textView.setText(spannable);
    }

    /**
     * Turns a string of seconds into "mm:ss", or "hh:mm:ss" from one hour up. A null string throws
     * NullPointerException and non-numeric text throws NumberFormatException.
     */
    private static String getReadableTime(String startTime) {
        double time = Double.parseDouble(startTime);
        // The cast applies before the multiply, so the fraction is dropped first: "75.9" becomes
        // 75 seconds, then 75000 ms, shown as "01:15". Values above 2147483 seconds give products
        // that do not fit an int.
        int timeInMillis = (int) time * 1000;

        String readableTime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeInMillis),
                TimeUnit.MILLISECONDS.toMinutes(timeInMillis) % 60,
                TimeUnit.MILLISECONDS.toSeconds(timeInMillis) % 60);
        // Under one hour the hours field is dropped and the minutes are the full count: 600
        // seconds gives "10:00", while 3725 gives "01:02:05".
        if (TimeUnit.MILLISECONDS.toHours(timeInMillis) == 0) {

            readableTime = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(timeInMillis),
                    TimeUnit.MILLISECONDS.toSeconds(timeInMillis) % 60);
        }

        return readableTime;
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder {
        public TextView textView, startTimeView;

        public DetailViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            startTimeView = itemView.findViewById(R.id.note_start_time);
        }
    }


    /**
     * This only stores the state. Rows change on their next bind, so the caller has to notify the
     * adapter for the highlight to appear.
     */
    public void setHighlight(boolean colorize, int selectedPosition, int highlightIndex) {
        this.colorize = colorize;
        this.selectedPosition = selectedPosition;
        this.highlightIndex = highlightIndex;
    }

    /**
     * Receives a word chosen for playback and a word edited (empty text removes it).
     */
    public interface WordActionListener {
        void onWordClicked(Word word);
        void onWordModified(String newWord, int position, int wordIndex);
    }


    /**
     * Full-screen dialog prefilled with the word. Saving reports the new text, with the row
     * position and word index, through onWordModified.
     */
    public final void showEditWordDialog(String word, int position, int wordIndex) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_edit_word);
        dialog.setCancelable(true);
        // The dialog fills the screen on a transparent window background, so only the layout's own
        // drawing shows.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView crossButton = dialog.findViewById(R.id.cross_btn);
        LinearLayout createButton = dialog.findViewById(R.id.create_button);
        EditText input = dialog.findViewById(R.id.folder_name_input);

        // Focuses the field and forces the soft keyboard up so that typing can start at once.
        input.requestFocus();
        InputMethodManager
                imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

        // A null word is shown as the text "null".
        input.setText(""+word);
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        // Runs on every dismissal, including the back-press and outside-tap cancels that
        // setCancelable allows, so the keyboard is hidden however the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty text keeps the dialog open with an error. Text made only of spaces is not
                // empty, so it is accepted.
                if (!input.getText().toString().isEmpty() && input.getText().toString() != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    // Reports before dismissing. position is the row, and wordIndex is the word's
                    // place within that row.
                    wordListener.onWordModified(input.getText().toString(), position, wordIndex);
                    dialog.dismiss();
                } else {
                    input.setError("It should not be blank!");
                }
            }
        });
        dialog.show();
    }
}
