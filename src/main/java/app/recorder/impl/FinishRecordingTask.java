/*
 * Finishes a recording on the main thread. Whatever thread runs it, it posts work to the main
 * handler. That work sends onSaved with the file to every registered callback, clears the
 * control's processing flag, sends onStopped to every callback, and then empties the amplitude
 * list.
 */
package app.recorder.impl;

import ai.dradavio.alap.recorder.rec_implement.KothaApplication;
import app.recorder.impl.RecorderControlImpl.EngineListenerAdapter;

import java.io.File;

public class FinishRecordingTask implements Runnable {
    public final File file;
    public final EngineListenerAdapter adapter;

    public FinishRecordingTask(EngineListenerAdapter adapter, File file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public void run() {
        KothaApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecorderControlImpl control = adapter.outer;
                File file = FinishRecordingTask.this.file;
                // The size is re-read on each pass, so callbacks removed during onSaved are not
                // reached afterwards.
                if (!control.callbacks.isEmpty()) {
                    for (int i = 0; i < control.callbacks.size(); i++) {
                        control.callbacks.get(i).onSaved(file);
                    }
                }

                // Cleared between the two rounds, so onStopped handlers and any later attachView
                // already see processing as false.
                control.processing = false;

                if (!control.callbacks.isEmpty()) {
                    for (int i = 0; i < control.callbacks.size(); i++) {
                        control.callbacks.get(i).onStopped();
                    }
                }

                // Cleared last so the next recording starts with an empty amplitude history.
                control.amplitudes.clear();
            }
        });
    }
}
