/*
 * Confirms a member deletion from the owner fragment's group. On click it sends a delete request
 * through AnswerCache with a RequestCallback bound to the owner, so the reply reaches the owner
 * fragment. It shows a submitting message only when the request call returns true.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.ixdevan.sxyf.R;

/**
 * on member delete alert dialog button clicked listener
 */
final class DeleteMemberListener implements DialogInterface.OnClickListener {

  final OrganizationInfoFragment owner;
  final String targetId;
  final boolean isOwn;

  DeleteMemberListener(OrganizationInfoFragment owner, String targetId, boolean isOwn) {
    this.owner = owner;
    this.targetId = targetId;
    this.isOwn = isOwn;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    AnswerCache OC = new AnswerCache(owner.getActivity());
    if (OC.deleteMember(owner.groupId, targetId, "", AppGlobals.getClientId(),
        isOwn, new RequestCallback(owner))) {
      owner.showProgress(owner.getString(R.string.submitting_data));
    }
  }
}
