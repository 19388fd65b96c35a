/*
 * Mutable SectionGroup that returns the header and item list exactly as they were set. When
 * SectionedListAdapter flattens sections, it skips a null header and a null or empty item list.
 */
package cn.rallatra.mforce.ui.fragment;

import java.util.List;

public final class Section implements SectionGroup {
    private Object header;
    private List items;
    
    @Override
    public final Object getHeader() {
        return header;
    }
    
    @Override
    public final List getItems() {
        return items;
    }
    
    public final void setHeader(Object header) {
        this.header = header;
    }
    
    public final void setItems(List items) {
        this.items = items;
    }
}
