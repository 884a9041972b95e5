/*
 * Wraps the Zip4j library to create and extract ZIP archives, optionally with standard or 256-bit
 * AES encryption. compress checks its inputs, gets deflate settings plus any encryption from
 * buildZipParameters, and passes the file list to addFilesToZip. doZipFile and doZipFolder only
 * work out the archive path, then call compress without encryption and with append set to false.
 * The extract methods open the archive and set the password only when Zip4j reports it as
 * encrypted. They then either hand the work to Zip4j or copy each entry by hand after isInsideDir
 * confirms it stays under the destination. Failures are printed to the console and returned as
 * false or null instead of being thrown.
 */
package com.chinamobile.ots.util.jcommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.unzip.UnzipUtil;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * Zip4j的封装类，能够处理大文件和加密解密ZIP文件
 * 
 */
public class Zip4jUtils {

    /**
     * Prefix on every console message so the output can be traced back to this class.
     */
    private static final String TAG = "ZipUtils";

    /**
     * 压缩
     * 
     * @param filesToAdd 要压缩的文件列表
     * @param zipPath 目标文件路径
     * @param enc_method 加密的方法，ENC_METHOD_NULL代表不加密，ENC_METHOD_STANDARD代表使用标准加密方式，ENC_METHOD_AES代表使用AES加密方式
     * @param encryptPwd 加密密码， 若enc_method==ENC_METHOD_NULL，那么本参数将不被使用
     * @param rootFolderInZip 压缩包内的根目录，为空时不设置
     * @param append true当目标zip文件已存在时，对源文件进行追加；flase当目标zip文件已存在时，将不会对其重写
     * @return true 若压缩成功
     */
    public static boolean compress(ArrayList<File> filesToAdd, String zipPath, ENC_METHOD enc_method,
            String encryptPwd, String rootFolderInZip, boolean append) {

        boolean bSuccess = false;
        // A null or empty file list, or a blank target path, is rejected before any ZIP work, so
        // nothing is created on disk.
        if (filesToAdd == null || filesToAdd.size() == 0 || TextUtils.isEmpty(zipPath)) {
            System.out.println(TAG + "-->" + "error-->zipPath or files list is empty");
            return false;
        }

        // With append false, an existing archive is left untouched and the call fails. With append
        // true, the new files are added to the existing archive.
        if (!append && new File(zipPath).exists()) {
            System.out.println(TAG + "-->" + "error-->compress failed: because not be allowed to append file and zip already exists");
            return false;
        }

        ZipParameters parameters = buildZipParameters(enc_method, encryptPwd, rootFolderInZip);

        // A null result means encryption was requested without a password.
        if (parameters == null) {
            return false;
        }

        bSuccess = addFilesToZip(parameters, zipPath, filesToAdd);

        return bSuccess;
    }

    /**
     * 压缩一个文件
     * 
     * @param sourcePath 要压缩的文件路径
     * @param destDir 生成的zip文件路径
     * @return 成功返回zip文件路径, 失败返回null
     */
    public static String doZipFile(String sourcePath, String destDir) {

        String zipPath = null;

        // 1、检查源文件信息
        if (sourcePath == null || sourcePath.equals("")) {
            System.out.println(TAG + "-->" + "error-->compress failed, the sourFilePath is invalid");
            return zipPath;
        }

        File sourFile = new File(sourcePath);

        if (!sourFile.exists()) {
            System.out.println(TAG + "-->" + "error-->compress failed, the sourFile is not exists");
            return zipPath;
        }

        // 2、检查目标文件信息
        String zipName = sourFile.getName() + ".zip";

        // Normalises destDir so the archive name can be appended directly, e.g. "/tmp" and
        // "a.txt.zip" become "/tmp/a.txt.zip".
        if (!destDir.endsWith(File.separator)) {
            destDir += File.separator;
        }

        zipPath = destDir + zipName;

        // 3、压缩文件 
        ArrayList<File> files = new ArrayList<File>();
        files.add(sourFile);

        // No encryption and append=false, so if an archive of the same name already exists in
        // destDir, this returns null.
        boolean bSuccess = compress(files, zipPath, ENC_METHOD.ENC_METHOD_NULL, "", null, false);
        if (bSuccess) {
            return zipPath;
        } else {
            System.out.println(TAG + "-->" + "error-->compress failed");
            return null;
        }
    }

