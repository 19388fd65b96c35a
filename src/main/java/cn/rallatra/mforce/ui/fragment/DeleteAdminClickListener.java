/*
 * Positive button of the admin-removal dialog. It records the chosen id as removedMemberId and
 * asks AnswerCache to remove that single member. Only if the request is sent does it show progress
 * and set removingMember, so CompanyInfoFragment's next member response drops that id.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

final class DeleteAdminClickListener
  implements DialogInterface.OnClickListener
{
  final CompanyInfoFragment owner;
  final String userId;

  DeleteAdminClickListener(CompanyInfoFragment owner, String userId)
  {
    this.owner = owner;
    this.userId = userId;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    ArrayList<String> ids = new ArrayList<String>();
    ids.add(this.userId);
    this.owner.removedMemberId = this.userId;
    if (new AnswerCache(this.owner.getActivity()).removeMembers(ids.toArray(new String[ids.size()]), "1", new RequestCallback(this.owner)))
    {
      this.owner.showProgressDialog(this.owner.getString(R.string.submitting_data));
      this.owner.removingMember = true;
    }
  }
}
