/*
 * Holder for the select-all row, adding the check box that mirrors the select-all state.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.widget.CheckBox;

import cn.rallatra.mforce.ui.fragment.BaseViewHolder;

public final class SelectAllHolder2 extends BaseViewHolder
{
  CheckBox checkBox;

  protected SelectAllHolder2() {}
}
