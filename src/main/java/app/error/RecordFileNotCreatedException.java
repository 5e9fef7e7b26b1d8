package app.error;

/**
 * The file for a new recording could not be created.
 */
public class RecordFileNotCreatedException extends ApiError {

    public RecordFileNotCreatedException() {
    }
}
