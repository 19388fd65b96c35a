/*
 * Lets the user choose a station and keeps the choice in the contact store as the user's
 * contact-type-3 row for the app. A tap opens the node picker under request code 3018. When a
 * station is already chosen and a "modifyConfirm" text is configured, the tap asks for
 * confirmation first. The picker's result replaces the stored row, updates the shown name and
 * sends widget event 1010 with the id. The current station can also come from a stored default on
 * first show or from a "node" item in an incoming message, and onTaskDone writes it back into the
 * outgoing message.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.ContactQuery;
import cn.rallatra.mforce.logic.store.ContactTable;
import cn.rallatra.mforce.logic.store.OrganizationDao;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.SelectNodeList;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;
import cn.ixdevan.sxyf.logic.content.MFProvider;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.util.ArrayList;
import java.util.List;

public class StationSelectFragment extends ListWidget implements View.OnClickListener {
    /**
     * Created on the first confirmation and reused afterwards.
     */
    private AlertDialog dialog;
    private String stationId;
    private String confirmText;
    /**
     * Stays true until onShow has tried the stored default or onMessage has supplied a station.
     * The default is therefore looked up at most once and never replaces a station taken from a
     * message.
     */
    private boolean needsLoad = true;
    /**
     * Set once a picker result is accepted, and isDetachable reports it.
     */
    private boolean changed;

    private synchronized void showConfirmDialog(String selectStation) {
        Context context = getWidgetContext().getContext();
        // The message and buttons are set only when the dialog is first built, so a later call
        // with different text reuses the first message.
        if (this.dialog == null) {
            this.dialog = ViewUtils.createAlertDialog(context);
            this.dialog.setTitle(context.getString(R.string.tip));
            this.dialog.setMessage(selectStation);
            selectStation = context.getString(R.string.confirm);
            DialogInterface.OnClickListener stationConfirmListener = new StationConfirmListener(this, (byte) 0);
            // -2 and -1 are BUTTON_NEGATIVE and BUTTON_POSITIVE. Cancel has no listener and just
            // closes the dialog, while confirm opens the picker through StationConfirmListener.
            this.dialog.setButton(-2, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            this.dialog.setButton(-1, selectStation, stationConfirmListener);
        }
        if (!this.dialog.isShowing()) {
            this.dialog.show();
        }
    }

    final void selectStation() {
        WidgetContext widgetContext = getWidgetContext();
        // Request code 3018 routes the picker result to handleActivityResult.
        // the picker's empty list names what it lacks: the node's selectExtra, else stations
        String emptyText = getSelectExtra() != null ? getSelectExtra() : widgetContext.getContext().getString(R.string.stations);
        ActionRouter.startActivityForResult(widgetContext, SelectNodeList.createIntent(widgetContext.getContext(), 1, false, null, null, widgetContext.getAppId(), false, null, null, emptyText), 3018);
    }

    @Override
    protected final boolean isDetachable() {
        return this.changed;
    }

    @Override
    protected final View loadView(View view, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (view == null) {
            view = super.loadView(view, layoutInflater, viewGroup);
            PropertyBag property = getProperty();
            if (property.has("modifyConfirm")) {
                this.confirmText = property.getString("modifyConfirm");
            }
        }
        return view;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK go to the base class, while OK results with any code other
        // than 3018 are dropped.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        switch (requestCode) {
            case 3018:
                this.changed = true;
                WidgetContext widgetContext = getWidgetContext();
                String appId = widgetContext.getAppId();
                String userId = UserInfo.getInstance().getUserId();
                this.stationId = intent.getStringExtra("station_id");
                // replace the stored station of this user
                ArrayList<ContentProviderOperation> arrayList = new ArrayList<>();
                // All of this user's type-3 rows for the app are deleted in the same batch that
                // inserts the new one, leaving only the new row. An empty station id only deletes,
                // which clears the stored choice.
                arrayList.add(ContentProviderOperation.newDelete(ContactTable.CONTENT_URI).withSelection("appId=? AND contactType=? AND userId=?", new String[]{appId, String.valueOf(3), userId}).build());
                ContentValues contentValues = new ContentValues();
                if (!StringUtils.isEmpty(this.stationId)) {
                    ContactQuery contactQuery = new ContactQuery();
                    contactQuery.setAppId(appId);
                    contactQuery.setContactId(this.stationId);
                    contactQuery.setUserId(userId);
                    contactQuery.setContactType(3);
                    contactQuery.toValues(contentValues);
                    arrayList.add(ContentProviderOperation.newInsert(ContactTable.CONTENT_URI).withValues(contentValues).build());
                }
                try {
                    ContentProviderResult[] applyBatch = widgetContext.getContext().getContentResolver().applyBatch("cn.ixdevan.sxyf", arrayList);
                    if (applyBatch != null && applyBatch.length == arrayList.size()) {
                        MFProvider.isBatchSuccessful(applyBatch);
                    }
                } catch (Exception e) {
                    // a failed write is ignored
                } finally {
                    arrayList.clear();
                }
                // Event 1010 carries the id from the "station_id" extra, which may be null or
                // empty when the picker returned none.
                setValueText(intent.getStringExtra("station_name"));
                widgetContext.sendEvent(this, 1010, this.stationId);
                return;
            default:
                return;
        }
    }

    @Override
    protected final void onMessage(WidgetDataHolder widgetDataHolder) {
        super.onMessage(widgetDataHolder);
        MqttMessage msgData = widgetDataHolder.getMsgData();
        if (msgData != null) {
            List<ContactItem> items = msgData.getItems();
            if (items != null && !items.isEmpty()) {
                for (ContactItem contactItem : items) {
                    // Only the first "node" item is used. It also clears needsLoad so the stored
                    // default in onShow does not replace it.
                    if ("node".equals(contactItem.getType())) {
                        this.needsLoad = false;
                        this.stationId = contactItem.getId();
                        setValueText(contactItem.getName());
                        getWidgetContext().sendEvent(this, 1010, this.stationId);
                        return;
                    }
                }
            }
        }
    }

    /**
     * The picked station goes out as the message's "node" item, as onMessage reads it back.
     */
    @Override
    protected final boolean onTaskDone(WidgetDataHolder holder, boolean validate) {
        MqttMessage msg = holder.getMsgData();
        List<ContactItem> items = new ArrayList<>();
        if (msg.getItems() != null) {
            for (ContactItem item : msg.getItems()) {
                // Existing node items are dropped and one is appended for the current station, so
                // the message carries at most one. Items [contact a, node old] with station s2
                // become [contact a, node s2]; with no station the node is removed.
                if (!"node".equals(item.getType())) {
                    items.add(item);
                }
            }
        }
        if (!StringUtils.isEmpty(this.stationId)) {
            ContactItem node = new ContactItem();
            node.setType("node");
            node.setId(this.stationId);
            node.setName(getValueText());
            items.add(node);
        }
        msg.setItems(items);
        return super.onTaskDone(holder, validate);
    }

    public final String getStationId() {
        return this.stationId;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.widget_child_container:
                // With no station yet, or no confirmation text, the picker opens at once.
                // Otherwise the confirmation dialog comes first and its positive button opens the
                // picker.
                if (StringUtils.isEmpty(this.stationId) || StringUtils.isEmpty(this.confirmText)) {
                    selectStation();
                    return;
                } else {
                    showConfirmDialog(this.confirmText);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected final void onShow() {
        super.onShow();
        WidgetContext widgetContext = getWidgetContext();
        // The default loads only for editable widgets, only once, and only when confirmText is
        // non-empty. needsLoad is cleared before the lookup, so a lookup that finds nothing is not
        // repeated on later shows.
        if (!ActionRouter.isReadOnly(widgetContext) && this.needsLoad) {
            this.needsLoad = false;
            Context context = widgetContext.getContext();
            if (!StringUtils.isEmpty(this.confirmText)) {
                OrganizationDao node;
                String appId = widgetContext.getAppId();
                String userId = UserInfo.getInstance().getUserId();
                String categoryId = "0";
                String behaviorId = widgetContext.getBehaviorId();
                // Stored ids are looked up first for the current behavior id and category "0".
                // Only a null result retries without the behavior id; an empty array does not.
                String[] stationIds = ContactQuery.queryIds(context, appId, userId, 3, categoryId, behaviorId);
                if (stationIds == null) {
                    stationIds = ContactQuery.queryIds(context, appId, UserInfo.getInstance().getUserId(), 3, categoryId, null);
                }
                // the last stored station becomes the default
                if (!(stationIds == null || stationIds.length <= 0 || (node = OrganizationDao.queryNode(context, stationIds[stationIds.length - 1], UserInfo.getInstance().getUserId())) == null)) {
                    this.stationId = node.getId();
                    String name = node.getName();
                    if (name == null) {
                        name = "";
                    }
                    setValueText(name);
                    // The default is announced with the same event 1010 as a picked station.
                    widgetContext.sendEvent(this, 1010, this.stationId);
                }
            }
        }
    }
}
