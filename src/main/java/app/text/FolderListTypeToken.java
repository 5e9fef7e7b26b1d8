package app.text;

import app.model.folder.Folder;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gives Gson the full List<Folder> type through getType().
 */
public class FolderListTypeToken extends TypeToken<List<Folder>> {
}
