package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.widget.core.WidgetEvent;

import java.util.Date;

/**
 * The end of a date range: its date goes into the message as the "end" answer.
 */
public class DateEndWidget extends DateWidget {

    @Override
    protected String getKey() {
        String key = getProperty().getString("key");
        return key != null ? key : "end";
    }

    /**
     * The date that an event of a date widget offers; null for other events.
     */
    public static Date getDateFromEvent(WidgetEvent event) {
        return event.getData() instanceof Date ? (Date) event.getData() : null;
    }
}
