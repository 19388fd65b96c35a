/*
 * View holder for checkable contact rows; it adds nothing to its base.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import cn.rallatra.mforce.ui.fragment.BaseCheckHolder;

public final class CheckableItemHolder extends BaseCheckHolder
{
  protected CheckableItemHolder() {}
}
