/*
 * Singleton front for the WavRecorder engine that fans engine events out to registered
 * RecorderCallbacks. The constructor installs an EngineListenerAdapter as the engine's listener.
 * Pausing is done here directly on the recorder's AudioRecord and timer, while resume and stop
 * delegate to WavRecorder. The callbacks, amplitudes and processing flag are shared with
 * RecorderPresenter and FinishRecordingTask.
 */
package app.recorder.impl;

import app.error.ApiError;
import app.recorder.contract.EngineListener;
import app.recorder.contract.RecorderCallback;
import app.recorder.contract.RecorderControl;
import app.recorder.contract.RecorderEngine;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class RecorderControlImpl implements RecorderControl {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    public static volatile RecorderControlImpl instance;
    public final List<RecorderCallback> callbacks;
    /**
     * RecorderPresenter.attachView uses it to choose the resume or the stop button, and
     * FinishRecordingTask clears it.
     */
    public boolean processing = false;
    public RecorderEngine engine;
    /**
     * Handed to the view by RecorderPresenter; FinishRecordingTask clears it when a recording
     * finishes.
     */
    public List<Integer> amplitudes;
    public final LooperThread loadingThread;
    public final EngineListener engineListener;

    public RecorderControlImpl(RecorderEngine engine,
                               LooperThread loadingThread,
                               LooperThread workerThread) {
        this.engine = engine;
        this.loadingThread = loadingThread;
        callbacks = new ArrayList<>();
        amplitudes = new ArrayList<>();
        engineListener = new EngineListenerAdapter(this);
        ((WavRecorder) this.engine).listener = engineListener;

    }

    public boolean isStopped() {
        // Reports the engine's paused flag, which pauseRecording sets to true.
        return ((WavRecorder) engine).paused;
    }

    public boolean isRecording() {
        return ((WavRecorder) engine).recording;
    }

    // Pauses a running recording and notifies the callbacks.
    public void pauseRecording() {
        // Returns early when nothing is recording, so calling it twice sends onPaused only once.
        if (!((WavRecorder) engine).recording) return;

        WavRecorder recorder = (WavRecorder) engine;
        if (recorder.recording) {
            // Capture stops and the timer is cancelled. purge drops the cancelled tasks from its
            // queue, and paused=true makes isStopped true so the next toggle resumes.
            recorder.audioRecord.stop();
            recorder.timer.cancel();
            recorder.timer.purge();
            recorder.paused = true;
            EngineListener listener = recorder.listener;
            if (listener != null) {
                // The adapter's outer is this instance, as set in the constructor.
                RecorderControlImpl control = ((EngineListenerAdapter) listener).outer;
                if (!control.callbacks.isEmpty()) {
                    for (int i = 0; i < control.callbacks.size(); i++) {
                        control.callbacks.get(i).onPaused();
                    }
                }
            }
        }
    }

    public void resumeRecording() {
        // Acts only when paused and restarts capture through WavRecorder.start.
        if (!((WavRecorder) engine).paused) return;

        if (((WavRecorder) engine).paused) {
            ((WavRecorder) engine).start();
        }
    }

    public void stopRecording() {

        // Acts only while the engine reports recording.
        if (!((WavRecorder) engine).recording) return;

        if (((WavRecorder) engine).recording) {
            ((WavRecorder) engine).stop();
        }
    }

    /**
     * Only the first call's arguments are used; later calls return the existing control unchanged.
     */
    public static RecorderControlImpl getInstance(RecorderEngine wavRecorder,
                                                  LooperThread loadingThread,
                                                  LooperThread workerThread) {
        if (instance == null) {
            synchronized (RecorderControlImpl.class) {
                if (instance == null) {
                    instance = new RecorderControlImpl(wavRecorder, loadingThread, workerThread);
                }
            }
        }
        return instance;
    }

    public static List getAmplitudes(RecorderControlImpl control) {
        // Returns the control's own list, so changes made through it affect the shared history.
        return control.amplitudes;
    }

    public void addCallback(RecorderCallback callback) {
        callbacks.add(callback);
    }

    /**
     * A non-static inner class, so its methods reach the enclosing instance's callbacks directly.
     * outer refers to that same instance.
     */
    public class EngineListenerAdapter implements EngineListener {

        public final RecorderControlImpl outer;

        public EngineListenerAdapter(RecorderControlImpl outer) {
            this.outer = outer;
        }

        public void onEngineStarted() {
            if (!callbacks.isEmpty()) {
                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).onStarted();
                }
            }
        }

        /**
         * Logs first, then passes the same error to every callback.
         */
        public void onEngineError(ApiError e) {
            Timber.e(e);
            if (!callbacks.isEmpty()) {
                for (int i = 0; i < callbacks.size(); i++) {
                    callbacks.get(i).onError(e);
                }
            }
        }
    }

}
