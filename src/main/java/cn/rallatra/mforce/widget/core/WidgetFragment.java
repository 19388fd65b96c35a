/*
 * Hosts a widget screen built from app behavior data, optionally bound to one app message.
 * onCreate reads the ids from the arguments; onCreateView resolves the behavior text and the
 * message, parses the behavior into a WidgetManager, builds its UI into a FrameLayout and loads
 * the message data. Most later lifecycle callbacks are forwarded to that manager. A content
 * observer on the message URI posts a debounced message to the shared handler, and handleMessage
 * reparses the message, rebuilds the UI when its behavior id changes, and reloads the data.
 * Leaving the screen can mark the app read in the background.
 */
package cn.rallatra.mforce.widget.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.MessageManager;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.OrderLogic;
import cn.rallatra.mforce.logic.PreferenceStore;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.Selectable;
import cn.ixdevan.sxyf.R;

public class WidgetFragment extends BaseFragment implements Handler.Callback, Selectable {
	
	/**
	 * Receives both the app-message-changed code (0, posted by AppMsgContentObserver) and the
	 * delayed send-ack code; it is created in the constructor, so it exists before any lifecycle
	 * callback.
	 */
	private Handler handler;
	/**
	 * Null until onCreateView parses a behavior, after onDestroyView, and after a failed parse
	 * during a rebuild; the lifecycle forwarders check it for null.
	 */
	private WidgetManager uiController;
	/**
	 * Returned as the fragment's view; the built UI root is its only child and is replaced when
	 * the behavior changes.
	 */
	private FrameLayout container;
	private WidgetContext widgetContext;
	private AppMsgContentObserver msgObserver;
	/**
	 * Set only when a message is found in onCreateView; it records the current app and contact,
	 * which onDestroyView clears.
	 */
	private PreferenceStore msgDataSource;
	/**
	 * When true, which is the default, a changed behavior id on the observed message rebuilds the
	 * UI.
	 */
	private boolean observeBehaviorIdChanging;
	
	private boolean toAppIndex;
	private String appId;
	private String appMsgId;
	private String appBehaviorId;
	/**
	 * True only when edit_app_msg is set and a message id exists; while editing, setMessageData
	 * leaves the message's items as parsed.
	 */
	private boolean editingAppMsg;
	
	/**
	 * Holds the manager's isLoadingRequired answer after the first load; it stays true when no
	 * message data was loaded.
	 */
	private boolean loadingRequired = true;
	
