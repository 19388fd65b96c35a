package cn.rallatra.mforce;

import android.content.Context;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.UserInfo;

/**
 * Build-wide settings: the edition and where the app server and the push broker are. The
 * addresses are settings, not code: the system properties {@link #SERVER_PROPERTY} and
 * {@link #BROKER_PROPERTY} win, else the resources {@code server_url} and {@code broker_url} read by
 * {@link #init(Context)}.
 */
public final class AppConfig {

    /** The edition of this build. */
    public static final int version = Versions.SCHOOL;

    /** System property with the app server's base URL, e.g. {@code http://127.0.0.1:8080}. */
    public static final String SERVER_PROPERTY = "mforce.server";
    /** System property with the push broker's URI, e.g. {@code tcp://127.0.0.1:1883}. */
    public static final String BROKER_PROPERTY = "mforce.broker";

    /** The logged-in user. */
    public static final UserInfo session = UserInfo.getInstance();

    private static String defaultServerUrl;
    private static String defaultBrokerUrl;

    private AppConfig() {
    }

    /**
     * Reads the default addresses from the app's resources. The application calls it once at
     * start.
     */
    public static void init(Context context) {
        defaultServerUrl = context.getString(R.string.server_url);
        defaultBrokerUrl = context.getString(R.string.broker_url);
    }

    /**
     * @return the app server's base URL without a trailing slash
     */
    public static String getServerUrl() {
        return trimSlash(read(SERVER_PROPERTY, defaultServerUrl));
    }

    /**
     * @return the push broker's URI, e.g. {@code tcp://host:port}
     */
    public static String getBrokerUrl() {
        return read(BROKER_PROPERTY, defaultBrokerUrl);
    }

    private static String read(String property, String fallback) {
        String value = System.getProperty(property);
        if (value == null || value.length() == 0) {
            value = fallback;
        }
        if (value == null || value.length() == 0) {
            throw new IllegalStateException("No " + property
                    + " set and AppConfig.init(Context) not called");
        }
        return value;
    }

    private static String trimSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
