/*
 * Lets Gson read the whole List<Note> type through getType().
 */
package app.text;

import app.model.note.Note;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class RecordingListTypeToken3 extends TypeToken<List<Note>> {
}
