/*
 * Provides static file helpers for the SDK: building its folder paths on external storage, finding
 * the oldest file in a folder, measuring file or folder sizes, reading or copying raw resources,
 * and taking a file extension. The path helpers build on getSDCardPath, which reads the package
 * name from the SDKRuntime singleton, so that runtime must be set up before they are called; the
 * log and cache paths only append a subfolder. Most I/O failures are printed and turned into null,
 * false or 0.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.RawRes;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件读取功能，包括读取raw下面的文件内容
 *
 */
public class FileUtils {
    /**
     * Size of the copy buffer used by copyRawToPath.
     */
    private static final int BUFFER_SIZE = 8096;


    /**
     * 判断SDCard是否可用
     */
    public static boolean isSDCardMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so a read-only or missing card gives false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取SDCard路径
     *
     * @return string
     */
    public static String getSDCardPath() {
        // Builds <external storage>/Android/data/<package>/lilith_sdk/ with a trailing slash, so
        // the log and cache helpers can append subfolder names directly; nothing is created on
        // disk.
        return Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/"
                + SDKRuntime.getInstance().getPackageName() + "/lilith_sdk/";
    }

    /**
     * 获取SDCard的日志目录路径
     */
    public static String getSDCardLogPath() {
        return getSDCardPath() + "log/";
    }

    /**
     * 获取SDCard的缓存目录路径
     */
    public static String getSDCardCachePath() {
        return getSDCardPath() + "cache/";
    }

    /**
     * 在一个目录下面获取第一个文件，按照时间来排序，获取最早拷贝进去的文件
     */
    public static File getFirstFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return null;
        }

        File firstFile = null;
        // Starting from the current time means only files modified before the call can be chosen.
        // Among those, the smallest lastModified wins, and on a tie the earlier file in listFiles
        // order is kept. An empty or unreadable folder returns null.
        long firstTime = System.currentTimeMillis();
        File files[] = dir.listFiles();

        if (files == null || files.length <= 0) {
            return firstFile;
        }


        for (File file : files) {
            if (file == null || !file.exists()) continue;


            long curTime = file.lastModified();
            if (curTime < firstTime) {
                firstTime = curTime;
                firstFile = file;
            }
        }

        return firstFile;
    }

    /**
     * 获取文件或这目录的大小
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }

        // A regular file returns its length. A folder recurses and sums its children, so nested
        // sizes are included, and an empty folder, or one that listFiles cannot read, counts 0.
        if (!file.isDirectory()) {
            return file.length();
        } else {
            long totalSize = 0;
            File files[] = file.listFiles();

            if (files == null || files.length <= 0) {
                return 0;
            }

            for (File childFile : files) {
                totalSize += getFileSize(childFile);
            }

            return totalSize;
        }
    }


    /**
     * 读取raw资源
     */
    public static String readContentFromRaw(Context context, @RawRes int resId) {
        // Resource IDs of 0 or less are rejected first. Lines are joined with '\n' between them
        // and no trailing newline, so a resource with lines "a" and "b" gives "a\nb". An
        // IOException returns null.
        if (context == null || resId <= 0) {
            return null;
        }

        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();

        try {

            reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resId)));
            String line;
            boolean bFirst = true;
            while ((line = reader.readLine()) != null) {
                if (!bFirst) {
                    builder.append('\n');
                } else {
                    bFirst = false;
                }
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return builder.toString();
    }

    /**
     * raw资源拷贝到指定目录
     */
    public static final boolean copyRawToPath(Context context, @RawRes int resId, File targetFile) {
        if (context == null || resId <= 0 || targetFile == null) {
            return false;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getResources().openRawResource(resId);


            // available() is taken as the resource size. An existing target of exactly that length
            // is treated as already copied, and true is returned without rewriting it; a target of
            // any other length is deleted and written afresh.
            int iSize = is.available();
            if (targetFile.exists()) {
                if (targetFile.length() == iSize) {
                    return true;
                } else {
                    targetFile.delete();
                }
            }
            // Parent folders are created first because createNewFile fails when they are missing;
            // a false from createNewFile returns false.
            targetFile.getParentFile().mkdirs();//在创建父文件夹
            if (!targetFile.createNewFile()) {
                return false;
            }
            if (!targetFile.exists()) {
                return false;
            }

            os = new FileOutputStream(targetFile);

            byte[] buff = new byte[BUFFER_SIZE];
            int len;
            // Copies in buffer-sized chunks until read returns no more bytes. Any exception
            // returns false, and both streams are closed in finally.
            while ((len = is.read(buff)) > 0) {
                os.write(buff, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return true;
    }

    /**
     * 获取一个文件的扩展名
     *
     * @param file file
     * @return extension
     */
    public static String getFileExtension(String file) {

        // Returns the text after the last dot, e.g. "a.tar.gz" gives "gz". A name without a dot is
        // returned whole, and null or empty input gives "".
        if (TextUtils.isEmpty(file)) {
            return "";
        }
        String[] filenames = file.split("\\.");
        int len = filenames == null ? 0 : filenames.length;

        return (len > 0 ? filenames[len - 1] : "");
    }
}
