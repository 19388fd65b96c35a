package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;

/**
 * The contacts and organisations of the logged-in user's school as the screens need them: the
 * contact type of an entry, and whether the user's contacts hold organisations.
 */
public final class AnswerCache extends ContextHolder {

    public AnswerCache(Context context) {
        super(context);
    }

    /**
     * The contact type (2 organisation, 7 group, 11 class, people 1, 12, 13 ...) that a type code
     * names; 0 for none.
     */
    public static int toContactType(String typeCode) {
        if (StringUtils.isEmpty(typeCode)) {
            return 0;
        }
        try {
            return Integer.parseInt(typeCode.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toContactType(int typeCode) {
        return typeCode;
    }

    /**
     * Whether the logged-in user's contacts hold organisations (classes, groups): he belongs to a
     * school.
     */
    public static boolean supportsOrganizations(Context context) {
        return !StringUtils.isEmpty(UserRole.getCompanyId(context, UserInfo.getInstance().getUserId()));
    }

    /**
     * What the user may do in the organisation orgId (a class): 2 as one of the school's admins,
     * 1 as its manager (or, with teachers, as one of its teachers), 0 nothing.
     */
    public static int getPermission(Context context, String orgId, String userId, boolean teachers) {
        if (UserRole.isAdmin(context, userId)) {
            return 2;
        }
        boolean own = !StringUtils.isEmpty(orgId) && orgId.equals(UserRole.getOrgId(context, userId));
        if (own && (UserRole.isManager(context, userId) || (teachers && UserRole.canEdit(context, userId)))) {
            return 1;
        }
        return 0;
    }

    /**
     * Whether the contact lists show the school's organisations (see supportsOrganizations).
     */
    public static boolean isEnabled(Context context) {
        return supportsOrganizations(context);
    }
}
