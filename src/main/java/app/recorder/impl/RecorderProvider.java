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
    public LooperThread workerThread;
    public LooperThread processingThread;
    public Presenter presenter;
    public Context context;

    public RecorderProvider(Context context) {
        this.context = context;
    }

    /**
     * Threads are created once per provider. RecorderControlImpl is a singleton, so only the
     * threads from the first call reach it.
     */
    public RecorderControl createRecorderControl() {
        WavRecorder recorder = WavRecorder.SingletonHolder.INSTANCE;
        // Shares the loadingThread field with getLoadingThread, so both hand out the same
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
     * The same WavRecorder singleton that createRecorderControl passes to the control.
     */
    public RecorderEngine createRecorderEngine() {
        return WavRecorder.SingletonHolder.INSTANCE;
    }

    public StorageProvider createStorageProvider() {
        return FileStorage.getInstance(context);
    }

    public LooperThread getLoadingThread() {
        if (loadingThread == null) {
            loadingThread = new LooperThread("LoadingTasks");
        }
        return loadingThread;
    }
}
