package cn.rallatra.mforce.utils;

import android.app.ProgressDialog;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;

/**
 * The callback of a widget's or screen's requests (wrap it in a RequestCallback): from start() to
 * release() it hands each response to the listener while the owner (e.g. the widget page) lives,
 * and its LoadingAdapter, if it has one, shows a "please wait" dialog until a response comes.
 */
public class LoadingHelper implements ActionClickListener {

    private final LoaderContext owner;
    private ResponseListener listener;
    private LoadingAdapter adapter;
    private boolean started;

    public LoadingHelper(LoaderContext owner, ResponseListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    /** Responses reach the listener from now on; the adapter shows its dialog. */
    public final void start() {
        started = true;
        if (adapter != null) {
            adapter.setShowLoading(true);
        }
    }

    /** Hides the dialog; later responses are dropped. */
    public final void release() {
        started = false;
        listener = null;
        if (adapter != null) {
            adapter.setShowLoading(false);
        }
    }

    /** The adapter shows its dialog at once when the helper was started. */
    public final void setAdapter(LoadingAdapter adapter) {
        this.adapter = adapter;
        if (started && adapter != null) {
            adapter.setShowLoading(true);
        }
    }

    public final LoadingAdapter getController() {
        return adapter;
    }

    /** The adapter's dialog. */
    public final ProgressDialog getLoadingView() {
        return adapter.getDialog();
    }

    @Override
    public final void onResponse(Response response) {
        if (adapter != null) {
            adapter.setShowLoading(false);
        }
        if (started && listener != null && owner.getContext() != null) {
            listener.onResponse(response);
        }
    }
}
