package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

/**
 * The views of an empty plan row (R.layout.plan_empty_item): its icon, its day's name and the
 * add button.
 */
final class PlanEmptyHolder {
    ContactIcon icon;
    TextView name;
    ImageView add;
}
