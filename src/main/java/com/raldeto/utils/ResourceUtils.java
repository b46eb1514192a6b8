package com.raldeto.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceUtils {
    /**
     * 512 KiB, used both as the output buffer size and as the read chunk size.
     */
    private static int sBufferSise = 512 * 1024;

    /**
     * 拷贝资源文件到指定路径
     *
     * @param resId 资源id
     * @param dest  绝对路径
     */
    public static boolean copyRaw(Context context, int resId, String dest) {
        // The raw resource stream is always closed by writeFileFromIS, on both success and
        // failure.
        return writeFileFromIS(dest, context.getApplicationContext().getResources().openRawResource(resId));
    }

    static boolean writeFileFromIS(final String filePath, final InputStream is) {
        return writeFileFromIS(getFileByPath(filePath), is, false);
    }

    /**
     * Returns null for a null or empty path, which makes the writers below return false.
     */
    public static File getFileByPath(final String filePath) {
        return TextUtils.isEmpty(filePath) ? null : new File(filePath);
    }

    /**
     * 将输入流写入文件
     *
     * @param filePath 路径
     * @param is       输入流
     * @param append   是否追加在文件末
     * @return {@code true}: 写入成功<br>{@code false}: 写入失败
     */
    public static boolean writeFileFromIS(final File filePath, final InputStream is, final boolean append) {
        // Even on this early failure the stream is left open, because the finally block is only
        // reached after this check.
        if (is == null || !createOrExistsFile(filePath)) {
            Log.e("FileIOUtils", "create file <" + filePath + "> failed.");
            return false;
        }
        OutputStream os = null;
        try {
            // With append false any existing content is truncated. The buffered stream is flushed
            // when close runs in finally.
            os = new BufferedOutputStream(new FileOutputStream(filePath, append), sBufferSise);
            byte data[] = new byte[sBufferSise];
            int len;
            while ((len = is.read(data)) != -1) {
                os.write(data, 0, len);
            }
            // The buffered data is flushed here, so a failure while writing it out is reported to
            // the caller instead of only being printed by close.
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断文件是否存在，不存在则判断是否创建成功
     *
     * @param file 文件
     * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
     */
    public static boolean createOrExistsFile(final File file) {
        if (file == null) return false;
        // An existing path counts only if it is a regular file; a directory with that name gives
        // false.
        if (file.exists()) return file.isFile();
        // Parent directories are created first; a null parent, as for a bare relative name, gives
        // false.
        if (!createOrExistsDir(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断目录是否存在，不存在则判断是否创建成功
     *
     * @param file 文件
     * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
     */
    public static boolean createOrExistsDir(final File file) {
        // mkdirs creates the missing ancestors too. An existing non-directory at the path gives
        // false.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }
}
