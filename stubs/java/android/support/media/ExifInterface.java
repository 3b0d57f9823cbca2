// Replacement for the support library's ExifInterface (com.android.support:exifinterface, which
// Picasso calls to read a local file's orientation and which the package registries here do not
// serve): hands on to the framework's android.media.ExifInterface.
package android.support.media;

import java.io.IOException;

/**
 * Only the constructor and getAttributeInt are present.
 */
public class ExifInterface {
    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
