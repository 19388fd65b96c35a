/*
 * Runs the message list for one contact. queryCursor fetches rows using MESSAGE_COLUMNS, and
 * fillItem copies each row into an AppMsgItem by column position. The factory methods plug in
 * ItemTimeProvider, MsgKeyExtractor, MsgCategoryResolver and ItemCategoryFormatter. A long press
 * on a child row records its message id and may open a lazily built options dialog, whose option 0
 * sends an MqttMessage for that id. prepareRequest stamps requests with the latest end event's id
 * and time.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import cn.rallatra.android.framework.ui.grouping.ItemCategoryResolver;
import cn.rallatra.android.framework.ui.grouping.CategoryKeyResolver;
import cn.rallatra.android.framework.ui.grouping.StatusKeyResolver;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AppMsgGroup;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.store.TimeEventMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.view.DialogPresenter;
import cn.rallatra.mforce.ui.view.OptionsDialog;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Collections;

public final class MsgListFragment extends AppMsgListBase {
    /**
     * Set from the "contact_id" argument when the view is first created; while it is null,
     * queryCursor falls back to the current user's id.
     */
    private String contactId;
    /**
     * Written on each long press of a child row before any dialog opens, and read later by option
     * 0, so the message sent targets the last long-pressed row.
     */
    private String selectedMsgId;
    private OptionsDialog optionsMenu;
    private Dialog optionsDialog;
    /**
     * fillItem reads by position, so reordering this array shifts every field. Index 0 is the
     * message id, 11 the status and 12 the time, and position 4 is never read.
     */
    protected static final String[] MESSAGE_COLUMNS = new String[]{
            "AppMsg.msgId"
            , "AppMsg.summary"
            , "AppMsg.preview"
            , "AppMsg.localStatus"
            , "0"
            , "AppMsg.behaviorId"
            , "AppMsg.fromUserId"
            , "AppMsg.contentType"
            , "Statictics.unreadCount AS unreadCount"
            , "Child.localStatus"
            , "Child.fromUserId"
            , "AppMsg.status"
            , "MsgTime.time"};

    public MsgListFragment() {
        super();
    }

    protected final ExpandableItemAdapter createAdapter(ArrayList<AppMsgGroup> data) {
        return new TimedItemAdapter(this, this.getWidgetContext().getContext(), data, this.getItemHelper());
    }

    public final Cursor queryCursor() {
        WidgetContext widgetContext = this.getWidgetContext();
        Context context = widgetContext.getContext();
        String[] columns = MESSAGE_COLUMNS;
        String widgetId = widgetContext.getAppId();
        String msgId = widgetContext.getMsgId();
        String ownerId = this.contactId != null ? this.contactId : UserInfo.getInstance().getUserId();
        String selfId = UserInfo.getInstance().getUserId();
        // Rows arrive oldest first, while sortItems orders items newest first.
        String sortOrder = "MsgTime.time ASC";
        return MessageQuery.queryByContact(context, columns, widgetId, ownerId, selfId, sortOrder);
    }

    protected final void fillItem(Cursor cursor, AppMsgItem comingItem) {
        comingItem.setMsgId(cursor.getString(0));
        comingItem.setSummary(cursor.getString(1));
        comingItem.setPreview(cursor.getString(2));
        comingItem.setLocalStatus(cursor.getInt(3));
        comingItem.setBehaviorId(cursor.getString(5));
        String senderId = cursor.getString(6);
        comingItem.setFromUserId(senderId);
        String contentType = cursor.getString(7);
        comingItem.setContentType(contentType);
        comingItem.setUnreadCount(cursor.getInt(8));
        comingItem.setChildLocalStatus(cursor.getInt(9));
        comingItem.setChildFromUserId(cursor.getString(10));
        comingItem.setStatus(cursor.getString(11));

        comingItem.setTime(cursor.getString(12));
    }

    protected final ItemHelper createItemHelper() {
        return new ItemTimeProvider(this.getWidgetContext().getContext());
    }

    protected final StatusKeyResolver<AppMsgItem> createKeyExtractor() {
        return new MsgKeyExtractor(this, (byte) 0);
    }

    protected final CategoryKeyResolver<AppMsgItem> createCategoryResolver() {
        return new MsgCategoryResolver(this, (byte) 0);
    }

    protected final String[] getProjection() {
        return MESSAGE_COLUMNS;
    }

    protected final boolean isEditable() {
        return false;
    }

    protected final boolean isSelectable() {
        return false;
    }

    protected final ItemCategoryResolver<AppMsgItem> createCategoryFormatter(ArrayList<AppMsgItem> list) {
        return new ItemCategoryFormatter(this, (byte) 0);
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        // This work runs only when no view exists yet, so the contact id is read once per created
        // view.
        if(view == null) {
            view = super.loadView(view, inflater, container);
            WidgetContext widgetContext = this.getWidgetContext();
            Bundle arguments = widgetContext.getArgs();
            this.contactId = arguments.getString("contact_id");
        }

        return view;
    }

    /**
     * Synchronized, so concurrent callers see the dialog built by the first caller.
     */
    private synchronized void showOptionsDialog() {
        // The dialog is built once and reused. If ActionRouter gives no menu, the method returns
        // without showing anything and the next call tries again.
        if(this.optionsDialog == null) {
            WidgetContext widgetContext = this.getWidgetContext();
            this.optionsMenu = ActionRouter.createOptionsDialog(widgetContext, this, true);
            if(this.optionsMenu == null) {
                return;
            }

            Context context = widgetContext.getContext();
            Resources resources = context.getResources();
            OptionsDialog dlg = this.optionsMenu;
            String dlgTitle = resources.getString(R.string.widget_options_dialog_title);
            dlg.setTitle(dlgTitle);
            OptionsDialog optionMenu = this.optionsMenu;
            optionMenu.setItems(this.getOptionItems());
            DialogPresenter.prepare(this.optionsMenu);
            dlg = this.optionsMenu;
            this.optionsDialog = dlg.create();
            this.optionsDialog.setCanceledOnTouchOutside(true);
        }

        // Each call toggles the dialog: a showing dialog is dismissed and a hidden one is shown.
        if(!this.optionsDialog.isShowing()) {
            this.optionsDialog.show();
        }
        else {
            this.optionsDialog.dismiss();
        }
    }

    @Override
    protected final void release() {
        if(this.optionsMenu != null) {
            this.optionsMenu.release();
            this.optionsMenu = null;
        }

        // Only a showing dialog is dismissed and dropped; base cleanup runs after both checks.
        if(this.optionsDialog != null && this.optionsDialog.isShowing()) {
            this.optionsDialog.dismiss();
            this.optionsDialog = null;
        }

        super.release();
    }

    /**
     * Collections.sort is stable, so items with equal times keep their cursor order.
     */
    protected final void sortItems(ArrayList<AppMsgItem> list) {
        Collections.sort(list, new DateDescComparator(this.getWidgetContext().getContext()));
    }

    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        boolean handled;
        if(parent instanceof ExpandableListView) {
            // getPackedPositionChild returns -1 for group headers, so only child rows are handled.
            // Headers, non-expandable parents and null items return false.
            long elp = ((ExpandableListView)parent).getExpandableListPosition(position);
            int group_flatPos = ExpandableListView.getPackedPositionChild(elp);
            if(group_flatPos != -1) {
                Object item = parent.getItemAtPosition(position);
                if(item != null) {
                    AppMsgItem group = (AppMsgItem) item;
                    int groupType = group.getLocalStatus();
                    int itemType = group.getChildLocalStatus();
                    this.selectedMsgId = group.getMsgId();
                    // The base handler goes first. If it declines, rows whose group or child local
                    // status is -12 or -13 go to handleStatusLongClick, and all other rows open
                    // the options dialog.
                    if(this.handleLongClick(this.selectedMsgId, groupType)) {
                        handled = true;
                    }
                    else if(-12 != groupType && -13 != groupType && -12 != itemType && -13 != itemType) {
                        this.showOptionsDialog();
                        handled = true;
                    }
                    else {
                        boolean result = this.handleStatusLongClick(this.selectedMsgId, groupType, itemType);
                        handled = result;
                    }

                    return handled;
                }
            }
        }

        return false;
    }

    public final boolean onOptionSelected(OptionsDialog caller, int itemId) {
        boolean handled;
        switch(itemId) {
            case 0: {
                String appId = this.getWidgetContext().getAppId();
                // Option 0 is handled here only when it comes from this fragment's own menu; from
                // any other dialog it goes to the base class, like every other id.
                if(caller == this.optionsMenu) {
                    MqttMessage mqttMessage = new MqttMessage();
                    // The message carries type "3002", this app's id, the long-pressed message id
                    // and operation "d". It passes through ErrorHandler.prepare before
                    // sendMessage.
                    mqttMessage.setType("3002");
                    mqttMessage.setAppId(appId);
                    mqttMessage.setId(this.selectedMsgId);
                    mqttMessage.setOperation("d");
                    ErrorHandler.prepare(mqttMessage);
                    this.sendMessage(mqttMessage);
                    handled = true;
                    break;
                }

                handled = super.onOptionSelected(caller, itemId);
                break;
            }
            default: {
                handled = super.onOptionSelected(caller, itemId);
                break;
            }
        }

        return handled;
    }

    protected final void prepareRequest(MqttMessage mqttMessage) {
        String lastMsgId;
        WidgetContext widgetContext = this.getWidgetContext();
        Context context = widgetContext.getContext();
        String appId = widgetContext.getAppId();
        String userId = UserInfo.getInstance().getUserId();
        // With no matching end event the message is left untouched. When one exists, its id is
        // always set, and the last modify time is set only when the event time is non-empty.
        TimeEventMessage configMsg = TimeEventMessage.findLatestEnd(context, appId, userId);
        if(configMsg != null) {
            lastMsgId = configMsg.getMsgId();
            mqttMessage.setId(lastMsgId);
            lastMsgId = configMsg.getTime();
            if(!StringUtils.isEmpty(lastMsgId)) {
                mqttMessage.setLastModifyTime(lastMsgId);
            }
        }
    }
}
