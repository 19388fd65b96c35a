package cn.rallatra.mforce.logic.transport.callback;

import cn.rallatra.mforce.logic.PushMessage;

public interface MessageListener {
	/**
	 * 收到消息
	 */
	public void onMessage(PushMessage message);
}
