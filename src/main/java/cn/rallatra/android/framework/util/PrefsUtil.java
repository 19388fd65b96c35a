package cn.rallatra.android.framework.util;

import android.content.SharedPreferences;

/**
 * Shared preference helpers.
 */
public final class PrefsUtil
{

    private PrefsUtil()
    {
    }

    /**
     * Saves the editor's changes in the background.
     */
    public static void apply(SharedPreferences.Editor editor)
    {
        editor.apply();
    }
}