    /**
     * 压缩文件夹内的所有文件
     * 
     * @param folderPath 要压缩的文件夹路径
     * @param destDir 生成的zip文件路径
     * @return 成功返回zip文件路径, 失败返回null
     */
    public static String doZipFolder(String folderPath, String destDir, boolean needPackaging) {
        String zipPath = null;

        // 1、检查源文件夹信息
        if (folderPath == null || folderPath.equals("")) {
            System.out.println(TAG + "-->" + "error-->compress failed, the sourFilePath is invalid");
            return zipPath;
        }

        File sourFile = new File(folderPath);

        // A plain file is rejected here; this method zips only directories.
        if (!sourFile.exists() || sourFile.isFile()) {
            System.out.println(TAG + "-->" + "error-->compress failed, the sourFile is not exists");
            return zipPath;
        }

        // 2、获取源文件夹中文件列表
        File[] fileArr = sourFile.listFiles();
        // listFiles gives null if the path is not a readable directory. An empty folder also
        // returns null here, since compress would reject an empty list anyway.
        if (fileArr == null || fileArr.length == 0) {
            return zipPath;
        }
        ArrayList<File> files = new ArrayList<File>();
        // Copies the folder's direct children into the list type that compress expects.
        for (File tempFile : fileArr) {
            files.add(tempFile);
        }

        // 3、检查目标文件夹信息
        if (!destDir.endsWith(File.separator)) {
            destDir += File.separator;
        }

        // Naming example: folder "logs" into "/tmp/" gives "/tmp/logs.zip" when needPackaging is
        // true and "/tmp/logs" when it is false.
        String zipName = sourFile.getName() + (needPackaging ? ".zip" : "");
        zipPath = destDir + zipName;

        // 4、压缩文件
        boolean bSuccess = compress(files, zipPath, ENC_METHOD.ENC_METHOD_NULL, "", null, false);

        if (bSuccess) {
            return zipPath;
        } else {
            System.out.println(TAG + "-->" + "error-->compress failed");

            return null;
        }
    }

