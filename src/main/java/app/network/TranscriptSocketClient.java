/*
 * Parses each text frame from the WebSocket server as JSON and turns it into UI updates. A
 * non-empty "result" array becomes one Word that is appended to the recorder's shared labels list.
 * A "partial" string is stored in the caller-supplied transcriptParts[0]. Both results reach every
 * registered RecorderCallback through showOnSheet on the main handler, and the notification text
 * is refreshed from transcriptParts[0] after every message. The open, close and error callbacks
 * only log.
 */
package app.network;

import app.model.note.Word;

import ai.dradavio.alap.R;
import ai.dradavio.alap.recorder.rec_implement.KothaApplication;
import ai.dradavio.alap.services.RecorderAudio;
import app.recorder.contract.RecorderCallback;
import app.recorder.impl.RecorderControlImpl;

import android.util.Log;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONObject;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class TranscriptSocketClient extends WebSocketClient {
    /**
     * Shared with the caller, which sees the latest partial text in slot 0; it needs at least one
     * element, because slot 0 is also read outside any try block.
     */
    public final String[] transcriptParts;
    public final RecorderAudio recorder;

    /**
     * The super constructor only stores the URI; the caller still has to call connect() before any
     * callback fires.
     */
    public TranscriptSocketClient(RecorderAudio recorderAudio, URI serverUri, String[] transcriptParts) {
        super(serverUri);
        recorder = recorderAudio;
        this.transcriptParts = transcriptParts;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.d("RecorderAudio", "WEB_SOCKET::onOpen");
    }

    @Override
    public void onMessage(String message) {
        try {
            JSONObject object = new JSONObject(message);
            // A message without a "result" key throws here, and the empty catch skips the rest of
            // this block, so a partial-only message adds no Word.
            JSONArray jResults = object.getJSONArray("result");
            if (jResults != null && jResults.length() > 0) {
                // The Word's start comes from the first entry only, e.g. a "start" of 1.5 becomes
                // the string "1.5".
                String startTime = String.valueOf(jResults.getJSONObject(0).getDouble("start"));
                String durationResult = "";
                for (int i = 0; i < jResults.length(); i++) {
                    JSONObject j1 = jResults.getJSONObject(i);
                    // Joins every word with a trailing space: "hello" and "world" give "hello
                    // world ".
                    durationResult = durationResult + j1.getString("word") + " ";
                }
                Word toBeUploadWord = new Word(0, "", startTime, durationResult);
                // The list is appended on the socket's thread and later read by the callbacks on
                // the main thread.
                recorder.labels.add(toBeUploadWord);
                showOnSheet(toBeUploadWord, null);
            }
        } catch (Throwable throwable) {
        }

        try {
            JSONObject object = new JSONObject(message);
            // A message without "partial" throws here, which leaves transcriptParts[0] as it was
            // and sends no onPartial.
            String partialValue = object.getString("partial");

            if (partialValue != null && partialValue != "" && !partialValue.isEmpty()) {
                transcriptParts[0] = partialValue;
            } else {
                transcriptParts[0] = "Getting Transcripts...";
            }
            showOnSheet(null, transcriptParts[0]);

        } catch (Throwable throwable) {
        }

        // Runs for every message, even one that neither block could parse, and shows whatever slot
        // 0 last held; the fixed id 1005 replaces the same notification instead of adding new
        // ones.
        RecorderAudio.notificationView.setTextViewText(R.id.text, transcriptParts[0]);
        RecorderAudio.notificationManager.notify(1005, RecorderAudio.notification);

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d("RecorderAudio", "WEB_SOCKET::onClose");
    }

    @Override
    public void onError(Exception ex) {
        Log.d("RecorderAudio", "WEB_SOCKET::onError" + ex.toString());
        ex.printStackTrace();
    }

    /**
     * Hands a finished word line (the sheet's list) or the partial text (R.id.partial) to the
     * recorder callbacks of every attached recording sheet, iterating them on the main thread.
     */
    private void showOnSheet(final Word word, final String partial) {
        KothaApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (RecorderCallback callback : RecorderControlImpl.instance.callbacks) {
                    if (word != null) {
                        callback.onFoldersChanged(recorder.labels, word);
                    } else {
                        callback.onPartial(partial);
                    }
                }
            }
        });
    }
}
