/*
 * A message list for the current widget's app that builds its own SQL over AppMsg rows when
 * isGroupQuery is true, and hands off to the superclass selection when it is false. Each bound
 * item also gets the rc and sc columns. A single VcListAdapter uses this fragment as its click,
 * options and person listener. Avatar and person clicks resolve a contact name and start the
 * configured contact behavior. Fetching is gated by autoRefresh: loadView sets it from the
 * widget's foreground state when the view is first created, and setAutoRefresh updates it later.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.ContactLoader;
import cn.rallatra.mforce.ui.adapter.MessageItem;
import cn.rallatra.mforce.utils.ResponseListener;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

public class AppMsgListFragment4 extends AppMsgListFragment2 implements ResponseListener {
    
    /**
     * Column order is fixed: bindExtraColumns reads index 15 as rc and 16 as sc, so any new column
     * must go after them or those indexes shift.
     */
    protected static final String[] PROJECTION = new String[] { "AppMsg._id", "AppMsg.msgId", "AppMsg.appId", "AppMsg.behaviorId", 
        "AppMsg.preview", "AppMsg.summary", "AppMsg.localStatus", "AppMsg.childCount",
        "AppMsg.praiseCount",
        "AppMsg.fromUserId", "AppMsg.createTimestamp", "AppMsg.contentType",
        "AppMsg.parentMsgId", "AppMsg.extensionType", "AppMsg.extension",
        
        "AppMsg.rc",
        "AppMsg.sc"
    };
    
    /**
     * Overwritten on first view creation, so a widget created in the background fetches nothing
     * until setAutoRefresh(true) is called.
     */
    private boolean autoRefresh = true;
    private VcListAdapter listAdapter;
    
    /**
     * Passed to the adapter's setExtraEnabled, so subclasses can turn the extra row part on by
     * overriding this.
     */
    protected boolean isHeaderEnabled() {
        return false;
    }
    
    /**
     * Drives both getSelection and getSelectionArgs, which must take the same branch or the
     * placeholder count and the argument count stop matching.
     */
    protected boolean isGroupQuery() {
        return true;
    }
    
    @Override
    public final String[] getProjection() {
        return PROJECTION;
    }
    
    @Override
    public String getSelection() {
        if (isGroupQuery()) {
            // Four placeholders, filled in this order by getSelectionArgs: app id, user id, group
            // rule, extension type.
            String sql = "AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND AppMsg.status NOT IN ('0','d') AND AppMsg.parentMsgId IS NULL AND AppMsg.groupRule=? AND (AppMsg.extensionType=? OR AppMsg.extensionType IS NULL)";
            if (hasTimestampFilter()) {
                // The timestamp is concatenated into the SQL rather than bound, so this branch
                // adds no argument.
                sql = "AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND AppMsg.status NOT IN ('0','d') AND AppMsg.parentMsgId IS NULL AND AppMsg.groupRule=? AND (AppMsg.extensionType=? OR AppMsg.extensionType IS NULL) AND AppMsg.createTimestamp>="
                        + getItemSource().getTimestamp();
            }

            // Adds two placeholders, one for summary and one for preview, which the search branch
            // of getSelectionArgs fills with the same pattern.
            if (isSearching()) {
                if (!StringUtils.isEmpty(getSearchText())) {
                    sql += " AND (AppMsg.summary LIKE ? OR AppMsg.preview LIKE ?)";
                }
            }
            
            return sql;
        }
        return super.getSelection();
    }

    @Override
    public String[] getSelectionArgs() {
        String[] args = null;
        
        if (isGroupQuery()) {
            WidgetContext c = getWidgetContext();
            if(!isSearching()) {
                // The group rule is bound to the widget's app id a second time, and the extension
                // type to "1".
                args = new String[] {c.getAppId(), UserInfo.getInstance().getUserId(), getWidgetContext().getAppId(), String.valueOf(1)};
            } else {
                // "%%" is a literal percent sign, so a search for "abc" becomes "%abc%" and
                // matches anywhere in the text.
                String query = String.format("%%%s%%", getSearchText());
                args = new String[] {c.getAppId(), UserInfo.getInstance().getUserId(), getWidgetContext().getAppId(), String.valueOf(1), query, query};
            }
            
        } else {
            args = super.getSelectionArgs();
        }
        
        return args;
    }

    @Override
    protected final String getAppId() {
        return getWidgetContext().getAppId();
    }

    @Override
    protected void loadData() {
        // While autoRefresh is false, this is a no-op, and the superclass loads nothing.
        if (autoRefresh) {
            super.loadData();
        }
    }

    @Override
    protected final String getMsgBehaviorId() {
        String behaviorId = null;
        
        // When the msgBehaviorId key is present, its value wins, even over the superclass value.
        PropertyBag property = getProperty();
        if (property.has("msgBehaviorId")) {
            behaviorId = property.getString("msgBehaviorId");
            
        } else {
            behaviorId = super.getMsgBehaviorId();
        }
        
        return behaviorId;
    }
    
    @Override
    protected final BaseListAdapter getOrCreateAdapter() {
        // Created once and registered with registerAdapter. Until then getAdapter returns
        // null.
        if (listAdapter == null) {
            // This fragment is passed three times: as the item click listener, as the options
            // listener and as the person click listener.
            listAdapter = new VcListAdapter(this,
                    getWidgetContext(), getItemSource(), this, this, this);
            // Avatars show only when caching is on, so HomepageMsgListFragment, which turns
            // caching off, shows rows without avatars.
            listAdapter.setShowAvatar(isCacheEnabled());
            listAdapter.showOptions();
            listAdapter.setExtraEnabled(isHeaderEnabled());
            registerAdapter(listAdapter);
        }
        
        return listAdapter;
    }
    
    @Override
    protected final BaseListAdapter getAdapter() {
        return listAdapter;
    }

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        // Only a fresh view takes the foreground state; a reused view keeps the current flag.
        if (view == null) {
            autoRefresh = getWidgetContext().isForeground();
        }
        return super.loadView(view, inflater, container);
    }
    
    @Override
    protected final void bindExtraColumns(Cursor cursor, MessageItem item) {
        // The superclass binds its own columns first; this class then reads the two trailing
        // projection columns by index.
        super.bindExtraColumns(cursor, item);
        // columns AppMsg.rc and AppMsg.sc of the projection
        item.setRc(cursor.getInt(15));
        item.setSc(cursor.getInt(16));
    }
    
    /**
     * Silently ignores clicks when the user id is empty or no contact behavior id is configured.
     */
    private void openContact(String userId, String userName) {
        if (StringUtils.isEmpty(userId)) {
            return;
        }

        if (StringUtils.isEmpty(ActionRouter.getContactBehaviorId(getProperty()))) {
            return;
        }
        
        WidgetContext c = getWidgetContext();
        Bundle args = new Bundle();
        args.putString("contact_id", userId);
        args.putString("contact_name", userName);
        
        // The contact screen receives the id and the name, which may be null, under contact_id and
        // contact_name.
        ActionRouter.startBehavior(c, c.getAppId(), null,
                ActionRouter.getContactBehaviorId(getProperty()), args);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rote_icon:
            // The icon's tag holds the user id. The name stays null when there is no loader or no
            // contact, and the contact still opens with the id alone.
            String userId = (String) v.getTag();
            String userName = null;
            ContactLoader loader = ContactLoader.getInstance(getWidgetContext().getContext(), UserInfo.getInstance().getUserId());
            if (loader != null) {
                ContactInfo2 info = loader.getContact(userId);
                if (info != null) {
                    userName = info.getName();
                }
            }
            openContact(userId, userName);
            break;

        default:
            super.onClick(v);
            break;
        }
    }
    
    @Override
    protected final void setAutoRefresh(boolean autoRefresh) {
        super.setAutoRefresh(autoRefresh);
        // The flag is stored before loadData is called because loadData checks it; with the old
        // value, the reload could be skipped.
        this.autoRefresh = autoRefresh;
        if (autoRefresh) {
            loadData();
        }
    }

    @Override
    public final void onPersonClick(Object data) {
        // Any data that is not a ContactItem is ignored.
        if (data != null && data instanceof ContactItem) {
            ContactItem item = (ContactItem) data;
            openContact(item.getUserId(), item.getUserName());
        }
    }
}
