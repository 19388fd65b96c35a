package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

/**
 * Every row and item reports type -15, with no footers, empty title and subtitle, and group 0.
 */
public final class ContactAppMsgAdapterHelper extends BaseListHelper {
    
    final ContactAppMsgListFragment owner ;

    public ContactAppMsgAdapterHelper(ContactAppMsgListFragment owner) {
        super();
        this.owner = owner ;
    }

    @Override
    public final int getRowType(Cursor cursor) {
        return -15 ;
    }
    
    @Override
    public final int getFooterCount(Cursor cursor) {
        return 0 ;
    }
    
    @Override
    public final int getItemType(Object item) {
        return -15 ;
    }
    
    @Override
    public final String getItemTitle(Object item) {
        return "" ;
    }
    
    @Override
    public final String getItemSubtitle(Cursor cursor) {
        return "" ;
    }
    
    @Override
    public final int getGroupRule(Object item) {
        return 0 ;
    }
    
    
}
