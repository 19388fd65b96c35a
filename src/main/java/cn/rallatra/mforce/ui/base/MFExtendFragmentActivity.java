package cn.rallatra.mforce.ui.base;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;

/**
 * Base of the fragment screens that send requests themselves: the activity is the requests'
 * listener (wrap it in a RequestCallback to get the answers on the main thread) and gets each
 * answer in onResponse, as BaseFragment2 does for fragments.
 */
public class MFExtendFragmentActivity extends MFBaseFragmentActivity implements ActionClickListener {

    /**
     * The answer to a request this screen sent. It may arrive while the screen is finishing;
     * check isFinishing() before touching the views.
     */
    @Override
    public void onResponse(Response response) {
    }
}
