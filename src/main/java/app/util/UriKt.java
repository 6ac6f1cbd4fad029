/*
 * Turns a Uri into a local File. File URIs and scheme-less paths map straight to a File, and
 * anything else is copied through the content resolver into a new cache file whose extension comes
 * from the URI. copyStream does the byte copy in 4 KB chunks.
 */
package app.util;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import app.common.CommonApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;


public final class UriKt {
    /**
     * Copies until read() returns 0 or -1 and closes only the output. Errors are logged and the
     * partial file is deleted.
     */
    public static final void copyStream(InputStream ins, File file) {
        Intrinsics.checkNotNullParameter(ins, "ins");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            Throwable primaryError = null;

            try {
                byte[] buf = new byte[4096];

                int count;
                while((count = ins.read(buf)) > 0) {
                    fos.write(buf, 0, count);
                }

                fos.flush();
            } catch (Throwable t) {
                primaryError = t;
                throw t;
            } finally {
                // closeFinally closes fos; if closing also fails while an error is already in
                // flight, that failure is attached to primaryError and not lost.
                CloseableKt.closeFinally(fos, primaryError);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            file.delete();
        }
    }

    public static final File uriToFile(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "<this>");
        if (Intrinsics.areEqual(uri.getScheme(), "file")) {
            return androidx.core.net.UriKt.toFile(uri);
        } else if (uri.getScheme() == null && uri.getPath() != null && StringsKt.contains(uri.getPath(), "/", false)) {
            return new File(uri.getPath());
        } else {
            // getFileExtensionFromUrl gives an empty string when it finds no extension, so the
            // name then ends in a dot.
            File newFile = CacheFiles.newCacheFile(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));

            // A missing source deletes the new cache file
            try {
                // openInputStream may return null, which leaves the new cache file empty too.
                InputStream ins = CommonApp.INSTANCE.getApplication().getContentResolver().openInputStream(uri);
                Throwable primaryError = null;

                try {
                    // copyStream closes only the output; the input stream is closed by
                    // closeFinally below.
                    if (ins != null) copyStream(ins, newFile);
                } catch (Throwable t) {
                    primaryError = t;
                    throw t;
                } finally {
                    CloseableKt.closeFinally(ins, primaryError);
                }
            } catch (FileNotFoundException ignored) {
                // Only FileNotFoundException is handled here; any other exception from opening the
                // stream reaches the caller.
                newFile.delete();
            }

            return newFile;
        }
    }

}
