package app.error;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;

import ai.dradavio.alap.recorder.rec_implement.KothaApplication;
import app.model.ShareRequest;
import app.model.folder.Folder;
import app.model.note.Note;
import app.model.note.Word;
import app.text.FolderListTypeToken;
import app.text.ShareRequestListTypeToken;
import app.text.RecordingListTypeToken;
import app.text.TranscriptListTypeToken2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The app's local store (static), plus worker-state look-ups and the activity's ViewModelProvider.
 *
 * <p>Each list is a Gson JSON array in SharedPreferences, in a file whose one key has the file's name:
 * notes {@code NOTE_OFFLINE}, {@code NOTE_ONLINE}, {@code SHAREBY} (states "OFFLINE", "ONLINE",
 * "SHAREBY"), the server's note list {@code TEMP_NOTE}, folders {@code FOLDER_OFFLINE},
 * {@code FOLDER_ONLINE}, pending requests {@code OPTION_RENAME}, {@code OPTION_DELETE},
 * {@code OPTION_ASSIGN_FOLDER}, {@code OPTION_SHARE}, edited words {@code MODIFIED_WORD_OFFLINE}.
 * Booleans: {@code TEMP_NOTIFICATION} (a sync is due) and {@code NOTIFICATION_ON} (show push
 * notifications; true when unset).
 *
 * <p>"User notes" are the signed-in user's notes as the server listed them at the last note-list
 * sync, plus the notes uploaded since: the {@code TEMP_NOTE} list, in stored order (empty when nobody
 * is signed in). The download pass walks them by index and files each in ONLINE or SHAREBY.
 * The user id is the current FirebaseUser's email, else its phone number, else "" (as
 * DownloadWorker.currentUserId compares it with a note's sharedTo persons).
 */
public class NoteRepository {

    private static final Gson gson = new Gson();

