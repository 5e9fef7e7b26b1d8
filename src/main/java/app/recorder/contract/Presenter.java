package app.recorder.contract;

/**
 * Marker type. RecorderPresenter implements it, and Injector holds a field of it.
 */
public interface Presenter {
}
