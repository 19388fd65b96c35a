/*
 * Message model parsed from JSON with Gson and exposed through the SchoolEntityInfo interface. The
 * interface getters read fields with other names: getCode returns showType, getCount bage, getName
 * msgId, getSummary showTime, getIcon title, getSchoolClass action, getCurrentTerm publisher and
 * getTerm commentUser. Subclasses such as ApplicationInfo reuse these fields and override
 * toJsonString.
 */
package cn.rallatra.mforce.extend.school.report;

import com.google.gson.JsonElement;

import cn.rallatra.mforce.logic.model.SchoolEntityInfo;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

public class MsgInfo implements SchoolEntityInfo {
    private static final String TAG = "MsgInfo";
    private String msgId;
    private int bage;                 // 角标
    private String showTime;
    private int sort;
    private String showType;
    private String top;
    private String parentId;
    /**
     * Kept as a raw JsonElement, so the content can have any JSON shape; getDescription turns it
     * into text.
     */
    private JsonElement content;
    private Publisher publisher;
    private Publisher commentUser;           // 评论用户
    private ActionInfo action;
    private String title;
    private String status;

    /**
     * Logs under TAG and returns null when Gson throws, so a bad message string yields null.
     */
    public static MsgInfo parse(String json) {
        MsgInfo info = null;
        try {
            info = JsonUtils.getGson().fromJson(json, MsgInfo.class);
        } catch (Exception ex) {
            Logger.error(TAG, "fromJson error", ex);
        }
        return info;
    }

    public final void setSort(int sort) {
        this.sort = sort;
    }

    public final void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public final void setContent(JsonElement content) {
        this.content = content;
    }

    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public final void setShowType(String showType) {
        this.showType = showType;
    }

    /**
     * Non-final, so subclasses can serialize under their own type; here the declared type is
     * MsgInfo.
     */
    public String toJsonString() {
        return JsonUtils.getGson().toJson(this, MsgInfo.class);
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTop() {
        return top;
    }

    public final void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public final String getParentId() {
        return parentId;
    }

    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public final JsonElement getContent() {
        return content;
    }

    @Override
    public final String getCode() {
        return showType;
    }

    @Override
    public final int getCount() {
        return bage;
    }

    @Override
    public final ActionInfo getSchoolClass() {
        return action;
    }

    @Override
    public final String getName() {
        return msgId;
    }

    @Override
    public final String getSummary() {
        return showTime;
    }

    /**
     * Returns null, not the title field; a title set through setTitle is read back through
     * getIcon.
     */
    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final int getSize() {
        // Returns 0 for every message.
        return 0;
    }

    @Override
    public final String getDescription() {
        // When content is missing, this returns null rather than an empty string.
        if (content == null) {
            return null;
        }
        // A primitive is unwrapped, so content "hello" gives hello without quotes. An object or
        // array gives its JSON text, so {"a":1} stays {"a":1}, and a JSON null gives the text
        // null.
        return content.isJsonPrimitive() ? content.getAsString() : content.toString();
    }

    public final Publisher getPublisher() {
        return publisher;
    }

    @Override
    public final Publisher getTerm() {
        return commentUser;
    }

    @Override
    public final String getOwner() {
        return null;
    }

    @Override
    public final String getUrl() {
        return null;
    }

    public final int getSort() {
        return sort;
    }

    public final Publisher getCommentUser() {
        return commentUser;
    }

    @Override
    public final Publisher getCurrentTerm() {
        return publisher;
    }

    @Override
    public final String getIcon() {
        return title;
    }

    public final ActionInfo getAction() {
        return action;
    }

    public final String getStatus() {
        return status;
    }
}
