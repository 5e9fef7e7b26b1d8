// Replacement for com.kailashdabhi:om-recorder (not served here): Recorder.
package omrecorder;

import java.io.IOException;

/** A recording that can be started and stopped. */
public interface Recorder {

    void startRecording();

    void stopRecording() throws IOException;
}
