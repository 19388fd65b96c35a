package cn.rallatra.mforce.extend.school.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A rank in the order given: each row shows its place, the provider's label and sub-label, and
 * stands out in the highlight colour where the provider says so.
 */
public final class RankAdapter extends BaseAdapter {

    private final Context context;
    private final LabelProvider labels;
    private List<?> items = new ArrayList<Object>();

    public RankAdapter(Context context, LabelProvider labels) {
        this.context = context;
        this.labels = labels;
    }

    /** A null list empties the rank. */
    public void setItems(List<?> items) {
        this.items = items != null ? items : new ArrayList<Object>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_pref_item, parent, false);
        view.findViewById(R.id.arrow).setVisibility(View.GONE);
        Object item = getItem(position);
        TextView label = (TextView) view.findViewById(R.id.key);
        String text = labels.getLabel(item);
        label.setText((position + 1) + ". " + (text != null ? text : ""));
        String subLabel = labels.getSubLabel(item);
        ((TextView) view.findViewById(R.id.value)).setText(subLabel != null ? subLabel : "");
        label.setTextColor(context.getResources().getColor(labels.isHighlighted(item)
                ? R.color.flower_count_color : R.color.first_text_color));
        return view;
    }
}
