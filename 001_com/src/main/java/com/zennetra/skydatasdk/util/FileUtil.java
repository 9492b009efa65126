/*
 * Static file helpers used by the loader: hex-encoding a file's MD5 digest, copying a stream into
 * a file, creating a folder, deleting a folder tree, and reading META-INF/versioninfo.properties
 * out of a jar. Failures are logged or printed rather than thrown, so callers learn of them from a
 * null result, an empty Properties or a missing file.
 */
package com.zennetra.skydatasdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.jar.JarFile;

public class FileUtil {


    public static final int NUM_0F = 0x0F;
    public static final int FOUR = 4;
    public static final int BUFFER_SIZE = 8192;


    /**
     * Each byte becomes two uppercase hex digits, high nibble first. The byte -1 widens to the int
     * -1; shifting it right by 4 with >>> and masking with 0x0F gives 15, and masking the value
     * itself gives 15 too, so it prints "FF". The mask is what throws away the sign bits.
     */
    public static String bytesToString(byte[] bytes) {
        char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] result = new char[bytes.length * 2];
        int i = 0;
        while (true) {
            if (i >= bytes.length) {
                return new String(result);
            }
            int value = bytes[i];
            result[(i * 2)] = hexChars[((value >>> FOUR) & NUM_0F)];
            result[(i * 2 + 1)] = hexChars[(value & NUM_0F)];
            i += 1;
        }
    }


    /**
     * Returns 32 hex characters for the file's 16-byte MD5 digest, or null when the digest or the
     * file cannot be read.
     */
    public static String calculateMD5(String filePath) {
        MessageDigest digest = null;
        FileInputStream fileInputStream = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        String fileMD5 = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(filePath);
            while ((len = fileInputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }

            byte[] digestbyts = digest.digest();
            fileMD5 = bytesToString(digestbyts);

        } catch (Exception ex) {
            LogUtil.log("catch Exception." + ex.getMessage());
        } finally {
            try {
                fileInputStream.close();
            } catch (Exception ex) {
                LogUtil.log("catch Exception." + ex.getMessage());
            }
        }

        return fileMD5;
    }

    /**
     * Copies until read returns -1, and leaves the input stream open for the caller to close. On
     * any exception the partly written file is deleted rather than left truncated.
     */
    public static void copyAssetFileToLocal(InputStream inputStream, File localFile) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(localFile);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count = inputStream.read(buffer);
            while (count > 0) {
                outputStream.write(buffer, 0, count);
                count = inputStream.read(buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            localFile.delete();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * mkdir creates only the last path element, so the parent must already exist. A path that
     * already exists is left as it is and nothing is logged.
     */
    public static void createFolder(String path) {
        File innerFile = new File(path);
        if (!innerFile.exists()) {
            boolean mkdir = innerFile.mkdir();
            LogUtil.log("createFolder " + path + " flag : " + mkdir);
        }
    }

    /**
     * A directory's children are deleted before the directory itself, because File.delete fails on
     * a directory that is not empty.
     */
    public static void deleteFiles(File file) {
        if (file != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
            }

            if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (File file2 : files) {
                    deleteFiles(file2);
                }

                file.delete();
            }
        }
    }

    /**
     * Returns an empty Properties when the jar cannot be opened or read, so getProperty then
     * returns null for every key.
     */
    public static Properties obtainPropertiesFromJarFile(File file) {
        Properties prop = new Properties();
        JarFile jar = null;
        InputStream in = null;
        try {
            jar = new JarFile(file);
            in = jar.getInputStream(jar.getJarEntry("META-INF/versioninfo.properties"));
            prop.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (jar != null) {
                    jar.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return prop;
    }

}
