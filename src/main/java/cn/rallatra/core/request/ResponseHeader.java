package cn.rallatra.core.request;

/**
 * The request envelope that a requester fills and hands to a handler: the request type (the
 * command code the handler maps to one of its actions), its params and the callback that gets
 * the response.
 */
public class ResponseHeader {

    private int type;
    private Object params;
    private ActionClickListener callback;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public ActionClickListener getCallback() {
        return callback;
    }

    public void setCallback(ActionClickListener callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "ResponseHeader[type=" + type + ", params=" + params + "]";
    }
}
