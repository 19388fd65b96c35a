package cn.rallatra.mforce.widget.base.popup;

import android.widget.TextView;

/**
 * The views of one PopupMenuAdapter row.
 */
public class PopupMenuItemHolder {
    public TextView title;
}
