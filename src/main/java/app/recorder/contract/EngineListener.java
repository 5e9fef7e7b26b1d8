package app.recorder.contract;

/**
 * Marker type. RecorderControlImpl.pauseRecording casts the listener to EngineListenerAdapter.
 */
public interface EngineListener {
}
