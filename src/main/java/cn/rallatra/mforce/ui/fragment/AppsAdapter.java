/*
 * Renders the flat list that AppsLoader produces, where null entries are section dividers and
 * AppItem entries are rows. getItemViewType maps null to view type 0, the divider layout, and
 * anything else to 1. getView then inflates a new view or reuses the recycled one. Rows choose how
 * to load their image by type, and take their badge number from a map keyed by AppItem.getKey.
 * setItems and setCounts only swap references, so the caller must call notifyDataSetChanged
 * afterwards.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.ui.adapter.BaseListAdapter2;
import cn.rallatra.mforce.utils.CircleBitmapProcessor;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.ixdevan.sxyf.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;

final class AppsAdapter extends BaseListAdapter2 {

    /**
     * Both option sets cache in memory and on disk, scale exactly and crop to a circle. They
     * differ only in the placeholder drawable shown while loading, on failure, or for an empty
     * URI.
     */
    private final DisplayImageOptions schoolImageOptions;
    private final DisplayImageOptions classImageOptions;
    private Context context;
    private LayoutInflater inflater;
    private List items;
    final AppsFragment fragment;
    private HashMap<String, Integer> counts;

    public AppsAdapter(AppsFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        schoolImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).showImageOnLoading(R.drawable.ic_index_school).showImageOnFail(R.drawable.ic_index_school).showImageForEmptyUri(R.drawable.ic_index_school).postProcessor(new CircleBitmapProcessor()).build();
        classImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).showImageOnLoading(R.drawable.ic_index_class).showImageOnFail(R.drawable.ic_index_class).showImageForEmptyUri(R.drawable.ic_index_class).postProcessor(new CircleBitmapProcessor()).build();
    }

    @Override
    protected int getDividerDrawable(int position, boolean divider) {
        // The last position never gets a divider. With 5 items, position 4 gets the _none drawable
        // even when divider is true.
        int resId;
        if (divider && position != getCount() - 1)
            resId = R.drawable.bg_app_msg_list_item_divider;
        else
            resId = R.drawable.bg_app_msg_list_item_divider_none;

        return resId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, int viewType) {
        View result = convertView;
        switch (viewType) {
            // Divider rows carry no data, so a recycled view is returned unchanged.
            case 0:
                if (result == null) {
                    result = inflater.inflate(R.layout.list_section_divider_item, parent, false);
                }
                break;
            case 1:
                AppViewHolder holder;
                if (result == null) {
                    result = inflater.inflate(R.layout.app_msg_list_item_normal, parent, false);
                    holder = new AppViewHolder(this);
                    result.setTag(holder);

                    AppViewHolder.bind(result, holder);
                    // Done only at inflation. Recycled views keep this view hidden because every
                    // type 1 view passes through this branch first.
                    result.findViewById(R.id.activity).setVisibility(View.GONE);
                } else
                    holder = (AppViewHolder) result.getTag();

                AppItem item = (AppItem) getItem(position);

                String type = item.getType();

                // Types "11" and "13" show a circular avatar with their own placeholder. Any other
                // type, including null, goes through loadAppIconPlain with an empty string in
                // place of a null avatar.
                if ("11".equals(type)) {
                    ImageUtils2.loadImageInto(holder.icon, item.getAvatar(), classImageOptions, 1);
                } else if ("13".equals(type)) {
                    ImageUtils2.loadImageInto(holder.icon, item.getAvatar(), schoolImageOptions, 1);
                } else {
                    String avatar = item.getAvatar();
                    ImageUtils2.loadAppIconPlain(holder.icon, avatar == null ? "" : avatar);
                }

                // A missing map or a missing key both yield 0. Rows stay at 0 until the badge
                // loader has delivered.
                Integer count = null;
                if (counts != null)
                    count = counts.get(item.getKey());

                holder.notifyNumberView.setNumber(count != null ? count : 0);

                String name = item.getName();
                holder.title.setText(name == null ? "" : name);

                String desc = item.getDesc();
                holder.content.setText(desc == null ? "" : desc);

                break;
        }

        return result;
    }

    public void setCounts(HashMap<String, Integer> counts) {
        this.counts = counts;
    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Dividers are stored as null items, so null here means a divider and not a missing row.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // This split has to match getView's switch: 0 is the divider layout and 1 is the AppItem
        // row.
        return item == null ? 0 : 1;
    }
}
