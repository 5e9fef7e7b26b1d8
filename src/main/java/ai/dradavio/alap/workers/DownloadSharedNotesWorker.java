/*
 * Takes the first note parsed from the "TEMP_NOTE" shared preference and, unless a note with the
 * same id is already stored under "SHAREBY", prepares it for local storage and fetches its audio.
 * downloadAudio clears the note's draft flag and sets its seen state from the "isFromUpload"
 * input. It then reformats the creation time, regroups the words into phrase entries, and
 * downloads the audio file to external storage if it is not already there. The note is saved under
 * "SHAREBY" when the signed-in user's email or phone matches a recipient, otherwise under
 * "ONLINE". doWork blocks on a one-count latch that downloadAudio or the skip branches release
 * after setting the shared result.
 */
package ai.dradavio.alap.workers;

import app.model.note.Note;
import app.model.note.SharedToPerson;
import app.model.note.Word;

import app.error.NoteRepository;

import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import com.google.firebase.auth.UserInfo;

import ai.dradavio.alap.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.joda.time.DateTime;

public class DownloadSharedNotesWorker extends Worker {
    /**
     * The note for this run; doWork sets it before downloadAudio, which reads and changes it.
     */
    public Note note;

    public CountDownLatch latch;
    public Result result;
    /**
     * The worker's input, passed through as the output of every success result.
     */
    public Data inputData;


