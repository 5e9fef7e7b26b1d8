/*
 * Runs the main screen: a fragment area for the note screens, a side drawer, a syncing banner and
 * a bottom-sheet recording panel. onCreate builds the shared RecorderPresenter once and keeps it
 * in the application's RecorderProvider, so it outlives this activity; onStart attaches this
 * activity as its view and onStop detaches it. Between those calls the presenter drives the panel
 * through the RecorderView callbacks, which also start and stop the RecorderAudio service and hand
 * finished recordings to MainViewModel for upload. onResume sets up the drawer and the view model
 * and may start a note sync.
 */
package ai.dradavio.alap.view;

import app.notes.adapter.RecordDetailAdapter;
import app.recorder.contract.Presenter;
import app.recorder.contract.RecorderEngine;
import app.recorder.contract.RecorderControl;
import app.recorder.contract.RecorderView;
import app.recorder.contract.StorageProvider;
import app.ui.handlers.KeyboardHideOnDismissListener;
import app.ui.handlers.FolderSaveClickListener;
import app.ui.handlers.LogoutClickListener;
import app.ui.handlers.DialogDismissClickListener;
import app.ui.handlers.TitleTextWatcher;
import app.ui.handlers.StopRecordingClickListener;
import app.ui.handlers.ToggleRecordingClickListener;
import app.ui.handlers.UnderConstructionClickListener;
import app.ui.handlers.BottomSheetStateCallback;
import app.ui.handlers.PermissionErrorListener;
import app.ui.handlers.PermissionsCheckListener;
import app.ui.handlers.UploadProgressListener;
import app.ui.handlers.UploadFailureListener;
import app.ui.handlers.ImageUploadSuccessListener;
import app.ui.handlers.CancelDialogClickListener;
import app.ui.handlers.KeyboardHideDismissListener;
import app.ui.handlers.NameSaveClickListener;
import app.ui.handlers.CloseDialogClickListener;
import app.ui.handlers.FcmTokenListener;
import app.ui.handlers.ResultListener;
import app.notes.details.HomeFragment;
import app.notes.details.NavFragment;
import app.notes.details.NoteDetailsFragment;
import app.notes.details.SearchFragment;
import app.notes.details.SettingsFragment;
import app.notes.details.ShareWithMeFragment;
import app.notes.details.AboutFragment;
import app.notes.details.FolderNotesFragment;
import app.viewmodel.MainViewModel;
import app.notification.NotificationListener;
import app.model.StatusResult;
import app.model.note.Note;
import app.model.note.Word;
import app.model.folder.Folder;
import app.error.NoteRepository;
import app.recorder.impl.FileStorage;
import app.recorder.impl.LooperThread;
import app.recorder.impl.RecorderControlImpl;
import app.recorder.impl.RecorderPresenter;
import app.recorder.impl.RecorderProvider;
import app.recorder.impl.WavRecorder;
import app.recorder.util.CountdownFormatter;

import ai.dradavio.alap.R;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;
import ai.dradavio.alap.services.RecorderAudio;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.karumi.dexter.Dexter;

import com.facebook.HttpMethod;
import com.facebook.GraphRequest;
import com.facebook.AccessToken;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.storage.UploadTask;
import com.posthog.android.Properties;
import com.posthog.android.PostHog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import nl.psdcompany.duonavigationdrawer.views.DuoDrawerLayout;
import nl.psdcompany.duonavigationdrawer.widgets.DuoDrawerToggle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.storage.FirebaseStorage;

