/*
 * Small file helpers: reading a whole file by path, and making a directory under external storage.
 */
package com.evrerel.ping.util;

import android.os.Environment;

import com.chinamobile.ots.weakcover.util.FileUtil;

import java.io.File;

public class FileUtilInApk {
	/** The file's lines joined with "\n\r", or null when it is missing. */
	public static String ReadFile(String path) {
		return FileUtil.ReadFile(new File(path));
	}

	/** Makes the directory relPath under external storage; true when it exists afterwards. */
	public static boolean createDirIfNotExists(String relPath) {
		File dir = new File(Environment.getExternalStorageDirectory(), relPath);
		// exists() short-circuits, so an existing path is not created again. mkdirs also makes any
		// missing parent directories and returns false if they cannot be made.
		return dir.exists() || dir.mkdirs();
	}
}
