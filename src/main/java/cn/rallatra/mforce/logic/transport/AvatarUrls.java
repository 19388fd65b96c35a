package cn.rallatra.mforce.logic.transport;

import cn.rallatra.mforce.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Builds the server's URLs: API paths such as {@code /rest/grade/...json} on the configured
 * server ({@link AppConfig#getServerUrl()}), and the URLs of stored files by their keys.
 */
public final class AvatarUrls {

    /** Path under which the server hands out stored files by key. */
    public static final String FILE_PATH = "/file/";
    /** Path under which the server hands out the thumbnail of a stored image. */
    public static final String THUMBNAIL_PATH = "/file/thumb/";

    private AvatarUrls() {
    }

    /**
     * @param path an absolute path such as {@code /rest/org/add.json}
     */
    public static String buildUrl(String path) {
        return AppConfig.getServerUrl() + path;
    }

    /**
     * Fills a path pattern (String.format syntax) and builds its URL. String arguments are
     * encoded for use in a URL.
     */
    public static String formatUrl(String pattern, Object... args) {
        Object[] encoded = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            encoded[i] = args[i] instanceof String ? encode((String) args[i]) : args[i];
        }
        return buildUrl(String.format(Locale.US, pattern, encoded));
    }

    /**
     * @return the URL of a stored file; a key that is already a URL comes back unchanged
     */
    public static String toUrl(String key) {
        return fileUrl(FILE_PATH, key);
    }

    /**
     * @return the URL of a stored image's thumbnail; a key that is already a URL comes back
     *         unchanged
     */
    public static String toThumbnailUrl(String key) {
        return fileUrl(THUMBNAIL_PATH, key);
    }

    private static String fileUrl(String path, String key) {
        if (key == null || key.length() == 0 || key.contains("://")) {
            return key;
        }
        return buildUrl(path + encode(key));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
