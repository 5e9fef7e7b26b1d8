/*
 * Binds a list of folders to rows that show a name and one of two icons: a cloud icon for folders
 * marked draft, a folder icon otherwise. Each bind gives the row's root layout and the whole item
 * view their own click listeners. Both listeners pass the bound folder to the FolderSelectListener
 * given at construction. The folder list is held by reference, so a caller that changes it has to
 * notify the adapter before the rows follow.
 */
package app.notes.adapter;

import ai.dradavio.alap.R;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.folder.Folder;

import java.util.List;

public class FolderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Folder> folders;
    public final FolderSelectListener clickListener;

    public FolderListAdapter(Context context, List<Folder> folders, FolderSelectListener clickListener){
       this.folders = folders;
       this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_folder_list,viewGroup,false);

        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

        FolderViewHolder viewHolder = (FolderViewHolder) holder;
        Folder folder = folders.get(i);
        // This listener sits on the inner root layout and reaches the callback through
        // adapter.clickListener.
        viewHolder.root.setOnClickListener(new FolderItemClickListener(FolderListAdapter.this,folder));

        // getIsDraft returns a Boolean that may be null, and null counts as not draft. Both
        // branches set both icons, so a recycled row never keeps the previous folder's icon.
        if(folder.getIsDraft()!=null&& folder.getIsDraft()){
            viewHolder.cloudIcon.setVisibility(View.VISIBLE);
            viewHolder.folderIcon.setVisibility(View.GONE);

        }else {
            viewHolder.cloudIcon.setVisibility(View.GONE);
            viewHolder.folderIcon.setVisibility(View.VISIBLE);
        }
        // Concatenation turns a null name into the text "null" rather than throwing.
        viewHolder.folderName.setText(""+folder.name);
        // This second listener sits on the item view itself and calls the same onFolderSelected
        // with the same folder.
        viewHolder.itemView.setOnClickListener(new NoteItemClickListener(viewHolder,clickListener,folder));

        Log.d("TAG", "Onbind Called");
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }


    /**
     * Looks up its four views once, so each bind only sets their content.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder{
        public ImageView folderIcon;
        public ImageView cloudIcon;
        public TextView folderName;
        public LinearLayout root;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            folderIcon = itemView.findViewById(R.id.folder_ic);
            cloudIcon = itemView.findViewById(R.id.cloud);
            folderName = itemView.findViewById(R.id.folder_name);
            root  = itemView.findViewById(R.id.root);

        }
    }



    /**
     * Receives the folder whose row was tapped.
     */
    public interface FolderSelectListener {
        void onFolderSelected(Folder folder);
    }
}
