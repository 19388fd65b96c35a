package cn.rallatra.core.request;

/**
 * Receives the response to a request envelope. Handlers call it once per request, on the main
 * thread when the request was submitted asynchronously.
 */
public interface ActionClickListener {

    void onResponse(Response response);
}
