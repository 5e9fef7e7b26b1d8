/*
 * Handles Firebase Cloud Messaging for the app. An incoming message raises a notification built
 * from its data payload's "title" and "body" when NoteRepository.shouldShowNotification allows it,
 * and sets the "TEMP_NOTIFICATION" flag in shared preferences whether or not one was shown. When
 * FCM issues a new registration token, updateTokenOnServer forces a fresh Firebase ID token for
 * the signed-in user. It then enqueues a FireBaseTokenUpdateWorker carrying both tokens, to run
 * once a network is connected. The work's state is watched only to log when it finishes.
 */
package ai.dradavio.alap.services;

import app.error.NoteRepository;

import ai.dradavio.alap.R;
import ai.dradavio.alap.StartActivity;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;
import ai.dradavio.alap.workers.FireBaseTokenUpdateWorker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Constraints;
import androidx.work.BackoffPolicy;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import androidx.lifecycle.Observer;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public NotificationManager notificationManager;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("FCM::","Notification Successfully send::"+remoteMessage.getData());
        // Only the data payload is read here, not the notification part; a missing "title" or
        // "body" key passes null, so the notification shows no text for it.
        if (NoteRepository.shouldShowNotification()){
            showNotification(remoteMessage.getData().get("title"),remoteMessage.getData().get("body"));
        }
        // Relies on KothaApplication.appInstance already being set; apply writes the flag in the
        // background.
        SharedPreferences.Editor editor = KothaApplication.appInstance.getSharedPreferences("TEMP_NOTIFICATION", MODE_PRIVATE).edit();
        editor.putBoolean("TEMP_NOTIFICATION", true);
        editor.apply();

        Log.d("MyFirebaseMessaging", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMessaging", "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMessaging", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    public void showNotification(String title,String body){
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; the channel is created once per id, and an app
        // cannot change its sound or importance afterwards, so edits here only apply once the
        // channel is gone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("audiorecorder.NotificationId") == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("audiorecorder.NotificationId", "Default", importance);
                mChannel.setLightColor(Color.BLUE);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // The channel is silent, without lights or vibration; on Android O and later these
                // channel settings apply instead of the builder's vibrate, lights and sound set
                // below.
                mChannel.setSound(null, null);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "audiorecorder.NotificationId");
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setContentTitle(title);
        builder.setContentText(body);
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        // Request code 0 with only FLAG_IMMUTABLE means a matching PendingIntent that already exists is
        // returned again, not replaced.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);

        // Effective only below Android O: alternating one-second pauses and vibrations starting
        // with a pause, a red light blinking 500 ms on and 500 ms off, and the default
        // notification sound.
        builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        builder.setLights(Color.RED, 500, 500);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        Context applicationContext = getApplicationContext();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(applicationContext);
        // The fixed id 303 makes each new message replace the previous notification, so only the
        // latest is shown.
        notificationManagerCompat.notify(303, builder.build());
    }

    // Forwards a new FCM registration token to the server.
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        updateTokenOnServer(token);
    }

    /**
     * Without a signed-in Firebase user nothing is queued and this FCM token is not sent from
     * here; getIdToken(true) forces a refresh, so the callback arrives asynchronously.
     */
    public void updateTokenOnServer(final String fcmToken)
    {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            user.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(Task<GetTokenResult> task) {
                            // On failure nothing is queued and nothing is logged.
                            if (task.isSuccessful()) {
                                String token = task.getResult().getToken();
                                Log.d("MyFirebaseMessaging","Token received");
                                Log.d("MyFirebaseMessaging","Workers FireBaseTokenUpdateWorker Calling");
                                HashMap<String, String> map = new HashMap<>();
                                // The worker gets the fresh Firebase ID token under "TOKEN" and
                                // the FCM registration token under "FCM_TOKEN".
                                map.put("TOKEN", token );
                                map.put("FCM_TOKEN",fcmToken);
                                Data inputData = new Data(map);
                                Constraints.Builder builder = new Constraints.Builder();
                                builder.setRequiredNetworkType(NetworkType.CONNECTED);
                                Constraints constraints = builder.build();
                                OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(FireBaseTokenUpdateWorker.class);
                                requestBuilder.addTag("UPLOAD_FCM_TOKEN_WORKER");
                                // Linear backoff waits 10 s more per attempt when the worker asks
                                // to retry: about 10 s, then 20 s, then 30 s.
                                requestBuilder.setBackoffCriteria(BackoffPolicy.LINEAR, 10 * 1000, TimeUnit.MILLISECONDS);
                                requestBuilder.setInputData(inputData);
                                requestBuilder.setConstraints(constraints);
                                OneTimeWorkRequest request = requestBuilder.build();
                                // Plain enqueue, not unique work: each new token queues its own
                                // request beside any still pending.
                                WorkManager.getInstance(KothaApplication.appInstance).enqueue(request);

                                final UUID uid = request.getId();
                                // observeForever is used because a service has no lifecycle owner
                                // to pass to observe.
                                WorkManager.getInstance(KothaApplication.appInstance).getWorkInfoByIdLiveData(uid).observeForever(new Observer<WorkInfo>() {
                                    @Override
                                    public void onChanged(WorkInfo workInfo) {
                                        // workInfo is null when WorkManager holds no record for
                                        // the id; isFinished is true for succeeded, failed and
                                        // cancelled alike, so the log below appears in each of
                                        // those cases.
                                        if(workInfo!=null){
                                            if(workInfo.getState().isFinished()){
                                                Log.d("MyFirebaseMessaging","FireBaseTokenUpdateWorker Successfully done");

                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }


}
