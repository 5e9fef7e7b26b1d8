// Replacement for com.kailashdabhi:om-recorder (not served here): Recorder.
package omrecorder;

import java.io.IOException;

/** A recording that can be started, paused, resumed and stopped. */
public interface Recorder {

    void startRecording();

    void stopRecording() throws IOException;

    /** Pulls no audio until resumeRecording; the file and the listener get nothing meanwhile. */
    void pauseRecording();

    void resumeRecording();
}
