package com.jaltano.basecompose.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers for the SDK's text caches: paths on external storage or in the app's external files
 * dir, whole-file read/write (UTF-8) and cleanup. Failures are logged and give "".
 */
public class FileUtils {

    /**
     * External storage dir + "/" + relDir (no trailing "/"), or "" when external storage is not
     * mounted. The directory is not created.
     */
    public static String getSDCardPath(String relDir) {
        try {
            // Any other state, such as unmounted or read-only, gives "".
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return "";
            }
            File root = Environment.getExternalStorageDirectory();
            if (root == null) {
                return "";
            }
            // An empty relDir gives the root itself, without a trailing "/".
            if (TextUtils.isEmpty(relDir)) {
                return root.getPath();
            }
            return root.getPath() + "/" + relDir;
        } catch (Exception e) {
            SmallLog.show("FileUtils", "get sdcard path error " + e.getMessage());
            return "";
        }
    }

    /**
     * The app's external files dir for name (context.getExternalFilesDir(name)), or "" when there
     * is none.
     */
    public static String getOutsideFilePath(Context context, String name) {
        if (context == null) {
            return "";
        }
        // null here means external storage is not available.
        File dir = context.getExternalFilesDir(name);
        return dir == null ? "" : dir.getPath();
    }

    /**
     * Whole text of dirPath/fileName, or "" when it is missing or unreadable.
     */
    public static String getJsonFormFile(String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        // A missing path or a directory gives "" without opening anything.
        if (!file.isFile()) {
            return "";
        }
        try {
            // readText closes this stream, so no close is needed here.
            return readText(new FileInputStream(file));
        } catch (Exception e) {
            SmallLog.show("FileUtils", "read file error " + e.getMessage());
            return "";
        }
    }

    /**
     * Whole text (UTF-8) of the stream, which is closed afterwards.
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks. The whole text is held in memory, which suits small files.
            byte[] buff = new byte[4096];
            int len;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            // Decoded once at the end, so a multi-byte character split across chunks stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Creates dirPath if needed and replaces dirPath/fileName with content.
     */
    public static void saveJsonToFile(String dirPath, String fileName, String content) {
        OutputStream out = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // false truncates the file, so an older, longer file leaves no tail behind.
            out = new FileOutputStream(new File(dir, fileName), false);
            // null content writes an empty file.
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception e) {
            SmallLog.show("FileUtils", "save file error " + e.getMessage());
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * True when the path of url (query and fragment left out) ends with "." + ext, ignoring case.
     */
    public static boolean judgeFormat(String url, String ext) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(ext)) {
            return false;
        }
        // Example: "x/v.MP4?t=1#a" with ext "mp4" gives "x/v.MP4", then true.
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.toLowerCase().endsWith("." + ext.toLowerCase());
    }

    /**
     * Deletes the file at path, or everything inside the directory at path (the directory stays).
     */
    public static void deleteFiles(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // Depth first: a child directory is emptied before its own delete, since delete fails on a
        // non-empty directory.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        deleteFiles(child.getPath());
                    }
                    // Delete results are ignored. A file that cannot be deleted stays, and the
                    // walk goes on.
                    child.delete();
                }
            }
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Close errors are dropped so they cannot replace the read or write result.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
