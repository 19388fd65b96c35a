package cn.rallatra.mforce.widget.common.picker;

import android.content.Context;

/**
 * A wheel of the numbers 1 to 99; index 0 is 1.
 */
public class NumberPicker extends android.widget.NumberPicker {

    private static final int MIN = 1;
    private static final int MAX = 99;

    public NumberPicker(Context context) {
        super(context);
        setMinValue(MIN);
        setMaxValue(MAX);
        setWrapSelectorWheel(false);
    }

    public String getSelectedValue() {
        return String.valueOf(getValue());
    }

    public void setSelectedIndex(int index) {
        setValue(MIN + index);
    }
}
