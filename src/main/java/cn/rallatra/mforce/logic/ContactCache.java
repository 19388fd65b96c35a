package cn.rallatra.mforce.logic;

import android.content.ContentValues;
import android.content.Context;

import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.logic.store.SettingContract;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.JsonUtils;

import java.util.Date;

/**
 * The previews (UrlInfo: title, description, icon) of the links a user sends or shares. The server
 * reads the page (request 4352, params UrlRequest); a preview with a title is kept in the user's
 * settings, so that a link is asked for once.
 */
public final class ContactCache implements ActionClickListener {

    public static final int TYPE_URL_INFO = 4352;

    private static final String KEY_PREFIX = "url_info:";

    private static ContactCache instance;

    /** GETs the preview of a page; the page's URL is a query param. */
    private static final class UrlInfoRequest extends HttpRequestTemplate {
        @Override
        protected int getActionIndex(int type, ResponseHeader header) {
            return type == TYPE_URL_INFO ? type : -1;
        }

        @Override
        protected String getUrl(int action, ResponseHeader header) {
            return AvatarUrls.formatUrl("/rest/url/info.json?url=%s",
                    ((UrlRequest) header.getParams()).getUrl());
        }

        @Override
        protected ResponseContext getResponseContext(int action, ResponseHeader header) {
            return new ClassResponseContext(UrlInfo.class);
        }
    }

    private final Context context;
    private final UrlInfoRequest request = new UrlInfoRequest();

    private ContactCache(Context context) {
        this.context = context;
    }

    public static synchronized ContactCache getInstance(Context context) {
        if (instance == null) {
            instance = new ContactCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the kept preview of the link, or null when none is kept
     */
    public final UrlInfo getCachedUrlInfo(String url, String userId) {
        String json = Setting.getValue(context, userId, KEY_PREFIX + url);
        return StringUtils.isEmpty(json) ? null : JsonUtils.getGson().fromJson(json, UrlInfo.class);
    }

    /**
     * @return the kept preview of the link, or else one that shows the link itself as its title
     */
    public final UrlInfo getUrlInfo(String url, String userId) {
        UrlInfo info = getCachedUrlInfo(url, userId);
        if (info == null) {
            info = new UrlInfo();
            info.setTitle(url);
        }
        return info;
    }

    /**
     * Asks for the preview of a link whose preview is not kept yet.
     */
    public final void updateContact(String url, String userId) {
        requestUrlInfo(url, userId, false, null);
    }

    /**
     * @param force whether to ask again for a preview that is kept
     * @param callback gets the answer (type 4352) after the preview is kept; may be null
     * @return whether the request went out
     */
    public final boolean requestUrlInfo(String url, String userId, boolean force,
            ActionClickListener callback) {
        if (!force && getCachedUrlInfo(url, userId) != null) {
            return false;
        }
        UrlRequest params = new UrlRequest();
        params.setUrl(url);
        params.setUserId(userId);
        ResponseHeader header = new ResponseHeader();
        header.setType(TYPE_URL_INFO);
        header.setParams(params);
        header.setCallback(new CallbackWrapper(this, callback));
        return request.submit(header) >= 0;
    }

    /**
     * Keeps a preview that has a title (result code 1 once it is kept); a page the server could
     * not read comes back without one.
     */
    @Override
    public final void onResponse(Response response) {
        if (response.getStatus() != Response.STATUS_SUCCESS
                || !(response.getData() instanceof UrlInfo)
                || StringUtils.isEmpty(((UrlInfo) response.getData()).getTitle())) {
            return;
        }
        UrlRequest params = (UrlRequest) response.getHeader().getParams();
        String key = KEY_PREFIX + params.getUrl();
        String userId = params.getUserId();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", JsonUtils.getGson().toJson(response.getData()));
        values.put("userId", userId);
        values.put("createTime", DateUtils.format(new Date()));
        if (Setting.findByUserAndKey(context, userId, key) == null) {
            Setting.insert(context, SettingContract.CONTENT_URI, values);
        } else {
            Setting.update(context, SettingContract.CONTENT_URI, values, "key=? AND userId=?",
                    new String[] {key, userId});
        }
        response.setResultCode(1);
    }
}
