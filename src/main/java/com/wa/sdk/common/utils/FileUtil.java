package com.wa.sdk.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class FileUtil {

    /**
     * The app's external cache folder, or its internal cache folder where there is no external
     * storage.
     */
    public static File getExternalCacheDir(Context context) {
        File dir = hasExternalStorage() ? context.getExternalCacheDir() : null;
        return dir == null ? context.getCacheDir() : dir;
    }

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) return false;
        if (file.isDirectory()) clearDir(file);
        return file.delete();
    }

    /**
     * Deletes what a folder holds and keeps the folder.
     */
    public static void clearDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            deleteFile(file);
        }
    }
}
