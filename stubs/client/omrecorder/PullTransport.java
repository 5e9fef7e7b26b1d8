// Replacement for com.kailashdabhi:om-recorder (not served here): PullTransport.
package omrecorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;

/** Pulls audio from a source into an output stream until stopped, holding while paused. */
public interface PullTransport {

    /** Pulls on the calling thread until stop(); a transport pulls once. */
    void start(OutputStream outputStream) throws IOException;

    void stop();

    /** Stops the AudioRecord and pulls nothing until resume() (or stop()). */
    void pause();

    void resume();

    PullableSource pullableSource();

    /** Gets every chunk pulled, on the main thread. */
    interface OnAudioChunkPulledListener {

        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    /** Reads the AudioRecord buffer by buffer, hands each to the listener and writes it out. */
    class Default implements PullTransport {

        private final PullableSource pullableSource;
        private final OnAudioChunkPulledListener listener;
        private final Handler main = new Handler(Looper.getMainLooper());
        private volatile boolean stopped;
        private boolean paused;

        public Default(PullableSource pullableSource, OnAudioChunkPulledListener listener) {
            this.pullableSource = pullableSource;
            this.listener = listener;
        }

        @Override
        public void start(OutputStream outputStream) throws IOException {
            AudioRecord audioRecord = pullableSource.preparedToBePulled();
            byte[] buffer = new byte[pullableSource.pullSizeInBytes()];
            try {
                while (!stopped) {
                    if (waitWhilePaused(audioRecord)) {
                        continue;
                    }
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        AudioChunk chunk = new AudioChunk.Bytes(Arrays.copyOf(buffer, read));
                        main.post(() -> listener.onAudioChunkPulled(chunk));
                        outputStream.write(buffer, 0, read);
                    }
                }
            } finally {
                audioRecord.stop();
                audioRecord.release();
            }
        }

        /** While paused, the AudioRecord is stopped and this thread waits; true when it waited. */
        private synchronized boolean waitWhilePaused(AudioRecord audioRecord) throws InterruptedIOException {
            if (!paused) {
                return false;
            }
            audioRecord.stop();
            while (paused && !stopped) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
            audioRecord.startRecording();
            return true;
        }

        @Override
        public synchronized void stop() {
            stopped = true;
            notifyAll();
        }

        @Override
        public synchronized void pause() {
            paused = true;
        }

        @Override
        public synchronized void resume() {
            paused = false;
            notifyAll();
        }

        @Override
        public PullableSource pullableSource() {
            return pullableSource;
        }
    }
}
