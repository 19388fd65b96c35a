package cn.rallatra.mforce.utils;

/**
 * A host whose default back handling can be run directly, past the interception of
 * ViewUtils.interceptBackPressed.
 */
public interface BackPressHandler {

    void onDefaultBackPressed();
}
