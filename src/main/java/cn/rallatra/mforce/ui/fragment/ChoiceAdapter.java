package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.BaseHolderAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.android.framework.ui.view.CheckableLayout;
import cn.ixdevan.sxyf.R;

/**
 * Rows of a choice list: each item's text (from the label provider, else the item's own text)
 * and a check box that follows the list view's choice state (a radio button in single choice). The
 * check boxes can be hidden.
 */
public class ChoiceAdapter<T> extends BaseHolderAdapter {

    private final boolean multipleChoice;
    private final boolean checkboxHidden;
    private LabelProvider labelProvider;

    public ChoiceAdapter(Context context, boolean multipleChoice) {
        this(context, multipleChoice, false);
    }

    public ChoiceAdapter(Context context, boolean multipleChoice, boolean checkboxHidden) {
        super(context);
        this.multipleChoice = multipleChoice;
        this.checkboxHidden = checkboxHidden;
    }

    public final void setLabelProvider(LabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }

    /** The text of the item's row. */
    protected CharSequence getItemText(Object item) {
        if (labelProvider != null) {
            return labelProvider.getItemText(item);
        }
        return item != null ? item.toString() : "";
    }

    @Override
    public ViewHolder newHolder() {
        return new ChoiceViewHolder();
    }

    @Override
    public View newView(ViewHolder viewHolder, ViewGroup parent, int type) {
        ChoiceViewHolder holder = (ChoiceViewHolder) viewHolder;
        CheckableLayout row = (CheckableLayout) getInflater().inflate(R.layout.choice_list_item, parent, false);
        holder.textView = (TextView) row.findViewById(R.id.text);
        holder.checkBox = (CheckBox) row.findViewById(R.id.check_box);
        if (!multipleChoice) {
            holder.checkBox.setButtonDrawable(android.R.drawable.btn_radio);
        }
        holder.checkBox.setVisibility(checkboxHidden ? View.GONE : View.VISIBLE);
        row.setCheckBox(holder.checkBox);
        return row;
    }

    @Override
    public void bindView(ViewHolder holder, Object item, int position) {
        bindView((ChoiceViewHolder) holder, item, position);
    }

    public void bindView(ChoiceViewHolder holder, Object item, int position) {
        holder.textView.setText(getItemText(item));
    }
}
