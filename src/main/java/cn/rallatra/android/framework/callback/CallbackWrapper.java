package cn.rallatra.android.framework.callback;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;

/**
 * Hands one response to two listeners in turn: first the requester that processes it (stores
 * it, sets its result code), then the caller's listener, which may be null.
 */
public class CallbackWrapper implements ActionClickListener {

    private final ActionClickListener first;
    private final ActionClickListener second;

    public CallbackWrapper(ActionClickListener first, ActionClickListener second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onResponse(Response response) {
        if (first != null) {
            first.onResponse(response);
        }
        if (second != null) {
            second.onResponse(response);
        }
    }
}
