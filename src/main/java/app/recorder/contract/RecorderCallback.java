/*
 * Events a recorder reports to its listeners: start, stop, pause and resume. It also reports the
 * saved file, errors, progress with amplitude, a suggested name, folder lists and partial text.
 */
package app.recorder.contract;

import app.error.ApiError;
import app.model.note.Word;

import java.io.File;
import java.util.List;

public interface RecorderCallback {

    void onStarted();
    void onSaved(File file);
    void onError(ApiError e);
    void onProgress(long time, int amp);
    void onNameSuggested(String name);
    void onStopped();
    void onPaused();
    void onResumed();
    void onFoldersChanged(List<Word> folders, Word selectedFolderId);
    void onPartial(String text);
}
