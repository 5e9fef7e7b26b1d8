package app.recorder.contract;

/**
 * Marker type for the recorder controller. Callers cast it to RecorderControlImpl.
 */
public interface RecorderControl {
}
