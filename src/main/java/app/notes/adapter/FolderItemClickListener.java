package app.notes.adapter;

import app.model.folder.Folder;

import android.view.View;

/**
 * Sends a click on a folder row to the adapter's listener.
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
        adapter.clickListener.onFolderSelected(folder);
    }
}
