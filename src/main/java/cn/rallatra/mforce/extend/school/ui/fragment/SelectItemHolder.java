/*
 * Holder for contact rows that don't get a CheckableItemHolder; it adds nothing.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import cn.rallatra.mforce.ui.fragment.PersonItemHolder;

public final class SelectItemHolder extends PersonItemHolder
{
  protected SelectItemHolder() {}
}
