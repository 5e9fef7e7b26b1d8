package app.model.note;

import java.io.Serializable;
import java.util.List;

/** The server's answer to the note list request. */
public class NoteListResponse implements Serializable {

    public List<Note> noteList;
}
