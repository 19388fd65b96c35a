package cn.rallatra.mforce.widget.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.EventLookup;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.view.DialogActionListener;
import cn.rallatra.mforce.ui.view.DialogPresenter;
import cn.rallatra.mforce.ui.view.OptionsDialog;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoaderContext;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public class EventJoinButton extends Widget implements View.OnClickListener, DialogActionListener,
        ListCallback {

    private Button button;

    private OptionsDialog actionSheet;

    private String joinTitle;

    private String quitTitle;

    private String endTitle;

    private boolean isJoin = false;

    private boolean isQuit = false;

    private boolean isFinish = false;

    private boolean initialized = false;

    private boolean isCreatorOnly = false;

    private boolean isCreator;

    private ListLoader requestSender;

    private String requestId;

    private Dialog dialog;

    private String eventId;

    @Override
    protected final boolean hasOwnView() {
        WidgetContext context = getWidgetContext();
        MqttMessage appConfig = context.getAppConfig();
        boolean display = false;
        if (appConfig != null) {
            String currentUserId = UserInfo.getInstance().getUserId();
            String creatorId = appConfig.getFromUserId();
            isCreator = UserRole.isManager(context.getContext(), currentUserId);
            isCreatorOnly = ActionRouter.getBoolean(getProperty(), "isCreatorShow");

            if (isCreatorOnly) {
                if (StringUtils.isEqual(currentUserId, creatorId) || isCreator) {
                    display = true;
                }
            } else {
                display = true;
            }
        }

        return display;
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater,
                                  ViewGroup parent) {
        View rv = convertView;
        if (rv == null) {
            rv = inflater.inflate(R.layout.btn_normal, parent, false);
            button = (Button) rv;

            PropertyBag bag = getProperty();
            if (bag.has("joinTitle")) {
                joinTitle = bag.getString("joinTitle");
            }

            if (bag.has("quitTitle")) {
                quitTitle = bag.getString("quitTitle");
            }

            if (bag.has("endTitle")) {
                endTitle = bag.getString("endTitle");
            }
        }

        return rv;
    }

    @Override
    protected final void release() {
        super.release();

        if (null != requestSender) {
            requestSender.cancel();
            requestSender = null;
        }

        if (null != actionSheet) {
            actionSheet.release();
            actionSheet = null;
        }

        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        WidgetContext ctx = getWidgetContext();
        Context context = ctx.getContext();
        String title = null;
        switch (v.getId()) {
            case 1:// Join event
                isJoin = true;
                isQuit = false;
                isFinish = false;
                button.setBackgroundResource(R.drawable.btn_blue);
                sendRequest();
                return;
            case 2:// Quit event
                isJoin = false;
                isQuit = true;
                isFinish = false;
                title = context.getString(R.string.quit_event_message);
                button.setBackgroundResource(R.drawable.btn_red);
                break;
            case 3:
                isJoin = false;
                isQuit = false;
                isFinish = true;
                title = context.getString(R.string.finish_event_message);
                button.setBackgroundResource(R.drawable.btn_red);
                break;
        }

        showActionSheet(title);
    }

    @Override
    public final boolean onOptionSelected(OptionsDialog dialog, int action) {
        if (dialog == actionSheet) {
            switch (action) {
                case 0:
                    sendRequest();
                    break;
            }
        }
        return true;
    }

    private synchronized void showActionSheet(String title) {
        if (null == actionSheet) {
            WidgetContext ctx = getWidgetContext();
            OptionsDialog sheet = ActionRouter.createOptionsDialog(ctx, this, false);
            if (null == sheet) {
                return;
            }

            actionSheet = sheet;

            Resources resources = ctx.getContext().getResources();
            String[] items = resources.getStringArray(R.array.widget_event_operation);
            actionSheet.setItems(items);
        }

        actionSheet.setTitle(title);

        DialogPresenter.prepare(actionSheet);

        dialog = actionSheet.create();
        dialog.setCanceledOnTouchOutside(true);

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private boolean sendRequest() {
        WidgetContext ctx = getWidgetContext();

        MqttMessage request = new MqttMessage();

        if (isJoin || isQuit) {
            MqttMessage msg = ctx.getAppConfig();

            String currentUserId = UserInfo.getInstance().getUserId();

            List<ContactItem> contacts = msg.getItems();
            List<ContactItem> toUsers = new ArrayList<ContactItem>();
            ContactItem self = null;
            for (ContactItem c : contacts) {
                if (StringUtils.isEqual(c.getUserId(), currentUserId)) {
                    self = c;
                }
            }

            if (isJoin) {
                if (null == self) {
                    self = new ContactItem();
                    Contact contact = Contact.findById(ctx.getContext(), currentUserId,
                            currentUserId);
                    if (null == contact) {
                        return false;
                    } else {
                        self.setName(contact.getName());
                        self.setAvatar(contact.getAvatar());
                        self.setUserId(contact.getUserId());
                        self.setType("cc");
                        self.setUserType(String.valueOf(contact.getType()));
                        self.setMsgId(eventId);
                    }
                }

                self.setStatus("1");
                toUsers.add(self);
                request.setItems(toUsers);
                request.setId(eventId);
            } else {
                if (null == self) {
                    return false;
                }
                self.setStatus("d");
                toUsers.add(self);
                request.setItems(toUsers);
                request.setId(eventId);
            }
        } else if (isFinish) {
            request.setId(eventId);
            request.setStatus("7");

            ctx.getAppId();
            requestId = MessageUris.generateId();
            request.setRefId(requestId);
        }

        request.setType("3002");
        request.setAppId(ctx.getAppId());

        ErrorHandler.prepare(request);

        if (null == requestSender) {
            ctx = getWidgetContext();
            Context context = ctx.getContext();
            LoaderContext loaderContext = new LoaderContext(context);
            requestSender = new ListLoader(ctx, loaderContext, this);
        }

        requestSender.send(request, true);

        return false;
    }

    @Override
    protected final void onMessage(WidgetDataHolder data) {
        WidgetContext ctx = getWidgetContext();
        MqttMessage msg = ctx.getAppConfig();
        String currentUserId = UserInfo.getInstance().getUserId();
        String creatorId = msg.getFromUserId();
        String msgStatus = msg.getStatus();
        isCreatorOnly = ActionRouter.getBoolean(getProperty(), "isCreatorShow");
        if (isCreatorOnly && !StringUtils.isEqual(currentUserId, creatorId) && !isCreator) {
            return;
        }
        eventId = msg.getId();
        if ("7".equals(msgStatus) || "0".equals(msgStatus) || "d".equals(msgStatus)) {
            button.setText(ctx.getContext().getString(R.string.event_end));
            button.setOnClickListener(null);
            button.setBackgroundResource(R.drawable.btn_blue);
        } else if (StringUtils.isEqual(creatorId, currentUserId) || isCreator) {// create a finish button
            button.setText(endTitle != null ? endTitle : "");
            button.setId(3);
            button.setOnClickListener(this);
            button.setBackgroundResource(R.drawable.btn_red);
        } else {
            boolean isJoined = false;
            List<EventLookup> contacts = EventLookup.query(ctx.getContext(),
                    ctx.getAppId(), ctx.getMsgId(), UserInfo.getInstance().getUserId());
            if (null != contacts && !contacts.isEmpty()) {
                for (EventLookup cc : contacts) {
                    if (StringUtils.isEqual(cc.getUserId(), currentUserId)) {
                        isJoined = true;
                        break;
                    }
                }
            }

            if (isJoined) {// create a quit button
                if (!initialized) {
                    button.setText(quitTitle != null ? quitTitle : "");
                    button.setId(2);
                    button.setBackgroundResource(R.drawable.btn_red);
                } else {
                    getWidgetContext().sendEvent(this, 1040);
                }
            } else {// create a join button
                button.setText(joinTitle != null ? joinTitle : "");
                button.setId(1);
                button.setBackgroundResource(R.drawable.btn_blue);
            }

            button.setOnClickListener(this);
        }

        initialized = true;
    }

    @Override
    public final void onLoadResult(ListLoader loader, String id, String requestId) {
        if (StringUtils.isEqual(this.requestId, id)) {
            WidgetContext ctx = getWidgetContext();
            Intent intent = new Intent("cn.rallatra.mforce.action_end_event_success");
            LocalBroadcastManager.getInstance(ctx.getContext().getApplicationContext()).sendBroadcast(intent);
            ctx.sendEvent(this, 1046);
        }
    }
}
