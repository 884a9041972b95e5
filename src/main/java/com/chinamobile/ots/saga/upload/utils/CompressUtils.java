/*
 * Both entry points end in the same Zip4j call; the path version first turns the strings into
 * Files.
 */
package com.chinamobile.ots.saga.upload.utils;

import com.chinamobile.ots.util.jcommon.Zip4jUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Password-protected zips for uploads; returns the zip path, or "" when zipping failed.
 */
public class CompressUtils {

	public static String compress(List files, String pwd, String zipPath) {
		// Uses Zip4j standard zip encryption with the given password, on a new ArrayList copied
		// from the input list.
		boolean ok = Zip4jUtils.compress(new ArrayList<File>(files), zipPath,
				Zip4jUtils.ENC_METHOD.ENC_METHOD_STANDARD, pwd, null, false);
		return ok ? zipPath : "";
	}

	public static String compressOnFilePathes(ArrayList filePathes, String pwd, String zipPath) {
		ArrayList files = new ArrayList();
		// Each path becomes a File without any check that it exists; a non-String element throws
		// ClassCastException.
		for (String path : (ArrayList<String>) filePathes) {
			files.add(new File(path));
		}
		return compress(files, pwd, zipPath);
	}
}
