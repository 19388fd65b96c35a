package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixdevan.sxyf.R;

import java.util.List;

/**
 * Adapter for a flat list whose items are bound to {@link ListItemHolder}s.
 * @param <T> the holder type
 */
public abstract class BaseItemAdapter<T extends ListItemHolder> extends BaseListAdapter {

    @Override
    protected final int getDividerResId() {
        return R.drawable.bg_app_msg_list_item_divider;
    }
    
    /* items */
    private List items;
    /* inflater */
    private LayoutInflater inflater;

    public BaseItemAdapter(List items, Context context) {
        super();
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only view type 0 is built. For any other type from an overridden getItemViewType,
     * convertView is returned unchanged, possibly null.
     */
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        int viewType = getItemViewType(position);
        switch (viewType) {
		case 0:
			// Subclasses must override wrapView to return a view; the default null fails at getTag
			// below.
			convertView = wrapView(convertView);
			result = convertView;
			// This holder is discarded when the view already has one; the tag is what gets bound.
			ListItemHolder itemHolder = new ListItemHolder();
			View activitIconWrapView;
			// Views are looked up only on first use; a recycled view keeps its holder.
			if (convertView.getTag() == null) {
				ListItemHolder.bindViews(convertView, itemHolder);
				activitIconWrapView = convertView
						.findViewById(R.id.widget_container);
				itemHolder.widgetContainer = activitIconWrapView;
				convertView.setTag(itemHolder);
			}
			itemHolder = (ListItemHolder) convertView.getTag();
			Object item = getItem(position);
			// ListItemHolder is final, so T can only be ListItemHolder and this cast cannot fail.
			bindItem(item, (T) itemHolder);
			break;
		}
        return result;
    }
    
    /**
    * @param convertView the recycled view, may be {@code null}
    * @return List中子项的最外层View
    */
   protected View wrapView(View convertView) {
       return null;
   }
   
   /**
    * Bind data to an {@code ListItemHolder} instance. 
    * @param item data item
    * @param holder data bind holder instance
    */
   protected void bindItem(Object item, T holder) {
       
   }

    /**
     * @param items
     *                the items to set
     */
    public final void setItems(List items) {
        this.items = items;
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    
    /**
     * Clears the list in place. The same list passed to the constructor or setItems is emptied for
     * its other holders too.
     */
    public final void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    protected final LayoutInflater getInflater() {
        return inflater;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
