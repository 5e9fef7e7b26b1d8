package app.text;

import app.model.folder.Folder;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Fixes List<Folder> in its generic superclass; FolderSaveClickListener reads that type through
 * getType().
 */
public class FolderListTypeToken2 extends TypeToken<List<Folder>> {
}
