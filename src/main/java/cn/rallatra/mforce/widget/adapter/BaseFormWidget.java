package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.widget.core.Widget;
import cn.ixdevan.sxyf.R;

/**
 * A form row: a caption from the property's title, a value text and an arrow. A tap runs the
 * property's action; a row that is not available is shown disabled.
 */
public class BaseFormWidget extends Widget implements View.OnClickListener {

    private View itemView;
    private TextView captionView;
    private TextView valueView;
    private View arrowView;

    /**
     * The row's layout; it may hold widget_form_item_key, widget_form_item_value and
     * widget_form_item_arrow.
     */
    protected int getLayoutId() {
        return R.layout.widget_form_row;
    }

    protected boolean isAvailable() {
        return true;
    }

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(getLayoutId(), container, false);
            itemView = view;
            captionView = (TextView) view.findViewById(R.id.widget_form_item_key);
            valueView = (TextView) view.findViewById(R.id.widget_form_item_value);
            arrowView = view.findViewById(R.id.widget_form_item_arrow);
            setCaption(ActionRouter.getTitle(getProperty()));
            boolean available = isAvailable();
            view.setEnabled(available);
            view.setOnClickListener(available ? this : null);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        ActionRouter.runAction(getProperty(), getWidgetContext(), null);
    }

    protected final void setCaption(String caption) {
        if (captionView != null) {
            captionView.setText(caption != null ? caption : "");
        }
    }

    protected final void setValueText(String text) {
        if (valueView != null) {
            valueView.setText(text != null ? text : "");
        }
    }

    protected final String getValueText() {
        return valueView != null ? valueView.getText().toString() : "";
    }

    /**
     * Empties the shown value.
     */
    protected final void clearValue() {
        setValueText(null);
    }

    protected final void setWidgetVisibility(int visibility) {
        if (itemView != null) {
            itemView.setVisibility(visibility);
        }
    }

    protected final View getItemView() {
        return itemView;
    }

    protected final View getArrowView() {
        return arrowView;
    }

    @Override
    protected View getDividerTarget() {
        return itemView;
    }

    /**
     * The view that shows the value.
     */
    protected final TextView getTextView() {
        return valueView;
    }
}
