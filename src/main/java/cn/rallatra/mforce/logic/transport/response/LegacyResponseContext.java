package cn.rallatra.mforce.logic.transport.response;

import cn.rallatra.mforce.utils.JsonUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;

/**
 * Reads an answer of the v1 services, whose JSON names its fields in lower case with underscores
 * ({@code req_time_stamp} for {@code reqTimeStamp}), into the given class.
 */
public class LegacyResponseContext extends ClassResponseContext {

    private static Gson gson;

    public LegacyResponseContext(Class<?> targetClass) {
        super(targetClass);
    }

    @Override
    protected Gson getGson() {
        synchronized (LegacyResponseContext.class) {
            if (gson == null) {
                gson = JsonUtils.getGson().newBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            }
            return gson;
        }
    }
}
