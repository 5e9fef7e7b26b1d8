package app.recorder.impl;

import android.content.Context;

import app.recorder.contract.Presenter;
import app.recorder.contract.RecorderControl;
import app.recorder.contract.RecorderEngine;
import app.recorder.contract.StorageProvider;

/**
 * Creates and hands out the shared recorder components.
 */
public class RecorderProvider {

    public LooperThread loadingThread;
    public LooperThread extraThread;
    public LooperThread processingThread;
    public Presenter presenter;
    public Context context;

    public RecorderProvider(Context context) {
        this.context = context;
    }

    /**
     * Threads are created once per Injector. RecorderControlImpl is a singleton, so only the
     * threads from the first call reach it.
     */
    public RecorderControl provideRecorderControl() {
        WavRecorder recorder = WavRecorder.SingletonHolder.INSTANCE;
        // Shares the loadingThread field with provideLoadingThread, so both hand out the same
        // "LoadingTasks" thread.
        if (this.loadingThread == null) {
            this.loadingThread = new LooperThread("LoadingTasks");
        }
        LooperThread loadingThread = this.loadingThread;
        if (processingThread == null) {
            processingThread = new LooperThread("ProcessingTasks");
        }
        return RecorderControlImpl.getInstance(recorder, loadingThread, processingThread);
    }

    /**
     * The same WavRecorder singleton that provideRecorderControl passes to the control.
     */
    public RecorderEngine provideRecorderEngine() {
        return WavRecorder.SingletonHolder.INSTANCE;
    }

    public StorageProvider provideStorageProvider() {
        return FileStorage.getInstance(context);
    }

    public LooperThread provideLoadingThread() {
        if (loadingThread == null) {
            loadingThread = new LooperThread("LoadingTasks");
        }
        return loadingThread;
    }
}
