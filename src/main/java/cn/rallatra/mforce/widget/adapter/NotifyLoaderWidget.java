/*
 * Form row with a notification badge, driven by a loader whose id subclasses can change through
 * getLoaderId. loadView inflates the base layout given by getLayoutId, finds the badge, reads the
 * contact id and role, then starts the loader. onCreateLoader builds a contact notify loader for
 * the default id, and onLoadFinished sets the badge. On detach the loader is destroyed and
 * clearNotify marks pending messages; subclasses replace clearNotify for their own categories.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.extend.school.loader.ContactNotifyLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

public class NotifyLoaderWidget extends BaseFormWidget implements LoaderManager.LoaderCallbacks<Integer> {

    private NotifyNumberView notifyView;
    private String contactId;
    private ContactNotifyLoader loader;
    /**
     * True when the role type is 13; passed to both the loader and clearNotify.
     */
    private boolean isManager;

    @Override
    protected View loadView(View contentView, LayoutInflater inflater, ViewGroup container) {

        if (contentView == null) {
            contentView = super.loadView(contentView, inflater, container);
            notifyView = (NotifyNumberView) contentView.findViewById(R.id.notify_num);
            final WidgetContext wc = getWidgetContext();
            final Bundle args = wc.getArgs();
            contactId = args.getString("contact_id");

            wc.getContext();
            UserInfo.getInstance().getUserId();
            final boolean isManager = 13 == UserRole.getRoleType();
            this.isManager = isManager;
            // Runs after notifyView and contactId are set, because the loader callbacks read both.
            ActionRouter.initLoader(getWidgetContext(), getLoaderId(), null, this);
        }

        return contentView;
    }


    /**
     * Defaults to 20033. Init, destroy and result checks go through this method, but
     * onCreateLoader here only answers 20033, so a subclass with another id must build its own
     * loader.
     */
    protected int getLoaderId() {
        return 20033;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.widget_button_notify_num;
    }

    @Override
    protected final void onDetached() {
        super.onDetached();

        ActionRouter.destroyLoader(getWidgetContext(), getLoaderId());
        // Pending marks are cleared each time the widget detaches, after its loader is gone.
        clearNotify();
    }

    protected void clearNotify() {
        final WidgetContext widgetContext = getWidgetContext();
        // Marks pending messages under the contact using the fixed "-10" value. Only a changed row
        // sends an app notify, and any error from that notify is ignored.
        int effectedRow = AppMessage.markPendingChildren(widgetContext.getContext(),
                widgetContext.getAppId(), UserInfo.getInstance().getUserId(),
                contactId, isManager, String.valueOf(-10));
        if (effectedRow > 0) {
            try {
                ChatSender.notifyApps(new String[]{widgetContext.getAppId()});
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        WidgetContext mainContext = getWidgetContext();
        Bundle extras = new Bundle();
        extras.putString("contact_id", contactId);
        ActionRouter.runAction(getProperty(), mainContext, extras);
    }

    @Override
    public Loader<Integer> onCreateLoader(int loaderId, Bundle args) {
        final WidgetContext widgetContext = getWidgetContext();
        Loader<Integer> loader = null;

        switch (loaderId) {
            case 20033:
                if (this.loader == null) {
                    this.loader = new ContactNotifyLoader(widgetContext.getContext(),
                            widgetContext.getAppId(), UserInfo.getInstance().getUserId(),
                            contactId, isManager);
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
        final int id = loader.getId();

        if (id == getLoaderId()) {
            // The badge never shows the count itself: zero gives 0, and any other value, such as
            // 7, gives -1.
            if (data == 0) {
                notifyView.setNumber(0);
            } else {
                notifyView.setNumber(-1);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {

    }
}
