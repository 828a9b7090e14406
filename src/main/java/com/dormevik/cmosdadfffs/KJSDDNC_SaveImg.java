/*
 * Writes a PNG given as Base64 text into shared storage through MediaStore and reports the outcome
 * to the page as a KJSDDNC_Response.
 */
package com.dormevik.cmosdadfffs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.OutputStream;

public class KJSDDNC_SaveImg {
    /**
     * Saves the Base64 PNG under fileName in the device's Pictures. Success carries the image's
     * content URI as data; a Base64 that does not decode or a failed write gives a failure.
     */
    public static KJSDDNC_Response KJSDDNC_saveBase64PNG(String base64, String fileName) {
        try {
            // android.util.Base64 throws IllegalArgumentException on bad input, and the catch
            // below turns that into code 1.
            byte[] png = Base64.decode(base64, Base64.DEFAULT);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // RELATIVE_PATH needs API 29 or later; it places the file under Pictures.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            ContentResolver resolver = KJSDDNCContext.KJSDDNC_AppContext.getContentResolver();
            // insert can return null; openOutputStream then throws, and the catch reports the
            // failure.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Closing the stream through try-with-resources completes the write before the URI is
            // returned.
            try (OutputStream out = resolver.openOutputStream(uri)) {
                out.write(png);
            }
            // The URI text is what the page passes back to share as localIdentifier.
            return new KJSDDNC_Response(0, "", uri.toString());
        } catch (Exception e) {
            Log.e("KJSDDNC_APP_DATA", "saveBase64PNG failure: ", e);
            return new KJSDDNC_Response(1, String.valueOf(e.getMessage()), null);
        }
    }
}
