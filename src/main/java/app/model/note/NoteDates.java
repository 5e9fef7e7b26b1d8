package app.model.note;

import org.joda.time.format.DateTimeFormat;

/** The order of notes by their createdAt ("MMM,dd/yy hh:mm a"), as the note lists sort them. */
public final class NoteDates {

    private NoteDates() {
    }

    /** The note's createdAt in milliseconds; Long.MIN_VALUE (oldest) when it is missing or in another format. */
    public static long millis(Note note) {
        try {
            return DateTimeFormat.forPattern("MMM,dd/yy hh:mm a").parseMillis(note.createdAt);
        } catch (RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }
}
