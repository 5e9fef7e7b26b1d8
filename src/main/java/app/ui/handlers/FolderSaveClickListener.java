/*
 * On a save click, checks the folder name and puts a new Folder at the front of the JSON list
 * stored under "FOLDER_OFFLINE" in the SharedPreferences file of the same name. It then reloads
 * the folders in the view model, closes the dialog and calls uploadNotes, unless an upload,
 * note-list or download worker is already running.
 */
package app.ui.handlers;

import ai.dradavio.alap.recorder.rec_implement.KothaApplication;
import ai.dradavio.alap.view.MainActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.error.NoteRepository;
import app.model.folder.Folder;
import app.text.FolderListTypeToken2;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FolderSaveClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final EditText editText;
    public final Dialog dialog;

    public FolderSaveClickListener(MainActivity activity, EditText editText, Dialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // An empty name only sets an error on the field and leaves the dialog open; a name made
        // only of spaces is not empty and gets saved.
        if (editText.getText().toString().isEmpty() || editText.getText().toString() == null) {
            editText.setError("Enter Folder Name Here");
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            // The new folder gets id 0, and its two timestamp fields get the fixed strings
            // "createdAt" and "updatedAt".
            Folder folder = new Folder(true, 0, editText.getText().toString(), "createdAt", "updatedAt");
            List<Folder> listFolder = new ArrayList<>();
            // The new folder goes in first and the stored ones follow it: a stored [A, B] becomes
            // [new, A, B].
            listFolder.add(folder);
            SharedPreferences sharedPref = KothaApplication.instance.getSharedPreferences("FOLDER_OFFLINE", Context.MODE_PRIVATE);
            // When nothing is stored yet, the default "" skips the merge and only the new folder
            // is saved.
            String value = sharedPref.getString("FOLDER_OFFLINE", "");
            System.out.println(value + "---");
            if (value != null && !value.isEmpty() && value != "") {
                Type listType = new FolderListTypeToken2().getType();
                // Stored text that is not valid JSON makes Gson throw out of onClick before
                // anything is written.
                List<Folder> folderList = new Gson().fromJson(value, listType);
                for (Folder f: folderList
                ) {
                    listFolder.add(f);
                }
            }

            SharedPreferences.Editor editor = sharedPref.edit();
            // The whole merged list replaces the stored value instead of being appended to it.
            String json = new Gson().toJson(listFolder);
            System.out.println(json);
            editor.putString("FOLDER_OFFLINE", json);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
            Log.d("Utils", "folder Saved!");

            // Runs only after the merged list has been put into the preferences.
            activity.mainViewModel.loadFolders();
            dialog.dismiss();
            // Sync starts unless the upload, list or download worker runs, as onResume checks.
            if (NoteRepository.isWorkerRunning("UPLOAD_WORKER") || NoteRepository.isWorkerRunning("GET_NOTE_LIST_WORKER") || NoteRepository.isWorkerRunning("DOWNLOAD_WORKER")) {
                Log.d("MainActivity", "Wroker Already Running");
            } else {
                activity.mainViewModel.uploadNotes();
            }
        }
    }
}
