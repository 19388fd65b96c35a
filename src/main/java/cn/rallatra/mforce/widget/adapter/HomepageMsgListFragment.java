/*
 * Shows the messages one user has posted, as a homepage. Rows are filtered by fromUserId, and
 * refresh and sync messages are tagged with "homepage" and that user id. On first view creation,
 * the user id and name are read from the widget args, with the current user as the fallback id.
 * The name chooses the title text sent with event 1005. loadData is overridden empty, so neither
 * the base auto-refresh nor setAutoRefresh fetches anything here.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

public class HomepageMsgListFragment extends AppMsgListFragment4 {
    
    private String userId;
    private String userName;

    @Override
    protected final boolean isGroupQuery() {
        return false;
    }
    
    /**
     * getOrCreateAdapter passes this to setShowAvatar, so homepage rows hide avatars.
     */
    @Override
    protected final boolean isCacheEnabled() {
        return false;
    }

    @Override
    public final String getSelection() {
        // Four placeholders: app id, user id, group rule, and the author's user id.
        String sql = "AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND AppMsg.status NOT IN ('0','d') AND AppMsg.parentMsgId IS NULL AND AppMsg.groupRule=? AND fromUserId=?";
        if (hasTimestampFilter()) {
            sql = "AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND AppMsg.status NOT IN ('0','d') AND AppMsg.parentMsgId IS NULL AND AppMsg.groupRule=? AND fromUserId=? AND AppMsg.createTimestamp>="
                    + getItemSource().getTimestamp();
        }

        if (isSearching()) {
            if (!StringUtils.isEmpty(getSearchText())) {
                sql += " AND ( AppMsg.summary LIKE ? OR AppMsg.preview LIKE ?)";
            }
        }
        
        return sql;
    }

    @Override
    public final String[] getSelectionArgs() {
        WidgetContext c = getWidgetContext();
        
        // The fourth argument is the userId resolved in loadView; until that runs, it is null.
        return (!isSearching() ? 
                new String[] {c.getAppId(), UserInfo.getInstance().getUserId(), getAppId(), userId} :
                    new String[] {c.getAppId(), UserInfo.getInstance().getUserId(), getAppId(), userId, "%" + getSearchText() + "%", "%" + getSearchText() + "%"});
    }

    /**
     * Deliberately empty, which also makes setAutoRefresh(true) load nothing.
     */
    @Override
    protected final void loadData() {
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
        	WidgetContext c = getWidgetContext();
        	Bundle args = c.getArgs();
        	
            if (args.containsKey("contact_id")) {
                userId = args.getString("contact_id");
            }
            
            if (args.containsKey("contact_name")) {
                userName = args.getString("contact_name");
            }
            
            // A missing or empty contact_id falls back to the signed-in user, which shows their
            // own homepage.
            if (StringUtils.isEmpty(userId)) {
                userId = UserInfo.getInstance().getUserId();
            }

            // 1005 carries the title text
            c.sendEvent(this, 1005,
            			!StringUtils.isEmpty(userName) ? 
                        c.getContext().getString(R.string.widget_my_social_title_fmt, userName) :
                        c.getContext().getString(R.string.widget_social_tip_title));
            view = super.loadView(view, inflater, container);
        }
        
        return view;
    }

	@Override
	protected final void addRefreshParams(MqttMessage msg) {
		super.addRefreshParams(msg);
		
		// Refresh and sync messages carry the same content marker and category, so both are scoped
		// to the same user.
		msg.setContent("homepage");
		msg.setCategoryId(userId);
	}

	@Override
	protected final void addSyncParams(MqttMessage msg) {
		super.addSyncParams(msg);
		
		msg.setContent("homepage");
		msg.setCategoryId(userId);
	}
}
