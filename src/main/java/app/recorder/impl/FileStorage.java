/*
 * Picks where recordings live and creates new recording files. The singleton's constructor
 * resolves audioDir once, through a chain of fallbacks: a fixed folder on external storage, then
 * an app-specific music "records" folder, then a public Documents or external-storage root.
 * createRecordFile builds its own path independently of audioDir. RecorderPresenter uses audioDir
 * only to measure free space and createRecordFile to get the target file.
 */
package app.recorder.impl;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import app.error.FileUtil;
import app.error.RecordFileNotCreatedException;
import app.recorder.contract.StorageProvider;
import app.recorder.util.CountdownFormatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

import timber.log.Timber;

public class FileStorage implements StorageProvider {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile FileStorage instance;
    public File audioDir;

    public FileStorage(Context ctx) {
        initDirectory(ctx);
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static FileStorage getInstance(Context ctx) {
        if (instance != null) {
            return instance;
        }
        synchronized (FileStorage.class) {
            if (instance == null) {
                instance = new FileStorage(ctx);
            }
        }
        return instance;
    }

    public File getAudioDir() {
        return audioDir;
    }


    /**
     * The name is "Note-" plus the formatted current time. createTempFile inserts random
     * characters before ".wav", so two calls in the same second still give distinct files.
     */
    public File createRecordFile() throws RecordFileNotCreatedException
    {
        String fileName = "Note" + "-"
                + CountdownFormatter.formatter.format(new Date(System.currentTimeMillis()));

        File path;

        int currentapiVersion = Build.VERSION.SDK_INT;

        // On API 19 and up the file goes in a subfolder of the public Documents directory. The
        // mkdir result is not checked, so a missing folder surfaces as a createTempFile failure.
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {

            path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Alap");

            if (!path.exists()) {
                path.mkdir();
            }

        } else {

            path = Environment.getExternalStorageDirectory();
        }

        File outputFile = null;
        // An IOException is only printed here; the null outputFile then turns it into
        // RecordFileNotCreatedException below.
        try {
            outputFile = File.createTempFile(fileName, ".wav", path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (outputFile == null) {
            throw new RecordFileNotCreatedException();
        } else {
            return outputFile;
        }
    }


    /**
     * Called once from the constructor. audioDir ends up non-null on every path, though the final
     * fallbacks are not created here.
     */
    public void initDirectory(Context ctx) {

        File sdCard = new File(Environment.getExternalStorageDirectory(), "/Fernvale/alap/audios");
        String state = Environment.getExternalStorageState();

        boolean mExternalStorageAvailable = false;

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
        }

        // The folder is created only when storage is mounted read-write. A read-only mount sets
        // the flag but fails this second test, so it takes the log branch.
        if (mExternalStorageAvailable && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            FileUtil.createDirectoryIfNeeded(sdCard);
        } else {
            Log.e("FileUtil", "External storage are not readable or writable");
        }

        // This path; when it could not be created, the fallbacks below replace it.
        audioDir = sdCard;

        // The app-specific fallback is tried whenever the first path is not an existing directory,
        // whether creation failed or storage was unavailable.
        if (!audioDir.isDirectory()) {
            try {
                File monoDir = ctx.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
                if (monoDir != null) {
                    monoDir = new File(monoDir, "records");
                    if (!monoDir.exists()) {
                        if (!monoDir.mkdirs()) {
                            Log.e("FileUtil", "Directory not created");
                            monoDir = null;
                        }
                    }
                }
                if (monoDir != null) {
                    audioDir = monoDir;
                } else {
                    // Thrown on purpose so that both a null directory and a failed mkdirs reach
                    // the last fallback in the catch block.
                    throw new FileNotFoundException();
                }
            } catch (FileNotFoundException ex) {
                Timber.e(ex);
                int currentapiVersion = Build.VERSION.SDK_INT;

                if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
                    audioDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "alap_voice_note");
                } else {
                    audioDir = Environment.getExternalStorageDirectory();
                }
            }
        }
    }
}