public class MainActivity extends AppCompatActivity implements
        HomeFragment.OnImageClickListener,
        NoteDetailsFragment.NoteDetailsListener, NavFragment.NavListener,
        SettingsFragment.SettingsListener, ShareWithMeFragment.ShareWithMeListener, SearchFragment.SearchListener,
        RecorderView, NotificationListener, FolderNotesFragment.OnNoteActionListener, AboutFragment.OnBackClickListener {
    public TextView syncingText;
    public ImageView chooseImageButton;
    public LinearLayout syncingLayout;
    /**
     * Rebuilt on every onResume from the repository's "ONLINE" notes followed by its "OFFLINE"
     * notes. The three-argument onNoteClicked searches it by id so the details screen gets the
     * stored copy of a note.
     */
    public List<Note> notes = new ArrayList<>();
    /**
     * Backs noteAdapter directly, because the adapter gets this same list object in onCreate.
     * showFolders changes it in place and then calls notifyDataSetChanged, so it must never be
     * reassigned.
     */
    public List<Word> folders = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextView emptyMessage;
    public TextView partialText;
    public EditText noteNameInput;
    public ImageView stopButton;
    public ImageView playPauseButton;
    public TextView timerText;
    public ProgressBar amplitudeBar;
    public RecordDetailAdapter noteAdapter;
    public BottomSheetBehavior bottomSheet;
    /**
     * Holds the last timer text written by showProgress, so other code can read the elapsed time
     * without touching the view.
     */
    public String timerValue = "";
    /**
     * Points to the presenter owned by KothaApplication.recorderProvider, not a per-activity
     * object. Every use casts it to RecorderPresenter, so the provider must always store that
     * class.
     */
    public Presenter recorderController;
    public DuoDrawerLayout drawerLayout;
    /**
     * Running peak amplitude, used as the maximum of amplitudeBar. It starts at 100 and only
     * grows, so quiet input never rescales the bar below that floor.
     */
    public int maxAmplitude = 100;
    /**
     * Null until the first onResume assigns it. The sync observer, the FCM token handler,
     * showSaving, onNoteDataChanged and updateUserName all use it.
     */
    public MainViewModel mainViewModel;

    /**
     * Static forwarders that take the activity as an argument and call the instance method of the
     * same name. They hold no logic of their own.
     */
    public static void showPermissionRationaleFor(MainActivity mainActivity) {
        mainActivity.showPermissionRationale();
    }

    public static void setSyncingStatus(MainActivity mainActivity, boolean z, String msg) {
        mainActivity.setSyncingVisible(z, msg);
    }

    public static boolean isServiceRunningFor(MainActivity mainActivity, Class cls) {
        return mainActivity.isServiceRunning(cls);
    }

    public static void openAppSettingsFor(MainActivity mainActivity) {
        mainActivity.openAppSettings();
    }



    @Override
    public void onBackClick2() {
        onBackPressed();
    }


    @Override
    public void onNoteClicked2(Note note) {
        Fragment fragment = new NoteDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("note", note);
        fragment.setArguments(args);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fram_layout, fragment, "FRAGMENT_NOTE_DETAILS");
        beginTransaction.addToBackStack("FRAGMENT_NOTE_DETAILS");
        beginTransaction.commit();
    }

    @Override
    public void onRecordClicked() {

        boolean isFirstPermAllowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 303);
                isFirstPermAllowed = false;
            }
        }
        if (isFirstPermAllowed) {
            ((RecorderPresenter) recorderController).prepareRecording();
            boolean isSecondPermAllowed = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO}, 404);
                    isSecondPermAllowed = false;
                }
            }
            if (isSecondPermAllowed) {
                ((RecorderPresenter) recorderController).startRecording();
                Calendar calendar = Calendar.getInstance();
                System.out.println("Current time => " + calendar.getTime());
                // "hh:mm aa" is a 12-hour clock with an AM/PM marker, so a 2:05 PM start gives the
                // title "Note - 02:05 PM". The title goes to the presenter, to the name field and
                // to the PostHog "start_recording" event.
                SimpleDateFormat df = new SimpleDateFormat("hh:mm aa");
                String formattedDate = df.format(calendar.getTime());

                String note = "Note - " + formattedDate;
                ((RecorderPresenter) recorderController).setRecordingName(note);
                noteNameInput.setText(note);
                PostHog analytics = PostHog.with(KothaApplication.instance);
                Properties properties = new Properties().putValue("title", note);
                analytics.capture("start_recording", properties, null);
            }
        }
    }


    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i2 == RESULT_OK) {
            Uri uri = intent.getData();
            if (uri != null) {
                FirebaseStorage storage = FirebaseStorage.getInstance("gs://notes-bucket.example/");
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("Uploading...");
                progressDialog.show();
                // Each upload gets a new random UUID as its name under "images/", so picking the
                // same picture twice stores two separate objects.
                UploadTask uploadTask = storage
                        .getReference()
                        .child("images/" + UUID.randomUUID().toString() + ".jpg")
                        .putFile(uri);
                // The success, failure and progress listeners share the one progress dialog, so
                // each of them can update or close it.
                uploadTask.addOnSuccessListener(new ImageUploadSuccessListener(this, progressDialog));
                uploadTask.addOnFailureListener(new UploadFailureListener(this, progressDialog));
                uploadTask.addOnProgressListener(new UploadProgressListener(this, progressDialog));
                return;
            }
            // Reached only when the result was OK but carried no URI.
            Toast.makeText(this, "Image selection cancelled", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showSavedFile(String str) {
    }

    @Override
    public void logout() {
        Dialog dialogLogout = new Dialog(this);
        dialogLogout.setContentView(R.layout.dialog_log_out);
        dialogLogout.setCancelable(true);
        dialogLogout.getWindow().setLayout(-1, -2);
        dialogLogout.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button btnLogout = dialogLogout.findViewById(R.id.logout);
        Button btnCancel = dialogLogout.findViewById(R.id.cancel_btn);
        btnLogout.setOnClickListener(new LogoutClickListener(this, dialogLogout));
        btnCancel.setOnClickListener(new DialogDismissClickListener(this, dialogLogout));
        dialogLogout.show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);

        // Only logs the instance ID. The FCM token itself is handled by the two listeners added at
        // the end of onCreate.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                Log.d("InstanceID", task.getResult().getId());
            }
        });

        // The presenter is built only when the provider has none, so a recreated activity reuses
        // the running presenter and any recording it holds. The "RecordingTasks" worker thread is
        // created lazily the same way and shared by later presenters.
        RecorderProvider recorderProvider = KothaApplication.recorderProvider;
        if (recorderProvider.presenter == null) {
            StorageProvider storage = recorderProvider.createStorageProvider();
            RecorderControl recorder = recorderProvider.createRecorderControl();
            LooperThread internalWorkerThread = recorderProvider.getLoadingThread();
            if (recorderProvider.workerThread == null) {
                recorderProvider.workerThread = new LooperThread("RecordingTasks");
            }
            LooperThread workerThread = recorderProvider.workerThread;
            recorderProvider.presenter = new RecorderPresenter(storage, recorder, internalWorkerThread, workerThread);
        }
        // Must be set before the start call below and before onStart, which both cast this field.
        this.recorderController = recorderProvider.presenter;


        ((RecorderPresenter) recorderController).start();
        // The syncing text blinks from launch. Whether the banner around it is shown is decided by
        // setSyncingVisible.
        syncingText = findViewById(R.id.syncing_tv);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink_anim_slow);
        animation.reset();
        syncingText.clearAnimation();
        syncingText.startAnimation(animation);

        syncingLayout = findViewById(R.id.syncing_layout);
        // On Lollipop and later, the window draws its own status bar background with dark icons
        // (light status bar), instead of a translucent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Asks for storage and audio permissions as soon as the screen opens. Results and errors
        // go to the two listener classes, and onSameThread delivers them on the calling thread.
        Dexter.withActivity(this).withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO).withListener(new PermissionsCheckListener(this))
                .withErrorListener(new PermissionErrorListener(this))
                .onSameThread().check();

        ImageView buttonArrow = findViewById(R.id.arrow);
        // The recording panel must be a CoordinatorLayout child driven by a BottomSheetBehavior
        // Any other behavior on the panel makes onCreate throw below. The code after this point
        // depends on `bottomSheet` and the views bound here.
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.button_sheet00));
            // Sets the arrow's starting rotation. BottomSheetStateCallback gets the same arrow and
            // changes it as the sheet moves.
            buttonArrow.setRotation(180);
            // Must be hideable, because showIdleState and onResume set the panel to STATE_HIDDEN.
            bottomSheet.setHideable(true);
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            emptyMessage = findViewById(R.id.empty_msg_layout_rec);
            // The empty message shows and blinks until showFolders receives a non-empty list.
            emptyMessage.setVisibility(View.VISIBLE);
            animation = AnimationUtils.loadAnimation(this, R.anim.blink_anim);
            animation.reset();
            emptyMessage.clearAnimation();
            emptyMessage.startAnimation(animation);
            noteNameInput = (EditText) findViewById(R.id.note_name);
            partialText = (TextView) findViewById(R.id.partial);
            amplitudeBar = (ProgressBar) findViewById(R.id.progressBar);
            timerText = (TextView) findViewById(R.id.recording_timer);
            stopButton = (ImageView) findViewById(R.id.stop_btn);
            playPauseButton = (ImageView) findViewById(R.id.play_pause_btn);
            chooseImageButton = findViewById(R.id.choose_image_btn);

            LinearLayout bottomSheetParent = (LinearLayout) findViewById(R.id.record_layout);
            RelativeLayout recordTopLayout = (RelativeLayout) findViewById(R.id.record_top_layout);
            RelativeLayout recordBottomLayout = (RelativeLayout) findViewById(R.id.record_bottom_layout);
            // The adapter gets the live folders list, not a copy, which is why showFolders edits
            // that list in place.
            this.noteAdapter = new RecordDetailAdapter(getApplicationContext(), folders, new ResultListener(this));
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setItemAnimator(new DefaultItemAnimator());
            this.recyclerView.setAdapter(this.noteAdapter);
            noteNameInput.addTextChangedListener(new TitleTextWatcher(this));

            stopButton.setOnClickListener(new StopRecordingClickListener(this));
            playPauseButton.setOnClickListener(new ToggleRecordingClickListener(this));
            chooseImageButton.setOnClickListener(new UnderConstructionClickListener(this));
            FrameLayout framLayout = findViewById(R.id.fram_layout);
            // The callback gets the arrow, the panel's layouts and the fragment area, so the
            // sheet's state changes can update those views.
            bottomSheet.addBottomSheetCallback(new BottomSheetStateCallback(this, buttonArrow,    bottomSheetParent, recordTopLayout, framLayout, recordBottomLayout));
            // Added without a back stack entry, so the home screen stays at the bottom of the
            // fragment stack.
            showHomeFragment();
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new FcmTokenListener(this));

            // Sends the token to the view model only on success. This callback runs later and uses
            // mainViewModel, which onResume assigns.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener((new OnCompleteListener<InstanceIdResult>() {
                                              @Override
                                              public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                                  if (task.isSuccessful()) {
                                                      String token = task.getResult().getToken();
                                                      Log.d("MainActivity", "FCM token received");
                                                      mainViewModel.updateFcmToken(token);
                                                  } else {
                                                      Log.w("MainActivity", "getInstanceId failed", task.getException());
                                                      return;
                                                  }
                                              }
                                          }
                    )


            );



    }




    @Override
    public void onResume() {
        super.onResume();
        drawerLayout = (DuoDrawerLayout) findViewById(R.id.drawer);
        DuoDrawerToggle toggle = new DuoDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        Fragment navFragment = new NavFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, navFragment, "FRAGMENT_NAV");
        transaction.commit();


        // NoteRepository.viewModelProvider scopes the view model to this activity, so repeated
        // resumes get the same MainViewModel.
        mainViewModel = NoteRepository.viewModelProvider(this).get(MainViewModel.class);
        // Sync status from the view model drives the syncing banner's text and visibility.
        // One observer, tied to this screen: the one of an earlier resume is replaced, and it goes at destroy.
        mainViewModel.getStatusLiveData().removeObservers(this);
        mainViewModel.getStatusLiveData().observe(this, new Observer<StatusResult>() {
            @Override
            public void onChanged(StatusResult statusResult) {
                setSyncingStatus(MainActivity.this, statusResult.isRunning(), statusResult.message);
            }
        });


        // A new list is assigned here. Code that kept the earlier list does not see the change.
        notes = new ArrayList<>();
        notes.addAll(NoteRepository.getNotes("ONLINE"));
        notes.addAll(NoteRepository.getNotes("OFFLINE"));
        // A full sync starts only when both repositories are empty and none of the upload,
        // download or note-list workers is running. That stops a second sync from being queued
        // over a running one.
        if (notes == null || notes.size() <= 0) {
            if (NoteRepository.isWorkerRunning("UPLOAD_WORKER") || NoteRepository.isWorkerRunning("DOWNLOAD_WORKER") || NoteRepository.isWorkerRunning("GET_NOTE_LIST_WORKER")) {
                Log.d("MainActivity", "Wroker Already Running");
            } else {
                mainViewModel.syncNotesForUser();
            }
        }


        // A "TEMP_NOTIFICATION" flag in the preferences of the same name also asks for a sync on
        // resume. If a worker is already busy, only the "Updating" banner is shown.
        SharedPreferences prefs = KothaApplication.instance.getSharedPreferences("TEMP_NOTIFICATION", Context.MODE_PRIVATE);
        boolean value = prefs.getBoolean("TEMP_NOTIFICATION", false);
        System.out.println(value + "---");
        if (value) {
            if (NoteRepository.isWorkerRunning("UPLOAD_WORKER") || NoteRepository.isWorkerRunning("DOWNLOAD_WORKER") || NoteRepository.isWorkerRunning("GET_NOTE_LIST_WORKER")) {
                Log.d("MainActivity", "Wroker Already Running");
                setSyncingVisible(true,"Updating");
            } else {
                mainViewModel.syncNotesForUser();
            }

        }

        // Restores the panel when the recording service is still alive, for example after the
        // activity was recreated during a recording. The name comes from the engine's recordInfo
        // only when the control reports recording and the WavRecorder is active; otherwise it is
        // "Unknown". With no service the panel is hidden.
        if (isServiceRunning(RecorderAudio.class)) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            RecorderPresenter presenter = (RecorderPresenter) this.recorderController;
            WavRecorder recorder;
            String recordName;
            // The assignment inside the condition runs only when isRecording() is true, because &&
            // short-circuits. The cast also requires the engine to be a WavRecorder.
            if (((RecorderControlImpl) presenter.control).isRecording()
                    && (recorder = (WavRecorder) ((RecorderControlImpl) presenter.control).engine).active) {
                recordName = recorder.recordInfo.name;
            } else {
                recordName = "Unknown";
            }
            noteNameInput.setText(recordName);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }


    }

    /**
     * Replaces the content area without a back stack entry, so going back from home leaves the
     * activity instead of returning to an earlier screen.
     */
    public final void showHomeFragment() {
        Fragment fragment = new HomeFragment();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fram_layout, fragment, "FRAGMENT_HOME");
        beginTransaction.commit();
    }

    @Override
    public void openMyNotes() {
        drawerLayout.closeDrawer();
        showHomeFragment();
    }

    @Override
    public void openSettings() {
        drawerLayout.closeDrawer();
        Fragment fragment = new SettingsFragment();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fram_layout, fragment, "FRAGMENT_SETTINGS");
        beginTransaction.addToBackStack("FRAGMENT_SETTINGS");
        beginTransaction.commit();
    }

    @Override
    public void onShareWithMe() {
        drawerLayout.closeDrawer();
        Fragment fragment = new ShareWithMeFragment();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fram_layout, fragment, "FRAGMENT_SHARE_WITH_ME");
        beginTransaction.addToBackStack("FRAGMENT_SHARE_WITH_ME");
        beginTransaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((RecorderPresenter) this.recorderController).attachView(this);
        Presenter presenter = this.recorderController;
        RecorderEngine engine = KothaApplication.recorderProvider.createRecorderEngine();

        RecorderPresenter recorderPresenter = (RecorderPresenter) presenter;
        recorderPresenter.setEngine(engine);
        presenter = this.recorderController;
        Context context = this.getApplicationContext();
        ((FileStorage) ((RecorderPresenter) presenter).storage).initDirectory(context);
        ((RecorderPresenter) this.recorderController).refreshState();
    }


    @Override
    public void onProfileImageClick() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 111);
    }

    @Override
    public void onAddFolder() {
        Dialog dialogAddFolder = new Dialog(this);
        dialogAddFolder.setContentView(R.layout.dialog_add_folder);
        dialogAddFolder.setCancelable(true);
        dialogAddFolder.getWindow().setLayout(-1, -1);
        dialogAddFolder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ImageView crossButton = dialogAddFolder.findViewById(R.id.cross_btn);
        LinearLayout crateButton = dialogAddFolder.findViewById(R.id.create_button);
        EditText editText = dialogAddFolder.findViewById(R.id.folder_name_input);
        editText.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(2, 1);
        crossButton.setOnClickListener(new CloseDialogClickListener(this, editText, dialogAddFolder));
        dialogAddFolder.setOnDismissListener(new KeyboardHideOnDismissListener(this, editText));
        // FolderSaveClickListener reads the name from the same EditText and closes the dialog.
        crateButton.setOnClickListener(new FolderSaveClickListener(this, editText, dialogAddFolder));
        dialogAddFolder.show();
    }

    @Override
    public void showReady() {
    }

    @Override
    public void showIdleState() {
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENT_HOME");
        if (homeFragment != null && homeFragment.isVisible()) {
            showHomeFragment();
        }
    }

    @Override
    public void showStartButton() {
        Intent serviceIntent = new Intent(getApplicationContext(), RecorderAudio.class);
        serviceIntent.putExtra("recording_name", noteNameInput.getText().toString());
        startService(serviceIntent);
    }

    @Override
    public void showName(String name) {
        noteNameInput.setText(name);
    }

    @Override
    public void showStopButton() {

    }

    @Override
    public void showRecordingState() {
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        playPauseButton.setImageResource(R.drawable.ic_pause);
        RecorderAudio.setRecording(true);
    }

    @Override
    public void showPausedState() {
        playPauseButton.setImageResource(R.drawable.ic_record_dot);
        RecorderAudio.setRecording(false);
    }

    @Override
    public void showResumeButton() {

    }

    @Override
    public void showPauseButton() {

    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void setRecordingActive(boolean isRecordingActive) {
        if (isRecordingActive) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void showSaving() {


        stopService(new Intent(this, RecorderAudio.class));



        mainViewModel.onRecordingStopped();
        if (NoteRepository.isWorkerRunning("UPLOAD_WORKER") || NoteRepository.isWorkerRunning("GET_NOTE_LIST_WORKER") || NoteRepository.isWorkerRunning("DOWNLOAD_WORKER")) {
            Log.d("MainActivity", "Wroker Already Running");
        } else {
            mainViewModel.uploadNotes();
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(noteNameInput.getWindowToken(), 0);
    }

    @Override
    public void showErrorCode(int errorCode) {
    }

    @Override
    public void showProgress(long milliseconds, int maxAmplitude) {
        if (!this.drawerLayout.isDrawerVisible()) {
            this.timerText.setText(CountdownFormatter.format(milliseconds));
            this.timerValue = "" + CountdownFormatter.format(milliseconds);
            Log.d("MainActivity", "Amplitude" + maxAmplitude);
            if (maxAmplitude > this.maxAmplitude) {
                this.maxAmplitude = maxAmplitude;
                amplitudeBar.setMax(maxAmplitude);
            }
            amplitudeBar.setProgress(maxAmplitude);
        }
    }

    @Override
    public void showAmplitudes(List<Integer> amplitudes) {
    }

    @Override
    public void showPartial(String str) {
        if (!this.drawerLayout.isDrawerVisible()) {
            this.partialText.setText("" + str);
        }
    }

    @Override
    public void showFolders(List<Word> words, Word word) {
        if (!this.drawerLayout.isDrawerVisible()) {
            recyclerView.setVisibility(View.VISIBLE);
            folders.add(word);
            if (folders.size() != words.size()) {
                folders.clear();
                folders.addAll(words);
            }
            if (folders != null && words.size() > 0) {
                emptyMessage.clearAnimation();
                emptyMessage.setVisibility(View.GONE);
            } else {
                emptyMessage.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink_anim);
                animation.reset();
                emptyMessage.clearAnimation();
                emptyMessage.startAnimation(animation);
            }
            noteAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(folders.size() - 1);
            partialText.setText("");
        }
    }

    @Override
    public void showErrorMessage(String msg) {
    }

    @Override
    public void detachView() {
    }

    @Override
    public void onNoteClicked(Note note, int pos, boolean isPosValidate) {

        for (Note n : notes) {
            try {
                if (n.id == note.id) {
                    note = n;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Fragment fragment = new NoteDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("note", note);
        args.putBoolean("isPositionValidate", isPosValidate);
        args.putInt("position", pos);
        fragment.setArguments(args);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fram_layout, fragment, "FRAGMENT_NOTE_DETAILS");
        beginTransaction.addToBackStack("FRAGMENT_NOTE_DETAILS");
        beginTransaction.commit();

    }

    @Override
    public void onNameEdit(String name) {
        Dialog dialogAddFolder = new Dialog(this);
        dialogAddFolder.setContentView(R.layout.dialog_rename_name);
        dialogAddFolder.setCancelable(true);
        dialogAddFolder.getWindow().setLayout(-1, -1);
        dialogAddFolder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ImageView crossButton = dialogAddFolder.findViewById(R.id.cross_btn);
        LinearLayout saveButton = dialogAddFolder.findViewById(R.id.create_button);
        EditText editText = dialogAddFolder.findViewById(R.id.folder_name_input);
        editText.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                toggleSoftInput(2, 1);
        editText.setText("" + name);
        crossButton.setOnClickListener(new CancelDialogClickListener(this, editText, dialogAddFolder));
        dialogAddFolder.setOnDismissListener(new KeyboardHideDismissListener(this, editText));
        // NameSaveClickListener reads the edited text from the field. updateUserName is the member
        // here that writes a display name.
        saveButton.setOnClickListener(new NameSaveClickListener(this, editText, dialogAddFolder));
        dialogAddFolder.show();
    }

    @Override
    public void onNoteClicked(Note note) {
        Fragment fragment = new NoteDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("note", note);
        fragment.setArguments(args);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fram_layout, fragment, "FRAGMENT_NOTE_DETAILS");
        beginTransaction.addToBackStack("FRAGMENT_NOTE_DETAILS");
        beginTransaction.commit();
    }

    @Override
    public void openFullLayout() {
        drawerLayout.closeDrawer();
    }

    @Override
    public void onSearchClicked() {
        showSearchFragment();
    }

    /**
     * Search goes on the back stack, so onSearchClosed can close it through onBackPressed.
     */
    public final void showSearchFragment() {
        Fragment fragment = new SearchFragment();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fram_layout, fragment, "FRAGMENT_SEARCH");
        beginTransaction.addToBackStack("FRAGMENT_SEARCH");
        beginTransaction.commit();
    }

    @Override
    public void onSearchClosed() {
        onBackPressed();
    }

    @Override
    public void onFolderClicked(Folder folder) {
        drawerLayout.closeDrawer();
        Fragment fragment = new FolderNotesFragment();
        Bundle args = new Bundle();
        args.putSerializable("folder", folder);
        fragment.setArguments(args);
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fram_layout, fragment, "FRAGMENT_FOLDER_LIST");
        beginTransaction.addToBackStack("FRAGMENT_FOLDER_LIST");
        beginTransaction.commit();
    }

    @Override
    public void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onNoteDataChanged() {
        mainViewModel.updateNotesForUser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void revokeFacebookPermissions() {
        // The DELETE to "/me/permissions/" is sent only when there is a current token. Otherwise
        // nothing happens.
        if (AccessToken.getCurrentAccessToken() != null) {
            // The callback logs out of the Facebook login manager whatever the DELETE response is,
            // success or error.
            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    LoginManager.getInstance().logOut();
                }
            }).executeAsync();
        }
    }

    public void signOut() {
        // Google sign-in client sign-out
        GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()).signOut();
    }

    public void updateUserName(final String str) {
        // getCurrentUser() is dereferenced directly, so this must only be called while a Firebase
        // user is signed in. On success the new name goes to the view model's setText; on failure
        // only a toast is shown.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        currentUser.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(str).build()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("MainActivity", "User profile updated.");
                    mainViewModel.setText(str);
                    return;
                }
                Toast.makeText(MainActivity.this, "Failed,Try Again Later", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void showPermissionRationale() {
        // The dialog cannot be cancelled and has only a positive button, so the user can leave it
        // only by going to the app's settings page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        DialogInterface.OnClickListener settingsListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                openAppSettingsFor(MainActivity.this);
            }
        };
        builder.setPositiveButton("GOTO SETTINGS", settingsListener);
        builder.create().show();
    }

    public final boolean isServiceRunning(Class<?> serviceClass) {
        // Checks the running services for one whose class name equals the given class's name.
        // Integer.MAX_VALUE asks for every entry, so none is cut off by the limit.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public final void openAppSettings() {
        // Opens this package's app details page with request code 101. onActivityResult does
        // nothing here unless the result is RESULT_OK with a URI.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }

    public static void collapse(final View v) {
        // Shrinks the view's height linearly from its measured height to zero, then sets it to
        // GONE on the final frame. Worked duration: 300 px at density 2 is 150 dp, times 35, gives
        // 5250 ms. The layout height is not reset, so expand measures the view again before it
        // grows.
        final int initialHeight = v.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 35 ms per dp of height
        animation.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density * 35));
        v.startAnimation(animation);
    }

    public static void expand(final View v) {
        // Measures the natural height, starts at 1 px, grows linearly, and switches to
        // WRAP_CONTENT on the final frame so later content changes can resize the view. Worked
        // duration: 120 px at density 3 is 40 dp, times 25, gives 1000 ms.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 25 ms per dp of height
        animation.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density * 25));
        v.startAnimation(animation);
    }

    @Override
    public void onAboutClick() {
        Fragment fragment = new AboutFragment();
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fram_layout, fragment, "FRAGMENT_ABOUT");
        beginTransaction.addToBackStack("FRAGMENT_ABOUT");
        beginTransaction.commit();
    }

    @Override
    public void onSearchClicked2() {
        showSearchFragment();
    }

    @Override
    public void onBackClicked3() {
        onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        Presenter presenter = this.recorderController;
        if (presenter != null) {
            ((RecorderPresenter) presenter).detachView();
        }
    }



    @Override
    public void onBackClicked2() {
        onBackPressed();
    }

    @Override
    public void onMenuClicked() {
        drawerLayout.openDrawer();
    }

    public final void setSyncingVisible(boolean isVisible, String msg) {
        // The message is always updated. Showing the banner expands it only when it is not already
        // visible and no animation has started, which stops repeated status updates from
        // restarting the expand. Hiding runs collapse on every call.
        syncingText.setText("" + msg);
        if (isVisible) {
            if (syncingLayout.getVisibility() != View.VISIBLE) {
                final Animation animation = syncingLayout.getAnimation();
                if (animation == null || !animation.hasStarted()) {
                    expand(syncingLayout);
                }
            }
        } else {
            collapse(syncingLayout);
        }
    }
}
