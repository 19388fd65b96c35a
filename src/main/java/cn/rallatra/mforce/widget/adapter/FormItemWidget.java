/*
 * Turns a base form row into one whose arrow view clears the held value and blanks its text, while
 * child event 1033 becomes a click on the whole row view.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.widget.core.Widget;
import cn.ixdevan.sxyf.R;

public class FormItemWidget extends BaseFormWidget {


	/**
	 * {@inheritDoc}
	 */
	@Override
    protected final View loadView(View contentView, LayoutInflater inflater, ViewGroup container) {

		if (contentView == null) {
            // The arrow listener is attached only when the view is first inflated.
            contentView = super.loadView(contentView, inflater, container);
			getArrowView().setOnClickListener(this);
		}

		return contentView;
	}

    @Override
    protected final void onChildEvent(Widget source, int evntCode, Object args) {
        switch (evntCode) {
            case 1033:
                this.getItemView().performClick();
                break;

            default:
                super.onChildEvent(source, evntCode, args);
                break;
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the arrow id clears the value and text; every other view id keeps the base click
		// behaviour.
		case R.id.widget_form_item_arrow:
			clearValue();
            setValueText("");
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	
}