	public static WidgetFragment newInstance(Bundle args){
		WidgetFragment fragment = new WidgetFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * The screen of a behavior of its own, not of an app message; with toAppIndex, leaving it
	 * marks its app read (see onBackPressed).
	 */
	public static WidgetFragment newInstance(boolean toAppIndex, String behaviorId) {
		Bundle args = new Bundle();
		args.putBoolean("to_app_index", toAppIndex);
		args.putString("app_behavior_id", behaviorId);
		return newInstance(args);
	}
	
	public WidgetFragment() {
		handler = new Handler(this);
	}
	
	/**
	 * Fills the parsed message's items with the recipients queried for this message, app and user,
	 * unless the screen is editing or there is no message.
	 */
	private void setMessageData(MqttMessage msgData, String msgId, String appId, String userId){
		if(!editingAppMsg && msgData != null){
			msgData.setItems(MessageQuery.queryToUsers(getActivity(), msgId,
					appId, userId));
		}
	}
	
	/**
	 * 装载UI.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		Bundle args = getArguments();
		
		// Behavior text passed in the arguments wins; only when it is empty is it looked up by the
		// id read in onCreate, for the current user.
		String appBehavior = args.getString("app_behavior_data");
		if(StringUtils.isEmpty(appBehavior)){
			appBehavior = AppBehavior.findDataById(getActivity(), appBehaviorId, UserInfo.getInstance().getUserId());
		}
 		
		// With no behavior there is nothing to build, so resetWidget ends the screen and no view
		// is returned.
		if(StringUtils.isEmpty(appBehavior)){
			Logger.warn("WidgetFragment", String.format("App behavior data[id: %s] found nothing on creating.", appBehaviorId));
			resetWidget();
			return null;
		}
		
		AppMessage appMsg = null;
		
		MqttMessage msgData = null;
		if(!StringUtils.isEmpty(appMsgId)){
			String userId = UserInfo.getInstance().getUserId();
			appMsg = AppMessage.findByMsgIdInApp(getActivity(),
					appId, appMsgId, userId);

			if (appMsg == null) {
				Logger.warn("WidgetFragment", String.format("App Msg[id: %s] not found on creating.", appMsgId));
			}else{
				
				String tempBehaviorId = appMsg.getBehaviorId();
				// The message's own behavior id replaces the one from the arguments only if it is
				// set and not "0", differs from the current id, no behavior text was passed in,
				// and app_msg_behavior_id_decide is true.
				if(!StringUtils.isEmpty(tempBehaviorId) && !"0".equals(tempBehaviorId)
						&& !args.containsKey("app_behavior_data") &&
						!StringUtils.isEqual(tempBehaviorId, appBehaviorId) 
						&& args.getBoolean("app_msg_behavior_id_decide", false)){
					this.appBehaviorId = tempBehaviorId;
					
					appBehavior = AppBehavior.findDataById(getActivity(), appBehaviorId, userId);
					if(StringUtils.isEmpty(appBehavior)){
						Logger.warn("WidgetFragment", String.format("App behavior data[id: %s] found nothing on creating.", appBehaviorId));
						resetWidget();
						return null;
					}
				}
				
				//指明msg belongs to which app.
				msgDataSource = new PreferenceStore(getActivity());
				msgDataSource.setCurrentAppAndContact(appMsg.getFromUserId(), appId);
				
				String msg = appMsg.getData();
				// A message row with blank body text ends the screen, since there is nothing to
				// parse into message data.
				if(msg == null || msg.trim().length() <= 0){
					Logger.warn("WidgetFragment", String.format("App Msg[id: %s] msgData is Empty.", appMsgId));
					resetWidget();
					return null;
				}
				
				//parse
				msgData = MqttMessage.parse(msg);
				setMessageData(msgData, appMsgId, appId, userId);
			}
			
		}
		
		// The context carries ids, arguments and message data to the widgets; its app info and
		// config stay null when no message was found.
		widgetContext = new WidgetContext();
		
		widgetContext.setAppId(appId);
		widgetContext.setMsgId(appMsgId);
		widgetContext.setBehaviorId(appBehaviorId);
		widgetContext.setContainer(new WidgetContainer(this));
		widgetContext.setContext(getActivity());
		widgetContext.setInflater(LayoutInflater.from(getActivity()));
		widgetContext.setArgs(getArguments());
		
		widgetContext.setAppInfo(appMsg);
		widgetContext.setAppConfig(msgData);
		
		try{
			uiController = WidgetManager.parseBehavior(appBehavior, widgetContext);
		}catch(RuntimeException e){
			Logger.error("WidgetFragment", "onCreateView WidgetUIController parseBehavior error.", e);
			showToast(R.string.widget_behavior_data_error);
			resetWidget();
			return null;
		}
		
		// Saved state is visible to the widgets only while buildUI runs, and is cleared right
		// after it.
		widgetContext.setExtraArgs(savedInstanceState);
		
		View root = null;
		
		this.container = new FrameLayout(getActivity());
		
		try{
			root = uiController.buildUI(this.container);
		}catch(RuntimeException e){
			Logger.error("WidgetFragment", "onCreateView WidgetUIController buildUI error.", e);
			showToast(R.string.widget_build_ui_error);
			resetWidget();
			return null;
		}
		
		widgetContext.setExtraArgs(null);
		
		//若有msgData, 则加载msg
		if(msgData != null && !StringUtils.isEmpty(msgData.getId())){
			try{
				uiController.loadData();
				
				loadingRequired = uiController.isLoadingRequired();
				if(loadingRequired){
					uiController.startLoading();
				}
				
			}catch(RuntimeException e){
				Logger.error("WidgetFragment", "onCreateView WidgetUIController loadData error.", e);
				showToast(R.string.widget_load_data_error);
				resetWidget();
				return null;
			}
			
			//需要send_ack的消息, 延迟执行
			if(appMsg != null && appMsg.getLocalStatus() == -10){
				handler.sendMessageDelayed(handler.obtainMessage(MSG_WHAT_SEND_ACK, msgData), 500);
			}
		}
		
		this.container.addView(root, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		
		onViewBuilt(root);
		return this.container;
	}
	
	/**
	 * Hook for subclasses, called after each successful build, including rebuilds in
	 * handleMessage.
	 */
	protected void onViewBuilt(View view){};
	
	/**
	 * Every failure path in building, loading or rebuilding calls this, so a subclass can override
	 * it to handle failure without finishing.
	 */
	protected void resetWidget(){
		finish();
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		
		if(uiController != null){
			uiController.onViewStateRestored(savedInstanceState);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(uiController != null){
			uiController.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if(uiController != null){
			uiController.onAttach(activity);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle args = getArguments();
		
		if (args != null && args.getBoolean("edit_app_msg", false)) {
			// Editing is not started again when the saved state contains state:msg_data.
			if (savedInstanceState == null
					|| !savedInstanceState.containsKey("state:msg_data")) {
				if (uiController != null) {
					uiController.startEditing();
				}
			}
		}
		
		// The observer is registered only for a message that is shown rather than edited and has
		// both ids; onDestroyView unregisters it.
		if (!StringUtils.isEmpty(appId) && !StringUtils.isEmpty(appMsgId)) {
			if (args == null || !args.getBoolean("edit_app_msg", false)) {
				msgObserver = new AppMsgContentObserver(handler);
				getActivity().getContentResolver().registerContentObserver(
						MessageUris.getUri(appId, appMsgId), false, msgObserver);
			}
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		
		appId = args.getString("app_id");
		appMsgId = args.getString("app_msg_id");
		appBehaviorId = args.getString("app_behavior_id");
		observeBehaviorIdChanging = args.getBoolean("observe_app_behavior_id_changing", true);
		toAppIndex = args.getBoolean("to_app_index", false);
		
		// Removed after reading, so the arguments later handed to the widget context no longer
		// contain these keys.
		args.remove("observe_app_behavior_id_changing");
		args.remove("to_app_index");
		
		editingAppMsg = (args != null && args.getBoolean("edit_app_msg", false) && !StringUtils.isEmpty(appMsgId));
		
		OrderLogic.refresh(getActivity());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(uiController != null){
			uiController.onStart();
		}
		OrderLogic.refresh(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(uiController != null){
			uiController.onResume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(uiController != null){
			uiController.onPause();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(uiController != null){
			uiController.onStop();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(uiController != null){
			uiController.onSaveInstanceState(outState);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The observer and pending handler messages are removed before the manager is destroyed,
		// so a late change or ack is not handled after the manager is gone.
		if (msgObserver != null) {
			getActivity().getContentResolver().unregisterContentObserver(
					msgObserver);
		}

		handler.removeMessages(MSG_WHAT_APP_MSG_CHANGED);
		handler.removeMessages(MSG_WHAT_SEND_ACK);
		
		if(uiController != null){
			uiController.destroy();
			uiController = null;
		}
		
		if (msgDataSource != null) {
			msgDataSource.clearCurrentIds();
		}

	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if(uiController != null){
			uiController.onDetach();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(uiController != null){
			uiController.setUserVisibleHint(isVisibleToUser);
		}
	}
	
	@Override
	public final boolean onBackPressed() {
		// The manager sees the back press first; only when it does not consume it does the screen
		// return false and let itself be left.
		if (uiController == null || !uiController.onBackPressed()) {
			// The app is marked read when toAppIndex was requested, or when this screen shows the
			// app's entry behavior with no message: app and behavior ids are set, there is no
			// message id, and the behavior id equals AppEntry's for this user.
			if (toAppIndex
					|| (!StringUtils.isEmpty(appId)
							&& !StringUtils.isEmpty(appBehaviorId)
							&& StringUtils.isEmpty(appMsgId) && appBehaviorId
								.equals(AppEntry.getBehaviorId(getActivity(),
										appId, UserInfo.getInstance().getUserId())))) {
				String userId = UserInfo.getInstance().getUserId();
				if (appId != null && userId != null) {
					new MarkReadTask(this).executeParallel(new String[]{appId, userId});
				}
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Code 0 must match the code that AppMsgContentObserver removes and posts.
	 */
	private static final int MSG_WHAT_APP_MSG_CHANGED = 0;
	private static final int MSG_WHAT_SEND_ACK = 1;
	
	@Override
	public boolean handleMessage(Message msg) {
		// Messages that arrive after the fragment is no longer added are ignored.
		if(!isAdded()){
			return false;
		}
		
		switch (msg.what) {
		case MSG_WHAT_APP_MSG_CHANGED:
			
			AppMessage app_msg = AppMessage.findByMsgIdInApp(getActivity(), appId, appMsgId, UserInfo.getInstance().getUserId());
			
			if(app_msg == null){
				Logger.warn("AppMsgContentObserver", String.format("App Msg[id: %s] not found while data changed.", appMsgId));
			}else{
				
				String msgBody = app_msg.getData();
				boolean msgDataChanged = false;
				MqttMessage msgData;
				// The message row's body is reparsed; only a parsed message with an id counts as
				// changed data and triggers the reload below.
				if(!StringUtils.isEmpty(msgBody)){
					
					widgetContext.setAppInfo(app_msg);
					
					//parse
					msgData = MqttMessage.parse(msgBody);
					
					if(!StringUtils.isEmpty(msgData.getId())){
						setMessageData(msgData, appMsgId, appId, UserInfo.getInstance().getUserId());
						widgetContext.setAppConfig(msgData);
						msgDataChanged = true;
					}
				}
				
				// A new non-empty behavior id replaces the current UI with one built from that
				// behavior; if that behavior is not found, the old UI stays.
				if(observeBehaviorIdChanging){
					String behaviorId = app_msg.getBehaviorId();
					if(!StringUtils.isEmpty(behaviorId) && !StringUtils.isEqual(behaviorId, appBehaviorId)){
						appBehaviorId = behaviorId;
						widgetContext.setBehaviorId(appBehaviorId);
						AppBehavior b = AppBehavior.findById(getActivity(), appBehaviorId, UserInfo.getInstance().getUserId());
						
						if(b == null){
							Logger.warn("WidgetFragment", String.format("App behavior[id: %s] not found on appBehaviorIdChanged.", appBehaviorId));
						}else{
							
							String behavior = b.getData();
							
							this.container.removeAllViews();
							uiController.destroy();
							uiController = null;
							
							// on a build failure, go on with loading the message data
							rebuild: {
								try{
									uiController = WidgetManager.parseBehavior(behavior, widgetContext);
								}catch(RuntimeException e){
									Logger.error("WidgetFragment", "onAppBehaviorIdChanged WidgetUIController parseBehavior error.", e);
									showToast(R.string.widget_behavior_data_error);
									resetWidget();
									// After a failed parse the manager stays null, so the reload
									// below is skipped.
									break rebuild;
								}
								
								View root = null;
								
								try{
									root = uiController.buildUI(container);
								}catch(RuntimeException e){
									Logger.error("WidgetFragment", "onAppBehaviorIdChanged WidgetUIController buildUI error.", e);
									showToast(R.string.widget_build_ui_error);
									resetWidget();
									// After a failed buildUI the manager is still set, so the
									// reload below still runs on it.
									break rebuild;
								}
								
								this.container.addView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
								
								onViewBuilt(root);
							}
						}
					}
				}
				
				// Reload only when new message data was parsed and a manager exists.
				if(msgDataChanged && uiController != null){
					try{
						uiController.loadData();
						
						if(uiController.isLoadingRequired()){
							uiController.startLoading();
						}
						
					}catch(RuntimeException e){
						Logger.error("WidgetFragment", "onLoadData error.", e);
						showToast(R.string.widget_load_data_error);
						resetWidget();
						return true;
					}
				}
			}
			// The change message reports itself handled on every path, including a failed reload.
			return true;
		case MSG_WHAT_SEND_ACK:
			
			MqttMessage msgData = (MqttMessage) msg.obj;
			
			// The read state is synced through ChatSender only when markRead returns true; a
			// failing sync is only logged, and the ack falls through to return false.
			if(msgData != null && MessageManager.getInstance(
					getActivity().getApplicationContext()).markRead(appId, msgData.getId(), msgData.getParentId(), UserInfo.getInstance().getUserId())){
				try{
					ChatSender.syncRead(new String[]{appId});
				}catch(Exception e){
					Logger.error("WidgetFragment", "syncRead error", e);
				}
			}
			
			break;
			
		}
		return false;
	}
	
}
