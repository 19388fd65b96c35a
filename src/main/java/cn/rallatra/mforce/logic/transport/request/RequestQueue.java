package cn.rallatra.mforce.logic.transport.request;

import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.PushMessage;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.data.MessageListResp;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.response.ClassResponseContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * Sends the message requests over HTTP one after the other, in the order they were queued, so that
 * messages reach the server in the order they were written. Types: {@link #TYPE_SEND} posts a
 * message ({@link RequestEntry} body, answered with its stored id), {@link #TYPE_LIST} asks for
 * the messages since a time (answered with a {@link MessageListResp}), {@link #TYPE_FETCH} asks
 * for one message of an app ({@link PushMessage}).
 */
public class RequestQueue extends HttpRequestTemplate {

    public static final int TYPE_SEND = 0;
    public static final int TYPE_LIST = 3;
    public static final int TYPE_FETCH = 5;

    private final ExecutorService queue = Executors.newSingleThreadExecutor();

    /**
     * Queues a request behind those before it.
     *
     * @return its type, or -1 when the queue does not send that type
     */
    public int enqueue(ResponseHeader header) {
        int action = getActionIndex(header.getType(), header);
        if (action != TYPE_SEND && action != TYPE_LIST && action != TYPE_FETCH) {
            return -1;
        }
        queue.execute(createTask(action, header));
        return action;
    }

    @Override
    protected String getMethod(int type, ResponseHeader header) {
        return type == TYPE_FETCH ? "GET" : "POST";
    }

    @Override
    protected String getUrl(int type, ResponseHeader header) {
        switch (type) {
        case TYPE_SEND:
            return AvatarUrls.buildUrl("/rest/message/send.json");
        case TYPE_LIST:
            return AvatarUrls.buildUrl("/rest/message/list.json");
        case TYPE_FETCH:
            PushMessage message = (PushMessage) header.getParams();
            String pattern = message.getTimestamp() == null ? "/rest/message/get/%1$s/%2$s.json"
                    : "/rest/message/get/%1$s/%2$s.json?timestamp=%3$s";
            return AvatarUrls.formatUrl(pattern, message.getAppId(), message.getMsgId(),
                    message.getTimestamp());
        default:
            return super.getUrl(type, header);
        }
    }

    @Override
    protected HttpEntity getEntity(int type, ResponseHeader header) {
        if (type == TYPE_FETCH) {
            return super.getEntity(type, header);
        }
        return new StringEntity(((RequestEntry) header.getParams()).getBody(),
                ContentType.APPLICATION_JSON);
    }

    @Override
    protected ResponseContext getResponseContext(int type, ResponseHeader header) {
        return new ClassResponseContext(type == TYPE_SEND ? MqttMessage.class : MessageListResp.class);
    }
}
