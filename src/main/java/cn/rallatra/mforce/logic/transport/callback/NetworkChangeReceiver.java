package cn.rallatra.mforce.logic.transport.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import cn.rallatra.mforce.utils.Logger;

/**
 * 广播接收器，接收到网络状态改变时触发的广播，如果网络可用、没有连接到推送服务器且允许重连，
 * 则尝试连接；否则广播连接状态的变化
 */
final class NetworkChangeReceiver extends BroadcastReceiver {
	final MessageTransport client;

	private NetworkChangeReceiver(MessageTransport client) {
		this.client = client;
	}

	NetworkChangeReceiver(MessageTransport client, byte ignored) {
		this(client);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		PowerManager.WakeLock wakeLock = ((PowerManager) context

				.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK,
				String.format("MQTT(%s)", new Object[] { context

				.getPackageName() }));

		wakeLock.acquire();

		boolean available = this.client.isNetworkAvailable();

		Logger.debug("MqttEvent", String.format("network changed. %s %s %s %s",
				new Object[] {

				Boolean.valueOf(available), Boolean.valueOf(this.client.mqttClient != null),

				Boolean.valueOf(this.client.mqttClient != null ? this.client.mqttClient.isConnected() : false),

				Boolean.valueOf(this.client.autoReconnect)

				}

				));

		if ((available)
				&& ((this.client.mqttClient == null) || (!this.client.mqttClient
						.isConnected()))) {
			if ((this.client.mqttClient != null)
					&& (!this.client.mqttClient.isConnected())
					&& (this.client.autoReconnect)) {
				new ReconnectThread(this).start();
			}
		} else {
			this.client.broadcast("cn.ixdevan.sxyf.action.MQTT_CONNECT_STATUS_CHANGED");
		}

		wakeLock.release();
	}
}
