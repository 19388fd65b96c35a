package cn.rallatra.mforce.logic.transport.data;

import com.google.gson.Gson;

import cn.rallatra.mforce.utils.JsonUtils;

import java.util.List;

public class MetaDataContainer  {
    private List<MetaData> metaDatas;

    public final List<MetaData> getMetaDatas() {
        return this.metaDatas;
    }

    public static MetaDataContainer parse(String json) {
        Gson gson = JsonUtils.getGson();

        MetaDataContainer data = gson.fromJson(json, MetaDataContainer.class);
        return data;
    }

    public final String toJson() {
        return JsonUtils.getGson().toJson(this, MetaDataContainer.class);
    }

    public final void setMetaDatas(List<MetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }
}
