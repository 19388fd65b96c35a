package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.JsonUtils;

/**
 * A time range as a message carries it, e.g. {@code {"start":"2024-09-01 08:00:00","end":...}}.
 */
public class TimeRange extends BaseEntity {

    private String start;
    private String end;

    /**
     * @return the range read from its JSON; an empty range when the text is not such JSON
     */
    public static TimeRange parse(String json) {
        try {
            TimeRange range = JsonUtils.getGson().fromJson(json, TimeRange.class);
            return range != null ? range : new TimeRange();
        } catch (RuntimeException e) {
            return new TimeRange();
        }
    }

    public final String getStart() {
        return start;
    }

    public final String getEnd() {
        return end;
    }
}
