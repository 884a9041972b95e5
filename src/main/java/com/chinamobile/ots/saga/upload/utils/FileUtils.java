package com.chinamobile.ots.saga.upload.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers of the upload part; state-file reads and writes share one lock.
 */
public class FileUtils {

	public static boolean copyFile(File src, File dest) {
		try {
			dest.getParentFile().mkdirs();
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			LogUtil.log("FileUtils-->copy failed: " + e.getMessage());
			return false;
		}
	}

	public static synchronized boolean WriteFile(String dir, String name, String text, boolean append) {
		new File(dir).mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name), append)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			LogUtil.log("FileUtils-->write failed: " + e.getMessage());
			return false;
		}
	}

	public static synchronized String readFile(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
}
