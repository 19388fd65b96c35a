package cn.rallatra.android.framework.request;

import android.os.Handler;
import android.os.Looper;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;

/**
 * Moves a response to the main thread: handlers call their listeners on the worker thread that
 * ran the request, and screens and views may only be touched from the main thread.
 */
public class RequestCallback implements ActionClickListener {

    private static Handler mainHandler;

    private final ActionClickListener target;

    public RequestCallback(ActionClickListener target) {
        this.target = target;
    }

    @Override
    public void onResponse(final Response response) {
        if (target == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            target.onResponse(response);
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                target.onResponse(response);
            }
        });
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
