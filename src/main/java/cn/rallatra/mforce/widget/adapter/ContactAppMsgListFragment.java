package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.CursorLoadArgs;
import cn.rallatra.mforce.widget.core.WidgetContext;

/**
 * Lists one contact's messages, given by the "contact_id" page argument, within the current app.
 * It is not refreshable, searchable or multi-select.
 */
public class ContactAppMsgListFragment extends BaseCursorListWidget {
    
    private String contactId ;
    private String behaviorId ;
    private String clickedUserId;
    
    /**
     * Column order matters: onItemClick reads fromUserId by index 8, so inserting a column before
     * it breaks that read.
     */
    protected static final String[] projection = new String[] {   "AppMsg._id AS _id"
                                                                , "AppMsg.msgId"
                                                                , "AppMsg.parentMsgId"
                                                                , "AppMsg.summary"
                                                                , "AppMsg.preview"
                                                                , "AppMsg.localStatus"
                                                                , "AppMsg.lastModifyTimestamp"
                                                                , "AppMsg.behaviorId"
                                                                , "AppMsg.fromUserId"
                                                                , "AppMsg.contentType"
                                                                } ;
    
    
    @Override
    protected final String[] getProjection() {
        return projection;
    }

    @Override
    protected final boolean isRefreshEnabled() {
        return false ;
    }

    @Override
    protected final boolean isMultiSelect() {
        return false;
    }

    @Override
    protected final ItemHelper createHelper() {
        return new ContactAppMsgAdapterHelper(this) ;
    }

    @Override
    public final Cursor queryCursor(CursorLoadArgs arg) {
        WidgetContext ctx = getWidgetContext() ;
        return MessageQuery.queryContactMsgs(ctx.getContext(), ctx.getAppId(), 
                UserInfo.getInstance().getUserId(), contactId, projection) ;
    }
    
    @Override
    protected final View loadView(View view, LayoutInflater inflater,
                                    ViewGroup container) {
        // Arguments are read only on first inflation; contactId stays null when the page has no
        // arguments.
        if (view == null) {
            Bundle args = getWidgetContext().getArgs() ;
            if (args != null) {
                contactId = args.getString("contact_id") ;
            }
            behaviorId = ActionRouter.getString(getProperty(), "behaviorId") ;
            view = super.loadView(view, inflater, container);
        }
        
        return view ;
    }

    
    /**
     * Opens the "behaviorId" property, or the row's userId when it is empty. The sender of the
     * clicked row is passed as "contact_id".
     */
    @Override
    protected final void openItem(AdapterView<?> parent, int position,
            String myId, String userId, int type) {
        if (canOpen(myId, userId, type)) {
            WidgetContext widgetContext = getWidgetContext() ;
            String appId = widgetContext.getAppId() ;
            
            Bundle extras = new Bundle() ;
            extras.putString("contact_id", clickedUserId) ;
            ActionRouter.startBehavior(widgetContext, appId, myId, StringUtils.isEmpty(behaviorId) ? userId : behaviorId, 
                    extras) ;
        }
    }

    @Override
    protected final boolean isSearchable() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The sender is taken from the clicked row before the click is passed on to the
        // superclass.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position) ;
        // Column 8 is AppMsg.fromUserId.
        clickedUserId = cursor.getString(8) ;
        super.onItemClick(parent, view, position, id);
    }
}
