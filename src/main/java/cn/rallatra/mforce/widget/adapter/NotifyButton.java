/*
 * Action button that adds a notification-number badge to its root view and keeps it filled from
 * loader 20036, which counts for the contact in the "contact_id" argument. attachView inflates the
 * badge layout, wires the click and starts the loader, and onDetached destroys the loader. Clicks
 * run the configured action with the contact id when one is present.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.loader.ContactNotifyLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

public class NotifyButton extends ActionWidget implements LoaderManager.LoaderCallbacks<Integer> {

    private NotifyNumberView notifyView;
    private String contactId;
    private ContactNotifyLoader loader;

    @Override
    protected void attachView(View rootView) {
        final WidgetContext ctn = getWidgetContext();
        final Bundle args = ctn.getArgs();


        contactId = args.getString("contact_id");

        final LayoutInflater inflater = ctn.getInflater();
        final View mainView = inflater.inflate(R.layout.foot_menu_button, null, false);
        // rootView must be a RelativeLayout for the cast below. The badge goes on its right edge,
        // wrapping its width and filling its height.
        rootView.setOnClickListener(this);
        notifyView = (NotifyNumberView) mainView.findViewById(R.id.notify_num);
        RelativeLayout viewGroup = (RelativeLayout) rootView;
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        viewGroup.addView(mainView, lp);
        // Started last, once notifyView is set, since onLoadFinished writes to it.
        ActionRouter.initLoader(getWidgetContext(), 20036, null, this);
    }

    @Override
    protected final void onDetached() {
        super.onDetached();
        ActionRouter.destroyLoader(getWidgetContext(), 20036);
    }

    /**
     * Exposes the id read from the arguments; a subclass that keeps its own field does not change
     * it.
     */
    protected final String getContactId() {
        return contactId;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Base click handling always runs; routing happens only with a non-empty id.
        if (!StringUtils.isEmpty(contactId)) {
            WidgetContext mainContext = getWidgetContext();
            Bundle extras = new Bundle();
            extras.putString("contact_id", contactId);
            ActionRouter.runAction(getProperty(), mainContext, extras);
        }
    }

    @Override
    public Loader<Integer> onCreateLoader(int loaderId, Bundle args) {
        Loader<Integer> loader = null;
        switch (loaderId) {
            case 20036:
                // The loader is built once with flag false. A repeat create marks it changed and
                // returns the same instance, and other ids get null.
                if (this.loader == null) {
                    final WidgetContext widgetContext = getWidgetContext();
                    this.loader = new ContactNotifyLoader(widgetContext.getContext(),
                            widgetContext.getAppId(), UserInfo.getInstance().getUserId(), contactId, false);
                } else {
                    this.loader.onContentChanged();
                }
                loader = this.loader;
                break;

            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer data) {
        switch (loader.getId()) {
            case 20036:
                // The badge shows the loaded count as is, so a result of 4 is set as 4.
                notifyView.setNumber(data.intValue());
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {

    }

}
