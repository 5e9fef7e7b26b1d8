/*
 * Lets Gson read the whole List<Word> type through getType().
 */
package app.text;

import app.model.note.Word;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TranscriptListTypeToken3 extends TypeToken<List<Word>> {
}
