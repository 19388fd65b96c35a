package cn.rallatra.android.framework.net.http;

import android.util.Log;

import cn.rallatra.android.framework.task.AsyncRequestTask;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.response.ResponseFactory;
import cn.rallatra.request.core.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * Sends request envelopes over HTTP. A subclass maps the envelope's type to one of its actions
 * ({@link #getActionIndex}) and fills in, per action, the method, URL, headers, body and the
 * context that reads the answer. {@link #submit} and {@link #start} run the exchange on a worker
 * thread, {@link #execute} on the caller's; either way the envelope's callback gets the
 * {@link Response} on the thread that ran the exchange.
 */
public class HttpRequestTemplate {

    private static final String TAG = "HttpRequestTemplate";

    /** Header that carries the signed-in user's session to the server. */
    public static final String TOKEN_HEADER = "Token";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "http-request");
                    t.setDaemon(true);
                    return t;
                }
            });

    /**
     * @return the action that handles this request type, or a negative value to refuse it; by
     *         default the type itself
     */
    protected int getActionIndex(int type, ResponseHeader header) {
        return type;
    }

    protected String getMethod(int action, ResponseHeader header) {
        return "GET";
    }

    /**
     * @return the absolute URL; null or empty when the action has none
     */
    protected String getUrl(int action, ResponseHeader header) {
        return null;
    }

    /**
     * @return the headers to send; by default the signed-in user's session ({@link #TOKEN_HEADER}),
     *         or null when nobody is signed in
     */
    protected Header[] buildHeaders(int action, ResponseHeader header) {
        String session = UserInfo.getInstance().getSession();
        if (session == null || session.length() == 0) {
            return null;
        }
        return new Header[] { new BasicHeader(TOKEN_HEADER, session) };
    }

    protected HttpEntity getEntity(int action, ResponseHeader header) {
        return null;
    }

    /**
     * @return flags of {@link HttpRequestSpec}, e.g. {@link HttpRequestSpec#FLAG_RESUME}
     */
    protected int getFlags(int action, ResponseHeader header) {
        return 0;
    }

    /**
     * @return the context that reads the answer's body, or null to keep no body
     */
    protected ResponseContext getResponseContext(int action, ResponseHeader header) {
        return null;
    }

    /**
     * @return the file a download writes, or null when the action is an API call
     */
    protected String getLocalPath(int action, ResponseHeader header) {
        return null;
    }

    protected Response parseResponse(int action, ResponseHeader header, ResponseData data,
            ResponseContext context) {
        return ResponseFactory.create(data, context);
    }

    /**
     * Runs the exchange that the spec describes and turns the answer into a response.
     */
    protected Response sendRequest(int action, ResponseHeader header, HttpRequestSpec spec,
            HttpCallback callback) {
        ResponseData data = HttpConnector.obtain().execute(spec, callback);
        return parseResponse(action, header, data, spec.getContext());
    }

    protected Task createTask(int action, ResponseHeader header) {
        return new AsyncRequestTask<ResponseHeader>(action, this, header);
    }

    /**
     * Queues the request on a worker thread.
     *
     * @return the task, or null when this handler refuses the request's type
     */
    public Task start(ResponseHeader header) {
        int action = getActionIndex(header.getType(), header);
        if (action < 0) {
            return null;
        }
        Task task = createTask(action, header);
        EXECUTOR.execute(task);
        return task;
    }

    /**
     * Queues the request on a worker thread.
     *
     * @return the action that handles it, or -1 when this handler refuses its type
     */
    public int submit(ResponseHeader header) {
        int action = getActionIndex(header.getType(), header);
        if (action < 0) {
            return -1;
        }
        EXECUTOR.execute(createTask(action, header));
        return action;
    }

    /**
     * Runs the request on the caller's thread.
     *
     * @return its response, or null when this handler refuses its type
     */
    public Response execute(ResponseHeader header) {
        int action = getActionIndex(header.getType(), header);
        if (action < 0) {
            return null;
        }
        return perform(action, header, null);
    }

    /**
     * Builds the spec, runs the exchange and hands the response to the envelope's callback. A
     * request that cannot be built (no URL, or params of the wrong kind) gets
     * {@link Response#STATUS_INVALID_REQUEST}.
     */
    public final Response perform(int action, ResponseHeader header, HttpCallback callback) {
        Response response;
        try {
            String url = getUrl(action, header);
            if (url == null || url.length() == 0) {
                response = new Response(header, Response.STATUS_INVALID_REQUEST, null);
            } else {
                HttpRequestSpec spec = new HttpRequestSpec(getMethod(action, header), url,
                        buildHeaders(action, header), getEntity(action, header),
                        getFlags(action, header), getResponseContext(action, header));
                spec.setLocalPath(getLocalPath(action, header));
                response = sendRequest(action, header, spec, callback);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "request " + header + " could not be built", e);
            response = new Response(header, Response.STATUS_INVALID_REQUEST, null);
        }
        if (response.getHeader() == null) {
            response.setHeader(header);
        }
        ActionClickListener listener = header.getCallback();
        if (listener != null) {
            listener.onResponse(response);
        }
        return response;
    }
}
