// Stand-in for com.android.support:exifinterface 27.1.0 (not served here), which Picasso 2.71828 reads a file's
// orientation with (FileRequestHandler): the two members it calls, answered by the framework's ExifInterface.
package android.support.media;

import java.io.IOException;

/** The Exif tags of an image file. */
public class ExifInterface {

    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
