package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.loader.UnreadCountLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

public class NotifyItem extends Widget implements LoaderManager.LoaderCallbacks<Integer>, View.OnClickListener {

    private TextView keyView;

    private String actionUrl;

    private UnreadCountLoader loader;

    private NotifyNumberView notifyView;

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater,
                                  ViewGroup parent) {
        View rv = convertView;
        if (rv == null) {
            rv = inflater.inflate(R.layout.list_button_notify_item, parent, false);
            keyView = (TextView) rv.findViewById(R.id.key);
            notifyView = (NotifyNumberView) rv.findViewById(R.id.notify_num);

            PropertyBag bag = getProperty();
            String key = ActionRouter.getTitle(bag);
            keyView.setText(key != null ? key : "");

            actionUrl = ActionRouter.getBehaviorId(bag);

            rv.findViewById(R.id.item).setOnClickListener(this);

            WidgetContext ctx = getWidgetContext();
            ActionRouter.initLoader(ctx, 20042, null,
                    this);
        }

        return rv;
    }

    @Override
    protected final void release() {
        super.release();
        WidgetContext ctx = getWidgetContext();
        ActionRouter.destroyLoader(ctx, 20042);
    }

    @Override
    public void onClick(View v) {
        if (StringUtils.isEmpty(actionUrl)) {
            return;
        }

        WidgetContext ctx = getWidgetContext();
        String appId = ctx.getAppId();
        ActionRouter.startBehavior(ctx, appId, null, actionUrl);
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        Loader<Integer> l = null;

        WidgetContext ctx = getWidgetContext();
        switch (id) {
            case 20042:
                if (null == loader) {
                    loader = new UnreadCountLoader(ctx.getContext(),
                            ctx.getAppId(), UserInfo.getInstance().getUserId());
                } else {
                    loader.onContentChanged();
                }

                l = loader;
                break;
        }

        return l;
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer data) {
        switch (loader.getId()) {
            case 20042:
                notifyView.setNumber(data.intValue());
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {

    }
}
