/*
 * Records audio into a WAV file under the ".android_r" folder of external storage while sending
 * each chunk over a websocket to the speech server URL, with an ongoing notification showing
 * elapsed time and a stop button. onStartCommand opens the socket, posts the notification, starts
 * the recorder and a one-second timer, and only then publishes the service in the static instance
 * so setRecording can pause and resume it. Stopping, through StopBroadCast or stopService, runs
 * onDestroy, which tears these down. If a user is still signed in, onDestroy also appends a note
 * for the file to the JSON list in the "NOTE_OFFLINE" preferences and schedules APICallService.
 */
package ai.dradavio.alap.services;

import app.model.note.Note;
import app.model.note.ShareInfo;
import app.model.note.Word;
import app.model.folder.Folder;

import ai.dradavio.alap.R;
import ai.dradavio.alap.view.MainActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import app.network.TranscriptSocketClient;
import app.recorder.impl.RecorderControlImpl;
import app.recorder.impl.WavRecorder;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Lifetime;

import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.DateTime;

import omrecorder.AudioChunk;
import omrecorder.AudioRecordConfig;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.PullableSource;
import omrecorder.Recorder;

public class RecorderAudio extends Service {

    public Recorder recorder;
    /**
     * Path of the WAV file, set in onStartCommand and stored in the note that onDestroy saves.
     */
    public String outputPath;
    public CountDownTimer timer;
    /**
     * Static so the timer can change this view's text and re-post the same notification under id
     * 1005.
     */
    public static RemoteViews notificationView;
    public static NotificationCompat.Builder notificationBuilder;
    public static NotificationManager notificationManager;
    public static Notification notification;
    public WebSocketClient socketClient;
    /**
     * Filled only in onDestroy: first the notes already saved in "NOTE_OFFLINE", then the new one,
     * written back as one JSON list.
     */
    public List<Note> notes = new ArrayList<>();
    public String title = "";
    public List<Word> labels=new ArrayList<>();

    /**
     * While false, audio chunks are not sent to the speech server and the timer's seconds counter
     * stops.
     */
    public boolean recording=true;
    /** The running recording, which the sheet's pause and resume reach; null when none runs. */
    public static RecorderAudio instance;

    /** Pauses or resumes the running recording: its recorder, its audio to the speech server and its timer. */
    public static void setRecording(boolean recording) {
        RecorderAudio service = instance;
        // No-op when nothing is recording or the state is unchanged, so the recorder never gets
        // two pauses or two resumes in a row.
        if (service == null || service.recording == recording) {
            return;
        }
        service.recording = recording;
        if (recording) {
            service.recorder.resumeRecording();
        } else {
            service.recorder.pauseRecording();
        }
    }

