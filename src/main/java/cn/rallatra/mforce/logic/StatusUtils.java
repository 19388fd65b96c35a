package cn.rallatra.mforce.logic;

import android.content.Context;

/**
 * Reads the status codes that the server sends with synced rows. "0" and "d" mark a row as gone
 * (the local queries leave out status IN ('0','d')), "h" as hidden, "5" and "6" as pending and
 * "7" as finished.
 */
public final class StatusUtils {

    private StatusUtils() {
    }

    /**
     * Gone: deleted ("d") or archived ("0").
     */
    public static boolean isDeleted(String status) {
        return "d".equals(status) || isArchived(status);
    }

    public static boolean isArchived(String status) {
        return "0".equals(status);
    }

    public static boolean isHidden(String status) {
        return "h".equals(status);
    }

    public static boolean isPendingStatus(String status) {
        return "5".equals(status) || "6".equals(status);
    }

    public static boolean isFinalStatus(String status) {
        return "7".equals(status);
    }

    /**
     * Whether an app's client flag (hc) covers this client: it names client, android or all, as
     * the visible-app queries of AppEntry read it.
     */
    public static boolean isTrue(String clientFlag) {
        return clientFlag != null && (clientFlag.contains("client") || clientFlag.contains("android")
                || clientFlag.contains("all"));
    }

    /**
     * Brings the synced rows of the logged-in user up to date as the main screen opens: his apps,
     * as his school has them now (AppListSync, in the background).
     */
    public static boolean refresh(Context context) {
        return AppListSync.refresh();
    }
}
