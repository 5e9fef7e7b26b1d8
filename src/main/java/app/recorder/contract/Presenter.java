package app.recorder.contract;

/**
 * Marker type. RecorderPresenter implements it, and RecorderProvider holds a field of it.
 */
public interface Presenter {
}
