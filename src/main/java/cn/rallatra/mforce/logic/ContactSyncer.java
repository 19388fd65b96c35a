package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.ActionClickListener;

/**
 * Brings the user's contacts up to date for a page of an app within the user's organisation: a
 * contact sync (AnswerCache.refresh), forced while the organisation has no stored version yet.
 */
public final class ContactSyncer extends ContextHolder {

    public ContactSyncer(Context context) {
        super(context);
    }

    /**
     * @param orgId   the user's organisation; without one there is nothing to sync
     * @param version the stored version of the organisation's entry, or null when none is stored
     * @return whether the sync went out; the callback (may be null) gets its answer
     */
    public boolean sync(String appId, String orgId, String version, ActionClickListener callback) {
        String userId = UserInfo.getInstance().getUserId();
        if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(orgId) || StringUtils.isEmpty(userId)) {
            return false;
        }
        return new AnswerCache(getContext()).refresh(version == null, callback, userId);
    }
}