    /**
     * Receives the tap on the notification's stop icon, matched by the "myOnClickTag" action set
     * in showRecordingNotification.
     */
    public static class StopBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            if ("myOnClickTag".equals(intent.getAction())) {
                // The recording itself is finished first, as the sheet's stop button does.
                RecorderControlImpl.instance.stopRecording();
                // Stopping the service runs onDestroy, which saves the note and schedules
                // APICallService.
                context.stopService(new Intent(context, RecorderAudio.class));
            }
        }
    }


    /**
     * Rebuilds the ongoing notification and posts it under id 1005; the static builder, view,
     * manager and notification it sets are what the timer and onDestroy use afterwards.
     */
    public final void showRecordingNotification(Context context) {
        // Notification Manager
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");
        notificationView = new RemoteViews(getPackageName(),
                R.layout.notification_recording);

        // Button
        Intent buttonIntent = new Intent(context, StopBroadCast.class);
        buttonIntent.setAction("myOnClickTag");
        PendingIntent btPendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(), 0, buttonIntent, PendingIntent.FLAG_IMMUTABLE);

        // Image button
        Intent intent = new Intent(this,MainActivity.class);
        PendingIntent imageIntent = PendingIntent.getBroadcast(this,1020,intent,PendingIntent.FLAG_IMMUTABLE);


        notificationView.setOnClickPendingIntent(R.id.stop_icon, btPendingIntent);

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setAutoCancel(false);
        // Ongoing and not auto-cancelled so it cannot be swiped away; setOnlyAlertOnce keeps the
        // timer's once-per-second re-posts from alerting again.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.build().flags = Notification.FLAG_NO_CLEAR
                | Notification.FLAG_SHOW_LIGHTS;
        notificationBuilder.setContent(notificationView);


        // The channel is created on each call; since onDestroy deletes it, each recording starts
        // with a new channel carrying these settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = "channel_id";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "channel name",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{ 100, 200, 100, 400, 500, 400, 300, 200, 400,});
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId(channelId);
        }

        notification = notificationBuilder.build();

        notificationManager.notify(1005, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first so setRecording does nothing while the recorder is being torn down.
        instance = null;
        // All steps share one try: if any throws, for example timer or recorder being null after a
        // failed start, the rest, saving the note included, is skipped and only the finally block
        // runs.
        try {
            timer.cancel();
            timer.onFinish();
            recorder.stopRecording();
            socketClient.close();
            notificationManager.cancel(1005);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.deleteNotificationChannel("channel_id");
            }
            // A recording stopped by logout has no signed-in user: nothing is saved for the next one.
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                return;
            }
            // "NOTE_OFFLINE" holds a JSON array of Note objects; an empty value means only the new
            // note is written.
            SharedPreferences sharedPreferences = getSharedPreferences("NOTE_OFFLINE", 0);
            String note_offline = sharedPreferences.getString("NOTE_OFFLINE", "");
            System.out.println(note_offline+"---");
            if (note_offline!=null && !note_offline.isEmpty() && note_offline!=""){
                Gson gson = new Gson();
                // Malformed JSON throws here, and the catch below only prints it, so the new note
                // is not saved either.
                List<Note> note_list = gson.fromJson(note_offline, new TypeToken<List<Note>>(){}.getType());
                //adding the old data with new record

                for(Note note: note_list){
                    Log.d("List_DATAS",note.createdAt);
                    notes.add(note);
                }
            }
            // The recording's name, as the sheet's name field last set it.
            title = WavRecorder.SingletonHolder.INSTANCE.recordInfo.name;
            if (title.isEmpty() || title=="" || title == null) {
                title="Unknown";
            }

            Log.d("RecorderAudio","TITLE_OUTPUT::"+title);
            //getting current date
            String pattern = "MMM,dd/yy hh:mm a";
            DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
            DateTime dt = new DateTime();
            String currentDate = fmt.print(dt);

            // The same formatted time is passed twice; the note refers to the recorded file
            // through outputPath and carries the "STATE_PROCCESS" string.
            Note new_note = new Note(true, "STATE_PROCCESS","",outputPath,title,currentDate,currentDate,labels, new Folder(), new ShareInfo());
            notes.add(new_note);
            String new_data = new Gson().toJson(notes);
            System.out.println(new_data);
            SharedPreferences new_sharedPreferences = getSharedPreferences("NOTE_OFFLINE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString("NOTE_OFFLINE",new_data);
            editor.apply();
            Toast.makeText(this, "Record Saved", Toast.LENGTH_SHORT).show();

            //-------Scheduling a job------------
            scheduleApiJob();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed above once the recorder stops; a start that failed (no timer or recorder, as on
            // unavailable storage) throws before that, so its speech socket is closed here.
            if (socketClient != null) {
                socketClient.close();
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Open the websocket connection
        String[] textHolder = {""};
        try {
            showRecordingNotification(this);
            socketClient = new TranscriptSocketClient(RecorderAudio.this,new URI(getString(R.string.speech_url)), textHolder);
            socketClient.connect();
            // This library takes the timeout in seconds, so the lost-connection check uses a 10000
            // s interval.
            socketClient.setConnectionLostTimeout(10000);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        try {
            // With a null intent, which a START_STICKY restart can deliver, or a missing
            // "recording_name" extra, this throws; the catch below shows "Record Failed" and
            // nothing is recorded.
            Log.e("path recording", intent.getStringExtra("recording_name"));

            File rootFolder = new File(Environment.getExternalStorageDirectory(), ".android_r");
            rootFolder.mkdir();

            //creating output path
            String random = String.valueOf(System.currentTimeMillis());
            String filename = intent.getStringExtra("recording_name")+"_"+random+".wav";
            outputPath = Environment.getExternalStorageDirectory() + "/.android_r/"+filename;
            File outputAudio = new File(outputPath);

            File dir = outputAudio.getParentFile();
            dir.mkdirs();
            try {
                // The recorder pulls audio chunks, writes them to outputAudio and also hands each
                // one to the listener below.
                PullTransport.Default recorderBuilder = new PullTransport.Default(
                        new PullableSource.Default(
                                new AudioRecordConfig.Default(
                                        1,
                                        2,
                                        16,
                                        16000
                                )
                        ),
                        new PullTransport.OnAudioChunkPulledListener() {
                            @Override
                            public void onAudioChunkPulled(AudioChunk audioChunk) {
                                // Each chunk goes to the speech server once the socket is open, unless paused.
                                if (recording && socketClient.isOpen()) {
                                    socketClient.send(audioChunk.toBytes());
                                }
                            }
                        });
                recorder = OmRecorder.wav(recorderBuilder, outputAudio);
            } catch (RuntimeException e) {
                // recorder keeps its previous value if it can't be created
            }

            recorder.startRecording();
            // Published only after startRecording returns, so setRecording never reaches a
            // recorder that failed to start.
            instance = this;

            // A Long.MAX_VALUE duration never runs out in practice, so ticks come every 1000 ms
            // until onDestroy cancels the timer; the first tick comes at once and shows 00:00:00.
            timer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                int sec = 0;

                @Override
                public void onTick(long l) {
                    if(recording){
                        // Example: sec 3725 gives 3725/3600 = 1 hour, (3725 % 3600)/60 = 2 minutes
                        // and 3725 % 60 = 5 seconds, shown as "01:02:05".
                        int hours = sec / 3600;
                        int minutes = (sec % 3600) / 60;
                        int seconds = sec % 60;

                        String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                        notificationView.setTextViewText(R.id.title,timeString);
                        notificationManager.notify(1005, notification);
                        sec++;
                    }

                }

                @Override
                public void onFinish() {
                    // onDestroy calls this by hand after cancel, so the counter is reset to zero.
                    cancel();
                    sec=0;
                }
            };

            timer.start();

        } catch (Exception e) {
            e.printStackTrace();
            // The note is not being recorded (say its recorder could not be built or started): the user is told.
            Toast.makeText(this, "Record Failed", Toast.LENGTH_SHORT).show();
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling this
        // method again with a null intent.
        return START_STICKY;

    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    // Schedules APICallService through the Google Play job scheduler
    public final void scheduleApiJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));

        Bundle myExtrasBundle = new Bundle();
        // APICallService.onStartJob does not read job extras, so this pair is never used by the
        // job.
        myExtrasBundle.putString("some_key","some_value");

        Job.Builder jobBuilder = dispatcher.newJobBuilder();
        jobBuilder.setService(APICallService.class);
        // With setReplaceCurrent, scheduling under this same tag replaces a job still pending, so
        // recordings saved in quick succession leave one job.
        jobBuilder.setTag("my-unique-tag");
        jobBuilder.setRecurring(false);
        jobBuilder.setLifetime(Lifetime.FOREVER);
        // A window of 3 to 3 seconds asks for a run about 3 s after scheduling, once any network
        // is available.
        jobBuilder.setTrigger(Trigger.executionWindow(3,3));
        jobBuilder.setReplaceCurrent(true);
        jobBuilder.setConstraints(Constraint.ON_ANY_NETWORK);
        jobBuilder.setExtras(myExtrasBundle);
        Job myJob = jobBuilder.build();

        // mustSchedule throws if scheduling fails; onDestroy's catch then prints it, after the
        // note has already been written.
        dispatcher.mustSchedule(myJob);
    }
}
