/*
 * A data object for the server's notes and for offline recordings alike, kept as JSON through
 * Gson. NoteRepository matches server notes by id and offline ones by localPath. UploadWorker
 * reads localPath, title, dates and words.
 */
package app.model.note;

import app.model.folder.Folder;

import java.io.Serializable;
import java.util.List;

/** A voice note: the server's note or one recorded offline, kept as JSON in the app's store. */
public class Note implements Serializable {

    /**
     * Stays 0 for notes built by the long constructor, which sets no id.
     */
    public int id;
    public boolean isDraft;
    public String status;
    public String title;
    public String createdAt;
    public String updatedAt;
    public String audioFilePath;
    public String localPath;
    public List<Word> words;
    public List<Word> wordsWithPosition;
    public Folder folder;
    public ShareInfo share;

    public Note() {
    }

    /**
     * Leaves id at 0 and wordsWithPosition null.
     */
    public Note(boolean isDraft, String status, String audioFilePath, String localPath, String title,
                String createdAt, String updatedAt, List<Word> words, Folder folder, ShareInfo share) {
        this.isDraft = isDraft;
        this.status = status;
        this.audioFilePath = audioFilePath;
        this.localPath = localPath;
        this.title = title;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.words = words;
        this.folder = folder;
        this.share = share;
    }

    public String getStatus() {
        return status;
    }
}
