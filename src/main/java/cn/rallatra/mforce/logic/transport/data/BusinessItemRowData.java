package cn.rallatra.mforce.logic.transport.data;

import com.google.gson.Gson;

import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

public class BusinessItemRowData extends BaseEntity {
    private static final String TAG = "BusinessItemRowData";
    private Long appId;
    private Long companyId;
    private Long creator;
    private Long id;
    private String name;

    public final Long getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setAppId(Long appId) {
        this.appId = appId;
    }

    public final void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setCreator(Long creator) {
        this.creator = creator;
    }

    public static BusinessItemRowData parse(String jsonMessage) {
        BusinessItemRowData item;
        try {

            Gson gson = JsonUtils.getGson();
            item = gson.fromJson(jsonMessage, BusinessItemRowData.class);
        } catch (Exception ex) {
            Logger.error(TAG, "fromJson error", ex);
            item = null;
        }

        return item;

    }

    public final String toJsonString() {
        return JsonUtils.getGson().toJson(this, BusinessItemRowData.class);
    }
}
