/*
 * Binds a list of plain strings to one-line form rows with the arrow hidden. newView inflates a
 * row and caches its container and label in a FormItemHolder. bindView reuses those cached views
 * to set the text and the background.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.BaseHolderAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public final class FormItemAdapter extends BaseHolderAdapter
{
    public FormItemAdapter(Context context)
    {
        super(context);
    }

    public void bindView(ViewHolder holder, Object item, int position)
    {
        // Items must be Strings; any other type fails the cast.
        FormItemHolder localFormItemHolder = (FormItemHolder)holder;
        String str = (String)item;
        localFormItemHolder.keyText.setText(str);
        int i = getCount();
        // The position and the adapter's current count go to setItemBackground, so a row's
        // background can depend on where it sits in the list.
        ViewUtils.setItemBackground(localFormItemHolder.childContainer, position, i);
    }

    public ViewHolder newHolder()
    {
        return new FormItemHolder();
    }

    public View newView(ViewHolder holder, ViewGroup parent, int type)
    {
        FormItemHolder localFormItemHolder = (FormItemHolder)holder;
        View localView = getInflater().inflate(R.layout.widget_form_item, parent, false);
        localFormItemHolder.childContainer = localView.findViewById(R.id.widget_child_container);
        localFormItemHolder.keyText = ((TextView)localView.findViewById(R.id.widget_form_item_key));
        localView.findViewById(R.id.widget_form_item_arrow).setVisibility(View.GONE);
        return localView;
    }
}
