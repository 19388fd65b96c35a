package cn.rallatra.mforce.utils;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;

/**
 * Gets the responses of requests on the main thread: those that a ListLoader or a LoadingHelper
 * sent for it, or any request whose callback it is (it is an ActionClickListener).
 */
public interface ResponseListener extends ActionClickListener, ListLoader.Listener {

    @Override
    void onResponse(Response response);
}
