/*
 * Drives a button whose role depends on the user. Admins see it labelled with the "setTitle"
 * property, and tapping it opens the settings intent from SettingReceiver. Other users get the
 * property-bound button with an add icon, which starts the configured behavior. attachView reads
 * the properties and the admin flag, so onClick relies on it having run first. For non-admins with
 * a dialog title, a one-time tip dialog is shown and remembered in the Setting store, and release
 * dismisses it.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.ui.SettingReceiver;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.logic.store.SettingContract;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

public class PropertyActionButton extends ActionWidget {
    private String actionUrl;
    private AlertDialog dialog;
    private String dialogTitle;
    /**
     * Computed in attachView; until then it is false, so a click takes the behavior path.
     */
    private boolean isAdmin;
    private Button button;
    private String title;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        WidgetContext widgetContext = getWidgetContext();
        Context context = widgetContext.getContext();
        if (this.isAdmin) {
            context.startActivity(SettingReceiver.newReceiverIntent(context, this.title, widgetContext.getAppId()));
        } else if (!StringUtils.isEmpty(this.actionUrl)) {
            ActionRouter.startBehavior(widgetContext, widgetContext.getAppId(), null, this.actionUrl);
        }
    }

    @Override
    protected final void attachView(View view) {
        super.attachView(view);
        this.button = (Button) view;
        PropertyBag property = getProperty();
        this.actionUrl = ActionRouter.getBehaviorId(property);
        this.dialogTitle = ActionRouter.getDialogTitle(property);
        if (property.has("setTitle")) {
            this.title = property.getString("setTitle");
        }
        WidgetContext widgetContext = getWidgetContext();
        this.isAdmin = UserRole.isAdmin(widgetContext.getContext(), UserInfo.getInstance().getUserId());
        if (this.isAdmin) {
            Button button = this.button;
            CharSequence charSequence = this.title;
            // A missing "setTitle" property leaves title null, so the label becomes empty instead
            // of failing.
            if (charSequence == null) {
                charSequence = "";
            }
            button.setText(charSequence);
            this.button.setVisibility(0);
        } else {
            bindButton(this.button, getProperty(), R.drawable.ic_add);
        }
        this.button.setOnClickListener(this);
        if (!StringUtils.isEmpty(this.dialogTitle) && !this.isAdmin) {
            // the tip is shown only once per app and user
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(widgetContext.getAppId());
            stringBuilder.append("-");
            stringBuilder.append(UserInfo.getInstance().getUserId());
            // The key is "<appId>-<userId>", e.g. "a1-u7". The row is written with that same
            // string as its value before the dialog opens, so the next attach finds a non-empty
            // value and skips the tip.
            if (StringUtils.isEmpty(Setting.getValue(widgetContext.getContext(), UserInfo.getInstance().getUserId(), stringBuilder.toString()))) {
                ContentValues contentValues = new ContentValues();
                Setting setting = new Setting();
                setting.setUserId(UserInfo.getInstance().getUserId());
                setting.setKey(stringBuilder.toString());
                setting.setValue(stringBuilder.toString());
                setting.toValues(contentValues);
                Setting.insert(widgetContext.getContext(), SettingContract.CONTENT_URI, contentValues);
                String message = this.dialogTitle;
                this.dialog = ActionRouter.showDialog(widgetContext, null, message == null ? "" : message, widgetContext.getContext().getString(R.string.confirm), null, null);
            }
        }
    }

    @Override
    protected final void release() {
        super.release();
        // Dismisses the tip only if it is still showing, and clears the reference so a second
        // release does nothing.
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            this.dialog = null;
        }
    }
}
