/*
 * Lists account types by name and highlights one as selected with a pressed background and text
 * colour. The fragment supplies the list through setItems and the highlighted row through
 * setSelectedPosition. getItemView reads both each time a row is drawn and reuses rows through a
 * TypeItemHolder kept in the view tag. Neither setter refreshes the list by itself.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.store.AccountTypeItem;
import cn.rallatra.mforce.ui.adapter.BaseListAdapter;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

final class TypeListAdapter extends BaseListAdapter {

    final OfficalAccountsTypeFragment fragment;
    /**
     * Defaults to 0, so the first row is highlighted until another position is set. A position
     * outside the list highlights no row.
     */
    private int selectedPosition;
    private Context context;
    private ArrayList<AccountTypeItem> items;
    private LayoutInflater inflater;
    
    public TypeListAdapter(OfficalAccountsTypeFragment fragment, Context context) {
        super();
        this.fragment = fragment;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected final boolean isItemEnabled(int position) {
        // Every row is reported as not enabled.
        return false;
    }

    @Override
    protected final int getDividerResId() {
        return R.drawable.offical_account_type_bg;
    }
    
    @Override
    public final int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getItemView(int position, View convertView, ViewGroup parent) {
        TypeItemHolder holder = null;
        View view;
        // A new row is inflated and its holder stored in the tag. A recycled row gets its holder
        // back from the tag.
        if(convertView == null) {
            view = convertView = this.inflater.inflate(R.layout.offical_account_type_item, parent, false);
            holder = new TypeItemHolder(this, (byte) 0);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.typeItemView = view.findViewById(R.id.type_item);
            view.setTag(holder);
        }else {
            view = convertView;
            holder = (TypeItemHolder) view.getTag();
        }
        AccountTypeItem item  = (AccountTypeItem) this.getItem(position);
        String name = item.getName();
        holder.nameView.setText(name != null ? name : "");
        // Example: with selectedPosition 2, row 2 gets bg_offical_type_press and the pressed
        // colour, while rows 0, 1 and 3 get the plain background and colour. Both branches set
        // both, so recycled rows never keep the highlight.
        boolean selected = (this.selectedPosition == position);
        Resources resource = this.context.getResources();
        if(selected) {
            holder.typeItemView.setBackgroundDrawable(resource.getDrawable(R.drawable.bg_offical_type_press));
            holder.nameView.setTextColor(resource.getColor(R.color.offical_type_press_color));
        }else {
            holder.typeItemView.setBackgroundDrawable(resource.getDrawable(R.drawable.offical_account_type_bg));
            holder.nameView.setTextColor(resource.getColor(R.color.offical_type_text_color));
        }
        return convertView;
    }

    public final void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
    
    public final void setItems(ArrayList<AccountTypeItem> typeItems) {
        this.items = typeItems;
    }
}
