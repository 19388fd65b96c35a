package cn.rallatra.mforce.logic;

import android.os.Bundle;

/**
 * An HTTP request posted to the message thread: its type, params and the URL it goes to.
 */
public final class RequestMessage {

    private final int type;
    private final Bundle params;
    private final String url;

    public RequestMessage(int type, Bundle params, String url) {
        this.type = type;
        this.params = params;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public Bundle getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }
}
