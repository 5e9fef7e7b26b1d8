/*
 * Holds the main screen's state in LiveData and drives note and folder sync with the server
 * through one-time WorkManager requests. Public entry points first fetch a fresh Firebase ID
 * token, then enqueue a worker and observe its WorkInfo forever. When a step finishes, its
 * observer enqueues the next one. Folder creation leads to the rename, delete, assign-to-folder
 * and share steps, each walking a stored option list by position, and share ends by syncing the
 * note list, which starts transcription downloads. The LiveData fields are created lazily by their
 * getters, so the setters and loaders need those getters to have run first.
 */
package app.viewmodel;

import app.error.NoteRepository;
import app.model.StatusResult;
import app.model.folder.Folder;
import app.model.note.Note;
import app.model.note.NoteDates;

import ai.dradavio.alap.recorder.rec_implement.KothaApplication;
import ai.dradavio.alap.workers.AddFolderListWorker;
import ai.dradavio.alap.workers.AssignToFolderWorker;
import ai.dradavio.alap.workers.DeleteNoteWorker;
import ai.dradavio.alap.workers.DownloadWorker;
import ai.dradavio.alap.workers.FireBaseTokenUpdateWorker;
import ai.dradavio.alap.workers.GetFolderListWorker;
import ai.dradavio.alap.workers.GetNoteListWorker;
import ai.dradavio.alap.workers.ModifiedWordWorker;
import ai.dradavio.alap.workers.NewUserRegisterrWorker;
import ai.dradavio.alap.workers.RenameNoteWorker;
import ai.dradavio.alap.workers.ShareNoteWorker;
import ai.dradavio.alap.workers.UploadWorker;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MainViewModel extends ViewModel {
   /**
    * Each LiveData field stays null until its getter creates it. The setters below call setValue
    * on it directly, so they throw NullPointerException if used before the matching getter.
    */
   public MutableLiveData<Uri> uriLiveData;
   public MutableLiveData<String> textLiveData;
   public MutableLiveData<StatusResult> statusLiveData;
   public MutableLiveData<List<Note>> notesLiveData;
   public MutableLiveData<List<Folder>> foldersLiveData;
   public MutableLiveData<String> errorLiveData;
   public MutableLiveData<Boolean> loadingLiveData;

   /**
    * These are the last merged lists built by loadNotes and loadFolders. Each call replaces the
    * list rather than adding to it, and the new instance is the one pushed into the LiveData.
    */
   public List<Note> notes;
   public List<Folder> folders;

   /**
    * Continuation from the most recent syncNotes call, replaced on each call; it is null until the
    * first sync.
    */
   public WorkContinuation enqueuedWork;

   /**
    * Rebuilt from the current user's stored notes on each upload or download callback, and used
    * only to bound the position loop.
    */
   public List<Note> audioNotes;

   public MainViewModel() {
      new CountDownLatch(1);
      enqueuedWork = null;
   }

   /** A chain step that was CANCELLED (logout) ends its chain; SUCCEEDED and FAILED move it on. */
   private static boolean endsChain(WorkInfo workInfo) {
      return workInfo != null && workInfo.getState() == WorkInfo.State.CANCELLED;
   }

   /**
    * Main-thread only, since setValue is used; getUriLiveData must have created the field first.
    */
   public void  setUri(Uri imageUri){
      uriLiveData.setValue(imageUri);
   }

   /**
    * Same rule as setUri: it must run on the main thread, and getLoadingLiveData must have created
    * the field.
    */
   public void  setLoading(boolean isLoading){
      loadingLiveData.setValue(isLoading);
   }

   /** Waits for the stopped recording's note; kept here since SharedPreferences holds listeners weakly. */
   public SharedPreferences.OnSharedPreferenceChangeListener noteSavedListener;

   /**
    * Called when a recording stops: reloads the notes now and again once the recording service, as it
    * ends, has stored the new OFFLINE note, so that note shows.
    */
   public void onRecordingStopped(){
      // Reloads at once, so the list shows what is already stored before the service writes the
      // new note.
      loadNotes();
      // Reacts to the first change of any key in that preference file, not only the new note's
      // key.
      noteSavedListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
         @Override
         public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Unregistering first makes this a one-shot listener: only the first change after the
            // recording stops triggers a reload.
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            // loadNotes posts its result, so calling it from this callback works whatever thread
            // the change is delivered on.
            loadNotes();
         }
      };
      // Stopping another recording replaces the field, so only the newest listener stays strongly
      // held.
      KothaApplication.instance.getSharedPreferences("NOTE_OFFLINE", Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(noteSavedListener);
   }

   /**
    * Nothing is sent when no user is signed in or the token request fails, and neither case is
    * reported to the error LiveData.
    */
   public void updateFcmToken(final String fcmToken){

      FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
      if (firebaseUser != null) {
      // Passing true forces Firebase to issue a refreshed ID token instead of returning a cached
      // one.
      firebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
         @Override
         public void onComplete(Task<GetTokenResult> task) {
            if (task.isSuccessful()) {
               String token = task.getResult().getToken();
               Log.d("MainViewModel", "Token received");
               Log.d("MainViewModel", "Workers FireBaseTokenUpdateWorker Calling");
               // The ID token goes under "TOKEN" and the messaging token under "FCM_TOKEN"; the
               // worker has to read them under these exact names.
               Map<String, Object> input = new HashMap<>();
               input.put("TOKEN", token);
               input.put("FCM_TOKEN", fcmToken);
               Data inputData = new Data(input);
               Data.toByteArrayInternal(inputData);
               // The request waits for a network connection. With LINEAR backoff, a retry waits
               // 10000 ms times the attempt count: 10 s, then 20 s, then 30 s, and so on.
               Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();
               OneTimeWorkRequest fireBaseTokenUpdateWorker = new OneTimeWorkRequest.Builder(FireBaseTokenUpdateWorker.class)
                               .setConstraints(constraints)
                               .addTag("UPLOAD_FCM_TOKEN_WORKER")
                               .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                                   .setInputData(inputData)
                               .build();
                                WorkManager.getInstance(KothaApplication.instance).enqueue(fireBaseTokenUpdateWorker);
                               // The observer is anonymous and no reference is kept, so it stays
                               // attached. It only logs once the work reaches any finished state.
                               WorkManager.getInstance().getWorkInfoByIdLiveData(fireBaseTokenUpdateWorker.getId()).observeForever(new Observer() {
                        @Override
                        public void onChanged(@Nullable  Object o) {
                            WorkInfo workInfo = (WorkInfo) o;
                            if (workInfo != null && workInfo.getState().isFinished()) {
                                Log.d("MainViewModel", "FireBaseTokenUpdateWorker Successfully done");
                            }
                        }
                    });
                   }
            }
        });
       }
   }

   /**
    * Entry point for pushing local changes. It refreshes the ID token and starts the note-text
    * update. It then either starts the audio upload loop or, with nothing offline, goes straight
    * to folder creation.
    */
   public void uploadNotes(){

      FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
      if (firebaseUser != null) {
      firebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
         @Override
         public void onComplete(Task<GetTokenResult> task) {
            if (task.isSuccessful()) {
               String token = task.getResult().getToken();
               Log.d("MainViewModel", "Token received");

               //calling update note text
               updateNoteText(token);
               // Offline notes are read, converted and stored back before being read again. The
               // emptiness check below therefore sees the stored result of convertNotes rather
               // than the raw list.
               List<Note> topi = NoteRepository.getNotes("OFFLINE");
                   NoteRepository.storeNotes(NoteRepository.convertNotes(topi));
                   List<Note> pods = NoteRepository.getNotes("OFFLINE");
                   // A null or empty list skips uploading. Otherwise the upload loop starts at
                   // position 0 and, through its callback, leads on to downloads.
                   if (pods != null && pods.size() > 0) {
                      uploadAudio(token, 0);
                   } else {
                      createFolder(token);
                     // This is posted without waiting for createFolder's worker, which then posts
                     // its own busy and done statuses.
                     statusLiveData.postValue(new StatusResult(false, "uploading notes done"));
                   }
               }
            }
        });
        }
   }


   /**
    * Every chain step posts to statusLiveData, so this getter must run before any sync starts or
    * those posts hit a null field.
    */
   public LiveData<StatusResult> getStatusLiveData(){
      if (statusLiveData == null) {
         statusLiveData = new MutableLiveData<>();
      }
      return statusLiveData;
   }

   /**
    * The first call creates the LiveData and fills it at once through loadFolders, which uses
    * setValue and so needs the main thread. Later calls just return the same LiveData.
    */
   public LiveData<List<Folder>> getFoldersLiveData() {
      if (foldersLiveData == null) {
         foldersLiveData = new MutableLiveData<>();
         loadFolders();
      }
      return foldersLiveData;
   }

   /**
    * Refreshes the ID token and starts syncNotes. It does nothing without a signed-in user or when
    * the token request fails.
    */
   public void syncNotesForUser(){

      FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
      if (firebaseUser != null) {
      firebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
         @Override
         public void onComplete(Task<GetTokenResult> task) {
            if (task.isSuccessful()) {
               String token = task.getResult().getToken();
               Log.d("MainViewModel", "Token received");
               syncNotes(token);
               }
          }
      });
       }
   }

   /**
    * The first call creates the LiveData and then loads notes into it; the field is assigned first
    * because loadNotes posts to it.
    */
   public LiveData<List<Note>> getNotesLiveData(){
      if (notesLiveData == null){
         notesLiveData = new MutableLiveData<>();
         loadNotes();
      }
      return notesLiveData;
   }

   /**
    * Main-thread setter; getTextLiveData must have created the field.
    */
   public void setText(String text){
      textLiveData.setValue(text);
   }





   public LiveData<Uri> getUriLiveData(){
      if (uriLiveData == null){
         uriLiveData = new MutableLiveData<>();
      }
      return uriLiveData;
   }



   /**
    * Main-thread setter; getErrorLiveData must have created the field.
    */
   public void setError(String error) {
      errorLiveData.setValue(error);
   }
   public LiveData<String> getTextLiveData(){
      if (textLiveData == null){
         textLiveData = new MutableLiveData<>();
      }
      return textLiveData;
   }


   public LiveData<String> getErrorLiveData(){
      if (errorLiveData == null){
         errorLiveData = new MutableLiveData<>();
      }
      return errorLiveData;
   }

   public LiveData<Boolean> getLoadingLiveData(){
      if (loadingLiveData == null) {
         loadingLiveData = new MutableLiveData<>();
      }
      return loadingLiveData;
   }

   /**
    * Builds the folder list from stored data only. Offline folders come first in the repository's
    * order, followed by online folders sorted by id in descending order.
    */
   public void loadFolders() {
      folders =  new ArrayList<>();

      List<Folder> offlineFolderList =  NoteRepository.getFolders("OFFLINE");
      folders.addAll(offlineFolderList);

      List<Folder> onlineFolderList = new ArrayList<>();
      onlineFolderList.addAll(NoteRepository.getFolders("ONLINE"));
      // The raw Comparator casts both arguments to Folder and compares x2's id to x1's, so larger
      // ids come first. A folder with a null id in the compared position makes the sort throw.
      Collections.sort(onlineFolderList, new Comparator() {
         @Override
         public int compare(Object o1, Object o2) {
            Folder x1 = (Folder) o1;
            Folder x2 = (Folder) o2;
            return x2.id.compareTo(x1.id);
         }
      });
      folders.addAll(onlineFolderList);
      // Because setValue is used, this must run on the main thread. The createFolder and
      // fetchFolders observers call it, and forever observers are delivered on the main thread.
      foldersLiveData.setValue(folders);
   }

   /**
    * Merges offline and online notes into a fresh list, sorts it newest first, and both posts and
    * returns it. Callers get the list at once, while observers get it later.
    */
   public List<Note> loadNotes() {
      notes =  new ArrayList<>();
      List<Note> offlinePodcastsList =  NoteRepository.getNotes("OFFLINE");
      notes.addAll(offlinePodcastsList);

      List<Note> onlinePodcastsList =  NoteRepository.getNotes("ONLINE");
      notes.addAll(onlinePodcastsList);

      // Each pair is compared by parsing createdAt; comparing dateB to dateA gives descending
      // order.
      Collections.sort(notes, new Comparator<Note>() {
          @Override
          public int compare(Note o1, Note o2) {
              try {
                  // The pattern expects a short month name, a comma, day/two-digit year, 12-hour
                  // time and an AM/PM marker. A new formatter is built on every comparison.
                  DateTimeFormatter formatter = DateTimeFormat.forPattern("MMM,dd/yy hh:mm a");
                  DateTime dateA =
                          new DateTime(formatter.parseMillis(o1.createdAt));
                  DateTime dateB =
                          new DateTime(formatter.parseMillis(o2.createdAt));
                  return dateB.compareTo(dateA);
              } catch (Exception e){
                  e.printStackTrace();
                  return Long.compare(NoteDates.millis(o2), NoteDates.millis(o1));
              }
          }
      });

      // postValue lets loadNotes run from any thread, such as the preference listener or token
      // callbacks. The value reaches observers later on the main thread, while the return is
      // immediate.
      notesLiveData.postValue(notes);
      return notes;
   }

   /**
    * Refreshes the ID token and runs only the note-text update, without starting any other step.
    */
   public void updateNotesForUser(){
      FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
     if (firebaseUser != null) {
      firebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
         @Override
         public void onComplete(Task<GetTokenResult> task) {
            if (task.isSuccessful()) {
               String token = task.getResult().getToken();
               Log.d("MainViewModel", "Token received");
                     updateNoteText(token);
                }

            }
        });
       }
   }

   /**
    * Refreshes the ID token and enqueues the registration worker with it. The observer only logs
    * once the work finishes.
    */
   public void registerNewUser(){

      FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
      if (firebaseUser != null) {
      firebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
         @Override
         public void onComplete(Task<GetTokenResult> task) {
            if (task.isSuccessful()) {
               String token = task.getResult().getToken();
               Log.d("MainViewModel", "Token received");
               Log.d("MainViewModel", "Workers NewUserRegisterrWorker Calling");
               Map<String, Object> input = new HashMap<>();
               input.put("TOKEN", token);
               Data inputData = new Data(input);
               Data.toByteArrayInternal(inputData);
               Constraints constraints = new Constraints.Builder()
                                   .setRequiredNetworkType(NetworkType.CONNECTED)
                                   .build();
               OneTimeWorkRequest newUserRegisterWorker = new OneTimeWorkRequest.Builder(NewUserRegisterrWorker.class)
                                    .setConstraints(constraints)
                                    .addTag("NEW_USER_REGISTER_WORKER")
                                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                                     .setInputData(inputData)
                                    .build();
          WorkManager.getInstance(KothaApplication.instance).enqueue(newUserRegisterWorker);
          WorkManager.getInstance().getWorkInfoByIdLiveData(newUserRegisterWorker.getId()).observeForever(new Observer() {
            @Override
            public void onChanged(@Nullable  Object o) {
                WorkInfo workInfo = (WorkInfo) o;
                if (workInfo != null && workInfo.getState().isFinished()) {
                    Log.d("MainViewModel", "NewUserRegisterrWorker Successfully done");

                }
            }
        });
               }
           }
      });
    }
   }

   /**
    * Enqueues one upload step for the offline note at pos. The callback reads the position back
    * from the worker's output and hands off to downloadAudio at that same position, with
    * isFromUpload set to true.
    */
   public void uploadAudio(String token, int pos){

      Log.d("MainViewModel", "Workers UploadWorker Calling");
       Map<String, Object> input = new HashMap<>();
       input.put("TOKEN", token);
       input.put("position", pos);
       Data inputData = new Data(input);
       Data.toByteArrayInternal(inputData);
       Constraints constraints = new Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build();
       OneTimeWorkRequest uploadWorker = new OneTimeWorkRequest.Builder(UploadWorker.class)
                            .setConstraints(constraints)
                            .addTag("UPLOAD_WORKER")
                            .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                            .setInputData(inputData)
                            .build();
                            WorkManager.getInstance(KothaApplication.instance).enqueue(uploadWorker);
                              WorkManager.getInstance().getWorkInfoByIdLiveData(uploadWorker.getId()).observeForever(new Observer() {
                        @Override
                        public void onChanged(@Nullable  Object o) {
                            WorkInfo workInfo = (WorkInfo) o;
                            // Posted on every WorkInfo change, including ENQUEUED and RUNNING, so
                            // the busy state shows while the step waits for a network connection.
                            statusLiveData.postValue(new StatusResult(true, "Processing Audio"));
                            if (endsChain(workInfo)) return;
                            if (workInfo != null && workInfo.getState().isFinished()) {
                            // The position comes from the worker's output, not from pos; if the
                            // output has no "position" key, 0 is read.
                            final int position = workInfo.getOutputData().getInt("position", 0);
                            // The loop bound is the number of notes stored for the current user.
                            // It is reread on each callback, so notes added in the meantime are
                            // counted.
                            String USER_ID = NoteRepository.getUserId();
                            audioNotes = new ArrayList<>();
                           List<Note> pods = NoteRepository.getUserNotes(USER_ID);
                            audioNotes.addAll(pods);
                            if (audioNotes != null && audioNotes.size() > 0) {
                              // For example, with 3 user notes an output position of 1 downloads
                              // position 1. An output position of 3 ends the loop, posts done and
                              // reloads the list.
                              if (position < audioNotes.size()) {
                                 downloadAudio(token, position, true);
                              } else {
                                statusLiveData.postValue(new StatusResult(false, "processing audio done"));
                              loadNotes();
                                }
                            }
                            else {
                                // With no user notes at all, the callback finishes the processing
                                // status and reloads. It then moves on to folder creation, which
                                // starts the rename, delete, assign and share steps.
                                statusLiveData.postValue(new StatusResult(false, "processing audio done"));
                                loadNotes();
                                createFolder(token);
                              }
                            }
                        }
                    });
   }

   /**
    * One step of the assign-to-folder loop. pos indexes the stored OPTION_ASSIGN_FOLDER list, and
    * the step repeats until that list is exhausted.
    */
   public void assignNotesToFolder(String token, int pos) {

      Log.d("MainViewModel", "Workers assignNoteToFolderWorker Calling");
          Map<String, Object> input = new HashMap<>();
          input.put("TOKEN", token);
          input.put("position", pos);
          Data inputData = new Data(input);
          Data.toByteArrayInternal(inputData);
          Constraints constraints = new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build();
          // The tag includes its trailing space, so any lookup or cancel by tag has to use that
          // exact string.
          OneTimeWorkRequest assginNoteFolderWorker = new OneTimeWorkRequest.Builder(AssignToFolderWorker.class)
                                               .setConstraints(constraints)
                                               .addTag("ASSIGN_NOTE_FOLDER_WORKER ")
                               .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                               .setInputData(inputData)
                               .build();
                               WorkManager.getInstance(KothaApplication.instance).enqueue(assginNoteFolderWorker);
                               WorkManager.getInstance().getWorkInfoByIdLiveData(assginNoteFolderWorker.getId()).observeForever(new Observer() {
          @Override
          public void onChanged(@Nullable  Object o) {
              WorkInfo workInfo = (WorkInfo) o;
          statusLiveData.postValue(new StatusResult(true, "Checking Folder Notes"));
              // A CANCELLED step (logout) ends the chain; SUCCEEDED and FAILED move it on to
              // the next position or step even when the worker failed.
              if (endsChain(workInfo)) return;
              if (workInfo != null && workInfo.getState().isFinished()) {
                  Log.d("MainViewModel", "Rename Worker Successfully done");
                  // The next position is the output position plus one. With 3 stored options,
                  // outputs 0 and 1 enqueue positions 1 and 2, and output 2 ends the loop because
                  // 3 > 3 is false.
                  final int position = workInfo.getOutputData().getInt("position", 0);
                final List<Object> flowers = new ArrayList<>();
                flowers.addAll(NoteRepository.getOptionList("OPTION_ASSIGN_FOLDER"));
             // An empty list still costs one worker run at position 0 before the loop ends.
             if (flowers.size() > position + 1) {
                assignNotesToFolder(token, position + 1);
             } else {
                // The list is cleared only here, after the last step; a cancelled step returns
                // before this point, so the list is kept.
                statusLiveData.setValue(new StatusResult(false, "checking folder notes done"));
                NoteRepository.saveOptionList(new ArrayList<>(), "OPTION_ASSIGN_FOLDER");
                // Assigning leads into the share loop at position 0.
                shareNote(token, 0);
              }
                          }
                      }
                });
   }

   /**
    * Enqueues the note-text worker on its own. Its result feeds no other step, and the observer
    * only toggles the busy status.
    */
   public void updateNoteText(String token) {
         Log.d("MainViewModel", "Workers getModifyWordWorker Calling");
          Map<String, Object> input = new HashMap<>();
          input.put("TOKEN", token);
          Data inputData = new Data(input);
          Data.toByteArrayInternal(inputData);
          Constraints constraints = new Constraints.Builder()
                               .setRequiredNetworkType(NetworkType.CONNECTED)
                               .build();
           // Tagged "UPLOAD_WORKER", the same tag as uploadAudio and fetchFolders, so work queried
           // or cancelled by that tag includes this request.
           OneTimeWorkRequest modifiedWordWorker = new OneTimeWorkRequest.Builder(ModifiedWordWorker.class)
                                          .setConstraints(constraints)
                                          .addTag("UPLOAD_WORKER")
                               .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                               .setInputData(inputData)
                               .build();
                               WorkManager.getInstance(KothaApplication.instance).enqueue(modifiedWordWorker);
                               WorkManager.getInstance().getWorkInfoByIdLiveData(modifiedWordWorker.getId()).observeForever(new Observer() {
                        @Override
                        public void onChanged(@Nullable  Object o) {
                            WorkInfo workInfo = (WorkInfo) o;
                            statusLiveData.postValue(new StatusResult(true, "Updating Note Text"));
                            // There is no CANCELLED check here, so any finished state, cancelled
                            // included, posts the not-busy status.
                            if (workInfo != null && workInfo.getState().isFinished()) {
                                    statusLiveData.postValue(new StatusResult(false, "Updating Note Text"));
                                }
                            }
                        });
   }

   /**
    * Pulls the folder list from the server and then reloads folders from storage. It is the last
    * step of a run when no offline notes remain after downloads.
    */
   public void fetchFolders(String token){

      Log.d("MainViewModel", "Workers getFolderWorker Calling");
          Map<String, Object> input = new HashMap<>();
          input.put("TOKEN", token);
          Data inputData = new Data(input);
          Data.toByteArrayInternal(inputData);
          Constraints constraints = new Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build();
          OneTimeWorkRequest getFolderWorker = new OneTimeWorkRequest.Builder(GetFolderListWorker.class)
                                      .setConstraints(constraints)
                                      .addTag("UPLOAD_WORKER")
                               .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                               .setInputData(inputData)
                               .build();
                               WorkManager.getInstance(KothaApplication.instance).enqueue(getFolderWorker);
                               WorkManager.getInstance().getWorkInfoByIdLiveData(getFolderWorker.getId()).observeForever(new Observer<WorkInfo>() {
                        @Override
                        public void onChanged(@Nullable  WorkInfo workInfo) {
                            statusLiveData.postValue(new StatusResult(true, "Syncing Folders"));
                            // Any finished state, including CANCELLED, reloads folders and posts
                            // done here.
                            if (workInfo != null && workInfo.getState().isFinished()) {
                                
                                loadFolders();
                                statusLiveData.postValue(new StatusResult(false, "syncing folders done"));
                                }
                            }
                        });
  }

  /**
   * Creates folders on the server, then reloads local folders and starts the rename loop at
   * position 0.
   */
  public void createFolder(String token) {
      Log.d("MainViewModel", "Workers createFolderWorker Calling");
          Map<String, Object> input = new HashMap<>();
          input.put("TOKEN", token);
          Data inputData = new Data(input);
          Data.toByteArrayInternal(inputData);
          Constraints constraints = new Constraints.Builder()
                                  .setRequiredNetworkType(NetworkType.CONNECTED)
                                  .build();
          // The trailing space is part of the tag string, so tag lookups must include it.
          OneTimeWorkRequest addFolderListWorker = new OneTimeWorkRequest.Builder(AddFolderListWorker.class)
                                     .setConstraints(constraints)
                                     .addTag("ADDFOLDER_WORKER ")
                               .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                               .setInputData(inputData)
                               .build();
                               WorkManager.getInstance(KothaApplication.instance).enqueue(addFolderListWorker);
                               WorkManager.getInstance().getWorkInfoByIdLiveData(addFolderListWorker.getId()).observeForever(new Observer() {
                        @Override
                        public void onChanged(@Nullable  Object o) {
                            WorkInfo workInfo = (WorkInfo) o;
                            statusLiveData.postValue(new StatusResult(true, "Syncing Folders"));
                            if (endsChain(workInfo)) return;
                            if (workInfo != null && workInfo.getState().isFinished()) {
                                statusLiveData.postValue(new StatusResult(false, "syncing folders done"));
                                loadFolders();
                                // Rename is the first of the four option-list loops; on its last
                                // position, each loop clears its list and starts the next.
                                renameNote(token, 0);
                                }
                            }
                        });
  }

   /**
    * Fetches the note list from the server. If the signed-in user has stored notes, it then starts
    * downloading transcriptions from position 0.
    */
   public void syncNotes(String token){

      Log.d("MainViewModel", "Workers scheduleWorkers Calling");
	      Map<String, Object> input = new HashMap<>();
          // The ID token goes under the lowercase key "token", unlike the "TOKEN" key in the other
          // requests, so the note-list worker has to read that spelling.
          input.put("token", token);
          Data inputData = new Data(input);
          Data.toByteArrayInternal(inputData);
          Constraints constraints = new Constraints.Builder()
                               .setRequiredNetworkType(NetworkType.CONNECTED)
                               .build();
          OneTimeWorkRequest getNoteListWorker = new OneTimeWorkRequest.Builder(GetNoteListWorker.class)
                                     .setConstraints(constraints)
                                     .addTag("GET_NOTE_LIST_WORKER")
                               .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                               .setInputData(inputData)
                               .build();

                               // beginWith plus enqueue runs the single request as a continuation.
                               // The continuation is kept in enqueuedWork, so the latest sync can
                               // be reached later.
                               enqueuedWork = WorkManager.getInstance(KothaApplication.instance).beginWith(getNoteListWorker);
                               enqueuedWork.enqueue();
                               // only the first work info of the continuation is checked
                               LiveData<List<WorkInfo>> liveData = enqueuedWork.getWorkInfosLiveData();

                               liveData.observeForever(new Observer<List<WorkInfo>>() {

                             @Override
                             public void onChanged(List<WorkInfo> works) {
                                 WorkInfo workInfo = works.get(0);
                                               statusLiveData.postValue(new StatusResult(true, "Syncing Notes"));
                               if (workInfo != null && workInfo.getState().isFinished()) {
                                    // The sync flag is cleared for every finished state before the
                                    // CANCELLED check, so even a cancelled sync leaves it false.
                                    NoteRepository.setSyncFlag(false);
                                    if (endsChain(workInfo)) return;
                                    String USER_ID = NoteRepository.getUserId();
                                    // The user id must be non-null and non-empty. Without one, the
                                    // list is reloaded from storage and sync ends without any
                                    // download.
                                    if (USER_ID != null && USER_ID != "" && !USER_ID.isEmpty()) {
                                        List<Note> pods = NoteRepository.getUserNotes(USER_ID);
                                        List<Note> audions = new ArrayList<>();
                                        audions.addAll(pods);
                                        if (audions.size() > 0) {
                                            // Exceptions thrown while building and enqueuing the
                                            // first download are printed and not rethrown.
                                            try {
                                                downloadAudio(token, 0, false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // With no user notes, nothing is downloaded and the
                                            // notes are not reloaded on this path; only the status
                                            // changes.
                                            statusLiveData.setValue(new StatusResult(false, "Syncing Notes Done"));
                                          }
                                    } else {                                         
                                          loadNotes();
                                          statusLiveData.setValue(new StatusResult(false, "Syncing Notes Done"));
                                        }
                                }                                                        
                              }
                           });
                           
  }

  /**
   * One step of the delete loop over OPTION_DELETE. When the list runs out, it is cleared and the
   * assign-to-folder loop starts.
   */
  public void deleteNote(String token, int pos) {
              Log.d("MainViewModel", "Workers deleteNoteWorker Calling");
          Map<String, Object> input = new HashMap<>();
          input.put("TOKEN", token);
          input.put("position", pos);
          Data inputData = new Data(input);
          Data.toByteArrayInternal(inputData);
          Constraints constraints = new Constraints.Builder()
                                  .setRequiredNetworkType(NetworkType.CONNECTED)
                                  .build();
          OneTimeWorkRequest deleteNoteWorker = new OneTimeWorkRequest.Builder(DeleteNoteWorker.class)
                                      .setConstraints(constraints)
                                 .addTag("DELETE_NOTE_WORKER ")
                               .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                               .setInputData(inputData)
                               .build();
                               WorkManager.getInstance(KothaApplication.instance).enqueue(deleteNoteWorker);
                               WorkManager.getInstance().getWorkInfoByIdLiveData(deleteNoteWorker.getId()).observeForever(new Observer() {
                        @Override
                        public void onChanged(@Nullable  Object o) {
						WorkInfo workInfo = (WorkInfo) o;
						statusLiveData.postValue(new StatusResult(true, "Checking Notes if Removed"));
						if (endsChain(workInfo)) return;
						if (workInfo != null && workInfo.getState().isFinished()) {
							Log.d("MainViewModel", "Rename Worker Successfully done");
							final int position = workInfo.getOutputData().getInt("position", 0);
						final List<Object> flowers = new ArrayList<>();
						flowers.addAll(NoteRepository.getOptionList("OPTION_DELETE"));
					// Same position rule as the other loops: the step at output position p is
					// followed by p + 1 only while the list has more than p + 1 entries.
					if (flowers.size() > position + 1) {
						deleteNote(token, position + 1);
					} else {
						statusLiveData.setValue(new StatusResult(false, "checking notes if removed done"));
						NoteRepository.saveOptionList(new ArrayList<>(), "OPTION_DELETE");
						assignNotesToFolder(token, 0);
					  }
								}
							}
                        });
  }

  /**
   * One step of the rename loop over OPTION_RENAME, started from createFolder; when the loop ends,
   * it hands over to deleteNote at position 0.
   */
  public void renameNote(String token, int pos) {
              Log.d("MainViewModel", "Workers renameNoteWorker Calling");
          Map<String, Object> input = new HashMap<>();
          input.put("TOKEN", token);
          input.put("position", pos);
          Data inputData = new Data(input);
          Data.toByteArrayInternal(inputData);
          Constraints constraints = new Constraints.Builder()
                                  .setRequiredNetworkType(NetworkType.CONNECTED)
                                  .build();
          OneTimeWorkRequest renameNoteWorker = new OneTimeWorkRequest.Builder(RenameNoteWorker.class)
                                     .setConstraints(constraints)
                                     .addTag("RENAMENOTE_WORKER ")
                               .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                               .setInputData(inputData)
                               .build();
                               WorkManager.getInstance(KothaApplication.instance).enqueue(renameNoteWorker);
                               WorkManager.getInstance().getWorkInfoByIdLiveData(renameNoteWorker.getId()).observeForever(new Observer() {
                        @Override
                        public void onChanged(@Nullable  Object o) {
						WorkInfo workInfo = (WorkInfo) o;
						statusLiveData.postValue(new StatusResult(true, "Checking Notes Title"));
						if (endsChain(workInfo)) return;
						if (workInfo != null && workInfo.getState().isFinished()) {
							Log.d("MainViewModel", "Rename Worker Successfully done");
							final int position = workInfo.getOutputData().getInt("position", 0);
						final List<Object> flowers = new ArrayList<>();
						// The list is reread on every step, so entries added while the loop runs
						// extend it and entries removed can end it early.
						flowers.addAll(NoteRepository.getOptionList("OPTION_RENAME"));
					if (flowers.size() > position + 1) {
						renameNote(token, position + 1);
					} else {
						statusLiveData.setValue(new StatusResult(false, "checking notes title done"));
						NoteRepository.saveOptionList(new ArrayList<>(), "OPTION_RENAME");
						deleteNote(token, 0);
					  }
								}
							}
                        });
  }

   /**
    * The last option loop, over OPTION_SHARE. Once finished, it clears the list and calls
    * syncNotes, which can lead back into downloads.
    */
   public void shareNote(String token, int pos) {
      Log.d("MainViewModel", "Workers shareNoteWorker Calling");
          Map<String, Object> input = new HashMap<>();
          input.put("TOKEN", token);
          input.put("position", pos);
          Data inputData = new Data(input);
          Data.toByteArrayInternal(inputData);
          Constraints constraints = new Constraints.Builder()
                                  .setRequiredNetworkType(NetworkType.CONNECTED)
                                  .build();
          OneTimeWorkRequest shareNoteWorker = new OneTimeWorkRequest.Builder(ShareNoteWorker.class)
                                     .setConstraints(constraints)
                                     .addTag("SHARE_NOTE_WORKER")
                               .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                               .setInputData(inputData)
                               .build();
                               WorkManager.getInstance(KothaApplication.instance).enqueue(shareNoteWorker);
                               WorkManager.getInstance().getWorkInfoByIdLiveData(shareNoteWorker.getId()).observeForever(new Observer() {
						
									
				@Override
				public void onChanged(@Nullable  Object o) {
						WorkInfo workInfo = (WorkInfo) o;
						statusLiveData.postValue(new StatusResult(true, "Checking Shared Notes"));
						if (endsChain(workInfo)) return;
						if (workInfo != null && workInfo.getState().isFinished()) {
							Log.d("MainViewModel", "Rename Worker Successfully done");
							final int position = workInfo.getOutputData().getInt("position", 0);
						final List<Object> flowers = new ArrayList<>();
						flowers.addAll(NoteRepository.getOptionList("OPTION_SHARE"));
					if (flowers.size() > position + 1) {
						shareNote(token, position + 1);
					} else {
						statusLiveData.setValue(new StatusResult(false, "checking shared notes done"));
						NoteRepository.saveOptionList(new ArrayList<>(), "OPTION_SHARE");
						// Calling syncNotes here fetches the note list again after every option
						// loop has run.
						syncNotes(token);
					  }
								}
							}
								
					});

  }


  /**
   * Downloads the transcription for the note at position, then moves on to the next position until
   * the user's stored notes run out. isFromUpload goes to the worker, but the callback below
   * treats both cases the same.
   */
  public void downloadAudio(String token, int position, boolean isFromUpload){
      Log.d("MainViewModel", "Workers downloadAudioFiles Calling");

          Constraints constraints =
                          new Constraints.Builder()
                                  .setRequiredNetworkType(NetworkType.CONNECTED)
                                  .build();

          Map<String, Object> input = new HashMap<>();
          input.put("position", position);
          input.put("isFromUpload", isFromUpload);
          Data inputData = new Data(input);
          Data.toByteArrayInternal(inputData);
          // Unlike the other requests, no backoff is set here, so retries follow WorkManager's
          // default policy.
          OneTimeWorkRequest downlaodWorker =
                          new OneTimeWorkRequest.Builder(DownloadWorker.class)
                                  .setConstraints(constraints)
                                 .addTag("DOWNLOAD_WORKER")
                                  .setInputData(inputData)
                                  .build();

                  WorkManager.getInstance(KothaApplication.instance).enqueue(downlaodWorker);
                  WorkManager.getInstance().getWorkInfoByIdLiveData(downlaodWorker.getId()).observeForever(new Observer() {


				@Override
				public void onChanged(@Nullable  Object o) {
                  WorkInfo workInfo = (WorkInfo) o;
                  statusLiveData.postValue(new StatusResult(true, "Getting Transcription"));
                  if (endsChain(workInfo)) return;
                  if (workInfo != null && workInfo.getState().isFinished()) {
                      // Here the output position is advanced by one before the bound check. With 2
                      // user notes, output 0 leads to position 1, and output 1 gives 2, which ends
                      // the loop.
                      int position = workInfo.getOutputData().getInt("position", 0);
                      position = position + 1;
                        String USER_ID = NoteRepository.getUserId();
                        audioNotes = new ArrayList<>();
                        List<Note> pods = NoteRepository.getUserNotes(USER_ID);
                    audioNotes.addAll(pods);
                    if (audioNotes != null && audioNotes.size() > 0) {
                      if (position < audioNotes.size()) {
                              downloadAudio(token, position, false);
                      } else {
                          try {
                              // After the last download, the conversion of an empty list is
                              // stored. Any exception from it is printed, and the step still posts
                              // done and continues.
                              List<Note> note = new ArrayList<>();
                              NoteRepository.storeNotes(NoteRepository.convertNotes(note));
                          } catch (Exception e) {
                              e.printStackTrace();
                                }
                            statusLiveData.setValue(new StatusResult(false, "getting transcriptions done"));
							// If offline notes are still stored after downloading, the upload loop
							// starts again at position 0, so uploads and downloads can repeat
							// until none remain. Otherwise folders are fetched and the note list
							// reloaded.
							List<Note> pods2 = NoteRepository.getNotes("OFFLINE");
							 if (pods2 != null && pods2.size() > 0) {
                                uploadAudio(token, 0);
                            } else {
                              fetchFolders(token);
                              loadNotes();
                              }
                            }
                        }
                      else {
                          // Without any stored user notes, the loop stops with only a done status:
                          // no reload and no further step.
                          statusLiveData.postValue(new StatusResult(false, "getting transcriptions done"));
                        }

                    }
                }
            });

  }
}
