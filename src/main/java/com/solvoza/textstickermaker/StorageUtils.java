/*
 * Returns a writable base directory for the app and places an empty .nomedia marker in it so media
 * scanners skip its files. getStorageDirectory uses a textstickermaker folder on external storage
 * when isExternalStorageReady reports it mounted read-write, and otherwise the app's private files
 * directory.
 */
package com.solvoza.textstickermaker;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Resolves the app's storage directory and tracks the external storage state.
 */
public class StorageUtils {

    private static boolean storageWritable = false;
    private static boolean storageReadable = false;

    public static String getStorageDirectory(Context context) { // path to internal or sd card storage
        String path = null;
        File nomediaFile = null;
        if (StorageUtils.isExternalStorageReady()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
            new File(path, "textstickermaker").mkdirs();
            // The external path ends with a slash, but the internal path built below does not.
            path = path + "/textstickermaker/";
            nomediaFile = new File(path, ".nomedia");
        } else {
            path = context.getFilesDir().getAbsolutePath();
            nomediaFile = new File(path, ".nomedia");
        }
        try {
            // An existing marker is left as it is, and any failure is swallowed, so the path is
            // returned even without the marker.
            nomediaFile.createNewFile();
        } catch (Exception e) {

        }
        return path;
    }


    /**
     * Each call refreshes the static flags first. A read-only mount sets only the readable flag,
     * so it returns false.
     */
    public static boolean isExternalStorageReady() {
        refreshStorageState();

        if (!storageReadable) {
            return false;
        }

        if (!storageWritable) {
            return false;
        }
        return true;
    }

    private static void refreshStorageState() {
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) { // readable and writable
            storageReadable = true;
            storageWritable = true;
        } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) { // readable only
            storageReadable = true;
            storageWritable = false;
        } else { // neither readable nor writable (may be in an undefined state)
            storageReadable = false;
            storageWritable = false;
        }
    }
}
