/*
 * Confirms dissolving a group: on click it sends an update for the stored group and member ids
 * with operation "d" and a null remark, and the reply reaches the owner fragment through a
 * RequestCallback.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.ixdevan.sxyf.R;

/**
 * on group dismiss alert dialog button clicked listener
 */
final class DismissGroupListener implements DialogInterface.OnClickListener {

  final OrganizationInfoFragment owner;
  final String groupId;
  final String memberId;
  final String remark;

  DismissGroupListener(OrganizationInfoFragment owner, String groupId, String memberId) {
    this.owner = owner;
    this.groupId = groupId;
    this.memberId = memberId;
    this.remark = null;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    AnswerCache OC = new AnswerCache(owner.getActivity());
    if (OC.updateGroup(groupId, memberId, remark, "d",
        AppGlobals.getClientId(), new RequestCallback(owner))) {
      // Set only when the call returns true; on a 779 reply the owner's onResponse checks this
      // flag to finish the dismissal instead of refreshing.
      owner.dismissing = true;
      owner.showProgress(owner.getString(R.string.submitting_data));
    }
  }
}
