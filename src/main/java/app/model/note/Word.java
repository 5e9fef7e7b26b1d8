package app.model.note;

import java.io.Serializable;

/** One transcript word (or a whole row of words) of a note, with its start and duration in seconds. */
public class Word implements Serializable {

    public int id;
    public int customId;
    public int prevWordId;
    public int noteId;
    public String word;
    public String startSecond;
    public String durationSecond;
    public int position;
    public int index;

    public Word() {
    }

    public Word(int id, String durationSecond, String startSecond, String word) {
        this.id = id;
        this.durationSecond = durationSecond;
        this.startSecond = startSecond;
        this.word = word;
    }

    public Word(int id, String durationSecond, String startSecond, String word, int position, int index) {
        this(id, durationSecond, startSecond, word);
        this.position = position;
        this.index = index;
    }
}
