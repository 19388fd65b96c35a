package cn.rallatra.android.framework.task;

import cn.rallatra.android.framework.net.http.HttpCallback;
import cn.rallatra.android.framework.net.http.HttpRequestTemplate;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.request.core.CancellableTask;

/**
 * Runs one request of a handler on a worker thread. Cancelling it stops the transfer at the next
 * chunk; the listener still hears of it, with a cancelled response. Progress goes to the request's
 * params when they follow the transfer themselves.
 */
public class AsyncRequestTask<R extends ResponseHeader> extends CancellableTask implements
        HttpCallback {

    private final int action;
    private final HttpRequestTemplate handler;
    private final R request;

    public AsyncRequestTask(int action, HttpRequestTemplate handler, R request) {
        this.action = action;
        this.handler = handler;
        this.request = request;
    }

    public R getRequest() {
        return request;
    }

    @Override
    public void run() {
        try {
            handler.perform(action, request, this);
        } finally {
            setDone();
        }
    }

    @Override
    public void onProgress(long current, long total) {
        Object params = request.getParams();
        if (params instanceof HttpCallback) {
            ((HttpCallback) params).onProgress(current, total);
        }
    }
}
