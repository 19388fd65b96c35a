/*
 * Wraps a NumberPicker created in code as an editable widget. loadView creates and binds the
 * picker once; getValue, setSelectedValue and onValidate all use that picker, so they need
 * loadView to have run first.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.widget.common.picker.NumberPicker;

public class NumberPickerWidget extends EditableWidget {
    private NumberPicker numberPicker;
    private String value;

    public final String getValue() {
        return numberPicker.getSelectedValue();
    }
    
    public final void setSelectedValue(String value){
    	 // Takes a one-based number as text, so "1" selects index 0; text that is not an integer
    	 // makes Integer.parseInt throw NumberFormatException.
    	 numberPicker.setSelectedIndex(Integer.parseInt(value)-1);
    }

    @Override
    public final void onValidate() {
        value = numberPicker.getSelectedValue();

        if (isValid()) {
            super.onValidate();
        }
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view != null) {
            return view;
        }

        NumberPicker np = new NumberPicker(getWidgetContext().getContext());
        numberPicker = np;
        bindView(numberPicker);
        view = np;

        return view;
    }
}
