/*
 * Holds one group row's container and name views between newView and bindView.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;

final class GroupInfoViewHolder implements ViewHolder {
    View groupView;
    TextView keyView;
}
