/*
 * Models one message, pushed or sent, as a flat set of mostly string fields, read from and written
 * to JSON with the shared Gson helpers. parse turns a list-valued content into either a list of
 * parsed child messages or a list of plain values, and the byte-array constructor reuses parse and
 * then copies every instance field across by reflection. Before sending, prepare stamps the
 * signed-in user, this client, a random reference id and a creation time, and toUtf8Bytes
 * serializes with the raw Gson. copyTo copies a fixed subset of fields onto another message, while
 * copyMessage makes a shallow clone that shares lists and nested objects with the original.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.model.AppMessageInfo;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MqttMessage extends BaseEntity implements AppMessageInfo, Cloneable {
    private static final String TAG = "MqttMessage";

    private String id;

    private String parentId;

    /**
     * Filled by prepare with a random UUID when empty and carried over by copyTo; id, by contrast,
     * is never generated here.
     */
    private String refId;

    private String type;

    private String fromUserId;

    private String fromClientId;

    private String fromUserAvatar;

    private String fromUserName;

    private String title;

    /**
     * Declared as Object because the JSON may carry either text or a list; getContent casts it to
     * String, so list content has to be read through getRawContent or the two derived lists.
     */
    private Object content;

    private LocationData position;

    private List<ContactItem> toUsers;

    private String behaviorId;

    /**
     * Kept as a Long while the accessors use strings: getAppId maps null or non-positive values to
     * null, and setAppId parses text into it.
     */
    private Long appId;

    private Integer childCount;

    private List<MqttMessage> children;

    private List<AddressDate> addressDates;

    private ItemsSection table;

    private String grouping;

    private String important;

    private String readed;

    private String extension;

    /**
     * transient, so Gson neither reads it from nor writes it to JSON; it holds a value only after
     * setTopic.
     */
    private transient String topic;

    /**
     * Set by parse when content is a non-empty list whose first element is not a map; it is the
     * same list object as content. Since the field is not transient, toJson writes it out
     * alongside content.
     */
    private List mfAndroidContentPrimitiveList;

    /**
     * Set by parse when content is a non-empty list whose first element is a map, with each
     * element re-parsed as a message; like the primitive list, it is written by toJson.
     */
    private List<MqttMessage> mfAndroidContentMessageList;

    private String createTime;

    private String lastModifyTime;

    private String msgType;

    private List<AppMessage.Media> medias;

    private String extensionType;

    /**
     * Boxed counts, so null means the reply gave no value, distinct from 0.
     */
    private Integer shareCount;

    private Integer readCount;

    private String praise;

    private List<AnswerData> times;

    private String categoryId;

    private String level;

    /** State of the message on the server (e.g. "7" for approved). */
    private String status;
    private String ownerId;
    private String masterType;
    private String childBehaviorId;
    private String questionType;
    private String fillValue;
    private String format;
    private String attachment;
    private String cgId;
    private String groupRule;
    private String count;
    private String flag;
    /** What the server does with the message: "d" deletes it. */
    private String operation;
    private String shareFlag;
    private String subType;
    private String targetId;

    public MqttMessage() {
    }

    /**
     * A message read from the UTF-8 JSON of a push payload; fields the JSON lacks stay unset.
     */
    public MqttMessage(byte[] data) {
        // Decodes the bytes as UTF-8 and parses them into a separate instance first, because a
        // constructor cannot assign a parse result to this.
        MqttMessage parsed = parse(new String(data, Charset.forName("UTF-8")));
        // Gson returns null for empty input, and then every field keeps its default. Malformed
        // JSON is caught neither here nor in parse, so Gson's exception leaves the constructor.
        if (parsed == null) {
            return;
        }
        try {
            // Copies every non-static field declared in this class, private ones and the derived
            // content lists included, so new fields are copied with no change here.
            // getDeclaredFields covers this class only, so fields declared in BaseEntity are not
            // copied.
            for (Field field : MqttMessage.class.getDeclaredFields()) {
                // Static fields such as TAG are skipped; the copy applies only to per-instance
                // state.
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(this, field.get(parsed));
                }
            }
        } catch (IllegalAccessException e) {
            // Wraps the checked exception so that the constructor need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null for null or empty input, as Gson does, and lets malformed JSON throw.
     */
    public static MqttMessage parse(String jstr) {
        MqttMessage message = JsonUtils.getGson().fromJson(jstr, MqttMessage.class);
        // A list content holds either messages (a batch, 3010) or plain values (ids, 1000).
        if (message != null && message.content instanceof List && !((List) message.content).isEmpty()) {
            List list = (List) message.content;
            // Gson reads an untyped JSON object as a Map, so a map first element marks a list of
            // messages. Only the first element is checked, so a mixed list is treated by its first
            // item.
            if (list.get(0) instanceof java.util.Map) {
                message.mfAndroidContentMessageList = new java.util.ArrayList<MqttMessage>();
                for (Object item : list) {
                    // Each map is written back to JSON and parsed again, which yields a typed
                    // MqttMessage and recurses into that child's own list content. A later element
                    // that is not an object makes Gson throw here.
                    message.mfAndroidContentMessageList.add(parse(JsonUtils.getGson().toJson(item)));
                }
            } else {
                // Plain values keep Gson's default types, so numbers come back as Double: an id 12
                // in the JSON reads as 12.0.
                message.mfAndroidContentPrimitiveList = list;
            }
        }
        return message;
    }

    public final String getPraise() {
        return this.praise;
    }

    public final List<AnswerData> getTimes() {
        return this.times;
    }

    public final ItemsSection getTable() {
        return this.table;
    }

    public final List<AddressDate> getAddressDates() {
        return this.addressDates;
    }

    public final String getGrouping() {
        return this.grouping;
    }

    public final String getTopic() {
        return this.topic;
    }

    public final String getImportant() {
        return this.important;
    }

    public final String getReaded() {
        return this.readed;
    }

    public final String getExtension() {
        return this.extension;
    }

    public final String getCategoryId() {
        return this.categoryId;
    }

    public final String getSubType() {
        return this.subType;
    }

    public final String getLevel() {
        return this.level;
    }

    /**
     * getClass rather than MqttMessage.class, so a subclass's own fields are written too; toJson
     * and toJsonRaw differ only in which Gson from JsonUtils they use.
     */
    public final String toJson() {
        return JsonUtils.getGson().toJson(this, getClass());
    }

    public final String toJsonRaw() {
        return JsonUtils.getRawGson().toJson(this, getClass());
    }

    public final byte[] toUtf8Bytes() {
        // Stays null only if UTF-8 were reported unsupported, which the Java platform rules out,
        // since every JVM must support UTF-8.
        byte[] bytes = null;
        try {
            bytes = toJsonRaw().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error(TAG, "getBytes error.", e);
        }
        return bytes;
    }

    /**
     * super.clone makes a shallow copy, so lists, position, table and other objects are shared,
     * and changing a list through one message changes it in both.
     */
    public final MqttMessage copyMessage() throws CloneNotSupportedException {
        return (MqttMessage) super.clone();
    }

    @Override
    public final String getAppId() {
        // Zero or negative ids count as absent: appId 0 gives null, appId 42 gives "42".
        String appIdStr = null;
        if (this.appId != null && this.appId > 0) {
            appIdStr = String.valueOf(this.appId);
        }
        return appIdStr;
    }

    /**
     * Copies a fixed set of fields by reference, so the target shares lists with this message.
     * Sender name and avatar, children, times of creation and modification, status and the later
     * fields are not copied.
     */
    public final void copyTo(MqttMessage msg) {
        msg.setRefId(this.refId);
        msg.setId(this.id);
        // Goes through getAppId and setAppId, so a non-positive id becomes null and leaves the
        // target's appId unchanged rather than clearing it.
        msg.setAppId(this.getAppId());
        msg.setParentId(this.parentId);
        msg.setType(this.type);
        msg.setFromUserId(this.fromUserId);
        msg.setFromClientId(this.fromClientId);
        msg.setTitle(this.title);
        // The cast picks the String overload and requires content to be text or null; list content
        // fails here.
        msg.setContent((String) this.content);
        msg.setBehaviorId(this.behaviorId);
        msg.setChildCount(this.childCount);
        msg.setPraise(this.praise);
        msg.setMedias(this.medias);
        msg.setItems(this.toUsers);
        msg.setTimes(this.times);
        msg.setAddressDates(this.addressDates);
        msg.setPosition(this.position);
        msg.setTable(this.table);
        msg.setGrouping(this.grouping);
        msg.setImportant(this.important);
        msg.setExtension(this.extension);
        msg.setCategoryId(this.categoryId);
        msg.setExtensionType(this.extensionType);
        msg.setLevel(this.level);
    }

    public final void setPosition(LocationData position) {
        this.position = position;
    }

    public final void setTable(ItemsSection table) {
        this.table = table;
    }

    public final void setShareCount(Integer shareCount) {
        this.shareCount = shareCount;
    }

    public final void setContent(Object content) {
        this.content = content;
    }

    public final void setChildren(List<MqttMessage> children) {
        this.children = children;
    }

    @Override
    public final String getId() {
        return this.id;
    }

    public final void setReadCount(Integer readCount) {
        this.readCount = readCount;
    }

    public final void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    /**
     * With three setContent overloads, a bare null argument does not compile unless cast. All
     * three store into the same field, and this one does not fill the derived lists, which only
     * parse does.
     */
    public final void setContent(List content) {
        this.content = content;
    }

    @Override
    public final String getContent() {
        // Valid only while content holds text or null; after parse has stored a list, use
        // getRawContent.
        return (String) this.content;
    }

    public final void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }

    public final void setRefId(String refId) {
        this.refId = refId;
    }

    public final void setMfAndroidContentMessageList(List<MqttMessage> mfAndroidContentMessageList) {
        this.mfAndroidContentMessageList = mfAndroidContentMessageList;
    }

    @Override
    public final List<AppMessage.Media> getMedias() {
        return this.medias;
    }

    public final void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public final void setMedias(List<AppMessage.Media> medias) {
        this.medias = medias;
    }

    /**
     * The interface's message extra is the position field.
     */
    @Override
    public final LocationData getMessageExtra() {
        return this.position;
    }

    public final void setId(String id) {
        this.id = id;
    }

    /**
     * Stores into toUsers; setItems and getItems are the toUsers accessors under another name.
     */
    public final void setItems(List<ContactItem> toUsers) {
        this.toUsers = toUsers;
    }

    public final void setAppId(String appId) {
        // Null leaves the current id unchanged. Any other text must parse as a long or
        // NumberFormatException is thrown, and "0" stores 0, which getAppId then reports as null.
        if (appId != null) {
            this.appId = Long.parseLong(appId);
        }
    }

    public final void setTimes(List<AnswerData> times) {
        this.times = times;
    }

    public final Integer getShareCount() {
        return this.shareCount;
    }

    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public final void setAddressDates(List<AddressDate> people) {
        this.addressDates = people;
    }

    public final Integer getReadCount() {
        return this.readCount;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getExtensionType() {
        return this.extensionType;
    }

    public final void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public final List<MqttMessage> getChildren() {
        return this.children;
    }

    public final void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public final String getRefId() {
        return this.refId;
    }

    public final void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public final String getMsgType() {
        return this.msgType;
    }

    public final void setFromClientId(String fromClientId) {
        this.fromClientId = fromClientId;
    }

    public final String getParentId() {
        return this.parentId;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final List<ContactItem> getItems() {
        return this.toUsers;
    }

    public final String getType() {
        return this.type;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public final String getFromUserId() {
        return this.fromUserId;
    }

    public final void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public final String getFromUserName() {
        return this.fromUserName;
    }

    public final void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public final String getFromUserAvatar() {
        return this.fromUserAvatar;
    }

    public final void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    public final String getFromClientId() {
        return this.fromClientId;
    }

    public final void setPraise(String praise) {
        this.praise = praise;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setGrouping(String grouping) {
        this.grouping = grouping;
    }

    /**
     * Returns content as stored, whether text, a list or another value, with no cast.
     */
    public final Object getRawContent() {
        return this.content;
    }

    public final void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * Delegates to toJson, so logging a message serializes all of its fields.
     */
    @Override
    public String toString() {
        return toJson();
    }

    public final List<MqttMessage> getMfAndroidContentMessageList() {
        return this.mfAndroidContentMessageList;
    }

    public final void setImportant(String important) {
        this.important = important;
    }

    public final List getMfAndroidContentPrimitiveList() {
        return this.mfAndroidContentPrimitiveList;
    }

    public final void setReaded(String readed) {
        this.readed = readed;
    }

    public final String getCreateTime() {
        return this.createTime;
    }

    public final void setExtension(String extension) {
        this.extension = extension;
    }

    public final String getLastModifyTime() {
        return this.lastModifyTime;
    }

    public final void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public final String getBehaviorId() {
        return this.behaviorId;
    }

    public final void setLevel(String level) {
        this.level = level;
    }

    public final Integer getChildCount() {
        return this.childCount;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getOwnerId() {
        return this.ownerId;
    }

    public final String getMasterType() {
        return this.masterType;
    }

    public final String getChildBehaviorId() {
        return this.childBehaviorId;
    }

    public final String getQuestionType() {
        return this.questionType;
    }

    public final String getFillValue() {
        return this.fillValue;
    }

    public final String getFormat() {
        return this.format;
    }

    public final void setFormat(String format) {
        this.format = format;
    }

    public final String getAttachment() {
        return this.attachment;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final void setMasterType(String masterType) {
        this.masterType = masterType;
    }

    public final void setCgId(String cgId) {
        this.cgId = cgId;
    }

    public final void setGroupRule(String groupRule) {
        this.groupRule = groupRule;
    }

    public final void setCount(String count) {
        this.count = count;
    }

    public final void setFlag(String flag) {
        this.flag = flag;
    }

    public final void setOperation(String operation) {
        this.operation = operation;
    }

    public final void setShareFlag(String shareFlag) {
        this.shareFlag = shareFlag;
    }

    public final void setSubType(String subType) {
        this.subType = subType;
    }

    public final void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * Makes the message ready to send: it comes from the signed-in user and this client, and gets
     * a reference id and a creation time when it has none.
     */
    public final void prepare() {
        // The sender ids come from UserInfo's instance and overwrite any sender already set on the
        // message.
        UserInfo user = UserInfo.getInstance();
        setFromUserId(user.getUserId());
        setFromClientId(user.getClientId());
        // An empty refId counts as missing, so a reference id set by the caller is kept only when
        // it has text.
        if (getRefId() == null || getRefId().length() == 0) {
            // A random UUID string, 36 characters with hyphens, gives the message a reference id
            // that is unique in practice.
            setRefId(UUID.randomUUID().toString());
        }
        // Only null is replaced here, unlike refId, where an empty string is replaced too; the
        // text format comes from DateUtils.
        if (getCreateTime() == null) {
            setCreateTime(DateUtils.format(new Date()));
        }
    }

    /** The category (group) of a feed post, as a feed sets it. */
    public final String getCgId() {
        return this.cgId;
    }

    /** The feed a post belongs to (e.g. the contact's id). */
    public final String getGroupRule() {
        return this.groupRule;
    }
}
