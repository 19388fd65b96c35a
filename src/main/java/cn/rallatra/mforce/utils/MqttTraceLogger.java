package cn.rallatra.mforce.utils;

public final class MqttTraceLogger
    implements org.eclipse.paho.client.mqttv3.a
{

    public MqttTraceLogger()
    {
    }

    /**
     * Passes both strings unchanged to Logger.debug.
     */
    @Override
    public final void a(String s, String s1)
    {
        Logger.debug(s, s1);
    }
}
