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

import c.c0.Data;
import c.c0.NetworkType;
import c.c0.OneTimeWorkRequest;
import c.c0.WorkInfo;
import c.c0.WorkManager;
import c.c0.WorkRequest;
import c.c0.Constraints;
import c.c0.BackoffPolicy;
import c.c0.y.WorkManagerImpl;
import c.c0.y.r.WorkSpec;
import c.i.e.NotificationCompat;
import c.i.e.NotificationManagerCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;

import e.f.a.c.l.OnCompleteListener;
import e.f.a.c.l.Task;
import e.f.d.l.FirebaseUser;
import e.f.d.l.GetTokenResult;
import e.f.d.x.RemoteMessage;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import c.q.Observer;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public NotificationManager notificationManager;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("FCM::","Notification Successfully send::"+remoteMessage.l());
        // Showing is gated by NoteRepository, but the TEMP_NOTIFICATION flag below is set for
        // every received message either way.
        if (NoteRepository.shouldShowNotification()){
            showNotification(remoteMessage.l().get("title").toString(),remoteMessage.l().get("body").toString());
        }
        // The flag is stored as true under the same name as its preferences file and is never
        // cleared here.
        SharedPreferences.Editor editor = KothaApplication.appInstance.getSharedPreferences("TEMP_NOTIFICATION", MODE_PRIVATE).edit();
        editor.putBoolean("TEMP_NOTIFICATION", true);
        editor.apply();

        Log.d("MyFirebaseMessaging", "From: " + remoteMessage.b.getString("from"));
        if (remoteMessage.l().size() > 0) {
            Log.d("MyFirebaseMessaging", "Message data payload: " + remoteMessage.l());
        }
        if (remoteMessage.m() != null) {
            Log.d("MyFirebaseMessaging", "Message Notification Body: " + remoteMessage.m().a);
        }
    }

    public void showNotification(String title,String body){
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only once. On Android O and above its silent, non-vibrating
            // settings apply, so the vibrate, light and sound set on the builder below take effect
            // only on older versions.
            if (notificationManager.getNotificationChannel("audiorecorder.NotificationId") == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel("audiorecorder.NotificationId", "Default", importance);
                mChannel.setLightColor(Color.BLUE);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                mChannel.setSound(null, null);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "audiorecorder.NotificationId");
        builder.Q.icon = R.drawable.app_icon;
        builder.b(title);
        builder.a(body);
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        // Request code 0 with no flags means a matching PendingIntent that already exists is
        // returned again, not replaced.
        PendingIntent activity = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        builder.g = activity;

        builder.Q.vibrate = new long[]{1000, 1000, 1000, 1000, 1000};
        builder.a(Color.RED, 500, 500);
        builder.a(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.a(Notification.FLAG_AUTO_CANCEL, true);
        builder.m = 2;
        Context applicationContext = getApplicationContext();
        NotificationManagerCompat notificationManagerCompat = new NotificationManagerCompat(applicationContext);
        // The fixed id 303 makes each new message replace the previous notification instead of
        // stacking.
        notificationManagerCompat.a(303, builder.a());
    }

    // Forwards a new FCM registration token to the server.
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        updateTokenOnServer(token);
    }

    public void updateTokenOnServer(final String fcmToken)
    {
        // With no signed-in user the new FCM token is not forwarded and is dropped.
        FirebaseUser user = FirebaseAuth.getInstance().a();
        if (user != null) {
            user.a(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(Task<GetTokenResult> task) {
                            // A failed ID-token request is ignored, so nothing is enqueued and
                            // there is no retry.
                            if (task.e()) {
                                String token = task.b().a;
                                Log.d("MyFirebaseMessaging","Token received");
                                Log.d("MyFirebaseMessaging","Workers FireBaseTokenUpdateWorker Calling");
                                HashMap<String, String> map = new HashMap<>();
                                // The worker receives the Firebase ID token under TOKEN and the
                                // FCM token under FCM_TOKEN.
                                map.put("TOKEN", token );
                                map.put("FCM_TOKEN",fcmToken);
                                Data inputData = new Data(map);
                                Data.a(inputData);
                                Constraints.Builder builder = new Constraints.Builder();
                                // The request waits until a network connection exists before it
                                // runs.
                                builder.c_4 = NetworkType.CONNECTED;
                                Constraints constraints = new Constraints(builder);
                                OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(FireBaseTokenUpdateWorker.class);
                                requestBuilder.d.add("GET_NOTE_LIST_WORKER");
                                // Linear backoff adds the 10 s base for each attempt: retries wait
                                // 10 s, 20 s, 30 s and so on.
                                WorkRequest.Builder backoffBuilder = (OneTimeWorkRequest.Builder) requestBuilder.a(BackoffPolicy.LINEAR, 10 * 1000, TimeUnit.MILLISECONDS);
                                WorkSpec workSpec = backoffBuilder.c;
                                workSpec.e_4 = inputData;
                                workSpec.j = constraints;
                                OneTimeWorkRequest request = (OneTimeWorkRequest) backoffBuilder.a();
                                // This is not unique work, so two token changes in a row enqueue
                                // two separate requests.
                                WorkManagerImpl.a(KothaApplication.appInstance).a(request);

                                final UUID uid = request.a;
                                // The observer only logs; nothing else depends on the outcome.
                                WorkManager.b().a(uid).a(new Observer<WorkInfo>() {
                                    @Override
                                    public void onChanged(WorkInfo workInfo) {
                                        if(workInfo!=null){
                                            if(workInfo.b.d()){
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
