/*
 * On each broadcast, reads the chat connection status and forwards it to a Handler as message 32
 * and to a WidgetContext as event 1006 for the widget. Either target is skipped while its field is
 * null.
 */
package cn.rallatra.mforce.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;

public class ConnectStatusBroadcastReceiver extends BroadcastReceiver
{

    public ConnectStatusBroadcastReceiver()
    {
        widget = null;
        widgetContext = null;
        handler = null;
    }

    /**
     * Synchronized, so status reads and sends from overlapping broadcasts run one at a time.
     */
    private synchronized void updateConnectStatus()
    {
        int i;
        try
        {
            i = ChatSender.getConnectStatus();
        }
        catch (Exception exception)
        {
            Logger.error("ConnectStatusBroadcastReceiver", "getConnectStatus error.", exception);
            // A failed read is logged and reported as status 0, so the targets still get an
            // update.
            i = 0;
        }
        if (handler != null)
        {
            handler.sendMessage(handler.obtainMessage(32, Integer.valueOf(i)));
        }
        if (widgetContext != null)
        {
            widgetContext.sendEvent(widget, 1006, Integer.valueOf(i));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        updateConnectStatus();
    }

    private Handler handler;
    private Widget widget;
    private WidgetContext widgetContext;
}
