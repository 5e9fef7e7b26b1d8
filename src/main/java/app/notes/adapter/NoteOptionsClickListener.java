/*
 * Opens an options dialog for one note row. If the note is a draft, only a short toast appears
 * instead. The chosen option goes, with the row's index and note, to one of four methods on
 * owner.listener.
 */
package app.notes.adapter;

import app.model.note.Note;


import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

/**
 * Shows the option list for one note and passes the chosen option to owner.listener.
 */
public class NoteOptionsClickListener implements View.OnClickListener {
    public final NoteListAdapter2 owner;
    public final int index;
    public final Note note;


    /**
     * index is the row position given by the caller. It is passed unchanged to every callback.
     */
    public NoteOptionsClickListener(NoteListAdapter2 fragment, int index, Note note) {
        this.owner = fragment;
        this.index = index;
        this.note = note;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
        builder.setTitle("Options");

        // The array order fixes each which value: 0 rename, 1 folder, 2 share, 3 delete.
        // Reordering the array without changing the switch sends taps to the wrong callback.
        final String[] options = {"Rename", "Assign to Folder", "Share", "Delete"};

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes first, and then the chosen callback runs.
                dialog.dismiss();
                switch (which) {
                    case 0:
                        owner.listener.onRenameNote(index, note);
                        break;
                    case 1:
                        owner.listener.onFolderClick(index, note);
                        break;
                    case 2:
                        owner.listener.onShareNote(index, note);
                        break;

                    case 3:
                        owner.listener.onDelete(index, note);
                        break;

                    // Any index outside 0 to 3 only shows that option's label as a toast.
                    default:
                        Toast.makeText(owner.context, options[which], Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The builder is set up either way but is shown only for notes not marked draft.
        if (note.isDraft) {
            Toast.makeText(owner.context, "Note is  Proccessing", Toast.LENGTH_SHORT).show();
        } else {

            builder.show();
        }
    }


}
