// Replacement for com.kailashdabhi:om-recorder (not served here): OmRecorder.
package omrecorder;

import java.io.File;

/** Makes recorders. */
public final class OmRecorder {

    private OmRecorder() {
    }

    /** A recorder writing the transport's audio to the file as a 16-bit (or 8-bit) PCM WAV file. */
    public static Recorder wav(PullTransport pullTransport, File file) {
        return new Wav(pullTransport, file);
    }
}
