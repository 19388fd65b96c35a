package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;

/**
 * What the school's screens ask of the user's account: his school, and whether he is kept out
 * of them (an account that belongs to no school).
 */
public final class AccountUtils {

    private AccountUtils() {
    }

    public static String getSchoolId(Context context, String userId) {
        return UserRole.getSchoolId(context, userId);
    }

    public static boolean isRestricted(Context context, String userId) {
        return StringUtils.isEmpty(getSchoolId(context, userId));
    }
}
