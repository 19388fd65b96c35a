package cn.rallatra.mforce.ui.fragment;

import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

/**
 * The views of a choice row: its text and its check box.
 */
public class ChoiceViewHolder implements ViewHolder {
    public TextView textView;
    public CheckBox checkBox;
}
