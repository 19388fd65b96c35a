package cn.rallatra.mforce.logic;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.core.request.ActionClickListener;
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
 * The account requests of the screens before a login, each a POST with a JSON body answered by a
 * BaseResp: a verify code texted to a mobile number, registering an account with it, and setting
 * a new password with it. The response's header type is the request's type.
 * UserRole's account requests go the same way: type 0 the login, type 11 the trial login, both
 * read into a LoginResp whose identity is also kept as the server wrote it (see getUserInfoJson),
 * since UserRole stores it whole; type 14 the account's set-up step (a BaseResp).
 */
public final class AccountRequest extends HttpRequestTemplate {
    public static final int TYPE_VERIFY_CODE = 0x1201;
    public static final int TYPE_REGISTER = 0x1202;
    public static final int TYPE_RESET_PASSWORD = 0x1203;
    static final int TYPE_LOGIN = 0;
    static final int TYPE_EXPERIENCE_LOGIN = 11;
    static final int TYPE_USE_STEP = 14;

    /** Purposes of a verify code: a number without an account, or one with an account. */
    public static final String PURPOSE_REGISTER = "register";
    public static final String PURPOSE_RESET = "reset";

    private final JsonObject body;
    private volatile JsonObject userInfoJson;

    AccountRequest(JsonObject body) {
        this.body = body;
    }

    /** The logged-in identity of a login's answer as the server wrote it, or null. */
    JsonObject getUserInfoJson() {
        return userInfoJson;
    }

    /**
     * Asks the server to text a verify code to the mobile number. Returns false when the request
     * could not be started.
     */
    public static boolean requestVerifyCode(String mobile, String purpose, ActionClickListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        body.addProperty("purpose", purpose);
        return send(TYPE_VERIFY_CODE, body, listener);
    }

    /**
     * Registers an account whose login name is the mobile number. avatar and userToken (the
     * sign-in of another service) may be null.
     */
    public static boolean register(String mobile, String verifyCode, String password, String name,
            String avatar, String userToken, ActionClickListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        body.addProperty("verifyCode", verifyCode);
        body.addProperty("password", password);
        body.addProperty("name", name);
        body.addProperty("avatar", avatar);
        body.addProperty("userToken", userToken);
        return send(TYPE_REGISTER, body, listener);
    }

    /** Sets a new password for the accounts of the mobile number. */
    public static boolean resetPassword(String mobile, String verifyCode, String password,
            ActionClickListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        body.addProperty("verifyCode", verifyCode);
        body.addProperty("password", password);
        return send(TYPE_RESET_PASSWORD, body, listener);
    }

    private static boolean send(int type, JsonObject body, ActionClickListener listener) {
        ResponseHeader header = new ResponseHeader();
        header.setType(type);
        header.setCallback(listener);
        return new AccountRequest(body).submit(header) >= 0;
    }

    @Override
    protected int getActionIndex(int type, ResponseHeader header) {
        return type == TYPE_VERIFY_CODE || type == TYPE_REGISTER || type == TYPE_RESET_PASSWORD
                || type == TYPE_LOGIN || type == TYPE_EXPERIENCE_LOGIN || type == TYPE_USE_STEP ? type : -1;
    }

    @Override
    protected String getMethod(int action, ResponseHeader header) {
        return "POST";
    }

    @Override
    protected String getUrl(int action, ResponseHeader header) {
        switch (action) {
        case TYPE_VERIFY_CODE:
            return AvatarUrls.buildUrl("/rest/user/verifyCode.json");
        case TYPE_REGISTER:
            return AvatarUrls.buildUrl("/rest/user/register.json");
        case TYPE_LOGIN:
            return AvatarUrls.buildUrl("/rest/user/login.json");
        case TYPE_EXPERIENCE_LOGIN:
            return AvatarUrls.buildUrl("/rest/user/experienceLogin.json");
        case TYPE_USE_STEP:
            return AvatarUrls.buildUrl("/rest/user/useStep.json");
        default:
            return AvatarUrls.buildUrl("/rest/user/resetPassword.json");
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
        if (action != TYPE_LOGIN && action != TYPE_EXPERIENCE_LOGIN) {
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
