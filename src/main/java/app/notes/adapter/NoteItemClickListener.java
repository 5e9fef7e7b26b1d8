package app.notes.adapter;

import app.model.folder.Folder;

import android.view.View;

/**
 * Sends a click on the whole item view to onFolderSelected. The holder argument is not kept.
 */
public class NoteItemClickListener implements View.OnClickListener {
    public final FolderListAdapter.FolderSelectListener selectListener;
    public final Folder note;

    public NoteItemClickListener(FolderListAdapter.FolderViewHolder viewHolder, FolderListAdapter.FolderSelectListener selectListener, Folder note) {
        this.selectListener = selectListener;
        this.note = note;
    }

    @Override
    public void onClick(View view) {
        selectListener.onFolderSelected(note);
    }
}
