package cn.rallatra.android.framework.util;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and storage helpers.
 */
public final class FileUtils
{

    private FileUtils()
    {
    }

    /**
     * True when external storage is mounted and writable.
     */
    public static boolean isStorageAvailable()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when path names an existing file or directory; false for null or "".
     */
    public static boolean exists(String path)
    {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Deletes the file at path. Returns false for null or "" and when nothing was deleted.
     */
    public static boolean delete(String path)
    {
        return !StringUtils.isEmpty(path) && new File(path).delete();
    }

    /**
     * Copies src over dst. Returns false, leaving dst unfinished, when reading or writing fails.
     */
    public static boolean copy(File src, File dst)
    {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Closes the stream, ignoring null and any IOException.
     */
    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
}
