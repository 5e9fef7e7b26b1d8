package app.recorder.contract;

/**
 * Marker type. RecorderControlImpl.stopRecording casts the listener to EngineListenerAdapter.
 */
public interface EngineListener {
}
