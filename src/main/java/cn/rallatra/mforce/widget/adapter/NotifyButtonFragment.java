package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AppMsgCountLoader;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

/**
 * Button showing a dot for app messages of getMsgType(), loaded under getLoaderId() and restarted
 * each time the widget is shown.
 */
public class NotifyButtonFragment extends BaseFormWidget implements
        LoaderCallbacks {

    private NotifyNumberView notifyView;

    protected final NotifyNumberView getNotifyView() {
        return this.notifyView;
    }

    /**
     * Subclasses may override this, but only ids 20040 and 20048 get a loader and have their
     * results handled.
     */
    protected int getLoaderId() {
        return 20040;
    }

    protected String getMsgType() {
        return "cc";
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.widget_list_notify_button;
    }

    @Override
    protected View loadView(View view, LayoutInflater inflater,
            ViewGroup container) {
        if (view == null) {
            view = super.loadView(view, inflater, container);
            notifyView = (NotifyNumberView) view
                    .findViewById(R.id.widget_notify_num);
            ActionRouter.initLoader(getWidgetContext(), getLoaderId(), null,
                    this);
        }
        return view;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        WidgetContext wctx = null;
        switch (id) {
        case 20040:
        case 20048:
            wctx = getWidgetContext();
            loader = new AppMsgCountLoader(wctx.getContext(),
                    wctx.getAppId(), null, getMsgType(), UserInfo
                            .getInstance().getUserId());
            break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
        case 20040:
        case 20048:
            // data is the loader's Integer count; a null result leaves the dot unchanged.
            if (data != null) {
                notifyView.setDotMode((Integer) data);
            }
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    protected final void onShow() {
        super.onShow();
        ActionRouter.restartLoader(getWidgetContext(), 
                getLoaderId());
    }

}
