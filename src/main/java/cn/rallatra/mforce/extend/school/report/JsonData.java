/*
 * SyncData subtype whose toJsonString serializes by runtime type, because no class is passed to
 * Gson.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.logic.transport.data.SyncData;
import cn.rallatra.mforce.utils.JsonUtils;

public class JsonData extends SyncData {
    @Override
    public final String toJsonString() {
        return JsonUtils.getGson().toJson(this);
    }
}
