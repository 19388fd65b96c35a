/*
 * Message list base whose header is always on (final) and whose queries default to non-group.
 */
package cn.rallatra.mforce.widget.adapter;

public class AbstractMessageList extends AppMsgListFragment4 {
	
	@Override
	protected final boolean isHeaderEnabled() {		
        return true;
    }

    @Override
    protected boolean isGroupQuery() {
        return false;
    }
}
