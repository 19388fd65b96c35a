package cn.rallatra.android.framework.util;

import android.util.Base64;

/**
 * Text forms of binary data.
 */
public final class EncodeUtils
{

    private EncodeUtils()
    {
    }

    /**
     * The bytes in Base64, on one line, with the URL-safe alphabet (so the text can serve as a
     * key or a file name).
     */
    public static String encode(byte[] data)
    {
        return Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
