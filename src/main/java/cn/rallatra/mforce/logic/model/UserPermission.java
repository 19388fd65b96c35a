package cn.rallatra.mforce.logic.model;

import android.content.Context;

import cn.rallatra.mforce.logic.store.ContactQuery2;

/**
 * What a user may manage: staff, whose contact belongs to a department (contact type 2), may
 * open contacts for others.
 */
public final class UserPermission {

    private UserPermission() {
    }

    public static boolean hasPermission(Context context, String userId) {
        return ContactQuery2.hasType(context, userId, "2", userId);
    }
}
