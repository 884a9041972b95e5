package com.zentezo.fansclub.otssdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Folder and file helpers of the SDK.
 */
public class FileFunsUtils {

    public static void WriteFile(String dir, String fileName, String text, boolean append) {
        new File(dir).mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), append), "UTF-8")) {
            w.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Deletes the folder and everything in it. */
    public static void delFolder(String folderPath) {
        delAllFile(folderPath);
        new File(folderPath).delete();
    }

    /** Deletes what the folder holds, keeping the folder. */
    public static void delAllFile(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                delFolder(f.getPath());
            } else {
                f.delete();
            }
        }
    }

    /** Moves the folder to the new path (copying when a rename is not possible). */
    public static void moveFolder(String oldPath, String newPath) {
        File src = new File(oldPath), dst = new File(newPath);
        dst.getParentFile().mkdirs();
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
