package cn.rallatra.mforce.ui.base;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;

/**
 * Base of the screens that send requests: the fragment is the requests' listener (wrap it in a
 * RequestCallback to get the answers on the main thread) and gets each answer in onResponse.
 */
public class BaseFragment2 extends BaseFragment implements ActionClickListener {

    /**
     * The answer to a request this fragment sent. It may arrive after the fragment was detached;
     * check isAdded() before touching the view.
     */
    @Override
    public void onResponse(Response response) {
    }
}
