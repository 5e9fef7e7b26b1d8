package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The speech server at the setting {@code speech_url} (plain stand-in: no recogniser can be had). It takes
 * 16 kHz 16-bit mono PCM in binary frames and answers as TranscriptSocketClient reads: {@code {"partial": ...}}
 * for each frame while audio flows, and {@code {"result": [{"word", "start", "end", "conf"}], "text": ...}} when a
 * voiced stretch, found by energy, ends. The words are placeholders ("word1", "word2", ...) with real times.
 */
public class SpeechServer extends WebSocketServer {

    public final CountDownLatch started = new CountDownLatch(1);
    public Exception failure;

    public SpeechServer(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Segmenter());
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
        Segmenter segmenter = conn.getAttachment();
        byte[] pcm = new byte[bytes.remaining()];
        bytes.get(pcm);
        List<double[]> ended = segmenter.feed(pcm);
        if (ended.isEmpty()) {
            JsonObject partial = new JsonObject();
            partial.addProperty("partial", segmenter.inStretch() ? "word" + (segmenter.count + 1) : "");
            conn.send(partial.toString());
        }
        for (int i = 0; i < ended.size(); i++) {
            conn.send(result(segmenter.count - ended.size() + i + 1, ended.get(i)));
        }
    }

    /** {"eof": 1} ends the stream: the stretch still open is answered as a result. */
    @Override
    public void onMessage(WebSocket conn, String message) {
        Segmenter segmenter = conn.getAttachment();
        if (message.contains("eof") && segmenter.inStretch()) {
            conn.send(result(segmenter.count + 1, segmenter.close()));
        }
    }

    private static String result(int n, double[] stretch) {
        JsonObject word = new JsonObject();
        word.addProperty("word", "word" + n);
        word.addProperty("start", stretch[0]);
        word.addProperty("end", stretch[1]);
        word.addProperty("conf", 1.0);
        JsonArray words = new JsonArray();
        words.add(word);
        JsonObject result = new JsonObject();
        result.add("result", words);
        result.addProperty("text", "word" + n);
        return result.toString();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    /** An error without a connection is the server's own (e.g. the port is taken): start() reports it. */
    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    /**
     * Finds voiced stretches in 16 kHz 16-bit little-endian mono PCM: a 20 ms frame is voiced when its RMS
     * exceeds {@link #THRESHOLD}; a stretch ends after 300 ms of unvoiced frames. Times are in seconds from
     * the first sample fed. Shared by the speech server and the app server's transcription.
     */
    public static class Segmenter {
        static final int FRAME_BYTES = 640;
        static final double THRESHOLD = 500;
        static final int HANGOVER = 15;

        private byte[] rest = new byte[0];
        private long frames;
        private long start = -1;
        private long end;
        private int silent;
        /** The number of stretches that have ended. */
        public int count;

        /** Feeds PCM bytes; answers the stretches {start, end} that ended within them. */
        public List<double[]> feed(byte[] pcm) {
            byte[] buf = Arrays.copyOf(rest, rest.length + pcm.length);
            System.arraycopy(pcm, 0, buf, rest.length, pcm.length);
            List<double[]> ended = new ArrayList<>();
            int p = 0;
            for (; p + FRAME_BYTES <= buf.length; p += FRAME_BYTES) {
                double sum = 0;
                for (int i = p; i < p + FRAME_BYTES; i += 2) {
                    int sample = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
                    sum += (double) sample * sample;
                }
                if (Math.sqrt(sum / (FRAME_BYTES / 2)) > THRESHOLD) {
                    if (start < 0) {
                        start = frames;
                    }
                    end = frames + 1;
                    silent = 0;
                } else if (start >= 0 && ++silent >= HANGOVER) {
                    ended.add(close());
                }
                frames++;
            }
            rest = Arrays.copyOfRange(buf, p, buf.length);
            return ended;
        }

        public boolean inStretch() {
            return start >= 0;
        }

        /** Ends the open stretch and answers it as {start, end} in seconds. */
        public double[] close() {
            double[] stretch = {start / 50.0, end / 50.0};
            start = -1;
            silent = 0;
            count++;
            return stretch;
        }

        /** The stretches of a whole recording. */
        public static List<double[]> stretches(byte[] pcm) {
            Segmenter segmenter = new Segmenter();
            List<double[]> stretches = segmenter.feed(pcm);
            if (segmenter.inStretch()) {
                stretches.add(segmenter.close());
            }
            return stretches;
        }
    }
}
