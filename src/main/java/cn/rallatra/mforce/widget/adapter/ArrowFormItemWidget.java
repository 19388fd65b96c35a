/*
 * Turns a base form row into one whose arrow view clears the entered value and blanks the shown
 * text, while child event 1034 is turned into a click on the whole row view.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.widget.core.Widget;
import cn.ixdevan.sxyf.R;

public class ArrowFormItemWidget extends BaseFormWidget {


	/**
	 * {@inheritDoc}
	 */
	@Override
    protected final View loadView(View contentView, LayoutInflater inflater, ViewGroup container) {

		if (contentView == null) {
            // The arrow listener is set only on first inflation; a reused view already carries it.
            contentView = super.loadView(contentView, inflater, container);
			getArrowView().setOnClickListener(this);
		}

		return contentView;
	}

    @Override
    protected final void onChildEvent(Widget source, int evntCode, Object args) {
        switch (evntCode) {
            case 1034:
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
		// An arrow click wipes both the held value and its display text; every other view id goes
		// to the base handler.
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