    public DownloadSharedNotesWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        Log.d("DownloadSharedNotesWorker", "DownloadSharedNotesWorker" + " Initiated");
    }

    @Override
    public Result doWork() {

        latch = new CountDownLatch(1);
        result = Result.retry();
        inputData = getInputData();

        List<Note> parsedList = new ArrayList<>();
        SharedPreferences pref1 = KothaApplication.instance.getSharedPreferences("TEMP_NOTE", Context.MODE_PRIVATE);
        String rawTempNotes = pref1.getString("TEMP_NOTE", "");
        System.out.println(rawTempNotes + "---");
        // Only the first parsed note is processed per run; a null or empty parse ends the run with
        // success.
        parsedList = NoteRepository.parseNotes(rawTempNotes);
        if (parsedList != null && parsedList.size() > 0) {
            note = parsedList.get(0);
            List<Note> preList = new ArrayList<>();
            boolean flag = false;
            preList.addAll(NoteRepository.getNotes("SHAREBY"));
            for (Note n : preList) {
                // A matching id means the note is already stored, so the run succeeds without
                // downloading anything.
                if (n.id == note.id) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                Log.d("DownloadSharedNotesWorker", "DownloadSharedNotesWorker" + " doWork Called");
                downloadAudio();
            } else {
                result = Result.success(inputData);
                latch.countDown();
            }
        } else {
            result = Result.success(inputData);
            latch.countDown();
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onStopped() {
        Log.d("DownloadSharedNotesWorker", "DownloadSharedNotesWorker" + " onStopped Called!");
    }

    public void downloadAudio() {
        note.isDraft = false;
        // Read through the key-value map and checked with instanceof, so a missing key or a
        // non-boolean value counts as false and the note is marked seen.
        Object isFromUpload = getInputData().getKeyValueMap().get("isFromUpload");
        boolean temp = false;
        if (isFromUpload instanceof Boolean) {
            temp = (boolean) isFromUpload;
        }
        if (temp) {
            note.status = "STATE_UNSEEN";
        } else {

            note.status = "STATE_SEEN";
        }

        try {
            // The server timestamp has six fractional digits and a numeric zone offset and is
            // rewritten as month abbreviation, day, two-digit year and 12-hour time. If parsing
            // fails, createdAt keeps its original text.
            org.joda.time.format.DateTimeFormatter dtf = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ");
            DateTime jodatime = dtf.parseDateTime(note.createdAt);
            org.joda.time.format.DateTimeFormatter dtfOut = org.joda.time.format.DateTimeFormat.forPattern("MMM,dd/yy hh:mm a");
            System.out.println(dtfOut.print(jodatime));
            note.createdAt = "" + dtfOut.print(jodatime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Words are regrouped by the gap between each word's start and the next word's start. A
        // gap of up to 1000 ms, while the buffer holds at most 300 characters, keeps the word
        // buffered. A larger gap closes a phrase and advances the paragraph counter. The last word
        // always closes the buffer. For example, with starts at 0.0, 0.5 and 2.0 seconds, the
        // first two words form one phrase and the third forms its own.
        if (note.words != null && note.words.size() > 0) {
            List<Word> words = new ArrayList<>();
            List<Word> tempWord = new ArrayList<>();
            int paragraph = 0;
            int sentence = 0;
            String tempStr = "";
            String paragraphStartTime = note.words.get(0).startSecond;
            int i = 0;
            for (Word word : note.words) {

                int startTime;
                int endTime = 0;

                // String seconds become whole milliseconds, for example "1.25" becomes 1250; a
                // non-numeric value throws NumberFormatException.
                startTime = (int) (Double.parseDouble(note.words.get(i).startSecond) * 1000);
                if(i != (note.words.size()-1))
                {
                    endTime = (int) (Double.parseDouble(note.words.get(i + 1).startSecond) * 1000);
                }




                // Every word is also kept individually with its paragraph and sentence numbers.
                // The sentence counter counts buffered words and returns to 0 whenever a phrase
                // closes.
                tempWord.add(new Word(sentence, word.durationSecond, word.startSecond, word.word, paragraph, sentence));
                if (endTime == 0) {
                    tempStr = tempStr + word.word;
                    words.add(new Word(sentence, "", paragraphStartTime, tempStr + " "));
                    sentence = 0;
                    tempStr = "";
                } else if ((endTime - startTime) <= 1000 && tempStr.length() <= 300) {
                    tempStr = tempStr + word.word + " ";
                    sentence++;
                    Log.d("DownloadSharedNotesWorker", "position::"+i+"     ::sentence::"+tempStr);
                } else {
                    tempStr = tempStr + word.word;
                    words.add(new Word(sentence, "", paragraphStartTime, tempStr + " "));
                    sentence = 0;
                    paragraph++;
                    paragraphStartTime = word.startSecond;
                    tempStr = "";
                }
                i++;

            }
            note.words = words;
            note.wordsWithPosition = tempWord;

        }

        Log.d("DownloadSharedNotesWorker", "NOTE LIST::" + note.audioFilePath + "::");


        // Replaces this thread's StrictMode policy with one that permits all operations, covering
        // the blocking network and disk work below.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            android.os.StrictMode.ThreadPolicy policy = new
                    android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
            android.os.StrictMode.setThreadPolicy(policy);
        }
        // The local name is the server path with the "/media/note_audios/" prefix removed, placed
        // under NoteApp/alap/audios on external storage.
        String fileName = note.audioFilePath.replace("/media/note_audios/","");
        String noteDirectory = Environment.getExternalStorageDirectory() + "/NoteApp/alap/audios/";
        String filePath = noteDirectory + fileName;
        Log.d("DownloadSharedNotesWorker", "SAVE FILE PATH :" + filePath);
        InputStream input = null;
        FileOutputStream fos = null;
        File f2 = new File(noteDirectory);
        File file = new File(filePath);

        // A name that resolves outside the audio directory, such as one containing "../", ends the
        // run with failure before any file is opened.
        if (!isInsideDirectory(f2, file)) {
            Log.e("DownloadSharedNotesWorker", "invalid audio file path: " + fileName);
            result = Result.failure();
            latch.countDown();
            return;
        }

        // An existing file is reused, and only the note record is saved.
        if(file.exists())
        {
            note.localPath = filePath;
            Log.d("DownloadSharedNotesWorker", "CONTENT_SAVE" + note.localPath + "");

            boolean isShared = false;
            // Each recipient is compared to the current user by email if present, otherwise by
            // phone; any match files the note under "SHAREBY".
            if(note.share.sharedTo != null && note.share.sharedTo.size() > 0)
            {
                for(SharedToPerson s : note.share.sharedTo)
                {

                    if (s.email != null && s.email != "" && !s.email.isEmpty()) {
                        if (s.email.equals(getUserIdentifier())) {
                            isShared = true;
                            break;
                        }
                    } else if (s.phone != null && s.phone != "" && !s.phone.isEmpty()) {
                        if (s.phone.equals(getUserIdentifier())) {
                            isShared = true;
                            break;
                        }
                    }

                }

                if (isShared) {


                    NoteRepository.saveNote(note, "SHAREBY");
                } else {
                    NoteRepository.saveNote(note, "ONLINE");
                }
            }
            else
            {
                NoteRepository.saveNote(note, "ONLINE");
            }
            result = Result.success(inputData);
        }
        else
        {
            // Missing parent directories are created before the output stream is opened.
            if(!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            try {
                //connect
                URL url = new URL(getApplicationContext().getString(R.string.server_url) + note.audioFilePath);

                //create stream from open connection
                input = url.openStream();



                //get bytes from stream
                DataInputStream dis = new DataInputStream(input);

                //create buffer in size 1024 bytes
                byte[] buffer = new byte[1024];
                int length;
                File f1 = file;
                fos = new FileOutputStream(f1);
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((length = dis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
            } catch (MalformedURLException mue) {
                Log.e("SYNC getUpdate", "malformed url error", mue);
                result = Result.retry();
                latch.countDown();
                return;
            } catch (IOException ioe) {
                Log.e("SYNC getUpdate", "io error", ioe);
                // The partial file is deleted so that the exists check above does not treat it as
                // a finished download on the next run.
                file.delete();
                result = Result.retry();
                latch.countDown();
                return;
            } catch (SecurityException se) {
                Log.e("SYNC getUpdate", "security error", se);
                result = Result.retry();
                latch.countDown();
                return;
            }
            finally {
                // Runs on every path, including the early returns from the catch blocks, so both
                // streams are closed.
                try {
                    if (input != null) input.close();
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            note.localPath = filePath;
            Log.d("DownloadSharedNotesWorker", "CONTENT_SAVE"+note.localPath+"");
            boolean isShared = false;
            if(note.share.sharedTo != null && note.share.sharedTo.size() > 0)
            {
                for(SharedToPerson s : note.share.sharedTo)
                {

                    if (s.email != null && s.email != "" && !s.email.isEmpty()) {
                        if (s.email.equals(getUserIdentifier())) {
                            isShared = true;
                            break;
                        }
                    } else if (s.phone != null && s.phone != "" && !s.phone.isEmpty()) {
                        if (s.phone.equals(getUserIdentifier())) {
                            isShared = true;
                            break;
                        }
                    }

                }

                if (isShared) {


                    NoteRepository.saveNote(note, "SHAREBY");
                } else {
                    NoteRepository.saveNote(note, "ONLINE");
                }
            }
            else
            {
                NoteRepository.saveNote(note, "ONLINE");
            }
            result = Result.success(inputData);

        }

        // Reached after both the reuse and the download paths; every failure path has already
        // released the latch and returned.
        latch.countDown();

    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the appended separator keeps a sibling
     * such as "audios2" from matching "audios". An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the signed-in user's email, else their phone number, else the last provider profile
     * that has either. When no user is signed in, the result is an empty string.
     */
    public String getUserIdentifier() {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String identifier = "";

        if (user != null) {

            if (user.getEmail() != null && user.getEmail() != "" && !user.getEmail().isEmpty()) {
                identifier = user.getEmail();

            } else if (user.getPhoneNumber() != null && user.getPhoneNumber() != "" && !user.getPhoneNumber().isEmpty()) {
                identifier = user.getPhoneNumber();

            } else {

                for (UserInfo profile : user.getProviderData()) {
                    if (profile.getEmail() != null && profile.getEmail() != "" && !profile.getEmail().isEmpty()) {

                        identifier = profile.getEmail();
                    } else if (profile.getPhoneNumber() != null && profile.getPhoneNumber() != "" && !profile.getPhoneNumber().isEmpty()) {
                        identifier = profile.getPhoneNumber();
                    }
                }
            }
        }

        return identifier;
    }
}
