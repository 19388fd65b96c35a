package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

/**
 * Holder of a checkable group or organisation row; countView may be null where the layout has
 * no count.
 */
public class BaseCheckHolder extends ItemHolder {
    public TextView countView;

    public BaseCheckHolder() {
    }
}
