package app.error;

/**
 * An error reported by the recorder to its callbacks.
 */
public class ApiError extends Exception {

    public ApiError() {
    }

    public ApiError(Throwable cause) {
        super(cause);
    }
}
