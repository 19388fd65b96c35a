/*
 * Confirms a relation delete from the edit screen's dialog: the positive button dismisses the
 * dialog, then asks AnswerCache to delete the relation for the stored target id and token with a
 * fixed app id. Replies go back to the fragment through RequestCallback.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.ixdevan.sxyf.R;

final class DeleteClickListener
		implements DialogInterface.OnClickListener {
	final TeacherInfoEditFragment fragment;
	private final String targetId;
	private final String token;
	
	DeleteClickListener(TeacherInfoEditFragment fragment,
			String targetId, String token) {
		this.fragment = fragment;
		this.targetId = targetId;
		this.token = token;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		String targetId = this.targetId;
		String appId = "d";
		
		AnswerCache db = new AnswerCache(fragment.getActivity());
		boolean result = db.deleteRelation(targetId,
				UserInfo.getInstance().getUserId(), token, appId, AppGlobals.getClientId(),
				new RequestCallback(this.fragment));
		// The submitting dialog opens only when the request was accepted; the fragment's
		// onResponse closes it.
		if (result) 
			fragment.showProgressDialog(fragment.getString(R.string.submitting_data));
					
	}
}
