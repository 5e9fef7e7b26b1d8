package app.error;

import java.io.File;

/**
 * File helpers for the recorder: folder creation, free space and error codes.
 */
public class FileUtil {

    /** Error code shown when a recording file could not be created. */
    public static final int ERROR_FILE_NOT_CREATED = 1;
    /** Error code for any other recorder error. */
    public static final int ERROR_UNKNOWN = 2;

    /**
     * Creates the folder and its parents when missing; returns whether it exists afterwards.
     */
    public static boolean createDirectoryIfNeeded(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Bytes this app may still write on the volume holding the path (0 when the path is missing).
     */
    public static long getAvailableSpace(File dir) {
        return dir.getUsableSpace();
    }

    public static int getErrorCode(ApiError e) {
        return e instanceof RecordFileNotCreatedException ? ERROR_FILE_NOT_CREATED : ERROR_UNKNOWN;
    }
}
