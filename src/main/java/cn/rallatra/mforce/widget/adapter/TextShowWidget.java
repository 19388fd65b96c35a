package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.widget.core.Widget;
import cn.ixdevan.sxyf.R;

/**
 * A read-only row: the property's title and a value that its container fills in.
 */
public class TextShowWidget extends Widget {

    private TextView valueView;

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.widget_label, container, false);
            TextView titleView = (TextView) view.findViewById(R.id.widget_form_item_key);
            String title = ActionRouter.getTitle(getProperty());
            titleView.setText(title != null ? title : "");
            valueView = (TextView) view.findViewById(R.id.widget_form_item_value);
        }
        return view;
    }

    public final void setText(String text) {
        valueView.setText(text);
    }
}
