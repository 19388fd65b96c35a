/*
 * Extends the contact row holder with an activity text view and a widget container; bindViews
 * fills both from a row view after ContactViewHolder.bind has run on the same view and holder.
 */
package cn.rallatra.mforce.ui.view;

import android.view.View;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;

public class ActivityContactViewHolder extends ContactViewHolder
{

    public ActivityContactViewHolder()
    {
    }

    public static void bindViews(View view, ActivityContactViewHolder activitycontactviewholder)
    {
        ContactViewHolder.bind(view, activitycontactviewholder);
        activitycontactviewholder.activityView = (TextView)view.findViewById(R.id.activity);
        activitycontactviewholder.widgetContainer = view.findViewById(R.id.widget_container);
    }

    public TextView activityView;
    public View widgetContainer;
}
