/*
 * Turns MQTT receive broadcasts into DataStatusManager timeouts: the start action calls
 * scheduleTimeout(true), and any other delivered action, such as the end action, calls
 * scheduleTimeout(false).
 */
package cn.rallatra.mforce.ui.view;

import android.content.Intent;

import cn.rallatra.mforce.IntentReceiverBase;

final class MqttStatusReceiver extends IntentReceiverBase
{
    final DataStatusManager manager;

    private MqttStatusReceiver(DataStatusManager manager)
    {
        this.manager = manager;
    }

    MqttStatusReceiver(DataStatusManager manager, byte unused)
    {
        this(manager);
    }

    @Override
    protected final void handleIntent(Intent intent)
    {
        if ("cn.ixdevan.sxyf.action.RECV_MQTT_MSG_START".equals(intent.getAction()))
            this.manager.scheduleTimeout(true);
        else
            this.manager.scheduleTimeout(false);
    }
}
