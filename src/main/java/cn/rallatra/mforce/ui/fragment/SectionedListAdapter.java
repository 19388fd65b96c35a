/*
 * List adapter that shows sections from a SectionProvider as one flat run of header rows and item
 * rows. setSections flattens the provider's groups into flatItems and keeps the provider; its
 * labeler gives header text and its formatter gives each item's icon, title and content.
 * getItemViewType marks an entry as a header only when its class is exactly headerClass. getView
 * then inflates or reuses a view with the matching holder.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.adapter.BaseListAdapter2;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public class SectionedListAdapter extends BaseListAdapter2 {
	/**
	 * Headers and items in display order; null when no section added anything.
	 */
	private ArrayList flatItems;
	private LayoutInflater inflater;
	private SectionProvider sectionSource;
	private Class<?> headerClass, itemClass;
	
	public SectionedListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	protected int getItemLayout() {
    	return R.layout.app_list_item;
    }
	
	@Override
	public final View getView(int position, View view, ViewGroup parent, int type) {
		// Type 0 rows are section headers showing the labeler's text; every other type uses the
		// item layout and the formatter.
		if (type == 0) {
			SectionHeaderHolder holder;
			
			if (view == null) {
				view = inflater.inflate(R.layout.list_section_item, parent, false);
				holder = new SectionHeaderHolder();
				
				view.setTag(holder);
				holder.titleView = (TextView) view.findViewById(R.id.section_title);
			} else {
				holder = (SectionHeaderHolder) view.getTag();
			}
			
			Object header = getItem(position);
			String label = sectionSource.getLabeler().getLabel(header);
			
			holder.titleView.setText(label != null ? label : "");
		} else {
	    	ItemViewHolder holder;
			
			if (view == null) {
				// Subclasses can change the row layout, the holder, its view lookup and the
				// binding through getItemLayout, createViewHolder, initViewHolder and bindItem.
				view = inflater.inflate(getItemLayout(), parent, false);
				holder = createViewHolder();
				
				view.setTag(holder);
				initViewHolder(view, holder);
			} else {
				holder = (ItemViewHolder) view.getTag();
			}
			
			Object item = getItem(position);
			bindItem(position, item, holder, view);
		}
		return view;
	}
	
	protected void bindItem(int position, Object item, ItemViewHolder holder, View view) {
		ItemFormatter i2s = sectionSource.getFormatter();
		
		ImageUtils2.loadAppIcon(holder.iconView, i2s.getIcon(item));
		String title = i2s.getTitle(item);
		holder.titleView.setText(title != null ? title : "");
		String content = i2s.getContent(item);
		holder.contentView.setText(content != null ? content : "");
	}
	
	protected ItemViewHolder createViewHolder() {
		return new ItemViewHolder();
	}
	
	protected void initViewHolder(View view, ItemViewHolder holder) {
		holder.iconView = (ImageView) view.findViewById(R.id.icon);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.contentView = (TextView) view.findViewById(R.id.content);
	}
	
	public final void setSections(SectionProvider source) {
		ArrayList flat = null;
		
		if (source != null) {
			List<SectionGroup> sources = (List<SectionGroup>) source.getSections();
			
			if (sources != null && !sources.isEmpty()) {
				for (SectionGroup sg : sources) {
					Object header = sg.getHeader();
					
					// For example, sections (A: [x, y]) and (B: []) flatten to [A, x, y, B]; a
					// null header adds no entry, so its items follow the previous section's
					// entries directly.
					if (header != null) {
						if (flat == null) {
							flat = new ArrayList();
						}
						flat.add(header);
					}
					
					List contents = (List) sg.getItems();
					
					if (contents != null && !contents.isEmpty()) {
						if (flat == null) {
							flat = new ArrayList();
						}
						flat.addAll(contents);
					}
				}
			}
		}
		
		// The provider is stored even when nothing was flattened; a null or empty source leaves
		// flatItems null, which gives a count of 0.
		flatItems = flat;
		sectionSource = source;
	}
	
	public final void setHeaderClass(Class<?> headerClass) {
		this.headerClass = headerClass;
	}
	
	public final void setItemClass(Class<?> itemClass) {
		this.itemClass = itemClass;
	}
	
	// ------------------------------------------------------
	//  Adapter methods
	// ------------------------------------------------------
	
    @Override  // see base class
    public int getCount() {
        return flatItems != null ? flatItems.size() : 0;
    }
    
    @Override  // see base class
    public Object getItem(int position) {
        return flatItems.get(position);
    }
    
    @Override  // see base class
    public long getItemId(int position) {
        return position;
    }
    
    @Override  // see base class
    public int getItemViewType(int position) {
    	// When headerClass is null, no entry matches it, so every row gets type 1.
    	Class<?> clazz = getItem(position).getClass();
        // Exact class comparison: headers (type 0) are of headerClass, everything else is a row.
        return clazz == headerClass ? 0 : 1;
    }
}
