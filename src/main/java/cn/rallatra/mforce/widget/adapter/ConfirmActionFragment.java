/*
 * A button that, once confirmed in a dialog, sends a request message for the current message and
 * shows a toast when the matching reply arrives. The first click builds the dialog with a
 * ConfirmDialogListener, whose positive button calls sendConfirmMessage. That method records the
 * generated reference id in sendId, and onLoadResult checks replies against it. onMessage sets the
 * button's visibility from the app config and the user's role, and onShow dismisses any open
 * dialog.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class ConfirmActionFragment extends ActionWidget implements View.OnClickListener {
    private Button button;
    private AlertDialog dialog;
    /**
     * Reference id of the latest request, overwritten on each send, so only a reply to the latest
     * send is acknowledged.
     */
    String sendId;

    // Builds and sends the request message, remembering its reference id
    void sendConfirmMessage() {
        WidgetContext context = this.getWidgetContext();
        MqttMessage message = new MqttMessage();
        message.setAppId(context.getAppId());
        message.setType("3001");
        // The content is the widget context's message id, tying the request to the shown message.
        message.setContent(context.getMsgId());
        message.setSubType("16");
        ErrorHandler.prepare(message);
        message.getAppId();
        // The generated id is stored before sending so onLoadResult can match the reply to this
        // send.
        this.sendId = MessageUris.generateId();
        message.setRefId(this.sendId);
        this.sendMessage(message);
    }

    @Override
    protected final void attachView(View resource) {
        this.button = (Button) resource;
        bindButton(this.button, this.getProperty());
        this.button.setOnClickListener(this);
    }

    @Override
    public final void onLoadResult(ListLoader loader,
            String refId, String sendId) {
        super.onLoadResult(loader, refId, sendId);
        // A toast appears only for a reply to this widget's latest send that also carries a
        // non-empty send id.
        if (StringUtils.isEqual(refId, this.sendId) && (!StringUtils.isEmpty(sendId))) {
            ActionRouter.showToast(this.getWidgetContext(), R.string.action_successful);
        }
    }

    @Override
    protected final void onShow() {
        super.onShow();
        // An open dialog is dismissed and discarded when the widget is shown again, so the next
        // click builds a new one.
        if (this.dialog != null && (this.dialog.isShowing())) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The dialog is built once and reused; later clicks only show it again when it is hidden.
        if (this.dialog == null) {
            WidgetContext context = this.getWidgetContext();
            Context c = context.getContext();
            this.dialog = ActionRouter.showDialog(context, c.getString(R.string.tip),
                    c.getString(R.string.widget_grow_collection_content),
                    c.getString(R.string.ok),
                    c.getString(R.string.cancel),
                    new ConfirmDialogListener(this, (byte) 0));
        }
        if (!this.dialog.isShowing()) {
            this.dialog.show();
        }
    }

    @Override
    protected final void onMessage(WidgetDataHolder data) {
        String targetAppId = null;
        String fromUserId = null;
        WidgetContext context = this.getWidgetContext();
        MqttMessage mqttMessage = context.getAppConfig();
        if (mqttMessage != null) {
            // the source type: the message's type, "15" for a teacher's post about a pupil
            targetAppId = mqttMessage.getType();
            fromUserId = mqttMessage.getFromUserId();
        }
        String userId = UserInfo.getInstance().getUserId();
        // The button is visible only when the source type is "15", the sender is someone else and
        // the current role is 13; every other case hides it.
        if (("15".equals(targetAppId)) && !StringUtils.isEqual(fromUserId, userId)) {
            context.getContext();
            if (13 == UserRole.getRole()) {
                this.button.setVisibility(View.VISIBLE);
                return;
            }
        }
        this.button.setVisibility(View.GONE);
    }
}
