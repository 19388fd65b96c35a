/*
 * Response extending BaseResp that bundles a RedFlower, one ContactActive, lists of ContactActive
 * and RedFlower entries, and UsageStats. parse builds it from a JSON string and toJsonString
 * writes it back.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

import java.util.ArrayList;

public class ContactActiveResp extends BaseResp {
    private static final String TAG = "ContactActiveResp";
    /**
     * Has no getter; Gson still reads and writes it.
     */
    private RedFlower redFlower;
    private ContactActive active;
    private ArrayList<ContactActive> actives;
    private ArrayList<RedFlower> rows;
    private UsageStats usage;

    /**
     * Logs under TAG and returns null on any parse exception, so a malformed response yields null
     * rather than an error.
     */
    public static ContactActiveResp parse(String rsp) {
        ContactActiveResp info = null;
        try {
            info = JsonUtils.getGson().fromJson(rsp, ContactActiveResp.class);
        } catch (Exception ex) {
            Logger.error(TAG, "fromJson error", ex);
        }
        return info;
    }

    public final ArrayList<RedFlower> getRows() {
        return rows;
    }

    public final UsageStats getUsage() {
        return usage;
    }

    public final ContactActive getActive() {
        return active;
    }

    public final ArrayList<ContactActive> getActives() {
        return actives;
    }

    public final String toJsonString() {
        return JsonUtils.getGson().toJson(this, ContactActiveResp.class);
    }
}
