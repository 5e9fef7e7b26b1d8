/*
 * Marker type with no methods; the code that uses it casts it to WavRecorder.
 */
package app.recorder.contract;

public interface RecorderEngine {
}
