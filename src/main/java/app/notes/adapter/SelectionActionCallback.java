package app.notes.adapter;

import app.model.note.Word;


import ai.dradavio.alap.R;

import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Action-mode callback for text selected in one note detail row. The first menu item selects a
 * word, the second opens the edit dialog, and the third reports the word edited to empty text.
 */
public class SelectionActionCallback implements ActionMode.Callback {
    public final NoteDetailsAdapter adapter;
    public final NoteDetailsAdapter.DetailViewHolder holder;
    public final int position;
    public final Word note;
    /**
     * Holds menu item ids in menu order, not indices. Entries 0 to 2 are read, so selection_menu
     * must define at least three items.
     */
    public List<Integer> selectedIndices;

    public SelectionActionCallback(NoteDetailsAdapter noteDetailsAdapter, NoteDetailsAdapter.DetailViewHolder holder, int position, Word state) {
        this.adapter = noteDetailsAdapter;
        this.holder = holder;
        this.position = position;
        this.note = state;

        this.selectedIndices = new ArrayList<>();

    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Clearing first removes system entries, so selectedIndices holds only the ids from
        // selection_menu.
        menu.clear();
        selectedIndices.clear();
        actionMode.getMenuInflater().inflate(R.menu.selection_menu, menu);

        for (int i = 0; i < menu.size(); i++) {
            selectedIndices.add(menu.getItem(i).getItemId());
        }


        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {

        List<Integer> itemsToRemove = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            // Removes every item except the first three ids, for example system entries added
            // after the menu was created.
            if (menu.getItem(i).getItemId() == selectedIndices.get(0) ||
                    menu.getItem(i).getItemId() == selectedIndices.get(1)||menu.getItem(i).getItemId() == selectedIndices.get(2)) {
               // the three custom items stay in the menu
            } else {
                itemsToRemove.add(menu.getItem(i).getItemId());
            }
        }

        for (int itemId : itemsToRemove) {
            menu.removeItem(itemId);
        }


        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {


        // selectedIndices is filled in onCreateActionMode. If it is empty nothing happens, but the
        // click is still reported as handled.
        if (selectedIndices!=null&&selectedIndices.size()>0) {


            // Selection offsets include the six tab characters that the adapter puts before the
            // row text.
            int start = holder.textView.getSelectionStart();
            int end = holder.textView.getSelectionEnd();
            // A selection dragged backward starts after its end; it runs from the lower offset.
            if (start > end) {
                int swap = start;
                start = end;
                end = swap;
            }
            ((Spannable) holder.textView.getText()).setSpan(new BackgroundColorSpan(0),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Log.d("LONG_CLICK", "onLongClick: start-" + start + " :: end-" + end);
            Log.d("LONG_CLICK", "onLongClick: Copy-" + holder.textView.getText().toString().substring(start, end));
            final String selectedText =holder.textView.getText().subSequence(start, end).toString();
            String selectedWord = selectedText;


            // clickedIndex counts this row's words that come before the match. It resets to 0 on
            // any word from another row. The match is a substring test in either direction, so
            // selecting "an" matches "can" only where the selection starts inside "can": a word
            // that ends before the selection starts is passed over and counted, as the row's text
            // is its words, each followed by a space, after the six tabs.
            // A deleted word stays in the row as "" and is never the match, but it still counts.
            int clickedIndex = 0;
            int wordStart = 6;
            boolean isSpecific = false;
            Word word = new Word();
            for(Word word1:adapter.note.wordsWithPosition){
                if(word1.position==position) {
                    if (!word1.word.isEmpty() && wordStart + word1.word.length() > start
                            && (word1.word.contains(selectedText) || selectedText.contains(word1.word))) {
                        isSpecific = true;
                        word = word1;
                        selectedWord = word1.word;
                        break;
                    } else {
                        clickedIndex = clickedIndex + 1;
                        wordStart = wordStart + word1.word.length() + 1;
                    }
                } else {
                    // a word of another line starts the count again
                    clickedIndex = 0;
                    wordStart = 6;
                }
            }


            // With a specific word, that word is passed on; otherwise the whole row's Word is. The
            // listener plays from it.
            if (item.getItemId() == selectedIndices.get(0)) {
                if(isSpecific){
                    adapter.wordListener.onWordClicked(word);
                }else{
                    adapter.wordListener.onWordClicked(note);
                }
            }

            if (item.getItemId() == selectedIndices.get(1)) {
                Log.d("LOGN_CLICK", "selectWordText: "+selectedWord);
                if(isSpecific) {
                    adapter.showEditWordDialog(selectedWord, position, clickedIndex);
                }else {
                    Toast.makeText(adapter.context, "Please Select Specific word!", Toast.LENGTH_LONG).show();
                }
                Log.d("LOGN_CLICK", "Selected Text: " + selectedText + " word index: " + clickedIndex+"  Word: "+selectedWord);

                // Returns before notifyDataSetChanged, so this action does not refresh the list.
                return true;
            }


            // Reports an empty string as the new text of the matched word.
            if (item.getItemId() == selectedIndices.get(2)) {

                if(isSpecific){
                    adapter.wordListener.onWordModified("",position,clickedIndex);
                }else{
                    Toast.makeText(adapter.context, "Please Select Specific word!", Toast.LENGTH_LONG).show();
                }
            }
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {

    }
}
