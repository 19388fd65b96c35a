package cn.rallatra.mforce.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.transport.AvatarUrls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Runs a screen's requests and hands their end back on the main thread: 783 syncs the user's
 * contacts ("user_id"; the RequestListener hears of it), 784 makes a discussion group of the people
 * in "pim_info" for "user_id" (the ContactPickListener gets the answer's items, key "4_1" the
 * group's id); send passes a message fetch to the sender (ChatSender). RequestCallbacks, when
 * given, shows the progress and a failure.
 */
public class RequestManager {
    public static final int TYPE_CONTACT_SYNC = 783;
    public static final int TYPE_CHAT_GROUP = 784;

    /** POSTs {userId, pimInfo} and reads the items of the answer as JSON text. */
    private static final class GroupRequest extends HttpRequestTemplate {
        @Override
        protected String getMethod(int action, ResponseHeader header) {
            return "POST";
        }

        @Override
        protected String getUrl(int action, ResponseHeader header) {
            return AvatarUrls.buildUrl("/rest/chat/group.json");
        }

        @Override
        protected HttpEntity getEntity(int action, ResponseHeader header) {
            Bundle params = (Bundle) header.getParams();
            JsonObject body = new JsonObject();
            body.addProperty("userId", params.getString("user_id"));
            body.add("pimInfo", JsonParser.parseString(params.getString("pim_info")));
            return new StringEntity(body.toString(), ContentType.APPLICATION_JSON);
        }

        @Override
        protected ResponseContext getResponseContext(int action, ResponseHeader header) {
            return new ResponseContext() {
                @Override
                public Object parse(ResponseData data) throws Exception {
                    String text = data.getText();
                    JsonElement items = text != null ? JsonParser.parseString(text).getAsJsonObject().get("items") : null;
                    return items != null ? items.toString() : null;
                }
            };
        }
    }

    private final Context context;
    private final RequestCallbacks callbacks;
    private final RequestListener listener;
    private final ContactPickListener pickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public RequestManager(Context context, RequestListener listener) {
        this(context, null, listener, null);
    }

    public RequestManager(Context context, RequestCallbacks callbacks, ContactPickListener pickListener) {
        this(context, callbacks, null, pickListener);
    }

    private RequestManager(Context context, RequestCallbacks callbacks, RequestListener listener,
            ContactPickListener pickListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.listener = listener;
        this.pickListener = pickListener;
    }

    /**
     * Starts request type with params; id names it to the listener (a new one when null).
     *
     * @return whether it went out
     */
    public boolean request(int type, Bundle params, String id, boolean showProgress, boolean cancelable) {
        cancelled = false;
        final String requestId = id != null ? id : MessageUris.generateId();
        ActionClickListener done = new ActionClickListener() {
            @Override
            public void onResponse(final Response response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(requestId, response);
                    }
                });
            }
        };
        boolean started;
        if (type == TYPE_CONTACT_SYNC) {
            started = new AnswerCache(context).refresh(true, done, params.getString("user_id"));
        } else if (type == TYPE_CHAT_GROUP) {
            ResponseHeader header = new ResponseHeader();
            header.setType(type);
            header.setParams(params);
            header.setCallback(done);
            started = new GroupRequest().submit(header) >= 0;
        } else {
            started = false;
        }
        if (started && callbacks != null) {
            callbacks.onStart(showProgress, cancelable);
        }
        return started;
    }

    /**
     * Asks the sender to fetch a message (request 5, see HttpMqttManager); callback names who waits.
     */
    public boolean send(Bundle params, String callback) {
        return ChatSender.send(5, params, callback);
    }

    /**
     * The screen goes: answers still coming are dropped.
     */
    public void cancel() {
        cancelled = true;
        if (callbacks != null) {
            callbacks.onFinish(true);
        }
    }

    public void release() {
        cancel();
    }

    private void finish(String id, Response response) {
        if (cancelled) {
            return;
        }
        boolean worked = response.getStatus() == Response.STATUS_SUCCESS
                && (response.getHeader().getType() == TYPE_CHAT_GROUP ? response.getData() != null
                        : response.getResultCode() == Response.RESULT_SUCCESS);
        if (callbacks != null) {
            callbacks.onFinish(worked);
        }
        if (listener != null) {
            listener.onLoadFinished2(this, worked ? 0 : 1, id,
                    new Intent().putExtra("result_code", response.getResultCode()));
        }
        if (pickListener != null && worked) {
            pickListener.handleQueryResult((String) response.getData());
        }
    }
}
