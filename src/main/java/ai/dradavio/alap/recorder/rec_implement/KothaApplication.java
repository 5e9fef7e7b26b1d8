/*
 * Sets up process-wide state when the app starts: it stores itself in three static fields, creates
 * a main-thread Handler and a RecorderProvider, and installs PostHog and Picasso singletons.
 * ApiProvider, NoteRepository and WavRecorder reach the context and handler through these statics,
 * so those fields are null until onCreate runs. getWorkManagerConfiguration answers WorkManager's
 * default configuration.
 */
package ai.dradavio.alap.recorder.rec_implement;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.posthog.android.PostHog;
import com.squareup.picasso.Picasso;

import ai.dradavio.alap.R;
import app.recorder.impl.RecorderProvider;

/**
 * The application: one instance behind every static name its callers use.
 */
public class KothaApplication extends Application implements Configuration.Provider {

    public static KothaApplication instance;
    public static KothaApplication appContext;
    public static KothaApplication appInstance;
    public static Handler mainHandler;
    public static RecorderProvider recorderProvider;

    public static KothaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All three names point to the same object, so readers of any of them see the same context
        // once this line has run.
        instance = appContext = appInstance = this;
        // WavRecorder posts onEngineStarted through this handler, so listeners get it on the UI
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
        recorderProvider = new RecorderProvider(this);
        PostHog.setSingletonInstance(new PostHog.Builder(this, getString(R.string.posthog_api_key),
                getString(R.string.posthog_host)).build());
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
