/*
 * Creates, finds and removes files in the app cache folder: timestamp-named video and other files,
 * a fixed temp.jpg, and a video subfolder. Most creators go through createFreshFile, which deletes
 * any file already at the path and then creates an empty one. The image helpers decode a file into
 * a Bitmap and write it back as JPEG into a new cache file through saveBitmap. compressToSize
 * repeats that step until the file is under a size limit, and clearCache and clearTempFiles remove
 * files.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import kr.pelvara.common.R;

import app.common.CommonApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * All paths live under the app cache directory in a subfolder named by a string resource. They are
 * resolved on each use, from the running application.
 */
public class CacheFiles {
    private static String cacheDirPath() { return CommonApp.application.getCacheDir().getAbsolutePath() +
            File.separator + CommonApp.application.getString(R.string.cacheDirName); }

    /**
     * The literal already starts with a slash, so the joined string holds two separators in a row;
     * java.io.File collapses repeated separators, so the path still resolves.
     */
    private static String videoDirPath() { return cacheDirPath() + File.separator + "/video"; }

    private static void createFreshFile(File f) {
        // Deleting first means a reused path such as temp.jpg comes back empty; a failed
        // createNewFile is only logged, so the caller may get a File that does not exist.
        if (f.exists())
            f.delete();
        try {
            f.createNewFile();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void clearCache() {
        deleteRecursively(new File(cacheDirPath()));
        // This runs after the tree walk, so the video folder exists again afterwards because
        // clearTempFiles calls mkdirs.
        clearTempFiles();
    }

    public static void clearVideoCache() {
        deleteRecursively(new File(videoDirPath()));
    }

    public static void deleteRecursively(File file) {
        if (file == null || !file.exists())
            return;

        // Only regular files are deleted; directories are walked but kept, so the empty folder
        // tree stays in place.
        if (file.isDirectory()) {
            // listFiles returns null when a directory cannot be listed, and the walk stops at that
            // directory instead of failing in the loop.
            if (file.listFiles() == null)
                return;

            for (File child : file.listFiles())
                deleteRecursively(child);
        } else {
            file.delete();
        }
    }

    public static String getExtension(String filename) {
        // With no dot, lastIndexOf gives -1 and substring(0) returns the whole name: "photo"
        // yields "photo" and "a.b.jpg" yields "jpg".
        int dot = filename.lastIndexOf(".");
        String ext = filename.substring(dot + 1);

        return ext;
    }

    public static File getTempImageFile() {
        // Unlike getTempPhotoFile, this only builds the path and neither deletes nor creates the
        // file.
        File file = new File(cacheDirPath() + "/temp.jpg");
        return file;
    }



    public static File getFirstVideoFile() {
        File vdir = new File(videoDirPath());
        File[] fileList = vdir.listFiles();

        // listFiles gives null when the folder is missing; File.listFiles sets no order, so
        // "first" is whichever entry the filesystem lists first.
        if (fileList == null || fileList.length == 0)
            return null;

        File firstFile = fileList[0];

        return firstFile;
    }

    public static void clearTempFiles() {
        File videoDir = new File(videoDirPath());
        // mkdirs runs first so that newVideoFileInDir can create its file inside the folder.
        videoDir.mkdirs();

        File tempPhoto, tempVideo, tempVideoInDir;

        try {
            // getTempPhotoFile uses the fixed temp.jpg path, so this delete removes a leftover
            // photo. The two video helpers make new timestamp names, so they create their own
            // files and then delete them. An exception skips the remaining steps without logging.
            tempPhoto = getTempPhotoFile();
            tempPhoto.delete();

            tempVideo = newVideoFile();
            tempVideo.delete();

            tempVideoInDir = newVideoFileInDir();
            tempVideoInDir.delete();
        }
        catch (Exception ex) {

        }
    }

    public static File newVideoFile() {
        // Names are the current time in milliseconds plus .mp4; two calls in the same millisecond
        // share one path, and createFreshFile empties the earlier file.
        File file = new File(cacheDirPath() + "/" + System.currentTimeMillis() + ".mp4");
        createFreshFile(file);
        return file;
    }

    public static File newCacheFile(String extension) {
        File file = new File(cacheDirPath() + "/" + System.currentTimeMillis() + "." + extension);
        createFreshFile(file);
        return file;
    }

    public static File newCacheFileOfType(String type) {
        File f = new File(cacheDirPath() + "/" + System.currentTimeMillis() + "." + type);
        createFreshFile(f);
        return f;
    }

    public static File getTempPhotoFile() {
        File f = new File(cacheDirPath() + "/temp.jpg");
        createFreshFile(f);
        return f;
    }

    public static File newVideoFileInDir() {
        File f = new File(videoDirPath(), System.currentTimeMillis() + ".mp4");
        createFreshFile(f);
        return f;
    }

    public static String newFileName(File file) {
        StringBuffer sb = new StringBuffer()
                .append(System.currentTimeMillis())
                .append(".")
                .append(getExtension(file.getName()));

        return sb.toString();
    }

    public static File compressImage(File src) {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution, and quality 100 writes JPEG whatever the
        // source format, while the new file keeps the source extension.
        bmpFactoryOptions.inSampleSize = 1;
        Bitmap bmp = BitmapFactory.decodeFile(src.getPath(), bmpFactoryOptions);

        File dst = CacheFiles.newCacheFileOfType( getExtension(src.getName()) );
        saveBitmap(bmp, dst, 100);

        return dst;
    }

    public static File compressToSize(File original, long maxSize) {
        // Recursion ends once a file is smaller than maxSize. Each pass halves width and height,
        // so 4000x3000 becomes 2000x1500 and then 1000x750, and each intermediate file stays in
        // the cache. If decoding fails, saveBitmap deletes the target, its length reads 0, and the
        // next call returns it.
        if (original.length() < maxSize)
            return original;

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inSampleSize = 2;
        Bitmap bmp = BitmapFactory.decodeFile(original.getPath(), bmpFactoryOptions);

        File resized = CacheFiles.newCacheFileOfType(getExtension(original.getName()));
        saveBitmap(bmp, resized, 100);

        return compressToSize(resized, maxSize);
    }

    /**
     * A null bitmap from a failed decode throws, which is caught, and targetFile is deleted, so
     * callers see no file.
     */
    public static File saveBitmap(Bitmap bmp, File targetFile, int quality) {
        // try-with-resources closes the stream before the catch block runs, so the delete acts on
        // a closed file.
        try (FileOutputStream out = new FileOutputStream(targetFile)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            targetFile.delete();
        }

        return targetFile;
    }
}
