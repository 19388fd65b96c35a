/*
 * Lists the questions under the current message below a title row, marks questions already
 * answered with a disabled, checked box, and opens a question's child behavior on click. onMessage
 * loads the questions, from the config's children or else by query, and works out ccMyself,
 * checkedIds, selectedIds and endTime. Unless the master type is "7", it also saves the
 * comma-joined question ids, then renders. A RefreshObserver registered in loadView posts message
 * 0 on content changes. handleMessage then reloads checkedIds, re-renders and sends event 1018. A
 * 3013 result marks the returned id as selected, saves the answer and re-renders. release
 * unregisters the observer and drops the lists.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.StatusUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AnswerLoader;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.BusinessText;
import cn.rallatra.mforce.logic.transport.data.AnswerData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionListAdapter extends Widget implements Handler.Callback {
	/**
	 * Built with this widget as its callback and bound to the looper of the thread that creates
	 * the widget, so observer changes reach handleMessage there.
	 */
	private Handler handler = new Handler(this);
	private RefreshObserver observer;

	private List<MqttMessage> questions;
	/**
	 * Ids of the questions in list order; handleMessage does nothing while this or the questions
	 * list is null.
	 */
	private List<String> questionIds;
	/**
	 * Ids from AppMessage.queryCheckedIds; a question in this list or in selectedIds gets a check
	 * mark.
	 */
	private List<String> checkedIds;
	private LinearLayout container;
    /**
     * Holds the config message's master type, not a message id; package access lets
     * QuestionClickListener send it on.
     */
    String msgId;
    private String questionState;
    
    /**
     * Ids found through BusinessText.findRefIds, plus ids returned in 3013 results.
     */
    private List<String> selectedIds;
    
    /**
     * Raw value of the first non-deleted "end" time; an onMessage that finds none leaves the
     * previous value.
     */
    String endTime;
    /**
     * True when filterMsgIds returns a non-empty list for the current message id; it changes which
     * title is shown.
     */
    boolean ccMyself;
    
	private LinearLayout.LayoutParams layoutParams;

	/**
	 * 新建一个intent,将msgId和问题id串传递给下一个页面
	 */
	public static Intent newIntent(String msgId, String iseValue) {
		// Builds the result Intent read by onActivityResult under the keys "msg_id" and
		// "question_ids".
		Intent intent = new Intent();

		Bundle b = new Bundle();
		b.putString("msg_id", msgId);
		b.putString("question_ids", iseValue);
		
		intent.putExtras(b);
		return intent;
	}
	
	/**
	 * Always returns a new list, which is empty for null or empty input.
	 */
	private static List<String> collectIds(List<MqttMessage> variableProjectList) {
		List<String> ids = new ArrayList<String>();
		
		if (variableProjectList != null && !variableProjectList.isEmpty()) {
			for (MqttMessage it : variableProjectList) {
				ids.add(it.getId());
			}
		}
		
		return ids;
	}
	
	/**
	 * Removes every view, adds the title row, then adds one row per non-null question.
	 */
	private void renderQuestions(List<MqttMessage> questions, String msgId, String state) {
		if (container != null) {
			container.removeAllViews();
			
			if (container != null) {
				WidgetContext rootContext = getWidgetContext();
				Context context = rootContext.getContext();
				final View root = rootContext.getInflater().inflate(R.layout.widget_question_detail_title, null);
				final TextView title = (TextView) root.findViewById(R.id.widget_title_text);
				
				String tmp = state;
				// 被抄送且未过截止时间时，改用当前widget的标题
				if (!"7".equals(msgId) && ccMyself) {
					Date endDate = new Date();
					
					if (!DateUtils.parse(endTime != null ? endTime : "").before(endDate)) {
						tmp = ActionRouter.getTitle(getProperty());
					}
				}
				
				// 为了避免标题为空，做一个缺省处理
				if (StringUtils.isEmpty(tmp)) {
					tmp = context.getString(R.string.widget_question);
				}
				
				title.setText(tmp == null ? "" : tmp);
				
				// Built once, with height from warn_height and a left margin from
				// question_title_padding_left, and reused on each render.
				if (layoutParams == null) {
					layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 
							context.getResources().getDimensionPixelSize(R.dimen.warn_height));
					layoutParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.question_title_padding_left);
				}
				
				container.addView(root, layoutParams);
			}
			
			int index = 0;
			
			for (MqttMessage message : questions) {
				// Index counts null entries too, so numbers follow list position, for example [q1,
				// null, q3] shows 1 and 3.
				index++;
				
				if (message != null) {
					WidgetContext rootContext = getWidgetContext();
					Context context = rootContext.getContext();
					final String questionId = message.getId();
					final View root = rootContext.getInflater().inflate(R.layout.widget_question_detail_list_item, container, false);
					final TextView keyView = (TextView) root.findViewById(R.id.widget_form_item_key);
					
					CheckBox check = (CheckBox) root.findViewById(R.id.check);
					
					// INVISIBLE rather than GONE keeps the box's space, so unchecked rows stay
					// aligned.
					if ((selectedIds != null && selectedIds.contains(questionId))
							|| (checkedIds != null && checkedIds.contains(questionId))) {
						check.setVisibility(View.VISIBLE);
						check.setChecked(true);
						check.setEnabled(false);
					} else {
						check.setVisibility(View.INVISIBLE);	
					}
					final String content = message.getContent();
					keyView.setText(context.getString(
							R.string.widget_question_item_describe,
							index,
							content == null ? "" : content));
					
					final View container = root.findViewById(R.id.widget_child_container);
					// Only the child container is clickable, not the whole row.
					container.setOnClickListener(new QuestionClickListener(this, message));
					
					// The local container above hides the field, so the field is named with this.
					this.container.addView(root);
				}
			}
		}
	}
	
	/**
	 * 填充被选中过的答案
	 */
	private void loadCheckedIds() {
		// Needs questionIds to be non-null; both callers ensure this before calling.
		final WidgetContext rootContext = getWidgetContext();
		Context context = rootContext.getContext();
		final String appId = rootContext.getAppId();
		String userId = UserInfo.getInstance().getUserId();
		checkedIds = AppMessage.queryCheckedIds(context, 
				questionIds.toArray(new String[questionIds.size()]),
				appId, 
				userId); 
	}
	
    @Override
	protected final View loadView(View view, LayoutInflater inflater, ViewGroup parent) {
		// The observer is registered only on a fresh inflation, for the URI of the current app and
		// message id.
		if (view == null) {
			final WidgetContext rootContext = getWidgetContext();
			
			observer = new RefreshObserver(handler);
			
			ActionRouter.registerObserver(rootContext, 
					MessageUris.getUri(rootContext.getAppId(), rootContext.getMsgId()), 
					true, 
					observer);
			
			view = inflater.inflate(R.layout.widget_view_list, parent, false);
			
			container = (LinearLayout) view.findViewById(R.id.widget_container);
		}
		
		return view;
	}
	
	/**
	 * onActivityResult处理
	 */
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code 3013 is handled; data must then be non-null.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 3013:
				final WidgetContext rootContext = getWidgetContext();
				Bundle extras = data.getExtras();
				
				// This local msgId is the returned question id; the field this.msgId, the master
				// type, is what renderQuestions gets below.
				String msgId = extras.containsKey("msg_id")?extras.getString("msg_id"):null;
				String answerId = extras.containsKey("question_ids")?extras.getString("question_ids"):null;
				
				final String msgIndex = rootContext.getMsgId();

				// If any id is missing or empty, nothing is saved and nothing is re-rendered.
				if (!StringUtils.isEmpty(msgId) 
						&& !StringUtils.isEmpty(answerId) && !StringUtils.isEmpty(msgIndex)) {
					if (selectedIds == null) {
						selectedIds = new ArrayList<String>();
					}
					selectedIds.add(msgId);
					
					Context context = rootContext.getContext();
					BusinessText biz = new BusinessText();
					biz.setRefBusinessId(msgId);
					biz.setTextContent(answerId);
					biz.setUserId(UserInfo.getInstance().getUserId());
					// Saves the answer ids under the question id, then re-renders so the new check
					// mark shows.
					BusinessText.save(context, biz);
								
				} else {
					return;
				}
				renderQuestions(questions, this.msgId, questionState);
				break;
			default:
				break;
			}
		default:
			break;
		}
	}
    
    @Override
    protected final void release() {
    	// Pending refresh messages are removed and lists dropped so a late change notice cannot
    	// re-render after teardown.
    	super.release();
		
		if (observer != null) {
			ActionRouter.unregisterObserver(getWidgetContext(), observer);
		}
		
		if (handler != null) {
			handler.removeMessages(0);
			handler = null;
		}
		
		if (questionIds != null) {
			questionIds.clear();
			questionIds = null;
		}
		
		if (checkedIds != null) {
			checkedIds.clear();
			checkedIds = null;
		}
		
		if(selectedIds != null) {
			selectedIds.clear();
			selectedIds = null;
		}
    }
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean dealed = false;
		
		// Message 0 comes from RefreshObserver; the result is true only when it was handled.
		switch (msg.what) {
		case 0:
			if (questions == null || questionIds == null) {
				break;
			}
			loadCheckedIds();
			
			renderQuestions(questions, msgId, questionState);
			
			dealed = true;
			
			getWidgetContext().sendEvent(this, 1018);
			break;
		default:
			break;
		}
		
		return dealed;
	}

    @Override
	protected final void onMessage(WidgetDataHolder data) {
		// Lists from the previous message are emptied before they are reloaded.
		if (questions != null) {
			questions.clear();
		}
		
		if(selectedIds != null) {
			selectedIds.clear();
		}
		
		if(checkedIds != null) {
			checkedIds.clear();
		}
		
		final WidgetContext rootContext = getWidgetContext();
		Context context = rootContext.getContext();
		final MqttMessage message = rootContext.getAppConfig();
		final String userId = UserInfo.getInstance().getUserId();
		
		// 判断是否抄送我
		ArrayList<String> checkIds = AnswerCache.queryMsgIds(context, userId);
		// 将当前msgid存入arraylist
		ArrayList<String> mIds = new ArrayList<String>();
		mIds.add(rootContext.getMsgId());
		ArrayList<String> resultIds = AnswerLoader.filterMsgIds(mIds, context, rootContext.getAppId(),
				userId, checkIds);
		
		if (checkIds != null) {
			checkIds.clear();
		}

		// Same filterMsgIds test that QuestionDetailAdapter uses for canAnswer.
		ccMyself = (resultIds != null && !resultIds.isEmpty());
		
		if (resultIds != null) {
			resultIds.clear();
		}
		
		msgId = message.getMasterType();
		
		questionState = message.getTitle();
		
		questions = message.getChildren();
		
		// Falls back to querying the stored children when the config carries none.
		if (questions == null || questions.isEmpty()) {
			questions = MessageQuery.queryChildren(context, 
	    			rootContext.getAppId(),
	    			message.getId(),
	    			userId);
		}
		
		if (questions != null && !questions.isEmpty()) {
			this.questionIds = collectIds(questions);
			
			// Except for master type "7", loads both sets of check marks and saves the joined
			// question ids under the current message id.
			if (!"7".equals(msgId)) {
				loadCheckedIds();
				
		        Context con = getWidgetContext().getContext();
		        String innerUserId = UserInfo.getInstance().getUserId();
				
				selectedIds = BusinessText.findRefIds(con, 
						questionIds.toArray(new String[questionIds.size()]),
						innerUserId);
				
				final String id = rootContext.getMsgId();
				
				StringBuilder sb = new StringBuilder();
				
				for (MqttMessage it : questions) {
					sb.append(it.getId());
					sb.append(",");
				}
				
				// questions is non-empty here, so the builder always ends with a comma to drop,
				// for example "q1,q2," becomes "q1,q2".
				sb.deleteCharAt(sb.length() - 1);
				final String str = sb.toString();
				
				BusinessText biz = new BusinessText();
				biz.setRefBusinessId(id);
				biz.setTextContent(str);
				biz.setUserId(UserInfo.getInstance().getUserId());
				
				// 一次性插入的
				BusinessText.save(context, biz);
			}
			
			// Retrieve end time
			
			List<AnswerData> statusHistoryList = message.getTimes();
			
			AnswerData endTime = null;
			
			if (statusHistoryList != null && !statusHistoryList.isEmpty()) {
				for (AnswerData it : statusHistoryList) {
					// Takes the first entry whose type is "end" and whose status is not deleted.
					if (StatusUtils.isDeleted(it.getStatus()) || !"end".equals(it.getType())) {
						continue;
					}
					endTime = it;
					break;
				}
			}
			
			if (endTime != null) {
				this.endTime = endTime.getValue();
			}
			
			// Rendering happens only when there are questions; otherwise the container keeps what
			// it had.
			renderQuestions(questions, msgId, questionState);
		}
	}

    
}
