/*
 * Wraps the engine library's file helpers and adds a folder delete and a folder move.
 */
package com.zentezo.fansclub.otssdk.utils;

import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Folder and file helpers of the SDK.
 */
public class FileFunsUtils {

    public static void WriteFile(String dir, String fileName, String text, boolean append) {
        FileUtils.WriteFile(dir, fileName, text, "UTF-8", append);
    }

    /** Deletes the folder and everything in it. */
    public static void delFolder(String folderPath) {
        // The contents go first because File.delete removes only an empty folder.
        delAllFile(folderPath);
        new File(folderPath).delete();
    }

    /** Deletes what the folder holds, keeping the folder. */
    public static void delAllFile(String path) {
        FileUtils.delAllFile(path);
    }

    /** Moves the folder to the new path (copying when a rename is not possible). */
    public static void moveFolder(String oldPath, String newPath) {
        File src = new File(oldPath), dst = new File(newPath);
        dst.getParentFile().mkdirs();
        // A rename is tried first. When it fails, for example across storage volumes, the tree is
        // copied and the source removed. On an IOException the trace is printed and the source is
        // kept.
        if (src.renameTo(dst)) {
            return;
        }
        try {
            org.apache.commons.io.FileUtils.copyDirectory(src, dst);
            delFolder(oldPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
