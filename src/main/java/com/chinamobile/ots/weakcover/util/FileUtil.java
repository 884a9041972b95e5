/*
 * Reads a whole text file into one string, returning null when the file is missing or reading
 * fails.
 */
package com.chinamobile.ots.weakcover.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FileUtil {
	// 读取文件
	public static String ReadFile(File file) {
		String str = "";

		FileReader fr;
		BufferedReader fd = null;
		try {
			if (!file.exists()) {
				return null;
			}
			fr = new FileReader(file);
			fd = new BufferedReader(fr);
			String line;
			while ((line = fd.readLine()) != null) {
				// A "\n\r" pair goes between lines but not after the last one, so an empty file
				// gives "".
				str = str
						+ ((str.equals("") ? "" : "\n\r") + line + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			str = null;
		} finally {
			if (fd != null) {
				try {
					fd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return str;
	}
}
