/*
 * Action button that binds an add icon in attachView and registers EndEventBroadcast for the
 * end-event-success action. When that broadcast arrives, handleMessage gets message 1 and hides
 * the status view. A click starts the behavior configured in the widget property, passing the
 * event tag and the message id. release unregisters the receiver.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.EventLookup;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

public class NewShareButton extends ActionWidget implements Handler.Callback {

	
	/**
	 * Stays null when attachView returns early, so release unregisters only a receiver that was
	 * registered.
	 */
	private EndEventBroadcast endEventReceiver;
	private String eventTag; 
	private View statusView;
	/**
	 * EndEventBroadcast reads this field directly to post message 1.
	 */
	Handler handler = new Handler(this);
	@Override
	protected final void attachView(View view) {	
		  WidgetContext ctx = getWidgetContext();
	      
		   MqttMessage message = ctx.getAppConfig();
		   
		   // only shown for a message not of type "7" on which the user has her own row
		   if (message == null || "7".equals(message.getType())
				   || EventLookup.findEvent(ctx.getContext(), ctx.getAppId(),
				   ctx.getMsgId(), UserInfo.getInstance().getUserId(), "to") == null) {
			   return;
		   }
		  
		  eventTag = getWidgetContext().getArgs().getString("event_tag");
		  
		 
		  
		  // The view returned by bindButton is kept so a later end-event broadcast can hide it.
		  statusView = bindButton(view, getProperty(), R.drawable.ic_add );
		    
		
		
		view.setOnClickListener(this);
			
 
		
		endEventReceiver =  new EndEventBroadcast(this);
		
		// The receiver is registered through the application context's LocalBroadcastManager, and
		// release must unregister it through the same manager.
		LocalBroadcastManager.getInstance(ctx.getContext().getApplicationContext())
				.registerReceiver( endEventReceiver, new IntentFilter( "cn.rallatra.mforce.action_end_event_success" ) );
		
		  
	}
	
	@Override
	protected final void release(){
		super.release();
		
		WidgetContext ctx = getWidgetContext();
			
		
		if(endEventReceiver != null){
			LocalBroadcastManager.getInstance(ctx.getContext().getApplicationContext())
			.unregisterReceiver( endEventReceiver);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		  switch(msg.what) {
		case 1:
			  if(statusView != null ){
				  statusView.setVisibility(View.GONE);
			  }
			break;
		}
		// Returning false also lets the Handler run its own handleMessage.
		return false;
	}
	@Override
	public void onClick(View v) {
		WidgetContext ctx = getWidgetContext();
		  
		
		Bundle args = new Bundle();
		args.putString("event_tag", eventTag);
		args.putString("grouping", ctx.getMsgId());
		
		ActionRouter.startBehavior(ctx, ctx.getAppId(), null, ActionRouter.getBehaviorId(getProperty()),
				args);
		
		
	}
}
