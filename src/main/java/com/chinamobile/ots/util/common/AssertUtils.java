package com.chinamobile.ots.util.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files shipped in the app's assets to the device.
 */
public class AssertUtils {

	/** Copies asset assetName to destPath (parent folders are made), replacing what is there. */
	public static void copyDataFromAssetToPhone(Context context, String assetName, String destPath) throws IOException {
		File dest = new File(destPath);
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(dest)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		}
	}
}
