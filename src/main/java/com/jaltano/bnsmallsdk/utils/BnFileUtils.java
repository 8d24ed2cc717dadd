/*
 * Gathers file helpers: four methods pass straight to FileUtils, and getMetaInfFile opens the
 * app's own installed package as a zip and reads one entry under META-INF as text. Every failure
 * in that read ends in an empty string, whether the context is null, the entry is missing, or
 * opening or reading throws. Callers therefore can't tell a missing file from an error, or either
 * from an empty file.
 */
package com.jaltano.bnsmallsdk.utils;

import android.content.Context;

import com.jaltano.basecompose.utils.FileUtils;
import com.jaltano.basecompose.utils.SmallLog;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件工具：与FileUtils同名的方法交给FileUtils，另可读取安装包中META-INF下的文件。
 */
public class BnFileUtils {

    public static String getSDCardPath(String path) {
        return FileUtils.getSDCardPath(path);
    }

    public static String getJsonFormFile(String path, String fileName) {
        return FileUtils.getJsonFormFile(path, fileName);
    }

    public static void saveJsonToFile(String path, String fileName, String json) {
        FileUtils.saveJsonToFile(path, fileName, json);
    }

    public static void deleteFiles(String path) {
        FileUtils.deleteFiles(path);
    }

    /**
     * 读取安装包（ApplicationInfo.sourceDir）中META-INF/name的内容，没有时返回""
     */
    public static String getMetaInfFile(Context context, String name) {
        if (context == null) {
            return "";
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            ZipEntry entry = zipFile.getEntry("META-INF/" + name);
            if (entry == null) {
                return "";
            }
            return FileUtils.readText(zipFile.getInputStream(entry));
        } catch (Exception e) {
            SmallLog.show("BnFileUtils", "get META-INF file error " + e.getMessage());
        } finally {
            // The finally block closes the zip on every path, including the early return for a
            // missing entry; a failure while closing is only printed.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
