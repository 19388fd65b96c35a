package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.mforce.widget.core.Widget;
import cn.ixdevan.sxyf.R;

/**
 * A row with the property's title and a text that names what was picked; a tap asks for a pick.
 */
public abstract class LabelWidget extends Widget implements View.OnClickListener {

    private TextView itemView;

    /**
     * Called when the row is tapped.
     */
    protected abstract void onPickRequested();

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.widget_label, container, false);
            TextView titleView = (TextView) view.findViewById(R.id.widget_form_item_key);
            String title = ActionRouter.getTitle(getProperty());
            titleView.setText(title != null ? title : "");
            itemView = (TextView) view.findViewById(R.id.widget_form_item_value);
            view.setOnClickListener(this);
        }
        return view;
    }

    protected final void setItem(String text) {
        itemView.setText(text);
    }

    protected final void setListParams(LinearLayout.LayoutParams params) {
        itemView.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        onPickRequested();
    }
}
