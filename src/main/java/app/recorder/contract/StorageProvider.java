/*
 * Marker type with no methods; RecorderPresenter casts it to FileStorage.
 */
package app.recorder.contract;

public interface StorageProvider {
}
