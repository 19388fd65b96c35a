/*
 * Receives the end-event broadcast that NewShareButton registers and forwards it as message 1 to
 * the button's handler, which then hides the button's status view.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public  class EndEventBroadcast extends BroadcastReceiver {

    final NewShareButton button;
    
    public EndEventBroadcast(NewShareButton button) {
		this.button = button;
	}
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	if(button.handler != null ){
    		button.handler.sendEmptyMessage(1);
    	}
    }
}
