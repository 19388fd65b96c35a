package cn.rallatra.mforce.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.request.RequestEntry;
import cn.rallatra.mforce.logic.transport.request.RequestQueue;

/**
 * Sends the request messages of the screens and widgets (an MqttMessage of an app, filled by
 * ErrorHandler.prepare: a submit, a delete, a page of a list ...) through the message request
 * queue and tells its listener the outcome on the main thread: a {@link ResultListener} the result
 * code, a {@link ListCallback} the answer, a {@link ResponseListener} the response itself, and a
 * {@link ProgressListener} when each send begins and ends. Answers are dropped once the owner (the
 * screen, or the widget page) is gone, or after cancel or release.
 */
public class ListLoader implements ActionClickListener {

    /** What a loader's listener may be: a ListCallback, a ResultListener or a ResponseListener. */
    public interface Listener {
    }

    /** The server took the message; the answer is in EXTRA_MSG_DATA. */
    public static final int RESULT_OK = 0;
    /** No network: the message was not sent. */
    public static final int RESULT_NO_NETWORK = -1;
    /** The server could not be reached, refused the message or gave an answer that can't be read. */
    public static final int RESULT_SERVER_ERROR = -2;

    /** The result's message in JSON. */
    public static final String EXTRA_MSG_DATA = "msg_data";

    private static RequestQueue queue;

    private final Object owner;
    private final LoaderContext context;
    private ProgressListener progressListener;
    private Listener listener;
    private boolean autoNotify = true;
    private final Set<String> pending = new HashSet<String>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** A loader of a screen (an activity) that reports to the listener. */
    public ListLoader(Context owner, LoaderContext context, Listener listener) {
        this.owner = owner;
        this.context = context;
        this.listener = listener;
    }

    /** A loader of a widget page that reports to the listener. */
    public ListLoader(LoaderContext owner, LoaderContext context, Listener listener) {
        this.owner = owner;
        this.context = context;
        this.listener = listener;
    }

    public ListLoader(LoaderContext owner, Listener listener) {
        this(owner, owner, listener);
    }

    /** A loader that tells progress to one listener and results to another (or the same). */
    public ListLoader(LoaderContext owner, ProgressListener progressListener, ResultListener listener) {
        this(owner, owner, listener);
        this.progressListener = progressListener;
    }

    /** A loader whose sends nobody waits for. */
    public ListLoader(LoaderContext owner, LoaderContext context) {
        this(owner, context, (Listener) null);
    }

    /**
     * Whether each send tells the progress listener by itself that it begins and ends (the
     * default). Without, the caller tells it with {@link #start()}.
     */
    public final void setAutoNotify(boolean autoNotify) {
        this.autoNotify = autoNotify;
    }

    /** Tells the progress listener that work begins, with a progress dialog. */
    public final void start() {
        if (progressListener != null) {
            progressListener.onBegin(true);
        }
    }

    /**
     * Sends the message (it gets a ref id if it has none). The outcome reaches the listener under
     * that ref id, also when there is no network.
     *
     * @param showProgress passed on to the progress listener's onBegin
     * @return false when there is no network
     */
    public final boolean send(final MqttMessage message, boolean showProgress) {
        if (message.getRefId() == null || message.getRefId().length() == 0) {
            message.setRefId(MessageUris.generateId());
        }
        final String refId = message.getRefId();
        pending.add(refId);
        if (autoNotify && progressListener != null) {
            progressListener.onBegin(showProgress);
        }
        Context ctx = context != null ? context.getContext() : null;
        if (ctx == null || !ErrorHandler.isNetworkAvailable(ctx)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(refId, RESULT_NO_NETWORK, message, null);
                }
            });
            return false;
        }
        RequestEntry entry = new RequestEntry();
        entry.setUserId(message.getFromUserId());
        entry.setBody(message.toJsonRaw());
        entry.setMessage(message);
        entry.setNotifyResult(true);
        ResponseHeader header = new ResponseHeader();
        header.setType(RequestQueue.TYPE_SEND);
        header.setParams(entry);
        header.setCallback(new RequestCallback(this));
        getQueue().enqueue(header);
        return true;
    }

    /** The answer of the queue, on the main thread. */
    @Override
    public final void onResponse(Response response) {
        RequestEntry entry = (RequestEntry) response.getHeader().getParams();
        MqttMessage message = entry.getMessage();
        if (response.getStatus() == Response.STATUS_CANCELLED) {
            if (pending.remove(message.getRefId()) && autoNotify && progressListener != null) {
                progressListener.onFinish();
            }
            return;
        }
        boolean ok = response.getStatus() == Response.STATUS_SUCCESS
                && response.getData() instanceof MqttMessage;
        deliver(message.getRefId(), ok ? RESULT_OK : RESULT_SERVER_ERROR,
                ok ? (MqttMessage) response.getData() : message, response);
    }

    private void deliver(String refId, int resultCode, MqttMessage data, Response response) {
        if (!pending.remove(refId) || !isOwnerAlive()) {
            return;
        }
        if (progressListener != null) {
            progressListener.onLoaded(this, refId);
        }
        String json = data.toJson();
        if (listener instanceof ResultListener) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_MSG_DATA, json);
            ((ResultListener) listener).onResult(this, resultCode, refId, intent);
        }
        if (listener instanceof ListCallback) {
            ((ListCallback) listener).onLoadResult(this, refId, resultCode == RESULT_OK ? json : null);
        }
        if (listener instanceof ResponseListener && response != null) {
            ((ResponseListener) listener).onResponse(response);
        }
        if (autoNotify && progressListener != null) {
            progressListener.onFinish();
        }
    }

    private boolean isOwnerAlive() {
        if (owner instanceof Activity) {
            return !((Activity) owner).isFinishing();
        }
        if (owner instanceof LoaderContext) {
            return ((LoaderContext) owner).getContext() != null;
        }
        return owner != null;
    }

    /** Answers to the messages sent so far are dropped (each send's progress ends); later sends are reported again. */
    public final void cancel() {
        for (int i = 0; autoNotify && progressListener != null && i < pending.size(); i++) {
            progressListener.onFinish();
        }
        pending.clear();
    }

    /** Drops all answers and forgets the listeners; the loader sends no more reports. */
    public final void release() {
        cancel();
        listener = null;
        progressListener = null;
    }

    private static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = new RequestQueue();
        }
        return queue;
    }
}
