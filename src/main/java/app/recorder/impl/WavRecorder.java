package app.recorder.impl;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import ai.dradavio.alap.recorder.rec_implement.KothaApplication;
import app.error.ApiError;
import app.recorder.contract.EngineListener;
import app.recorder.contract.RecorderEngine;
import app.recorder.impl.RecorderControlImpl.EngineListenerAdapter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The recording engine: 16 kHz 16-bit mono PCM from the microphone into a WAV file. A timer
 * tick pulls each 100 ms of audio, writes it and reports the time and peak to the callbacks.
 */
public class WavRecorder implements RecorderEngine {

    public static final int SAMPLE_RATE = 16000;
    /** Samples per tick: 100 ms of audio. */
    public static final int CHUNK = SAMPLE_RATE / 10;

    public static class SingletonHolder {
        public static final WavRecorder INSTANCE = new WavRecorder();
    }

    /**
     * The recording's title, as typed in the name field.
     */
    public static class RecordInfo {
        public String name = "";
    }

    public EngineListener listener;
    public volatile boolean recording;
    public volatile boolean paused;
    public boolean active;
    public AudioRecord audioRecord;
    public Timer timer;
    public RecordInfo recordInfo = new RecordInfo();
    public File file;
    public RandomAccessFile out;
    /** Samples written so far. */
    public long samples;
    public final short[] buffer = new short[CHUNK];

    /**
     * Opens the file (header space reserved), starts capture and the tick, then tells the
     * callbacks on the main thread, so the caller can set the title first.
     */
    public void prepare(String path) {
        final EngineListenerAdapter adapter = (EngineListenerAdapter) listener;
        file = new File(path);
        recordInfo = new RecordInfo();
        samples = 0;
        try {
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(new byte[44]);
        } catch (IOException e) {
            adapter.onEngineError(new ApiError(e));
            return;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, SAMPLE_RATE * 2);
        paused = false;
        recording = true;
        active = true;
        start();
        KothaApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.onEngineStarted();
            }
        });
    }

    /**
     * Starts capture and the tick; after a pause (RecorderControlImpl.pauseRecording) this resumes.
     */
    public void start() {
        boolean resumed = paused;
        paused = false;
        audioRecord.startRecording();
        timer = new Timer("WavRecorder");
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 100, 100);
        if (resumed) {
            RecorderControlImpl control = ((EngineListenerAdapter) listener).outer;
            for (int i = 0; i < control.callbacks.size(); i++) {
                control.callbacks.get(i).onResumed();
            }
        }
    }

    /**
     * Reads the next 100 ms of audio (waiting for it if needed), writes it and sends
     * onProgress(ms, peak).
     */
    public synchronized void tick() {
        if (!recording || paused) {
            return;
        }
        int n = audioRecord.read(buffer, 0, CHUNK);
        if (n <= 0) {
            return;
        }
        byte[] bytes = new byte[n * 2];
        int peak = 0;
        for (int i = 0; i < n; i++) {
            bytes[2 * i] = (byte) buffer[i];
            bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
            peak = Math.max(peak, Math.abs(buffer[i]));
        }
        try {
            out.write(bytes);
        } catch (IOException e) {
            ((EngineListenerAdapter) listener).onEngineError(new ApiError(e));
            return;
        }
        samples += n;
        RecorderControlImpl control = ((EngineListenerAdapter) listener).outer;
        for (int i = 0; i < control.callbacks.size(); i++) {
            control.callbacks.get(i).onProgress(samples * 1000 / SAMPLE_RATE, peak);
        }
    }

    /**
     * Finishes the recording: stops capture, writes the WAV header and sends onSaved and
     * onStopped through FinishRecordingTask.
     */
    public synchronized void stop() {
        recording = false;
        paused = false;
        active = false;
        timer.cancel();
        audioRecord.stop();
        audioRecord.release();
        EngineListenerAdapter adapter = (EngineListenerAdapter) listener;
        try {
            writeHeader();
            out.close();
        } catch (IOException e) {
            adapter.onEngineError(new ApiError(e));
        }
        adapter.outer.processing = true;
        new FinishRecordingTask(adapter, file).run();
    }

    public void setTitle(String name) {
        recordInfo.name = name;
    }

    /**
     * The 44-byte RIFF/WAVE header for the data written so far.
     */
    public void writeHeader() throws IOException {
        long dataSize = samples * 2;
        out.seek(0);
        out.writeBytes("RIFF");
        writeInt((int) (dataSize + 36));
        out.writeBytes("WAVEfmt ");
        writeInt(16);
        writeShort(1);
        writeShort(1);
        writeInt(SAMPLE_RATE);
        writeInt(SAMPLE_RATE * 2);
        writeShort(2);
        writeShort(16);
        out.writeBytes("data");
        writeInt((int) dataSize);
    }

    public void writeInt(int v) throws IOException {
        out.write(new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
    }

    public void writeShort(int v) throws IOException {
        out.write(new byte[]{(byte) v, (byte) (v >> 8)});
    }
}
