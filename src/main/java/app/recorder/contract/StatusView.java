/*
 * Error and loading indicators that a screen shows; RecorderView extends this.
 */
package app.recorder.contract;

public interface StatusView {
    void showErrorMessage(String message);
    void showErrorCode(int code);
    void showLoading();
    void hideLoading();    
}
