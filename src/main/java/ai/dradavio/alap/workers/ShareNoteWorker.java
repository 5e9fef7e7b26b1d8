/*
 * Sends one pending note share to the server and updates local data when it succeeds. The
 * "position" input index picks the request from the repository's "OPTION_SHARE" requests. After a
 * successful share it enqueues a SendFCMNotificationWorker for the recipient's device token. It
 * also rewrites the stored "ONLINE" notes with the recipient added to the matching note's share
 * list. doWork blocks on a latch until the Retrofit callback sets the shared result. Any server
 * response gives success with the position echoed as output, a failed call gives retry, and an
 * index past the list succeeds at once.
 */
package ai.dradavio.alap.workers;

import app.api.ApiProvider;
import app.api.NoteService;
import app.model.AuthResponse;
import app.model.ShareRequest;
import app.model.note.SharedToPerson;
import app.model.note.SharedByPerson;
import app.model.note.ShareInfo;
import app.model.note.Note;
import app.error.NoteRepository;

import ai.dradavio.alap.recorder.rec_implement.KothaApplication;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShareNoteWorker extends Worker {
    public Result result = new Result.Retry();
    public CountDownLatch latch;

    public ShareNoteWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context,workerParams);
        Log.d("ShareNoteWorker","ShareNoteWorker Initiated");
    }

    /**
     * Builds the input that SendFCMNotificationWorker reads ("TOKEN", "title", "body") and
     * enqueues it to run only while the network is connected. Retries use a linear backoff from
     * 10000 ms, which grows with each attempt; for example, the third attempt waits about 30
     * seconds.
     */
    public void enqueueNotification(String receiverFirebaseToken, String title, String body) {
        Log.d("ShareNoteWorker","Workers assignNoteToFolderWorker Calling ::token::"+receiverFirebaseToken);
        Data notificationData = new Data(new HashMap<String, String>() {{
            put("TOKEN", receiverFirebaseToken);
            put("title", title);
            put("body",body);
        }});
        Data.toByteArrayInternal(notificationData);

        WorkRequest notificationRequest = new OneTimeWorkRequest.Builder(SendFCMNotificationWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag("SEND_NOTIFICATION_WORKER")
                .setInputData(notificationData)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 10000, TimeUnit.MILLISECONDS)
                .build();
        // Enqueued on its own, not chained to this worker, so its result does not change this
        // share's result.
        WorkManager.getInstance(KothaApplication.getInstance()).enqueue(notificationRequest);
    }

    @NonNull
    @Override
    public Result doWork() {
        // A fresh latch and a retry result on each run.
        latch = new CountDownLatch(1);
        result = new Result.Retry();
        String token = getInputData().getString("TOKEN");//get token
        // Falls back to 0 when the request was enqueued without a position.
        int position = getInputData().getInt("position",0); //get receiver data set on enqunieing work
        // Echoed as output on every success path.
        Data data = new Data(new HashMap<String, Object>() {{
            put("position", position);}
        });
        Data.toByteArrayInternal(data);
        // A local copy, so the callback's index refers to the list as loaded here.
        List<ShareRequest> requests = new ArrayList<>();
        requests.addAll(NoteRepository.getRequests("OPTION_SHARE"));

        // The position must be a valid index; for example, with 2 requests, position 2 skips the
        // call and succeeds.
        if(requests.size() > position){
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d("ShareNoteWorker","ShareNoteWorker  doWork Called");
            NoteService api = ApiProvider.getRetrofit().create(NoteService.class);

            // Shares the request's note id with the request's email address.
            Call<AuthResponse> renameRequestCall = api.shareNote("Bearer " + token,requests.get(position).noteId,requests.get(position).email);

            renameRequestCall.enqueue(new Callback<AuthResponse>() {
                @Override
                public void onResponse(@NotNull Call<AuthResponse> call, @NotNull Response<AuthResponse> response) {
                    try{
                        // A null status goes to the error branch; a null body throws and ends in
                        // the catch.
                        if ((response.body().status != null ) && (response.body().status.equals("success"))) {
                            // The notification is enqueued before the local notes change. Its body
                            // starts with getUserName(), which is null when no name is found, so
                            // the text then begins with "null".
                            Log.d("ShareNoteWorker", "Response ::" + response.body().status +"::List Size::"+requests.size());
                            //send firebase notification to receiver device
                            enqueueNotification(response.body().firebaseToken,"Note Shared",getUserName()+ " Shared with you a note");//need receiver firebase token

                            //add shared user to the note
                            List<Note> notesList = new ArrayList<>();
                            // Every note stored as "ONLINE" is loaded, checked against the
                            // request's note id, and saved back.
                            notesList.addAll(NoteRepository.loadNotes("ONLINE"));
                            if((notesList != null) && (notesList.size() > 0)){
                                ShareInfo shareInfo = null;
                                for(int i = 0; i < notesList.size(); i++){
                                    // Every matching note's share is replaced by a list holding
                                    // the recipients stored on it and this one, so none is
                                    // dropped. Only the email comes from the request; id 0, "name"
                                    // and "phone" are literals.
                                    if(notesList.get(i).id == requests.get(position).noteId){
                                        //new shared user
                                        SharedToPerson sharedToPerson = new SharedToPerson(0,"name",requests.get(position).email,"phone");
                                        List<SharedToPerson> sharedToPersonList = new ArrayList<>();
                                        if (notesList.get(i).share.sharedTo != null) sharedToPersonList.addAll(notesList.get(i).share.sharedTo);
                                        sharedToPersonList.add(sharedToPerson);
                                        // A null sharedTo counts as empty. The sharer is replaced
                                        // by a newly built SharedByPerson.
                                        shareInfo = new ShareInfo(sharedToPersonList,new SharedByPerson());
                                        notesList.get(i).share = shareInfo;
                                    }
                                }

                                // The stored "ONLINE" list is overwritten twice, and it ends as
                                // notesList.
                                NoteRepository.saveNotes(new ArrayList<>(),"ONLINE");//removing previous
                                NoteRepository.saveNotes(notesList,"ONLINE");//upadting new
                            }

                            result = new Result.Success(data); //overwrite latch result
                        } else {
                            Log.d("ShareNoteWorker", "Api Response Error"+position);
                            // An error status still returns success, so this share is not rerun by
                            // WorkManager.
                            result = new Result.Success(data);
                        }
                        latch.countDown();
                    }catch (Exception e){
                        e.printStackTrace();
                        // An exception anywhere above returns success too. This includes one from
                        // the notification, the note loop or the saves. Any save already made
                        // stays.
                        result = new Result.Success(data);
                        latch.countDown();
                    }
                }

                @Override
                public void onFailure(@NotNull Call<AuthResponse> call, @NotNull Throwable t) {
                    Log.d("ShareNoteWorker", "Api onFailure called"+position);
                    // Only a failed call, with no response at all, makes WorkManager retry.
                    result = new Result.Retry(); // overwrite the result var
                    latch.countDown();
                }
            });
        }else {
            // An index past the list ends the run as success without a call.
            result = new Result.Success(data);
            latch.countDown();
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Returns the signed-in Firebase user's display name. When that name is null or empty, it
     * falls back to the provider profiles. With no signed-in user it returns null.
     */
    public String getUserName() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        String name = null;
        if (user != null) {
            name = user.getDisplayName();
            if (name == null || name == "" || name.isEmpty()) {
                name = getProviderDisplayName();
            }
        }
        return name;
    }

    /**
     * Returns null when no user is signed in or when no provider profile has a non-empty name.
     */
    public String getProviderDisplayName() {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();
        String displayName = null;
        if (user != null) {
            // Keeps the last provider's name that is neither null nor empty.
            for (UserInfo profile : user.getProviderData()) {
                if (profile.getDisplayName() != null && !profile.getDisplayName().isEmpty()) displayName = profile.getDisplayName();
            }
        }
        return displayName;
    }

    @Override
    public void onStopped() {
        Log.d("ShareNoteWorker", "onStopped Called!");
    }
}
