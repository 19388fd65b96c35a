package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.LoginResp;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.utils.JsonUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;

/**
 * The account requests of UserRole, each a POST with a JSON body: type 0 the login
 * (/rest/user/login.json), type 11 the trial login (/rest/user/experienceLogin.json), both read
 * into a LoginResp whose identity is also kept as the server wrote it (see getUserInfoJson), since
 * UserRole stores it whole; type 14 the account's set-up step (/rest/user/useStep.json, a BaseResp).
 */
final class LoginRequest extends HttpRequestTemplate {
    static final int TYPE_LOGIN = 0;
    static final int TYPE_EXPERIENCE_LOGIN = 11;
    static final int TYPE_USE_STEP = 14;

    private final JsonObject body;
    private volatile JsonObject userInfoJson;

    LoginRequest(JsonObject body) {
        this.body = body;
    }

    /**
     * The logged-in identity of the answer as the server wrote it, or null.
     */
    JsonObject getUserInfoJson() {
        return userInfoJson;
    }

    @Override
    protected int getActionIndex(int type, ResponseHeader header) {
        return type == TYPE_LOGIN || type == TYPE_EXPERIENCE_LOGIN || type == TYPE_USE_STEP ? type : -1;
    }

    @Override
    protected String getMethod(int action, ResponseHeader header) {
        return "POST";
    }

    @Override
    protected String getUrl(int action, ResponseHeader header) {
        switch (action) {
        case TYPE_LOGIN:
            return AvatarUrls.buildUrl("/rest/user/login.json");
        case TYPE_EXPERIENCE_LOGIN:
            return AvatarUrls.buildUrl("/rest/user/experienceLogin.json");
        default:
            return AvatarUrls.buildUrl("/rest/user/useStep.json");
        }
    }

    @Override
    protected HttpEntity getEntity(int action, ResponseHeader header) {
        try {
            StringEntity entity = new StringEntity(body.toString(), "UTF-8");
            entity.setContentType("application/json; charset=UTF-8");
            return entity;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected ResponseContext getResponseContext(int action, ResponseHeader header) {
        if (action == TYPE_USE_STEP) {
            return new ClassResponseContext(BaseResp.class);
        }
        return new ResponseContext() {
            @Override
            public Object parse(ResponseData data) throws Exception {
                String text = data.getText();
                if (text == null) {
                    return null;
                }
                JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
                JsonElement userData = answer.get("userData");
                if (userData != null && userData.isJsonObject()) {
                    JsonElement userInfo = userData.getAsJsonObject().get("userInfo");
                    if (userInfo != null && userInfo.isJsonObject()) {
                        userInfoJson = userInfo.getAsJsonObject();
                    }
                }
                return JsonUtils.getGson().fromJson(answer, LoginResp.class);
            }
        };
    }
}
