/*
 * Holds an event's title, content, start and end as strings and converts it to and from JSON with
 * the shared Gson from JsonUtils. The times are kept as text and never parsed here.
 */
package cn.rallatra.mforce.logic.transport.data;

import com.google.gson.JsonSyntaxException;

import cn.rallatra.mforce.utils.JsonUtils;

public class EventInfo {
    /**
     * 标题
     */
    private String title;
    /**
     * 内容
     */
    private String content;
    /**
     * 开始时间
     */
    private String start;
    /**
     * 结束时间
     */
    private String end;

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getContent() {
        return this.content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getStart() {
        return this.start;
    }

    public final void setStart(String start) {
        this.start = start;
    }

    public final String getEnd() {
        return this.end;
    }

    public final void setEnd(String end) {
        this.end = end;
    }

    /**
     * A JsonSyntaxException is printed and turned into null, and Gson also returns null for null
     * or empty input, so callers must check the result; other exceptions still reach the caller.
     */
    public static EventInfo parse(String jstr) {
        EventInfo eventInfo;
        try {
            eventInfo = JsonUtils.getGson().fromJson(jstr, EventInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            eventInfo = null;
        }
        return eventInfo;
    }

    public final String toJson() {
        return JsonUtils.getGson().toJson(this, EventInfo.class);
    }
}
