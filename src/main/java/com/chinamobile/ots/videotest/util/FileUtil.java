/*
 * Small file and image helpers for the video test: reading a text file into one string, appending
 * timestamped debug lines, and writing GB2312 text. createFile, getFileOutputStream and
 * gb2312Write work as a chain: create the file with its parent directories, open it for appending
 * (null if it is missing), then write encoded bytes and flush, leaving the stream for the caller
 * to close. takeScreenShot captures the window, cuts off the status bar and shrinks the result
 * through scaleBitmap, and saveBitmap writes a bitmap out as PNG. I/O errors in the file methods
 * are printed, not thrown.
 */
package com.chinamobile.ots.videotest.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

public class FileUtil {
	/**
	 * Returns null when the file is missing or reading fails, and an empty string for an empty
	 * file; lines are joined with "\n\r", so lines "a" and "b" give "a\n\rb".
	 */
	public static String ReadFile(File filePath) {
		String ss = null;
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		try {
			File file = filePath;
			if (!file.exists()) {
				return ss;
			}
			String content = "";
			String str = "";
			fileReader = new FileReader(file);
			bufferedReader = new BufferedReader(fileReader);
			while ((str = bufferedReader.readLine()) != null) {
				content = content + (content.equals("") ? "" : "\n\r") + str;
			}
			return content;
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ss;
	}

	public static File WriteFile(String path, String fileName, String message,
			boolean append, String dateStr) {

		String createTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS"))
				.format(Long.valueOf(System.currentTimeMillis()));
		// Unless VideoTestSettings.Debug is set, nothing is written and null is returned.
		if (!VideoTestSettings.Debug)
			return null;
		File myFilePath = null;
		try {
			myFilePath = new File(path);

			// The target is dateStr prefixed to fileName under path, with a slash added only when
			// path lacks one: path "logs", dateStr "d_" and fileName "a.txt" give "logs/d_a.txt".
			File fileN = new File(path + (path.endsWith("/") ? "" : "/")
					+ dateStr + fileName);
			if (!myFilePath.exists()) {
				myFilePath.mkdirs();
			}
			if (!fileN.exists()) {
				fileN.createNewFile();
			}

			FileOutputStream fs = new FileOutputStream(path
					+ (path.endsWith("/") ? "" : "/") + dateStr + fileName,
					append);
			OutputStreamWriter writer = new OutputStreamWriter(fs);
			// No line break is added, so callers must put one in message to keep entries on
			// separate lines.
			writer.write(createTime + ">>>===" + message);
			writer.close();
			fs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the directory, not the written file.
		return myFilePath;
	}

	/**
	 * Does nothing for a null stream.
	 */
	public static void gb2312Write(String str, FileOutputStream fos) {
		if (fos != null) {
			try {
				fos.write(str.toString().getBytes("GB2312"), 0,
						str.toString().getBytes("GB2312").length);
				fos.flush();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static File createFile(String path) {
		File file = new File(path);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	public static FileOutputStream getFileOutputStream(File file) {
		FileOutputStream fos = null;
		// Opens in append mode, so existing content is kept.
		if (file != null && file.exists()) {
			try {
				fos = new FileOutputStream(file, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return fos;
	}

	/**
	 * 截取当前Activity窗口的显示内容（去掉状态栏）
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		Bitmap screenBitmap = view.getDrawingCache();
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is taken as the status bar height, and that many rows are
		// cut from the top of the capture.
		int statusBarHeight = frame.top;
		Bitmap bitmap = Bitmap.createBitmap(screenBitmap, 0, statusBarHeight,
				screenBitmap.getWidth(), screenBitmap.getHeight()
						- statusBarHeight);
		bitmap = scaleBitmap(bitmap);
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(false);
		System.gc();
		return bitmap;
	}

	/**
	 * 如果图片大小过大，则进行缩放
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap) {
		// 宽或高超过 sqrt(64000) 时进行缩放
		double ratio = 320 * 200;
		if ((bitmap.getWidth() > Math.sqrt(ratio))
				|| (bitmap.getHeight() > Math.sqrt(ratio))) {
			Matrix matrix = new Matrix();
			// Math.max picks the milder shrink, so the shorter side lands near sqrt(64000), about
			// 253, and the longer side may stay above it: 1080x1920 gives scale 0.234 and roughly
			// 253x450.
			double scale = Math.max(Math.sqrt(ratio) / bitmap.getWidth(),
					Math.sqrt(ratio) / bitmap.getHeight());
			matrix.postScale((float) scale, (float) scale);
			Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			return scaleBitmap;
		} else {
			return bitmap;
		}
	}

	/**
	 * 保存图片至本地存储（PNG格式）
	 */
	public static void saveBitmap(String path, String name, Bitmap bitmap) {
		File file = new File(path, name);
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
