package cn.rallatra.mforce.logic.transport.response;

import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.mforce.utils.JsonUtils;

import com.google.gson.Gson;

/**
 * Reads a JSON body into the given class. With no class, the body is kept as its text.
 */
public class ClassResponseContext extends ResponseContext {

    private final Class<?> targetClass;

    public ClassResponseContext(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    public final Class<?> getTargetClass() {
        return targetClass;
    }

    protected Gson getGson() {
        return JsonUtils.getGson();
    }

    @Override
    public Object parse(ResponseData data) throws Exception {
        String text = data.getText();
        if (targetClass == null || text == null) {
            return text;
        }
        return getGson().fromJson(text, targetClass);
    }
}
