/*
 * Caches the row container and the label view that FormItemAdapter finds in newView and fills in
 * bindView.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

public final class FormItemHolder
        implements ViewHolder
{
    public View childContainer;
    public TextView keyText;
}