    /**
     * 解压缩zip文件中的单个文件 
     * 
     * @param zipFilePath 要解压缩的ZIP路径
     * @param fileName 要解压缩的文件名
     * @param targetFilePath 生成文件路径
     * @param decryptPwd 解密密码，若本压缩文件未加密，那么本参数将不被使用
     * @return true if success
     */
    public static boolean extractSingleFile(String zipFilePath, String fileName, String targetFilePath, String decryptPwd) {

        boolean bSuccess = false;
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(targetFilePath)) {
            System.out.println(TAG + "-->" + "error-->zipFilePath or fileName or targetFilePath is empty");
            return false;
        }

        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            // The password is set only for encrypted archives, so decryptPwd is ignored for plain
            // ones.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(decryptPwd);
            }
            // Zip4j writes the named entry under targetFilePath, which acts as the output
            // directory. A name that is not in the archive raises a ZipException, which is caught
            // below and returns false.
            zipFile.extractFile(fileName, targetFilePath);

            bSuccess = true;
        } catch (Exception e) {
            if (e != null) {
                System.out.println(TAG + "-->" + "error-->" + e.getMessage());
            }

            return false;
        }

        return bSuccess;
    }

    /**
     * 解压缩zip的所有文件(以多级路径递推的方式解压) <br/>
     * 
     * @param zipFilePath 要解压缩的ZIP路径
     * @param destPath 生成文件路径
     * @param decryptPwd 解密密码，若本压缩文件未加密，那么本参数将不被使用
     * @return true if success
     */
    public static boolean extractAllFileByIO(String zipFilePath, String destPath, String decryptPwd) {

        // Starts as true because every failure path returns false directly; reaching the end means
        // every entry was written.
        boolean bSuccess = true;
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(destPath)) {
            System.out.println(TAG + "-->" + "error-->zipFilePath or destFilePath is empty");
            return false;
        }

        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(decryptPwd);
            }
            List<FileHeader> fileHeaders = zipFile.getFileHeaders();

            for (int i = 0; i < fileHeaders.size(); i++) {
                FileHeader fileHeader = fileHeaders.get(i);

                if (fileHeader != null) {
                    // Entry names are joined to destPath unchanged, so names containing ".." are
                    // caught by the containment check that follows.
                    String outFilePath = destPath + File.separator + fileHeader.getFileName();
                    File outFile = new File(outFilePath);
                    // The first entry that resolves outside destPath aborts the whole extraction;
                    // files written for earlier entries stay on disk.
                    if (!isInsideDir(new File(destPath + File.separator), outFile)) {
                        throw new ZipException("illegal entry path: " + fileHeader.getFileName());
                    }
                    // Directory entries only create the folder; no stream is opened for them.
                    if (fileHeader.isDirectory()) {
                        outFile.mkdirs();
                        continue;
                    }

                    // Parent folders are created because an archive may list a file before its
                    // directory entry, or without one.
                    File parentDir = outFile.getParentFile();
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }

                    ZipInputStream inputStream = zipFile.getInputStream(fileHeader);

                    OutputStream outputStream = new FileOutputStream(outFile);
                    // Copies in 4 KB chunks so a large entry never has to fit in memory.
                    byte[] readBuff = new byte[4096];
                    int readLen = -1;

                    while ((readLen = inputStream.read(readBuff)) != -1) {
                        outputStream.write(readBuff, 0, readLen);
                    }

                    outputStream.close();
                    inputStream.close();

                    // Applies the entry's stored attributes to the written file after both streams
                    // are closed.
                    net.lingala.zip4j.unzip.UnzipUtil.applyFileAttributes(fileHeader, outFile);
                } else {
                    System.err.println("fileheader is null. Shouldn't be here");
                }
            }

        } catch (Exception e) {
            if (e != null) {
                System.out.println(TAG + "-->" + "error-->extract failed" + e.getMessage());
            }

            return false;
        }

        return bSuccess;
    }

    /**
     * 解压缩zip的所有文件
     * 
     * @param zipFilePath 要解压缩的ZIP路径
     * @param destPath 生成文件路径
     * @param decryptPwd 解密密码，若本压缩文件未加密，那么本参数将不被使用
     * @return true if success
     */
    public static boolean extractAllFile(String zipFilePath, String destPath, String decryptPwd) {

        boolean bSuccess = false;
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(destPath)) {
            System.out.println(TAG + "-->" + "error-->zipFilePath or destFilePath is empty");
            return false;
        }

        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(decryptPwd);
            }

            // Zip4j builds the entry paths and folders itself here. Only ZipException is caught,
            // so other runtime exceptions reach the caller.
            zipFile.extractAll(destPath);

            bSuccess = true;
        } catch (ZipException e) {

            if (e != null) {
                System.out.println(TAG + "-->" + "error-->" + e.getMessage());
            }

            return false;
        }

        return bSuccess;
    }

    /**
     * 根据入参构建压缩配置
     */
    private static ZipParameters buildZipParameters(ENC_METHOD enc_method, String encryptPwd, String rootFolderInZip) {

        // Encryption without a password is refused up front; ENC_METHOD_NULL skips this check.
        if (enc_method != ENC_METHOD.ENC_METHOD_NULL && TextUtils.isEmpty(encryptPwd)) {
            // 指定需要加密的情况下，加密密码为空
            System.out.println(TAG + "-->" + "error-->ask for encrypt files but pwd is empty");
            return null;
        }

        ZipParameters parameters = new ZipParameters();
        // Every mode uses deflate at the normal level; only the encryption settings differ between
        // methods.
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

        if (!TextUtils.isEmpty(rootFolderInZip)) {
            // A separator is appended so entries are placed inside that folder, e.g. on Unix
            // "data" puts a.txt at "data/a.txt".
            parameters.setRootFolderInZip(rootFolderInZip + File.separator);
        }

        switch (enc_method) {

        case ENC_METHOD_NULL:
            parameters.setEncryptFiles(false);
            break;

        case ENC_METHOD_STANDARD:

            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(encryptPwd);
            break;

        case ENC_METHOD_AES:

            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            // AES mode always uses a 256-bit key strength.
            parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
            parameters.setPassword(encryptPwd);
            break;

        default:
            parameters.setEncryptFiles(false);
            break;
        }

        return parameters;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * The added trailing separator stops a sibling with the same prefix from matching: with dir
     * "/out", "/out/x" passes and "/out2/x" fails. The second clause accepts a path equal to dir
     * itself. An IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath += File.separator;
            }
            return filePath.startsWith(dirPath) || (filePath + File.separator).equals(dirPath);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * Opens or creates the archive at zipPath and adds every file with the given parameters in one
     * call. Any exception becomes false, and the message names the first file, which compress
     * guarantees exists.
     */
    private static boolean addFilesToZip(ZipParameters parameters, String zipPath, ArrayList<File> filesToAdd) {
        boolean bSuccess;

        try {
            ZipFile zipFile = new ZipFile(zipPath);
            zipFile.addFiles(filesToAdd, parameters);
            bSuccess = true;
        } catch (Exception e) {
            if (e != null) {
                System.out.println(TAG + "-->" + "warn-->compress failed" + e.getMessage() + "----->"
                        + filesToAdd.get(0).getAbsolutePath());
            }

            return false;
        }
        return bSuccess;
    }

    /**
     * 压缩加密方法：<br/>
     * ENC_METHOD_NULL：不加密<br/>
     * ENC_METHOD_STANDARD：传统模式<br/>
     * ENC_METHOD_AES：AES模式
     */
    public enum ENC_METHOD {
        /**
         * Chooses how buildZipParameters sets up encryption; the mapping to Zip4j constants
         * happens there.
         */
        ENC_METHOD_STANDARD, ENC_METHOD_AES, ENC_METHOD_NULL
    }

}
