/*
 * Handles a click on one question row by starting the question's child behavior for a result. The
 * owner's msgId, endTime and ccMyself are read at click time, so the Bundle carries their current
 * values. The result returns with request code 3013, which QuestionListAdapter.onActivityResult
 * handles.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;

final class QuestionClickListener implements View.OnClickListener {
	final QuestionListAdapter owner;
	private MqttMessage mMessage;

	/**
	 * 构造函数，直接保存该条问答数据的信息，仅有一个事件需要响应
	 */
	public QuestionClickListener(QuestionListAdapter owner,
			MqttMessage message) {
		this.owner = owner;
		this.mMessage = message;
	}

	/**
	 * 1.检查该条题目的主项目编号是否存在
	 * 2.挑出附带的问答的参数，以及主项目编号
	 * 3.将这些参数存入下个页面
	 */
	@Override
	public final void onClick(View view) {
		// Does nothing when there is no message or it has no child behavior id.
		if (mMessage != null) {
			final String childrenBehaviorId = mMessage.getChildBehaviorId();
			if (!StringUtils.isEmpty(childrenBehaviorId)) {

				final WidgetContext rootContext = owner.getWidgetContext();
				Bundle b = new Bundle();
				// Changes the shared message object so that the serialized JSON carries the
				// owner's master type.
				mMessage.setMasterType(owner.msgId);
				b.putString("question_data", mMessage.toJson());
				b.putString("question_id", mMessage.getId());
				b.putString("end_time", owner.endTime);
				b.putBoolean("cc_myself", owner.ccMyself);
				
				ActionRouter.startBehaviorForResult(rootContext, rootContext.getAppId(),
						mMessage.getId(), 
						childrenBehaviorId, b, 3013);
			}
		}
	}

}
