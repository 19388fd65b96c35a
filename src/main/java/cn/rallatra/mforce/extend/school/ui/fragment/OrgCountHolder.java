/*
 * Holder for the organization picker row, adding its selected-count text view.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.widget.TextView;

import cn.rallatra.mforce.ui.fragment.BaseViewHolder;

public final class OrgCountHolder extends BaseViewHolder
{
  protected TextView countView;

  protected OrgCountHolder() {}
}
