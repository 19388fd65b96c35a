/*
 * Member grid adapter for CompanyInfoFragment that keeps the base selection rules but never lets
 * the signed-in user's own cell be selected.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.base.grid.BaseGridAdapter;

final class MemberGridAdapter extends BaseGridAdapter
{
  final CompanyInfoFragment owner;

  public MemberGridAdapter(CompanyInfoFragment owner)
  {
    super();
    this.owner = owner;
  }

  // The current user cannot be selected
  @Override
  protected final boolean isSelectable(int position)
  {
    String contactId = getContactAt(position).getContactId();
    return (!UserInfo.getInstance().getUserId().equals(contactId)) && (super.isSelectable(position));
  }
}
