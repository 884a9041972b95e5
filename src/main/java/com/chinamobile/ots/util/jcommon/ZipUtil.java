/*
 * Creates and extracts unencrypted ZIP archives with Apache Ant's org.apache.tools.zip classes.
 * doZipFile writes one file as a single entry, and doZipFolder walks a directory through the
 * recursive zipFolderEntries. unZip streams every entry to disk after isInsideDir confirms it
 * stays under the target folder. Errors are swallowed and returned as null or false.
 */
package com.chinamobile.ots.util.jcommon;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 压缩和解压缩工具类
 *
 */
public class ZipUtil {

	/**
	 * 压缩一个文件
	 * 
	 * @param sourcePath 源文件路径
	 * @param destDir    目标目录
	 * @return 成功返回压缩文件路径，失败返回null
	 */
	public static String doZipFile(String sourcePath, String destDir) {

		String zipPath = null;
		// 1、检查源文件信息
		if (sourcePath == null || sourcePath.equals("")) {
			return zipPath;
		}

		File sourFile = new File(sourcePath);
		if (!sourFile.exists()) {
			return zipPath;
		}

		// 2、检查目标文件信息
		String zipName = sourFile.getName() + ".zip";

		// 3、压缩文件具体实现
		ZipOutputStream zipOut = null;
		FileInputStream in = null;
		try {

			// 路径处理
			if (!destDir.endsWith(File.separator)) {
				destDir += File.separator;
			}

			// Opening this stream creates or overwrites destDir + zipName; no existence check is
			// made first.
			zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destDir + zipName)));
			in = new FileInputStream(sourFile);

			// The entry holds only the file name, so extracting it recreates just that file, with
			// no folders.
			ZipEntry entry = new ZipEntry(sourFile.getName().toString());
			zipOut.putNextEntry(entry);

			int byteRead;
			int BUFFERSIZE = 3 * 1024;
			byte[] temp = new byte[BUFFERSIZE];
			// Reads 3 KB at a time; read returns -1 at end of file, which the > 0 test also stops
			// on.
			while ((byteRead = in.read(temp)) > 0) {
				zipOut.write(temp, 0, byteRead);
			}

			zipOut.closeEntry();
		} catch (IOException e) {
			e.printStackTrace();
			// Returns null, since zipPath is still unset; the finally block closes both streams
			// first.
			return zipPath;
		} finally {
			try {
				if (null != zipOut) {
					zipOut.close();
				}

				if (null != in) {
					in.close();
				}
			} catch (IOException e) {
			}
		}

		// destDir already ends with a separator at this point, so the first branch is the one
		// taken.
		if (destDir.endsWith(File.separator)) {
			zipPath = destDir + zipName;
		} else {
			zipPath = destDir + File.separator + zipName;
		}

		return zipPath;
	}

	/**
	 * 压缩文件夹内所有文件
	 * 
	 * @param folderPath  源文件夹路径
	 * @param destDir     压缩的目标目录
	 * @param keepRootDir 压缩文件中是否保存根目录
	 * @return 成功返回压缩文件路径，失败返回null
	 */
	public static String doZipFolder(String folderPath, String destDir, boolean keepRootDir) {
		File zipFolder = new File(folderPath);
		String zipName = zipFolder.getName() + ".zip";

		ZipOutputStream zipOut = null;
		try {
			// destDir is used as given, so it must already end with a separator, e.g. "/tmp/" plus
			// "logs.zip".
			zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destDir + zipName)));

			// 压缩文件夹内所有条目
			zipFolderEntries(zipFolder.getName(), zipFolder.getAbsolutePath().length(), zipFolder, zipOut, keepRootDir);

			zipOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return destDir + zipName;
	}

	/**
	 * 解压zip文件
	 * 
	 * @param zipPath zip文件路径
	 * @param destDir 解压的目标目录
	 * @return 成功返回true，失败返回false
	 */
	public static boolean unZip(String zipPath, String destDir) {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipPath);
		} catch (Exception e) {
			return false;
		}

		Enumeration<ZipEntry> e = zipFile.getEntries();
		ZipEntry zipEntry = null;

		boolean bUnzip = true;

		InputStream in = null;
		FileOutputStream out = null;
		// 对压缩文件中的每一项进行解压缩
		while (e.hasMoreElements()) {
			zipEntry = e.nextElement();
			String zipEntryName = zipEntry.getName();
			File extractFile = new File(destDir + File.separator + zipEntryName);

			// The first entry outside destDir stops extraction and makes the result false; entries
			// already written are kept.
			if (!isInsideDir(new File(destDir + File.separator), extractFile)) {
				bUnzip = false;
				break;
			}

			if (zipEntry.isDirectory()) {
				// 解压缩子文件夹
				extractFile.mkdirs();
			} else {
				File fileParent = extractFile.getParentFile();
				if (!fileParent.exists()) {
					fileParent.mkdirs();
				}

				try {
					// 得到原压缩文件中的输入流
					in = zipFile.getInputStream(zipEntry);
					// 目标文件的输出流
					out = new FileOutputStream(extractFile);

					int len = 0;
					byte[] buffer = new byte[3 * 1024];

					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}

				} catch (Exception e1) {
					bUnzip = false;
					break;
				} finally {
					// Streams are closed and set to null after each entry, so a break out of the
					// loop still leaves nothing open.
					if (null != out) {
						try {
							out.flush();
							out.close();
							out = null;
						} catch (IOException e1) {
						}
					}

					if (null != in) {
						try {
							in.close();
							in = null;
						} catch (IOException e1) {
						}
					}
				}
			}
		}

		// The archive is closed on every path, including after a break.
		if (null != zipFile) {
			try {
				zipFile.close();
				zipFile = null;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return bUnzip;
	}

	/**
	 * Same canonical-path containment test as in Zip4jUtils: with dir "/out", "/out/a" passes,
	 * while "/out2/a" and "/out/../a" fail.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath += File.separator;
			}
			return filePath.startsWith(dirPath) || (filePath + File.separator).equals(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 递归压缩文件夹中所有条目 <br/>
	 * 判断keepRootDir,来决定压缩文件中是否保存被压缩的根目录
	 * 
	 * @param rootDirName 根目录名称
	 * @param rootPathLength 根目录绝对路径的长度
	 * @param dirToZip    需要压缩的文件夹
	 * @param zipOutput   压缩输出流
	 * @param keepRootDir 压缩包中的条目是否带根目录
	 * @throws IOException IO异常
	 */
	private static void zipFolderEntries(String rootDirName, int rootPathLength, File dirToZip, ZipOutputStream zipOutput, boolean keepRootDir)
			throws IOException {
		int BUFFERSIZE = 3 * 1024;
		byte[] temp = new byte[BUFFERSIZE];
		File[] fileList = dirToZip.listFiles();
		if (fileList == null) {
			return;
		}

		// An empty folder gets its own entry ending in "/" so it survives extraction, e.g. root
		// "/data/logs" with empty "/data/logs/tmp" gives "logs/tmp/".
		if (fileList.length == 0) {
			// 增加空文件夹到压缩包里
			zipOutput.putNextEntry(new ZipEntry(
					rootDirName + dirToZip.getAbsolutePath().substring(rootPathLength) + "/"));
			zipOutput.closeEntry();
		} else {
			for (File ftemp : fileList) {
				if (!ftemp.isDirectory()) {
					FileInputStream fileIn = new FileInputStream(ftemp);
					String tempName = null;
					if (keepRootDir) {
						// With root "/data/logs" (length 10), the file "/data/logs/a/b.txt" gives
						// "logs" + "/a/b.txt" = "logs/a/b.txt".
						tempName = rootDirName + ftemp.getAbsolutePath().substring(rootPathLength);
						zipOutput.putNextEntry(new ZipEntry(tempName));
					} else {
						// Without the root, the same file gives "/a/b.txt", and the leading
						// separator is stripped to leave "a/b.txt".
						tempName = ftemp.getAbsolutePath().substring(rootPathLength);
						if (tempName.startsWith(File.separator)) {
							tempName = tempName.substring(File.separator.length()).trim();
						}
						zipOutput.putNextEntry(new ZipEntry(tempName));
					}

					int len;
					while ((len = fileIn.read(temp)) > 0) {
						zipOutput.write(temp, 0, len);
					}

					zipOutput.closeEntry();
					fileIn.close();
				} else {
					// Subfolders recurse with the same root length, so entry names stay relative
					// to the top folder.
					zipFolderEntries(rootDirName, rootPathLength, ftemp, zipOutput, keepRootDir);
				}
			}
		}

	}

}
