package app.model;

import java.io.Serializable;

/** A pending offline request on a note (rename, delete, assign to folder, share), sent later by a worker. */
public class ShareRequest implements Serializable {

    public int noteId;
    public int folderId;
    public String text;
    public String email;

    public ShareRequest(int noteId, int folderId, String text, String email) {
        this.noteId = noteId;
        this.folderId = folderId;
        this.text = text;
        this.email = email;
    }
}
