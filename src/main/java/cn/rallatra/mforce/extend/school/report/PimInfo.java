/*
 * SyncData subtype that serializes by its runtime class, because Gson receives no explicit type.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.logic.transport.data.SyncData;
import cn.rallatra.mforce.utils.JsonUtils;

public final class PimInfo extends SyncData {
    @Override
    public final String toJsonString() {
        return JsonUtils.getGson().toJson(this);
    }
}
