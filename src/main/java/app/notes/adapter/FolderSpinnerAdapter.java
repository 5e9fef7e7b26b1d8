/*
 * Supplies spinner rows for a list of folders, each row showing one folder's name in a newly
 * inflated layout. The list is held by reference, so getCount reads its size again on every call.
 */
package app.notes.adapter;

import ai.dradavio.alap.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.folder.Folder;

import java.util.ArrayList;
import java.util.List;

public class FolderSpinnerAdapter extends BaseAdapter {
	public List<Folder> folders = new ArrayList<>();
	public LayoutInflater inflter;

	public FolderSpinnerAdapter(Context applicationContext, List<Folder> folders) {
		this.folders = folders;
		inflter = (LayoutInflater.from(applicationContext));
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Folder folder = folders.get(position);
		// A new row is inflated on every call. convertView is not reused, and the row is not
		// attached to a parent.
		View view = inflter.inflate(R.layout.select_folder_spinner_adapter, null);
		TextView names = (TextView) view.findViewById(R.id.folder_name);
		// Concatenating with an empty string turns a null name into the text "null".
		names.setText(""+folder.name);
		return view;
	}
}