    private static SharedPreferences prefs(String name) {
        return KothaApplication.instance.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static <T> List<T> readList(String name, Type type) {
        String json = prefs(name).getString(name, "");
        return json.isEmpty() ? new ArrayList<>() : gson.fromJson(json, type);
    }

    private static void writeList(String name, List<?> list) {
        prefs(name).edit().putString(name, gson.toJson(list)).apply();
    }

    private static String noteFile(String state) {
        return state.equals("SHAREBY") ? "SHAREBY" : "NOTE_" + state;
    }

    // ---- view model, workers, settings

    public static ViewModelProvider viewModelProvider(FragmentActivity activity) {
        return new ViewModelProvider(activity);
    }

    /** True when work with this tag is enqueued, blocked or running. */
    public static boolean isWorkerRunning(String tag) {
        try {
            for (WorkInfo info : WorkManager.getInstance(KothaApplication.instance).getWorkInfosByTag(tag).get()) {
                if (!info.getState().isFinished()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isNotificationOn() {
        return prefs("NOTIFICATION_ON").getBoolean("NOTIFICATION_ON", true);
    }

    public static boolean shouldShowNotification() { return isNotificationOn(); }

    public static void setNotificationOn(boolean on) {
        prefs("NOTIFICATION_ON").edit().putBoolean("NOTIFICATION_ON", on).apply();
    }

    /** Sets the "sync due" flag that push messages raise and MainActivity reads. */
    public static void setSyncFlag(boolean due) {
        prefs("TEMP_NOTIFICATION").edit().putBoolean("TEMP_NOTIFICATION", due).apply();
    }

    // ---- folders and pending requests

    public static List<Folder> getFolders(String state) {
        return readList("FOLDER_" + state, new FolderListTypeToken().getType());
    }

    public static void saveFolders(List<Folder> folders, String state) {
        writeList("FOLDER_" + state, folders);
    }

    public static List<ShareRequest> getRequests(String option) {
        return readList(option, new ShareRequestListTypeToken().getType());
    }

    public static List<ShareRequest> getOptionList(String option) { return getRequests(option); }

    public static void saveRequests(List<ShareRequest> requests, String option) {
        writeList(option, requests);
    }

    public static void saveOptionList(List<ShareRequest> requests, String option) { saveRequests(requests, option); }

    /** Takes a sent word off the MODIFIED_WORD_OFFLINE queue (its first equal entry). */
    public static void removeSentWord(Word sent) {
        List<Word> queue = readList("MODIFIED_WORD_OFFLINE", new TranscriptListTypeToken2().getType());
        for (int i = 0; i < queue.size(); i++) {
            Word w = queue.get(i);
            if (w.noteId == sent.noteId && w.prevWordId == sent.prevWordId && Objects.equals(w.word, sent.word)) {
                queue.remove(i);
                break;
            }
        }
        writeList("MODIFIED_WORD_OFFLINE", queue);
    }

    // ---- notes by state

    public static List<Note> parseNotes(String json) {
        return json.isEmpty() ? new ArrayList<>() : gson.fromJson(json, new RecordingListTypeToken().getType());
    }

    public static List<Note> getNotes(String state) {
        return readList(noteFile(state), new RecordingListTypeToken().getType());
    }

    public static List<Note> getNotesByState(String state) { return getNotes(state); }

    public static List<Note> getNotesByType(String state) { return getNotes(state); }

    public static List<Note> getNotesByStatus(String state) { return getNotes(state); }

    public static List<Note> loadNotes(String state) { return getNotes(state); }

    public static void saveNotes(List<Note> notes, String state) {
        writeList(noteFile(state), notes);
    }

    /** Replaces the stored note with the same id, or appends it. */
    public static void saveNote(Note note, String state) {
        List<Note> notes = getNotes(state);
        int i = indexOf(notes, note.id);
        if (i < 0) {
            notes.add(note);
        } else {
            notes.set(i, note);
        }
        saveNotes(notes, state);
    }

    public static void saveNoteWithState(Note note, String state) { saveNote(note, state); }

    /** Adds the stored notes of that state to the list. */
    public static void addNotesByState(List<Note> notes, String state) {
        notes.addAll(getNotes(state));
    }

    private static int indexOf(List<Note> notes, int id) {
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    // ---- offline notes (upload chain)

    /** Gives the notes as offline drafts, ready for upload. */
    public static List<Note> convertNotes(List<Note> notes) {
        List<Note> drafts = new ArrayList<>();
        for (Note note : notes) {
            note.isDraft = true;
            drafts.add(note);
        }
        return drafts;
    }

    /**
     * Stores the notes as offline notes: each replaces the stored one with the same localPath or is
     * appended; stored offline notes not in the list stay (an empty list changes nothing).
     */
    public static void storeNotes(List<Note> notes) {
        List<Note> offline = getNotes("OFFLINE");
        for (Note note : notes) {
            boolean found = false;
            for (int i = 0; i < offline.size(); i++) {
                if (Objects.equals(offline.get(i).localPath, note.localPath)) {
                    offline.set(i, note);
                    found = true;
                }
            }
            if (!found) {
                offline.add(note);
            }
        }
        saveNotes(offline, "OFFLINE");
    }

    /**
     * For UploadWorker: takes the offline note at offlinePosition off NOTE_OFFLINE, adds the server's
     * created note to the user notes (replacing one with its id) and returns its index there.
     */
    public static int saveUploadedNote(int offlinePosition, Note uploaded) {
        List<Note> offline = getNotes("OFFLINE");
        offline.remove(offlinePosition);
        saveNotes(offline, "OFFLINE");
        List<Note> all = getAllNotes();
        int i = indexOf(all, uploaded.id);
        if (i < 0) {
            all.add(uploaded);
        } else {
            all.set(i, uploaded);
        }
        replaceNotes(all);
        return i < 0 ? all.size() - 1 : i;
    }

    // ---- user notes (sync chain)

    public static String getUserId() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return "";
        }
        if (user.getEmail() != null && !user.getEmail().isEmpty()) {
            return user.getEmail();
        }
        return user.getPhoneNumber() != null ? user.getPhoneNumber() : "";
    }

    /** The stored server note list (TEMP_NOTE). */
    public static List<Note> getAllNotes() {
        return readList("TEMP_NOTE", new RecordingListTypeToken().getType());
    }

    /** The user notes among these: all of them while a user is signed in, none otherwise. */
    public static List<Note> filterNotesForUser(List<Note> notes) {
        return getUserId().isEmpty() ? new ArrayList<>() : notes;
    }

    /** The user notes: the same list, in the same order, as filterNotesForUser(getAllNotes()). */
    public static List<Note> getUserNotes(String userId) {
        return userId.isEmpty() ? new ArrayList<>() : getAllNotes();
    }

    /**
     * Brings the stored ONLINE and SHAREBY notes in line with the server's list: a stored note the
     * server no longer lists is dropped; the others take the server's title, folder and share, and
     * keep their local words, audio path, status and date. Returns the server's list.
     */
    public static List<Note> mergeServerNotes(List<Note> serverNotes) {
        for (String state : new String[]{"ONLINE", "SHAREBY"}) {
            List<Note> kept = new ArrayList<>();
            for (Note note : getNotes(state)) {
                int i = indexOf(serverNotes, note.id);
                if (i >= 0) {
                    Note server = serverNotes.get(i);
                    note.title = server.title;
                    note.folder = server.folder;
                    note.share = server.share;
                    kept.add(note);
                }
            }
            saveNotes(kept, state);
        }
        return serverNotes;
    }

    /** Replaces the stored server note list (TEMP_NOTE), which the user notes are. */
    public static void replaceNotes(List<Note> serverNotes) {
        writeList("TEMP_NOTE", serverNotes);
    }
}
