/*
 * Lists the answers under the current message, one QuestionAnswerList view per child message.
 * onMessage first decides whether answering is allowed: the user must pass filterMsgIds, the
 * master type must not be "7" and the deadline must not have passed. It then loads the children
 * and each child's own children. Unless the master type is "7", it saves the comma-joined child
 * ids as a BusinessText under the current message id. Last, it rebuilds the row list or hides the
 * widget when there are no answers.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AnswerLoader;
import cn.rallatra.mforce.logic.store.BusinessText;
import cn.rallatra.mforce.logic.transport.data.AnswerData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.view.QuestionAnswerList;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionDetailAdapter extends Widget {
	/**
	 * Built in loadView from the widget context; onMessage uses it, so loadView must run first.
	 */
	private LayoutInflater inflater;
	private List<MqttMessage> answers;
	/**
	 * Recomputed on every onMessage and passed to each answer row.
	 */
	private boolean canAnswer = false;
	private LinearLayout rootLayout;

	@Override
	protected final View loadView(View view, LayoutInflater inflater, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.question_detail_view, parent, false);
			
			rootLayout = (LinearLayout) view.findViewById(R.id.root_view);
			
			this.inflater = LayoutInflater.from(getWidgetContext().getContext());
		}
		return view;
	}

	@Override
	protected final void onMessage(WidgetDataHolder data) {
		super.onMessage(data);
	
		WidgetContext rootContext = getWidgetContext();
		
		//end_time
        String endTimeStr = null;
        // The end time is read only from an "end" status; without one the deadline check below is
        // skipped.
        AnswerData endStatus = QuestionFinder.getStatusByType(rootContext, 
        		"end");
        if(endStatus != null) {
        	Context context = rootContext.getContext();
        	endTimeStr = endStatus.getValue();
        }

		Context context = rootContext.getContext();
		
		MqttMessage icMgs = rootContext.getAppConfig();
		String userId = UserInfo.getInstance().getUserId() ;
		
		// Answering is allowed only if filterMsgIds returns a non-empty list for the current
		// message id; both temporary lists are cleared after use.
		ArrayList<String> checkIds = AnswerCache.queryMsgIds(context, userId);
		// 将当前msgid存入arraylist
		ArrayList<String> mIds = new ArrayList<String>();
		mIds.add(rootContext.getMsgId());
		ArrayList<String> resultIds = AnswerLoader.filterMsgIds(mIds, context, rootContext.getAppId(),
				userId, checkIds);
		
		if (checkIds != null) {
			checkIds.clear();
		}
		
        canAnswer = (resultIds != null && !resultIds.isEmpty());
        
        if (resultIds != null) {
        	resultIds.clear();
        }
    	
		final String masterType = icMgs.getMasterType();
		
		// Master type "7" turns answering off and also skips saving the answer ids further down.
		if ("7".equals(masterType)) {
			canAnswer = false;
		}
		
		if (endTimeStr != null) {
			Date endDate = null;
			
			endDate = DateUtils.parse(endTimeStr);
			// A deadline before now turns answering off; an end time that does not parse leaves
			// the flag unchanged.
			if (endDate != null && endDate.before(new Date())) {
				canAnswer = false;
			}
		}
		
		// Children of the config message; each child's own children are attached to it below when
		// there are any.
		answers = MessageQuery.queryChildren(getWidgetContext().getContext(), 
    			getWidgetContext().getAppId(),
    			icMgs.getId(),
    			UserInfo.getInstance().getUserId());
		
		StringBuilder sb = new StringBuilder();
		
		if (answers != null && !answers.isEmpty()) {
			for (MqttMessage message : answers) {
				final String msgId = message.getId();
				
				if (!"7".equals(masterType)) {
					sb.append(msgId);
					sb.append(",");
				}
				
				final List<MqttMessage> vpMsgs = MessageQuery.queryChildren(getWidgetContext().getContext(),
						getWidgetContext().getAppId(), 
						msgId,
						UserInfo.getInstance().getUserId());
				
				if (vpMsgs != null && !vpMsgs.isEmpty()) {
					message.setChildren(vpMsgs);
				}
			}
		}
		
		// Ids are joined with a trailing comma that is removed here, for example "a," then "b,"
		// gives "a,b".
		if (!"7".equals(masterType) && sb.length() > 0) {
			final String bizId = rootContext.getMsgId();
			sb.deleteCharAt(sb.length() - 1);
			final String str = sb.toString();
			
			BusinessText biz = new BusinessText();
			biz.setRefBusinessId(bizId);
			biz.setTextContent(str);
			biz.setUserId(UserInfo.getInstance().getUserId());
			
			// 一次性插入
			BusinessText.save(context, biz);
		}
		
		// No answers hides the widget; otherwise old rows are removed first so repeated messages
		// do not add duplicates, and rows are numbered from 1.
		if (answers == null || answers.isEmpty()) {
			getView().setVisibility(View.GONE);
		} else {
			getView().setVisibility(View.VISIBLE);
			rootLayout.removeAllViews();
			int index = 1;
			
			for (MqttMessage it : answers) {
				final String userIdValue = UserInfo.getInstance().getUserId();

				// The cast requires question_answer_list's root to be a QuestionAnswerList.
				final View view = inflater.inflate(R.layout.question_answer_list, rootLayout, false);
				((QuestionAnswerList) view).setQuestion(getWidgetContext(),
						it, 
						canAnswer, 
						userIdValue, 
						masterType,
						index++
						);
				rootLayout.addView(view);
			}
		}
	}
	
}
