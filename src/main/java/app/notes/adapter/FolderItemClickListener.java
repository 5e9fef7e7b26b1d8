package app.notes.adapter;

import app.model.folder.Folder;
import app.notes.details.FolderSelectHandler;

import android.view.View;

/**
 * Sends a click on a folder row to the adapter's listener. That listener must also implement
 * FolderSelectHandler, or the cast throws ClassCastException.
 */
public class FolderItemClickListener implements View.OnClickListener {
    public final FolderListAdapter adapter;
    public final Folder folder;

   public FolderItemClickListener(FolderListAdapter FolderListAdapter, Folder folder){
       this.adapter = FolderListAdapter;
       this.folder  = folder;
   }

    @Override
    public void onClick(View view) {
        ((FolderSelectHandler) adapter.clickListener).onFolderSelected(folder);
    }
}
