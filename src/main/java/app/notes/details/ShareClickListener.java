/*
 * Handles the share dialog's confirm button. It reads the entered email or phone text and shows an
 * inline error when the text is empty. Otherwise it hides the keyboard, closes the dialog, queues
 * a ShareRequest with the note id, 0, an empty string and that text under "OPTION_SHARE", and asks
 * the fragment's view model to upload.
 */
package app.notes.details;

import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.error.NoteRepository;
import app.model.ShareRequest;
import app.model.note.Note;

import java.util.ArrayList;
import java.util.List;

public class ShareClickListener implements View.OnClickListener {

    /**
     * Used only to reach viewModel, which HomeFragment sets in onCreate, before any dialog can be
     * shown.
     */
    public final HomeFragment fragment;
    public final EditText editText;
    public final Dialog dialog;
    public final Note note;

    public ShareClickListener(HomeFragment homeFragment, EditText userInput, Dialog dialog, Note note) {
        this.fragment = homeFragment;
        this.editText = userInput;
        this.dialog = dialog;
        this.note = note;
    }

    /**
     * <p>Called when a view has been clicked.</p>
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        // Empty text keeps the dialog open with an error. Text made only of spaces is accepted.
        String phoneNumber = editText.getText().toString();
        if (phoneNumber.isEmpty() || phoneNumber == null) {

            // Update UI to reflect invalid input
            editText.setError("Enter Email or Phone Here");
        }

        else {
            InputMethodManager imm1 = (InputMethodManager) KothaApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            dialog.dismiss();



            // Existing "OPTION_SHARE" requests are reloaded and the new one is appended, so
            // earlier pending shares are kept. The text is read again after dismiss, which still
            // works because the EditText keeps its contents.
            List<ShareRequest> updatedShareNotes = new ArrayList<>();
            updatedShareNotes.addAll(NoteRepository.getRequests("OPTION_SHARE"));
            updatedShareNotes.add(new ShareRequest(note.id, 0, "", editText.getText().toString()));

            NoteRepository.saveRequests(updatedShareNotes, "OPTION_SHARE");
            fragment.viewModel.uploadNotes();

        }
    }
}
