/*
 * Downloads the audio for one of the signed-in user's notes and stores the note locally with a
 * state, as a WorkManager job. doWork picks the note at the input "position" from the user's
 * filtered notes and finishes at once if a note with the same id is already stored as ONLINE.
 * Otherwise saveNote marks the note as not a draft, sets its status, reformats its creation time
 * and regroups its timed words into sentences. It then downloads the audio unless the file already
 * exists and saves the note as SHAREBY or ONLINE. doWork and saveNote share result, note and
 * doneSignal: doWork blocks on the latch, so every exit path of saveNote sets result and counts
 * the latch down.
 */
package ai.dradavio.alap.workers;

import app.model.note.SharedToPerson;
import app.model.note.Note;
import app.model.note.Word;
import app.error.NoteRepository;

import android.content.Context;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import com.google.firebase.auth.UserInfo;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ai.dradavio.alap.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class DownloadWorker extends Worker {
    /**
     * Starts as retry on each doWork call, so any path that returns without setting success makes
     * WorkManager run the job again.
     */
    public Result result;
    public Note note;
    /**
     * Latch with a count of one, created fresh in each doWork; one countDown releases the waiting
     * doWork thread.
     */
    public CountDownLatch doneSignal;
    public Data outputData;
    public DownloadWorker(Context context, WorkerParameters params) {
        super(context, params);
        Log.d("DownloadWorker","DownloadWorker Initiated");
    }

    @Override

    public Result doWork() {
        doneSignal = new CountDownLatch(1);
        result = Result.retry();
        // Missing input falls back to index 0, the first note in the filtered list.
        int position = getInputData().getInt("position",0);
        Map values = new HashMap();
        values.put("position",position);
        // Every success result carries the same position back as output data.
        outputData = new Data(values);
        // checks the size limit of the output data
        Data.toByteArrayInternal(outputData);
        List<Note> noteList = new ArrayList<>();
        boolean fFLg = false;
        noteList = NoteRepository.filterNotesForUser(NoteRepository.getAllNotes());
        if (noteList!=null && noteList.size()>0){
            // The position must be below the list size, because List.get rejects an index outside
            // the list.
            note = noteList.get(position);
            List<Note> savedncontents = new ArrayList<>();
            savedncontents.addAll(NoteRepository.getNotesByState("ONLINE"));

            // A note already stored as ONLINE with the same id counts as done, and nothing is
            // downloaded or saved.
            for(Note nt :savedncontents){
                if(nt.id==note.id){
                    fFLg = true;
                    break;
                }
            }
            if(!fFLg){

                Log.d("DownloadWorker","DownloadWorker doWork Called ::position::"+position);

                saveNote();
            }else{

                result = Result.success(outputData);
                doneSignal.countDown();
            }

        }else{
            // A null or empty note list still ends in success, with the position as output.
            result = Result.success(outputData);
            doneSignal.countDown();
        }
        try {
            // Waits here until one of the paths above or in saveNote counts the latch down. On
            // interruption the trace is printed and whatever result is set at that moment is
            // returned.
            doneSignal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onStopped() {
        Log.d("DownloadWorker","DownloadWorker onStopped Called!");
    }

    /**
     * Runs on the worker thread from doWork. It fills in the note's display fields and downloads
     * the audio file, then saves the note through NoteRepository and sets result.
     */
    public void saveNote(){

        note.isDraft =false;
        boolean isFromUpload = getInputData().getBoolean("isFromUpload", false);
        // Notes saved with isFromUpload true get STATE_UNSEEN, and all others get STATE_SEEN.
        note.status=isFromUpload?"STATE_UNSEEN":"STATE_SEEN";


        try{
            String dateStr = note.createdAt;
            // Expects a timestamp with six fraction digits and a zone offset, and prints it as an
            // abbreviated month, the day, a two-digit year and 12-hour time with AM/PM. If parsing
            // fails, the trace is printed and createdAt keeps its original text.
            DateTime dt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ").parseDateTime(dateStr);
            DateTimeFormatter fmt = DateTimeFormat.forPattern("MMM,dd/yy hh:mm a");
            System.out.println(fmt.print(dt));
            note.createdAt =""+fmt.print(dt);

        }catch (Exception e){
            e.printStackTrace();
        }

        if(note.words!=null &&  note.words.size()>0){
             List<Word> noteWords = new ArrayList<>();
             List<Word> noteWordsWithPositions = new ArrayList<>();
            int fIndex =0;
           String word_startSecond =note.words.get(0).startSecond;
           String word="";
            int wordCount=0;
            int durationMil=1;
            int fDurationMil=1;
            int prvPosition=0;

            // Groups words into sentences by comparing each word's start time with the next word's
            // start time, in milliseconds. For example, start times 0.0, 0.5 and 2.0 become 0, 500
            // and 2000 ms. The first gap is 500, so the first word is appended. The second gap is
            // 1500, which is over 1000, so the sentence made of the first two words is emitted
            // with start "0.0". The last word then forms its own sentence.
            for(Word wrd : note.words){

                durationMil = (int) (Double.parseDouble(note.words.get(fIndex).startSecond)*1000);
                // The last word gets 0 as its next start, which forces the sentence to end. A
                // later word whose start parses to under 1 ms also yields 0 and ends the sentence
                // the same way.
                if(fIndex==(note.words.size()-1)){
                    fDurationMil=0;
                }else {
                    fDurationMil = (int) (Double.parseDouble(note.words.get(fIndex + 1).startSecond) * 1000);
                }
                // Each original word is also copied with prvPosition, its index inside the current
                // sentence, and wordCount, the number of sentences closed by a gap or length break
                // so far. customId keeps the server id of the word.
                Word w = new Word(prvPosition,wrd.durationSecond,wrd.startSecond,wrd.word,wordCount,prvPosition);
                w.customId=wrd.id;
                noteWordsWithPositions.add(w);
                if(fDurationMil==0) {

                    word = word + wrd.word + " ";

                     Word sentence = new Word(prvPosition,"", word_startSecond, word);
                     noteWords.add(sentence);
                    word="";
                    prvPosition=0;
                }else if((fDurationMil-durationMil)>1000 || word.length()>300){
                    word = word + wrd.word + " ";

                     Word sentence = new Word(prvPosition,"", word_startSecond, word);
                     noteWords.add(sentence);
                     wordCount += 1;  //final wrd of a sentence
                     word_startSecond = note.words.get(fIndex + 1).startSecond;
                     word="";
                     prvPosition=0;
                } else{
                    word = word + wrd.word + " ";
                    prvPosition+=1;
                    Log.d("DownloadWorker","position::"+fIndex+"     ::sentence::"+word);
                }
                fIndex += 1;
            }
             // From here on, note.words holds sentence entries, and the per-word entries are in
             // wordsWithPosition.
             note.words =(noteWords);
             note.wordsWithPosition=(noteWordsWithPositions);
        }

         Log.d("DownloadWorker","NOTE LIST::"+note.audioFilePath+"::");
        // permitAll stops StrictMode from flagging the disk and network I/O that follows on this
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Removes the server media prefix, so "/media/note_audios/a.mp3" becomes "a.mp3".
        String audioFilename = note.audioFilePath.replace("/media/note_audios/","");
        String ALAP_PATH_NEW = Environment.getExternalStorageDirectory() + "/Examplesoft/alap/audios/";
        Log.d("DownloadWorker","SAVE FILE PATH :"+"");
        short saveSuccess = 0;
        File saveFileNameF=new File(ALAP_PATH_NEW);;

        // On Lollipop and later, the file goes under the public Documents/Alap directory. If the
        // path does not resolve inside Documents, the job ends with retry and nothing is
        // downloaded.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            String dirPath = String.valueOf(new File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DOCUMENTS), "Alap"));
            File projDir = new File(dirPath);
            if (!projDir.exists())
                projDir.mkdir();
            saveFileNameF = new File(dirPath + "/" + audioFilename);
            File documentsDir = android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DOCUMENTS);
            boolean insideDocuments;
            try {
                insideDocuments = isInsideDirectory(documentsDir, saveFileNameF);
            } catch (IOException e) {
                Log.e("DownloadWorker", "could not resolve audio file path", e);
                insideDocuments = false;
            }
            if (!insideDocuments) {
                Log.e("DownloadWorker", "audio file path outside of storage directory");
                result = Result.retry();
                doneSignal.countDown();
                return;
            }
            // On this branch, the saved local path is the full file path.
            ALAP_PATH_NEW = projDir+"/"+audioFilename;

        }


         File saveFile = saveFileNameF;
        // If a file is already at the target path, the download is skipped and the note is saved
        // straight away.
        if (saveFile.exists())
        {
             note.localPath = ALAP_PATH_NEW;
            Log.d("DownloadWorker","CONTENT_SAVE"+note.localPath+"");


                 boolean isSharedFLg = false;
                // A recipient is compared by email when the email is non-empty, and otherwise by
                // phone. A match with the signed-in user's identifier saves the note as SHAREBY.
                // No match, or no recipients, saves it as ONLINE. note.share itself must not be
                // null.
                if(note.share.sharedTo!=null && note.share.sharedTo.size()>0){
                    for(SharedToPerson sharedToPerson : note.share.sharedTo){
                        if((sharedToPerson.email!=null && sharedToPerson.email!="" && !sharedToPerson.email.isEmpty()) ){
                            if(sharedToPerson.email.equals(currentUserId())){
                                isSharedFLg = true;
                                break;
                            }
                        }else if((sharedToPerson.phone!=null && sharedToPerson.phone!="" && !sharedToPerson.phone.isEmpty())){
                            if(sharedToPerson.phone.equals(currentUserId())){
                                isSharedFLg = true;
                                break;
                            }
                        }
                    }
                    if(isSharedFLg){
                        NoteRepository.saveNoteWithState(note, "SHAREBY");
                    }else{
                        NoteRepository.saveNoteWithState(note, "ONLINE");
                    }

                }else{
                    NoteRepository.saveNoteWithState(note, "ONLINE");
                }

            result = Result.success(outputData);
            saveSuccess = 1;
        }

        if (saveSuccess != 1)
        {
            if(!saveFile.getParentFile().exists()) {
                saveFile.getParentFile().mkdirs();
            }

            // The URL is the server_url string resource followed by the note's audio path. The
            // body is copied in 1024-byte chunks until read returns -1 at end of stream.
            try (InputStream is = new URL(getApplicationContext().getString(R.string.server_url)+note.audioFilePath).openStream();
                 FileOutputStream fos = new FileOutputStream(saveFile)) {
                DataInputStream dis = new DataInputStream(is);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = dis.read(buffer))>0) {
                    fos.write(buffer, 0, length);
                }
            } catch (MalformedURLException e) {
                result = Result.retry();
                Log.e("SYNC getUpdate", "malformed url error", e);
                doneSignal.countDown();
                return;

            } catch (IOException e) {
                result = Result.retry();
                Log.e("SYNC getUpdate", "io error", e);
                saveFile.delete();
                doneSignal.countDown();
                return;
            } catch (SecurityException e)
            {
                result = Result.retry();
                Log.e("SYNC getUpdate", "security error", e);
                doneSignal.countDown();
                return;

            }

             note.localPath = ALAP_PATH_NEW;
            Log.d("DownloadWorker","CONTENT_SAVE"+note.localPath+"");

            //saving note data
            boolean isSharedFLg = false;
            if(note.share.sharedTo!=null && note.share.sharedTo.size()>0){
                for(SharedToPerson sharedToPerson : note.share.sharedTo){
                    if((sharedToPerson.email!=null && sharedToPerson.email!="" && !sharedToPerson.email.isEmpty()) ){
                        if(sharedToPerson.email.equals(currentUserId())){
                            isSharedFLg = true;
                            break;
                        }
                    }else if((sharedToPerson.phone!=null && sharedToPerson.phone!="" && !sharedToPerson.phone.isEmpty())){
                        if(sharedToPerson.phone.equals(currentUserId())){
                            isSharedFLg = true;
                            break;
                        }
                    }
                }
                if(isSharedFLg){
                    NoteRepository.saveNoteWithState(note, "SHAREBY");
                }else{
                    NoteRepository.saveNoteWithState(note, "ONLINE");
                }

            }else{
                NoteRepository.saveNoteWithState(note, "ONLINE");
            }

            result = Result.success(outputData);

        }
        // Releases doWork after both the existing-file path and the downloaded path.
        doneSignal.countDown();
    }
    /**
     * Canonical paths resolve ".." segments and links before the comparison. The added separator
     * stops a sibling such as "DocumentsX" from matching the "Documents" prefix.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Returns the user's email, else the phone number, else a value from the provider data. In
     * that loop, a later provider with an email or phone overwrites an earlier one. With no user
     * or no value the result is "", which never equals a recipient, because recipients are only
     * compared when their email or phone is non-empty.
     */
    public String currentUserId() {

        String userId="";
        FirebaseUser user =FirebaseAuth.getInstance().getCurrentUser();
        if(user!=null){
            if (user.getEmail()!=null && user.getEmail()!="" && !user.getEmail().isEmpty()) {

                userId = user.getEmail();
            }else if (user.getPhoneNumber()!=null && user.getPhoneNumber()!="" && !user.getPhoneNumber().isEmpty()) {
                userId = user.getPhoneNumber();
            }else{
                for (UserInfo ui : user.getProviderData()) {
                    if(ui.getEmail()!=null && ui.getEmail()!="" && !ui.getEmail().isEmpty())
                        userId = ui.getEmail();
                    else if(ui.getPhoneNumber()!=null && ui.getPhoneNumber()!="" && !ui.getPhoneNumber().isEmpty())
                        userId =ui.getPhoneNumber();
                }        }

        }

        return userId;
    }
}
