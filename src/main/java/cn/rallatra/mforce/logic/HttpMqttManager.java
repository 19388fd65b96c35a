/*
 * Carries push-message acknowledgements for the chat layer. sendMessage builds a bundle with
 * app_id, msg_id, user_id and an optional stored timestamp and hands it to a RequestManager or,
 * without one, to ChatSender under request id 5. createRequest reads exactly those keys back into
 * a PushMessage inside a ResponseHeader for request id 5. A single instance is kept, and its
 * context serves the timestamp lookup in sendMessage.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.os.Bundle;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.LruEntry;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.RequestManager;

public class HttpMqttManager extends ContextHolder implements ActionClickListener {

    /**
     * Set on the first getInstance call and never replaced afterwards.
     */
    private static HttpMqttManager instance = null;
    private HttpMqttManager(Context context) {
        super(context);
    }

    // Only request id 5 carries a push message payload
    public static ResponseHeader createRequest(int requestId, Bundle bundle, String title, String userId)
    {
        ResponseHeader header = null;
        switch (requestId)
        {
            case 5:
                header = new ResponseHeader();
                // A null bundle throws here for request id 5; other ids never touch the bundle.
                String msgId = bundle.getString("msg_id");
                String appId = bundle.getString("app_id");
                PushMessage pushMessage = new PushMessage();
                pushMessage.setMsgId(msgId);
                pushMessage.setAppId(appId);
                // The method's userId argument goes to extra and title to label, while the
                // bundle's user_id becomes the message's own user id.
                pushMessage.setExtra(userId);
                pushMessage.setLabel(title);
                pushMessage.setUserId(bundle.getString("user_id"));
                // Without a timestamp key the message's timestamp stays null.
                if (bundle.containsKey("timestamp"))
                    pushMessage.setTimestamp(bundle.getString("timestamp"));
                header.setParams(pushMessage);
                break;
        }
        // For any id other than 5 the result is null and no type is set.
        if (header != null)
            header.setType(requestId);
        return header;
    }

    public static HttpMqttManager getInstance(Context context)
    {
        // The context of the first call is kept; contexts passed later are ignored.
        if(instance == null){
            synchronized (HttpMqttManager.class){
                if(instance == null){
                    instance = new HttpMqttManager(context);
                }
            }
        }
        return instance;
    }

    // Without a request manager the bundle goes straight to ChatSender
    private static boolean sendRequest(Bundle bundle, String callback, RequestManager manager)
    {
        boolean ret = false;
        // Exceptions from the manager path are not caught here, unlike the ChatSender path.
        if (manager != null)
            ret = manager.send(bundle, callback);
        else {
            try {
                // ChatSender always receives request id 5, the id createRequest handles; a thrown
                // exception is logged and the method returns false.
                ret = ChatSender.send(5, bundle, callback);
            } catch (Exception e) {
                Logger.error("HttpMqttManager", String.format("call error. requestId: %d", Integer.valueOf(5)));
            }
        }
        return ret;
    }


    @Override
    public void onResponse(Response response) {
    }

    public boolean sendMessage(String userId, String msgId, String callback, RequestManager manager)
    {
        Bundle bundle = new Bundle();
        // The userId argument is stored under app_id; the current user's id goes under user_id
        // below.
        bundle.putString("app_id", userId);
        bundle.putString("msg_id", msgId);
        // The timestamp comes from the lruTs column keyed by message id, the given user id and the
        // current user id; an empty value adds no timestamp key.
        String ts = LruEntry.queryColumn(getContext(), msgId, userId, UserInfo.getInstance().getUserId(), "lruTs");
        if (!StringUtils.isEmpty(ts))
            bundle.putString("timestamp", ts);
        bundle.putString("user_id", UserInfo.getInstance().getUserId());
        return sendRequest(bundle, callback, manager);
    }

}
