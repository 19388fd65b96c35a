/*
 * Adapter for the growth-type picker list. newView inflates one row and caches its container,
 * title, icon and check box in a GrowTypeViewHolder, and bindView fills those cached views from a
 * GrowTypeItem. Both methods cast the holder to GrowTypeViewHolder, so they rely on it coming from
 * newHolder; bindView likewise relies on every data item being a GrowTypeItem.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.BaseHolderAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.android.framework.ui.view.CheckableLayout;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public final class GrowTypeAdapter extends BaseHolderAdapter {

	public GrowTypeAdapter(Context context) {
		super(context);
	}
	
	@Override
	public ViewHolder newHolder() {
		return new GrowTypeViewHolder();
	}

	@Override
	public View newView(ViewHolder holder, ViewGroup parent, int type) {
		GrowTypeViewHolder viewholder = (GrowTypeViewHolder) holder;
		View view = getInflater().inflate(R.layout.tag_select_item, parent, false);

        viewholder.container = view.findViewById(R.id.widget_child_container);
        
		viewholder.nameView = (TextView)view.findViewById(R.id.name);
        viewholder.iconView = (ContactIcon)view.findViewById(R.id.icon);
        
        viewholder.checkBox = (CheckBox)view.findViewById(R.id.check);
        
        ((CheckableLayout)viewholder.container).setCheckBox(viewholder.checkBox);

		return view;
	}

	@Override
	public void bindView(ViewHolder holder, Object item, int position) {
		GrowTypeViewHolder viewholder = (GrowTypeViewHolder) holder;
		GrowTypeItem data = (GrowTypeItem) item;
		
        viewholder.nameView.setText(data.getTitle());
        final int count = getCount();
        
        viewholder.iconView.setImageResource(data.getIconRes());
        // The row background is chosen from the row's position and the total item count, which is
        // why the count is read on every bind.
        ViewUtils.setItemBackground(viewholder.container, position, count);
        
	}

}
