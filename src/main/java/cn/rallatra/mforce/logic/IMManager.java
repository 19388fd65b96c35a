package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;

import cn.rallatra.android.framework.util.EncodeUtils;
import cn.rallatra.android.framework.util.FileUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.store.AppInfoUri;
import cn.rallatra.mforce.logic.store.AppMessageUri;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.AttachmentUris;
import cn.rallatra.mforce.logic.store.BusinessContract;
import cn.rallatra.mforce.logic.store.ChatMessage;
import cn.rallatra.mforce.logic.store.ChatSession;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.MsgMemberUri;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.ContentObject;
import cn.rallatra.mforce.logic.transport.data.ReadReceiptMessage;
import cn.rallatra.mforce.logic.transport.data.LocationData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;
import cn.ixdevan.sxyf.R;
import cn.ixdevan.sxyf.logic.content.MFProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMManager extends ContextHolder {
    private static final String TAG = "IMManager";

    private static IMManager instance;

    private AttachmentRecord pendingMsg;

    private String lastUserId;

    private HashMap<String, String> sessionCache;

    private static final String[] messageColumns = {
        "IMMsg._id AS _id",
        "IMMsg.msgId",
        "IMMsg.childContactId",
        "IMMsg.direction",
        "IMMsg.type",
        "IMMsg.textContent",
        "IMMsg.status",
        "IMMsg.localTimestamp",
        "IMMsg.remoteTimestamp",
        "IMMsg.mt",
        "a._id",
        "a.type",
        "a.localUri",
        "a.remoteUri",
        "a.status",
        "a.thumbStatus",
        "a.viewStatus",
        "a.length",
        "a.fileName",
    };

    private static final String[] contactColumns = {
        "b.userAvatar",
        "b.userType",
        "b.userName",
        "ChildContact.name",
        "ChildContact.avatar",
        "ChildContact.type",
        "ChildContact.position",
        "d.name",
        "d.avatar",
        "d.type",
    };

    private static final String[] allColumns = new String[messageColumns.length + contactColumns.length];
    static {
        System.arraycopy(messageColumns, 0, allColumns, 0, messageColumns.length);
        System.arraycopy(contactColumns, 0, allColumns, messageColumns.length, contactColumns.length);
    }

    /**
     * @param context
     *            Non-null android context
     */
    private IMManager(Context context) {
        super(context);
        sessionCache = new HashMap<String, String>();
    }

    public static AttachmentRecord buildFileMessage(String file, int fileType, int thumbStatus,
                                                    boolean original) {
        AttachmentRecord attach = null;
        File localFile = new File(file);

        if (localFile.exists()) {
            attach = new AttachmentRecord();
            if (fileType == 0) {
                attach.setLength((long) (int) localFile.length());
            } else if (1 == fileType) {
                attach.setLength((long) thumbStatus);
            } else if (3 == fileType) {
                attach.setLength(localFile.length());
            }
            attach.setViewStatus(2);
            attach.setStatus(2);
            attach.setAppId("515151");

            attach.setType(fileType);
            attach.setLocalUri(file);
            attach.setFileName(localFile.getName());
            if (original) {
                attach.setExtraInfo("1");
            } else {
                attach.setExtraInfo("0");
            }
        }

        return attach;
    }

    /**
     * 获取IMManager实例
     * 
     * @param context
     *            Non-null android context
     */
    public static IMManager getInstance(Context context) {
        if (instance == null) {
            synchronized (IMManager.class) {
                if (instance == null) {
                    instance = new IMManager(context);
                }
            }
        }

        return instance;
    }

    private static SessionState buildIMMsgTransaction(Context context, MqttMessage message,
                                                      String myUserId,
                                                      ArrayList<ContentProviderOperation> operations,
                                                      ArrayList<AttachmentRecord> attachments,
                                                      HashMap<String, String> sessionCache,
                                                      ArrayList<String> receivedMsgIds) {
        SessionState state = null;

        // step 1. 校验消息
        String remoteSessionId = message.getParentId();
        if (StringUtils.isEmpty(remoteSessionId)) {
            return state;
        }

        // step 2.
        // remoteSession->contactId,查询contactId存不存在，不存在取chatSessionId
        String sessionContactId = null;

        if (sessionCache != null && sessionCache.containsKey(remoteSessionId)) {
            sessionContactId = sessionCache.get(remoteSessionId);
        } else {
            sessionContactId = ChatSession.findContactIdByRemoteSession(context, remoteSessionId,
                                                                        myUserId);
            if (!StringUtils.isEmpty(sessionContactId) && sessionCache != null) {
                sessionCache.put(remoteSessionId, sessionContactId);
            }
        }
        String contactId = sessionContactId;
        if (StringUtils.isEmpty(sessionContactId)) {
            contactId = getChatSessionId(remoteSessionId);
        }

        // step 3. 消息已经收到过，直接返回
        String msgId = message.getId();
        if ((receivedMsgIds != null && receivedMsgIds.contains(msgId))
            || ChatMessage.existsByMsgContactUser(context, msgId, contactId, myUserId)) {
            Logger.warn(TAG, String.format("buildIMMsgTransaction returned. [id: %s] existed.",
                                           msgId));
            return state;
        }

        if (receivedMsgIds != null) {
            receivedMsgIds.add(msgId);
        }

        // step 4.对于自己msg，消息已经收到过，更新status即可
        if (StringUtils.isEqual(message.getFromUserId(), myUserId)) {
            String refMsgId = message.getRefId();
            if (!StringUtils.isEmpty(refMsgId)) {
                ChatMessage refMsg = ChatMessage.findByMsgContactUser(context, refMsgId, contactId,
                                                                      myUserId);
                if (refMsg != null) {
                    int oldStatus = refMsg.getStatus();
                    if (oldStatus != 3 && oldStatus != 2 && oldStatus != 4) {
                        Logger.warn(TAG,
                                    String.format("buildIMMsgTransaction returned. msg[refId: %s] existed but error status.",
                                                  refMsgId));
                        return null;
                    }
                    long timestamp = DateUtils.parseTime(message.getCreateTime());
                    String protocolType = message.getType();

                    ContentValues values = new ContentValues(7);

                    values.put("msgId", msgId);
                    values.put("remoteTimestamp", timestamp);
                    values.put("status", 4);
                    values.put("mt", protocolType);
                    String behaviorId = message.getBehaviorId();
                    if (behaviorId != null)
                        values.put("bId", behaviorId);
                    String extension = message.getExtension();
                    if (extension != null)
                        values.put("ext", extension);
                    if (!"3006".equals(protocolType)) {
                        String text = message.getContent();
                        if (text != null)
                            values.put("textContent", text);
                    }

                    operations.add(ContentProviderOperation.newUpdate(AppInfoUri.CONTENT_URI)
                                                           .withValues(values)
                                                           .withSelection("msgId=? AND contactId=? AND userId=?",
                                                                          new String[] {
                                                                              refMsgId, contactId,
                                                                              myUserId })
                                                           .build());

                    values = new ContentValues(1);
                    values.put("msgId", msgId);
                    operations.add(ContentProviderOperation.newUpdate(AttachmentUris.CONTENT_URI)
                                                           .withValues(values)
                                                           .withSelection("appId=? AND msgId=? AND userId=?",
                                                                          new String[] {
                                                                              "515151",
                                                                              refMsgId,
                                                                              myUserId })
                                                           .build());

                    // attention: 对于自己发出的消息，依赖服务器时间
                    addTimestampUpdate(operations, contactId, myUserId, timestamp, myUserId, false);
                    return null;
                }
            }
        }

        state = new SessionState();
        state.setToken(sessionContactId);

        // step 5. insert
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setUserId(myUserId);
        chatMessage.setContactId(contactId);
        chatMessage.setMsgId(message.getId());
        String childContactId = message.getFromUserId();
        chatMessage.setChildContactId(childContactId);
        chatMessage.setBusinessId(message.getBehaviorId());
        chatMessage.setExtra(message.getExtension());

        chatMessage.setLocalTimestamp(System.currentTimeMillis());
        chatMessage.setRemoteTimestamp(DateUtils.parseTime(message.getCreateTime()));

        chatMessage.setMediaType(message.getType());

        if (StringUtils.isEqual(chatMessage.getUserId(), childContactId)) {
            chatMessage.setDirection(0);
            chatMessage.setStatus(1);
            chatMessage.setSyncStatus(2);

        } else {
            chatMessage.setDirection(1);

            if ("1".equals(message.getReaded())
                || "1".equals(message.getType())) {
                chatMessage.setStatus(1);
                chatMessage.setSyncStatus(2);
            } else {
                chatMessage.setStatus(0);
                chatMessage.setSyncStatus(1);
            }
        }
        List<AppMessage.Media> medias = message.getMedias();
        int msgType = 0;
        if (medias != null && !medias.isEmpty()) {
            msgType = 1;
        } else if (message.getMessageExtra() != null) {
            msgType = 2;
        } else if ("1".equals(message.getType())) {
            msgType = -1;
        }
        chatMessage.setType(msgType);

        if (chatMessage.getType() == 0
            || chatMessage.getType() == -1) {
            String content = message.getContent();
            chatMessage.setTextContent(content != null ? content : "");
        } else if (chatMessage.getType() == 2) {
            LocationData location = message.getMessageExtra();
            String locationContent = formatTemplate(location.getLatitude(),
                                                    location.getLongitude(), location.getName());
            chatMessage.setTextContent(locationContent);
        } else {
            chatMessage.setTextContent("");
        }

        if (chatMessage.getStatus() == 0) {
            boolean active = SessionUpdater.checkActive(context, message.getAppId(),
                                                        message.getId(), myUserId);

            if (active) {
                chatMessage.setStatus(1);
                chatMessage.setSyncStatus(2);
                state.setActive(active);
            }
        }

        AttachmentRecord attach = null;

        if (chatMessage.getType() == 1) {
            attach = new AttachmentRecord();
            attach.setUserId(myUserId);

            AppMessage.Media media = message.getMedias().get(0);
            int fileType = MessageUris.toFileType(media.getType());

            attach.setAppId(message.getAppId());

            attach.setMsgId(message.getId());
            attach.setStatus(-1);
            attach.setType(fileType);
            attach.setRemoteUri(media.getFileUri());
            attach.setLength(media.getSize());
            attach.setFileName(media.getFileName());
            Boolean hasOriginal = media.isHasOriginal();
            if (hasOriginal != null && hasOriginal) {
                attach.setExtraInfo("1");
            } else {
                attach.setExtraInfo("0");
            }

            if (StringUtils.isEqual(message.getFromUserId(), attach.getUserId())) {
                attach.setViewStatus(2);
            } else {
                attach.setViewStatus(1);
            }

            if (fileType == 0) {
                attach.setThumbStatus(-1);
            }

            attachments.add(attach);
        }

        ContentValues values = new ContentValues();

        chatMessage.toValues(values);
        operations.add(ContentProviderOperation.newInsert(AppInfoUri.CONTENT_URI)
                                               .withValues(values)
                                               .build());

        if (attach != null) {
            values.clear();
            attach.toValues(values);
            operations.add(
                ContentProviderOperation.newInsert(AttachmentUris.CONTENT_URI)
                                                       .withValues(values)
                                                       .build());
        }

        addTimestampUpdate(operations, chatMessage.getContactId(),
                           chatMessage.getChildContactId(), chatMessage.getRemoteTimestamp(),
                           chatMessage.getUserId(), chatMessage.getStatus() == 1);

        return state;
    }

    private TimedText saveLocalMsg(String text, String remoteContactId,
                                   AttachmentRecord attachment, int msgType, String mediaType) {
        SystemClock.uptimeMillis();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        Context context = getContext();
        String myUserId = UserInfo.getInstance().getUserId();

        long now = System.currentTimeMillis();
        // keep the new message after the latest one when the local clock lags slightly behind
        long lastTimestamp = ChatMessage.findLatestRemoteTimestamp(context, remoteContactId,
                                                                   myUserId);
        // 5 minutes
        final long timeLimit = 5 * 60 * 1000;
        if (lastTimestamp > 0 && now < lastTimestamp && Math.abs(now - lastTimestamp) < timeLimit) {
            now = lastTimestamp + 1;
        }

        ChatMessage chatMessage = new ChatMessage();
        String msgId = MessageUris.generateId();
        chatMessage.setMsgId(msgId);

        chatMessage.setTextContent(text);
        chatMessage.setUserId(myUserId);
        chatMessage.setContactId(remoteContactId);
        chatMessage.setChildContactId(myUserId);
        chatMessage.setType(msgType);
        chatMessage.setDirection(0);
        chatMessage.setStatus(2);
        chatMessage.setSyncStatus(2);

        chatMessage.setLocalTimestamp(now);
        chatMessage.setRemoteTimestamp(now);

        if (mediaType != null) {
            chatMessage.setMediaType(mediaType);
        } else {
            if ("".equals(text)) {
                chatMessage.setMediaType("3017");
            } else {
                chatMessage.setMediaType("3006");
            }
        }

        if (attachment != null) {
            attachment.setMsgId(msgId);
            int fileType = attachment.getType();
            if (fileType == 0 || fileType == 5) {
                attachment.setFileName(ErrorHandler.toSafeFileName(attachment.getFileName()));
            }
        }
        ContentValues values = new ContentValues();

        chatMessage.toValues(values);
        operations.add(ContentProviderOperation.newInsert(AppInfoUri.CONTENT_URI)
                                               .withValues(values)
                                               .build());

        if (attachment != null) {
            values.clear();
            attachment.toValues(values);
            operations.add(
                ContentProviderOperation.newInsert(AttachmentUris.CONTENT_URI)
                                                       .withValues(values)
                                                       .build());
        }

        ChatSession session = new ChatSession();
        session.setUserId(myUserId);
        session.setContactId(chatMessage.getContactId());
        session.setMsgId(chatMessage.getMsgId());
        session.setTimestamp(chatMessage.getRemoteTimestamp());
        session.resetNewMsgCount();

        String contactId = session.getContactId();
        String userId = session.getUserId();
        values.clear();
        session.toValues(values);

        if (ChatSession.existsForContact(context, contactId, userId)) {
            operations.add(ContentProviderOperation.newUpdate(AppMessageUri.CONTENT_URI).withValues(values)
                        .withSelection("contactId=? AND userId=?",
                                       new String[] { contactId, userId })
                    .build());
        } else {
            session.setCType(String.valueOf(Contact.getTypeOrDefault(context, contactId, myUserId)));
            // values were filled before cType was known.
            session.toValues(values);
            operations.add(ContentProviderOperation.newInsert(AppMessageUri.CONTENT_URI)
                                                           .withValues(values)
                                                           .build());
        }

        try {
            ContentResolver resolver = context.getContentResolver();

            ContentProviderResult[] results = resolver.applyBatch("cn.ixdevan.sxyf", operations);
            if (results == null || results.length != operations.size()
                || !MFProvider.isBatchSuccessful(results)) {
                Logger.warn(TAG, "saveLocalMsg failed.");
                return null;
            } else {
                TimedText timed = new TimedText(ContentUris.parseId(results[0].uri), msgId);

                return timed;
            }
        } catch (Exception e) {
            Logger.error(TAG, "saveLocalMsg error.", e);
        } finally {
            operations.clear();
        }

        return null;
    }

    public static String getMessageText(Context context, String content) {
        String result = null;

        if ("".equals(content)) {
            result = context.getString(R.string.keyword_operation_title);
        } else if (content.startsWith("{\"") && content.charAt(content.length() - 1) == '}') {
            ContentObject object = ContentObject.parse(content);
            if (object != null) {
                result = object.getTitle();
            }
        }

        return result;
    }

    private static String serializeRemoteMessage(MqttMessage message) {
        SystemClock.uptimeMillis();

        String modifyTime = message.getLastModifyTime();
        String refId = message.getRefId();

        String fromUserId = message.getFromUserId();
        String fromClientId = message.getFromClientId();

        message.setLastModifyTime(null);
        message.setRefId(null);
        message.setFromUserId(null);
        message.setFromClientId(null);

        String cacheKey = JsonUtils.getGson().toJson(message);
        cacheKey = EncodeUtils.encode(cacheKey.getBytes());

        message.setLastModifyTime(modifyTime);
        message.setRefId(refId);
        message.setFromUserId(fromUserId);
        message.setFromClientId(fromClientId);

        return cacheKey;
    }

    public static String formatTemplate(String latitude, String longitude, String address) {
        return String.format("%s,%s,%s", latitude, longitude, address);
    }

    /**
     * Reads latitude, longitude and address back from a text that formatTemplate wrote: the
     * template is filled with markers and the text split where the template's own text stands.
     * Returns an empty array when the text does not have the template's form.
     */
    public static String[] parseLocation(String content) {
        String[] markers = { "\u0001", "\u0002", "\u0003" };
        String template = formatTemplate(markers[0], markers[1], markers[2]);
        if (content == null || template.indexOf(markers[0]) < 0 || template.indexOf(markers[1]) < 0
            || template.indexOf(markers[2]) < 0) {
            return new String[0];
        }
        StringBuilder pattern = new StringBuilder();
        int start = 0;
        for (String marker : markers) {
            int at = template.indexOf(marker, start);
            pattern.append(Pattern.quote(template.substring(start, at))).append("(.*?)");
            start = at + marker.length();
        }
        pattern.append(Pattern.quote(template.substring(start)));
        Matcher matcher = Pattern.compile(pattern.toString(), Pattern.DOTALL).matcher(content);
        if (!matcher.matches()) {
            return new String[0];
        }
        return new String[] { matcher.group(1), matcher.group(2), matcher.group(3) };
    }

    /**
     * Whether the text of a 3017 message is an app card: a ContentObject with a title or content.
     */
    public static boolean isAppCard(String text) {
        ContentObject card = ContentObject.parse(text);
        return card != null && (!StringUtils.isEmpty(card.getTitle()) || !StringUtils.isEmpty(card.getContent()));
    }

    private static void buildIMSessionTransaction(Context context, MqttMessage message,
                                                  String userId,
                                                  ArrayList<ContentProviderOperation> operations,
                                                  HashMap<String, String> sessionCache,
                                                  boolean execSQL) {
        // step 1. check message
        List<ContactItem> contacts = message.getItems();

        ContactItem contact = null;
        boolean isShouldBeDisplayed = false;

        if (contacts != null) {
            for (ContactItem item : contacts) {
                int cType = AnswerCache.toContactType(item.getType());
                if (cType == 2 || cType == 7 || cType == 11) {
                    contact = item;
                    isShouldBeDisplayed = true;
                    break;
                }
            }

            if (!isShouldBeDisplayed) {
                for (ContactItem item : contacts) {
                    if (!StringUtils.isEqual(item.getUserId(), userId)) {
                        contact = item;
                    }
                }
            }
        }

        String contactId = null;
        String cType = null;
        if (contact != null) {
            contactId = contact.getUserId();
            cType = contact.getType();
        }

        if (contactId == null) {
            Logger.warn(TAG, "buildIMSessionTransaction returned. Can't find contactId.");
            return;
        }

        // step 3. session contactId
        SQLiteDatabase db = null;
        ArrayList<ContentProviderOperation> sessionOperations = null;
        if (execSQL) {
            db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
        } else {
            sessionOperations = new ArrayList<ContentProviderOperation>();
        }
        String remoteSessionId = message.getId();

        boolean sessionExists = false;
        if (sessionCache != null && sessionCache.containsKey(remoteSessionId)) {
            sessionExists = true;
        } else {
            sessionExists = ChatSession.existsForContact(context, contactId, userId);
        }

        if (sessionExists) {
            if (execSQL) {
                String title = message.getTitle();
                Object[] params = new Object[] {
                    remoteSessionId,
                    title != null ? title : "",
                    cType != null ? cType : "",
                    contactId,
                    userId };

                db.execSQL("UPDATE IMSession SET remoteSessionId=?,title=?,cType=? WHERE contactId=? AND userId=?",
                           params);
            } else {
                ContentValues values = new ContentValues(3);

                values.put("remoteSessionId", remoteSessionId);

                String title = message.getTitle();

                if (title != null) {
                    values.put("title", title);
                }

                if (cType != null) {
                    values.put("cType", cType);
                }

                sessionOperations.add(ContentProviderOperation.newUpdate(AppMessageUri.CONTENT_URI).withValues(values)
                        .withSelection("contactId=? AND userId=?",
                                       new String[] { contactId, userId })
                        .build());
            }
        } else {
            // IMSession
            ChatSession chatSession = new ChatSession();
            chatSession.setContactId(contactId);
            chatSession.resetNewMsgCount();
            chatSession.setTitle(message.getTitle());
            chatSession.setRemoteSessionId(remoteSessionId);
            chatSession.setTimestamp(DateUtils.parseTime(message.getLastModifyTime()));
            chatSession.setUserId(userId);
            chatSession.setCType(cType);

            if (execSQL) {
                db.insert("IMSession", null, chatSession.toValues());
            } else
                sessionOperations.add(ContentProviderOperation.newInsert(AppMessageUri.CONTENT_URI)
                                                       .withValues(chatSession.toValues())
                                                       .build());
            if (execSQL) {
                db.execSQL("UPDATE IMMsg SET contactId=? WHERE contactId=? AND userId=?",
                           new Object[] { contactId, getChatSessionId(remoteSessionId), userId });
                db.execSQL("UPDATE IMSession SET newMsgCount=(SELECT COUNT(1) FROM IMMsg WHERE contactId=? AND status=? AND userId=?) WHERE contactId=? AND userId=?",
                           new Object[] { contactId, String.valueOf(0),
                                         userId, contactId, userId });
                db.execSQL("UPDATE IMSession SET msgId=(SELECT msgId FROM IMMsg WHERE contactId=? AND userId=? ORDER BY remoteTimestamp DESC LIMIT 1),timestamp=(SELECT remoteTimestamp FROM IMMsg WHERE contactId=? AND userId=? ORDER BY remoteTimestamp DESC LIMIT 1) WHERE contactId=? AND userId=?",
                           new Object[] { contactId, userId, contactId, userId, contactId, userId });
            } else {
                // IMMessage
                ContentValues values = new ContentValues(1);
                values.put("contactId", contactId);
                sessionOperations.add(ContentProviderOperation.newUpdate(AppInfoUri.CONTENT_URI).withValues(values)
                        .withSelection("contactId=? AND userId=?",
                                       new String[] {
                                           getChatSessionId(remoteSessionId), userId })
                        .build());

                sessionOperations.add(ContentProviderOperation.newUpdate(AppMessageUri.NEW_MSG_COUNT_URI)
                        .withValues(values)
                        .withSelection("IMSession.contactId=? AND IMSession.userId=?",
                                       new String[] {
                                           contactId, userId,
                                           contactId, userId })
                        .build());

                sessionOperations.add(ContentProviderOperation.newUpdate(AppMessageUri.TIMESTAMP_URI)
                                                       .withValues(values)
                                                       .withSelection("contactId=? AND userId=?",
                                                                      new String[] {
                                                                          contactId, userId,
                                                                          contactId, userId,
                                                                          contactId, userId })
                                                       .build());
            }

        }

        MessageUris.buildMessageOps(context, sessionOperations, message, remoteSessionId, userId, true,
                                    null, execSQL, true);

        if (sessionCache != null && !sessionCache.containsKey(remoteSessionId)) {
            sessionCache.put(remoteSessionId, contactId);
        }

        if (!execSQL) {
            if (sessionExists)
                sessionOperations.add(sessionOperations.remove(0));
            operations.addAll(sessionOperations);
            sessionOperations.clear();
        }

    }

    private static void updateContactInfo(Context context, String contactId, String myUserId) {
        if (contactId != null && contactId.length() > 0 && ErrorHandler.isValid(contactId)) {
            ContactCache.getInstance(context.getApplicationContext())
                        .updateContact(contactId.trim(), myUserId);
        }
    }

    private static void addTimestampUpdate(ArrayList<ContentProviderOperation> operations,
                                           String contactId, String childContactId,
                                           long remoteTimestamp,
                                           String myUserId, boolean playedOrRead) {
        ContentValues values = new ContentValues();
        values.put("timestamp", remoteTimestamp);

        if (!StringUtils.isEqual(childContactId, myUserId) && !playedOrRead) {
            operations.add(ContentProviderOperation.newUpdate(AppMessageUri.SESSION_TIMESTAMP_URI)
                                                   .withValues(values)
                                                   .withSelection("contactId=? AND userId=?",
                                                                  new String[] {
                                                                      contactId, myUserId,
                                                                      contactId, myUserId,
                                                                      contactId, myUserId })
                                                   .build());
        } else {
            operations
                    .add(ContentProviderOperation.newUpdate(AppMessageUri.TIMESTAMP_URI)
                                                   .withValues(values)
                                                   .withSelection("contactId=? AND userId=?",
                                                                  new String[] {
                                                                      contactId, myUserId,
                                                                      contactId, myUserId,
                                                                      contactId, myUserId })
                                                   .build());
        }
    }

    private static boolean processSyncReadMessageBatch(Context context, ArrayList<String> array,
                                                       MqttMessage message, String myUserId) {
        boolean updated = false;
        int size = array.size();
        String[] remoteIds = array.toArray(new String[size]);
        ArrayList<String> updateArray = ChatMessage.removeSyncedMsgIds(context, array, myUserId);
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentValues values = new ContentValues(3);
        String fromClientId = message.getFromClientId();
        if (StringUtils.isEqual(fromClientId, UserInfo.getInstance().getClientId())) {
            values.put("syncStatus", 3);
        } else {
            values.put("syncStatus", 2);
        }
        values.put("status", 1);
        values.put("don't notify", true);

        StringBuilder sb = new StringBuilder();
        sb.append("msgId IN (?");

        String[] selectionArgs = new String[size + 3];

        for (int i = 1; i < size; i++) {
            sb.append(",?");
        }

        sb.append(')');

        System.arraycopy(remoteIds, 0, selectionArgs, 0, size);

        sb.append(" AND syncStatus=? AND direction=? AND userId=?");
        selectionArgs[size] = String.valueOf(1);
        selectionArgs[size + 1] = String.valueOf(1);
        selectionArgs[size + 2] = myUserId;

        operations.add(ContentProviderOperation.newUpdate(AppInfoUri.CONTENT_URI)
                                               .withValues(values)
                                               .withSelection(sb.toString(), selectionArgs)
                                               .build());
        ArrayList<String> session = ChatMessage.findContactIdsByMsgIds(context,
                                                                       remoteIds,
                                                                       myUserId);

        if (session != null && !session.isEmpty()) {
            // step 3. RESET_NEWMSGCOUNT
            values = new ContentValues(1);
            values.put("newMsgCount", 0);

            for (String contactId : session) {
                operations.add(ContentProviderOperation.newUpdate(AppMessageUri.NEW_MSG_COUNT_URI)
                                                       .withValues(values)
                                                       .withSelection("contactId=? AND userId=?",
                                                                      new String[] {
                                                                          contactId, myUserId,
                                                                          contactId, myUserId })
                                                       .build());
            }
        }

        try {
            ContentResolver resolver = context.getContentResolver();
            ContentProviderResult[] results = resolver.applyBatch("cn.ixdevan.sxyf", operations);
            if (results != null && results.length == operations.size()
                && MFProvider.isBatchSuccessful(results)) {
                resolver.notifyChange(AppMessageUri.CONTENT_URI, null);
                updated = true;
            } else {
                Logger.warn(TAG, "processSyncReadMessageBatch failed.");
            }
        } catch (Exception e) {
            Logger.error(TAG, "processSyncReadMessageBatch error.", e);
        } finally {
            operations.clear();
        }

        if (updateArray != null && !updateArray.isEmpty()) {
            SessionUpdater.clearActive(context, message.getAppId(), updateArray, myUserId);
            updateArray.clear();
        }

        if (array != null) {
            array.clear();
        }
        if (session != null) {
            session.clear();
        }

        return updated;
    }

    private boolean saveIMMsg(MqttMessage message, String myUserId) {
        SystemClock.uptimeMillis();
        boolean saved = false;
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Context context = getContext();

        ArrayList<AttachmentRecord> attachments = null;
        List<AppMessage.Media> medias = message.getMedias();
        if (medias != null && !medias.isEmpty()) {
            attachments = new ArrayList<AttachmentRecord>();
        }

        SessionState state = buildIMMsgTransaction(getContext(), message, myUserId, operations,
                                                   attachments, null, null);

        if (operations.isEmpty()) {
            return saved;
        }
        String contactId = null;
        if (state != null) {
            contactId = state.getToken();
        }

        ContentProviderResult[] results;
        try {
            ContentResolver resolver = context.getContentResolver();
            results = resolver.applyBatch("cn.ixdevan.sxyf", operations);

            if (results == null || results.length != operations.size()
                || !MFProvider.isBatchSuccessful(results)) {
                Logger.warn(TAG, "saveIMMsg failed.");
                return saved;
            }
        } catch (Exception e) {
            Logger.error(TAG, "saveIMMsg error.", e);
            return saved;
        } finally {
            operations.clear();
        }

        if (attachments != null && !attachments.isEmpty()) {
            if (FileUtils.isStorageAvailable()) {
                long pendingId = ContentUris.parseId(results[1].uri);
                AttachmentRecord attach = attachments.get(0);
                int fileType = attach.getType();

                String localFile = attach.getRemoteUri();
                if (fileType == 0 || fileType == 1) {
                    MessageSender.getInstance(getContext()).sendFile(attach.getAppId(),
                                                                     attach.getMsgId(),
                                                                     pendingId, fileType,
                                                                     localFile);
                }
            }
            attachments.clear();

        }

        saved = true;
        String content = message.getContent();
        updateContactInfo(context, content, myUserId);

        if (!StringUtils.isEqual(message.getFromUserId(), myUserId)
            && !"1".equals(message.getReaded()) && !StringUtils.isEmpty(contactId)
            && Contact.hasContact(getContext(), contactId, myUserId)) {
            String fromUserId = message.getFromUserId();
            if (fromUserId == null) {
                fromUserId = "";
            }
            if (!fromUserId.equals(UserInfo.getInstance().getUserId())
                && !fromUserId.equals(contactId)) {
                OrderLogic.getInstance(getContext().getApplicationContext())
                          .updateOrder(message.getAppId(), contactId, myUserId,
                                       message.getType());
            } else {
                OrderLogic.getInstance(getContext().getApplicationContext())
                          .updateOrder(message.getAppId(), message.getFromUserId(),
                                       myUserId, message.getType());
            }
        }

        if (state != null && state.isActive()) {
            SessionUpdater.activate(context, message.getAppId(), message.getId(), myUserId);
        }

        return saved;
    }

    private boolean saveIMSession(MqttMessage message, String userId) {
        boolean success = true;

        String remoteSessionId = message.getId();

        if (StringUtils.isEmpty(remoteSessionId)) {
            Logger.warn(TAG, "saveIMSession failed, id is Null.");
            return success;
        }

        String messageCache = null;
        if (!StringUtils.isEqual(userId, lastUserId)) {
            messageCache = null;
            if (sessionCache != null) {
                sessionCache.clear();
            }
        } else {

            if (sessionCache == null || !sessionCache.containsKey(remoteSessionId)) {
                messageCache = null;
            } else {
                messageCache = serializeRemoteMessage(message);

                if (StringUtils.isEqual(messageCache, sessionCache.get(remoteSessionId))
                    && ChatSession.existsForRemoteSession(getContext(), remoteSessionId, userId)) {
                    return true;
                }
            }
        }

        if (MForceApp.usesDatabase()) {
            SystemClock.uptimeMillis();

            Context context = getContext();
            SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext())
                                              .getWritableDatabase();

            try {
                db.beginTransaction();
                buildIMSessionTransaction(context, message, userId, null, null, true);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                success = false;
                Logger.error(TAG, "saveIMSession error.", e);
            } finally {
                db.endTransaction();
            }

            if (success) {
                context.getContentResolver().notifyChange(AppMessageUri.CONTENT_URI, null);
            }
        } else {
            SystemClock.uptimeMillis();

            Context context = getContext();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            buildIMSessionTransaction(context, message, userId, operations, null, false);

            if (operations.isEmpty()) {
                return false;
            }

            try {
                ContentResolver resolver = context.getContentResolver();
                ContentProviderResult[] results = resolver.applyBatch("cn.ixdevan.sxyf",
                                                                      operations);
                if (results == null || results.length != operations.size()
                    || !MFProvider.isBatchSuccessful(results)) {
                    success = false;
                    Logger.warn(TAG, "saveIMSession failed.");
                } else {
                    success = true;
                }
            } catch (Exception e) {
                success = false;
                Logger.error(TAG, "saveIMSession error.", e);
            } finally {
                operations.clear();
            }
        }

        if (success) {
            if (messageCache == null) {
                messageCache = serializeRemoteMessage(message);
            }

            sessionCache.put(remoteSessionId, messageCache);

            lastUserId = userId;
        }

        return success;
    }

    private boolean processBatchMessage(MqttMessage message, String userId) {
        boolean success = false;

        List<MqttMessage> messages = message.getMfAndroidContentMessageList();
        if (messages == null || messages.isEmpty()) {
            success = true;
            return success;
        }

        Context context = getContext();
        SystemClock.uptimeMillis();

        ArrayList<ContentProviderOperation> imMsgOperations = new ArrayList<ContentProviderOperation>();
        ArrayList<AttachmentRecord> imMsgAttachments = new ArrayList<AttachmentRecord>();
        HashMap<String, String> sessionCache = new HashMap<String, String>();
        ArrayList<String> ids = new ArrayList<String>();

        ArrayList<String> activeMsgIds = null;
        boolean needOrderUpdate = false;
        boolean existsAppMessages = false;

        for (MqttMessage item : messages) {
            // getAppId gives null, never "", for a chat message; other apps' items are MessageManager's
            if (!StringUtils.isEmpty(item.getAppId()) && !"515151".equals(item.getAppId()))
                continue;
            String msgType = item.getType();
            String msgId = item.getId();
            if (StringUtils.isEmpty(msgId) && !"3010".equals(msgType)) {
                Logger.warn(TAG, String.format("processBatchMessage msgId is Null. type: %s",
                                               msgType));
                continue;
            }

            if ("3006".equals(msgType) || "1".equals(msgType) || "3017".equals(msgType)) {
                if (("3006".equals(msgType) || "3017".equals(msgType))
                    && !"1".equals(item.getReaded())
                    && !StringUtils.isEqual(item.getFromUserId(), userId)) {
                    needOrderUpdate = true;
                }

                SessionState state = buildIMMsgTransaction(context, item, userId,
                                                           imMsgOperations, imMsgAttachments,
                                                           sessionCache, ids);

                if (state != null && state.isActive()) {
                    if (activeMsgIds == null)
                        activeMsgIds = new ArrayList<String>();

                    activeMsgIds.add(msgId);
                }
            } else if ("3001".equals(msgType)) {
                buildIMSessionTransaction(context, item, userId, imMsgOperations, sessionCache,
                                          false);
            }

            existsAppMessages = true;
        }

        if (!existsAppMessages) {
            success = true;
            return success;
        }

        if (imMsgOperations.isEmpty()) {
            success = false;
        } else {
            try {
                ContentResolver resolver = context.getContentResolver();
                ContentProviderResult[] results = resolver.applyBatch("cn.ixdevan.sxyf",
                                                                      imMsgOperations);
                if (results != null && results.length == imMsgOperations.size()
                    && MFProvider.isBatchSuccessful(results)) {
                    if (needOrderUpdate) {
                        OrderLogic.getInstance(getContext().getApplicationContext())
                                  .updateOrder(message.getAppId(), message.getFromUserId(), userId,
                                               message.getType());
                    }

                    MessageSender sender = MessageSender.getInstance(getContext());

                    if (!imMsgAttachments.isEmpty()) {
                        if (FileUtils.isStorageAvailable()) {
                            int index = 0;
                            for (ContentProviderResult result : results) {
                                Uri uri = result.uri;
                                if (uri != null) {
                                    String path = uri.getPath();
                                    if (!StringUtils.isEmpty(path)
                                        && path.contains(AttachmentUris.CONTENT_URI.getPath())) {
                                        long pendingId = ContentUris.parseId(uri);
                                        AttachmentRecord attach = imMsgAttachments.get(index);

                                        if (attach != null) {
                                            int fileType = attach.getType();
                                            String localFile = attach.getRemoteUri();
                                            sender.sendFile(attach.getAppId(), attach.getMsgId(),
                                                            pendingId, fileType, localFile);
                                            index++;
                                        }
                                    }
                                }
                            }
                        }
                        imMsgAttachments.clear();
                    }
                    success = true;
                } else {
                    success = false;
                    Logger.warn(TAG, "processBatchMessage IM failed.");
                }
            } catch (Exception e) {
                success = false;
                Logger.error(TAG, "processBatchMessage IM error.", e);
            } finally {
                imMsgOperations.clear();
            }
        }

        if (success) {
            for (MqttMessage msg : messages) {
                String appId = msg.getAppId();
                String msgType = msg.getType();

                if ("515151".equals(appId) && "3006".equals(msgType)) {
                    String content = msg.getContent();
                    updateContactInfo(context, content, userId);
                }
            }

            if (activeMsgIds != null && !activeMsgIds.isEmpty()) {
                SessionUpdater.activate(context, "515151", activeMsgIds, userId);
            }
        }

        if (activeMsgIds != null) {
            activeMsgIds.clear();
        }

        return success;
    }

    public static String[] splitToChars(String str) {
        return str.split("");
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private boolean processSyncReadMessage(MqttMessage message, String userId) {
        List messageList = message.getMfAndroidContentPrimitiveList();
        List list;

        if (message instanceof ReadReceiptMessage) {
            List primitiveList = ((ReadReceiptMessage)message).getExtraIds();
            if (primitiveList != null && !primitiveList.isEmpty()) {
                if (messageList != null) {
                    messageList.addAll(primitiveList);
                    list = messageList;
                } else {
                    list = primitiveList;
                }
            } else {
                list = messageList;
            }
        } else {
            list = messageList;
        }

        if (list != null && !list.isEmpty()) {

            Context context = getContext();

            ArrayList<String> array = new ArrayList<String>();
            boolean needUpdate = false;
            boolean updated = false;
            int count = 0;

            // sync in batches of 900 ids
            for (Object object : list) {
                try {
                    String value = String.valueOf(object);
                    array.add(String.valueOf((long)Double.parseDouble(value)));
                    count++;
                } catch (NumberFormatException e) {
                    Logger.error(TAG, String.format("processSyncReadMessage error, msgId:%s",
                                                    object), e);
                }

                if (count == 900) {
                    updated = processSyncReadMessageBatch(context, array, message, userId);
                    needUpdate = needUpdate || updated;
                    count = 0;
                }
            }

            if (!array.isEmpty()) {
                updated = processSyncReadMessageBatch(context, array, message, userId);
                needUpdate = needUpdate || updated;
            }

            // read on this phone, in the open chat: the notices of other chats stay
            if (needUpdate && !StringUtils.isEqual(message.getFromClientId(), UserInfo.getInstance().getClientId())) {
                OrderLogic.getInstance(context).updateOrder(message.getAppId(), userId,
                                                            message.getFromUserId());
            }
        }

        return true;
    }

    public static boolean isValidMessageJson(String json) {
        boolean result = true;

        if (!"".equals(json)) {
            if (json.startsWith("{\"") && json.charAt(json.length() - 1) == '}') {
                ContentObject content = ContentObject.parse(json);
                result = content != null;
            } else {
                result = false;
            }
        }

        return result;
    }

    private static String getChatSessionId(String id) {
        return String.format("Chat_%s", id);
    }

    // ---------------------------------------------------------------------------------------//
    // APIs
    // ---------------------------------------------------------------------------------------//

    public final int markSessionRead(String contactId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        String myUserId = UserInfo.getInstance().getUserId();

        ContentValues values = new ContentValues();
        values.put("newMsgCount", 0);

        operations.add(ContentProviderOperation.newUpdate(AppMessageUri.CONTENT_URI).withValues(values)
                                   .withSelection("contactId=? AND userId=? AND newMsgCount!=0",
                                                  new String[] { contactId, myUserId })
                                   .build());

        values = new ContentValues();
        values.put("status", 1);

        operations.add(ContentProviderOperation.newUpdate(AppInfoUri.CONTENT_URI).withValues(values)
                                               .withSelection("contactId=? AND userId=? AND status=0",
                                                              new String[] { contactId, myUserId })
                                               .build());

        int count = 0;

        try {
            ContentResolver resolver = getContext().getContentResolver();
            ContentProviderResult[] results = resolver.applyBatch("cn.ixdevan.sxyf", operations);

            if (results == null || results.length != operations.size()
                || !MFProvider.isBatchSuccessful(results)) {
                Logger.warn(TAG, "updateIMSession failed.");
            }
            return results[1].count;
        } catch (Exception e) {
            Logger.error(TAG, "updateIMSession error.", e);
            return count;
        } finally {
            operations.clear();
        }
    }

    public final Cursor queryMessagesAfter(String contactId, long localId) {
        return getContext().getContentResolver()
                                  .query(Uri.withAppendedPath(AppInfoUri.ID_IMMSG_QUERY_URI,
                                                              String.valueOf(localId)),
                                         messageColumns, null, new String[] { contactId,
                                                                             UserInfo.getInstance()
                                                                                     .getUserId() },
                                         "IMMsg.remoteTimestamp ASC");
    }

    public final TimedText saveLocalMsgDefault(String text, String remoteContactId,
                                               AttachmentRecord attachment, int msgType) {
        return saveLocalMsg(text, remoteContactId, attachment, msgType, null);
    }

    public final void markMsgSendFailed(String msgId, String userId) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        operations.add(ContentProviderOperation.newUpdate(AttachmentUris.CONTENT_URI)
                                               .withValue("status", -1)
                                               .withValue("thumbStatus", -1)
                                               .withSelection("appId=? AND msgId=? AND userId=? AND status IN (?,?)",
                                                              new String[] {
                                                                  "515151",
                                                                  msgId,
                                                                  userId,
                                                                  String.valueOf(2),
                                                                  String.valueOf(1) })
                                               .build());
        operations.add(ContentProviderOperation.newUpdate(AppInfoUri.CONTENT_URI)
                                               .withValue("status", 5)
                                               .withSelection("msgId=? AND userId=?",
                                                              new String[] { msgId, userId })
                                               .build());
        try {
            ContentResolver resolver = getContext().getContentResolver();
            ContentProviderResult[] results = resolver.applyBatch("cn.ixdevan.sxyf", operations);
            if (results == null || results.length != operations.size()
                || !MFProvider.isBatchSuccessful(results)) {
                Logger.warn(TAG, "updateIMMsgStatus failed.");
            }
        } catch (Exception e) {
            Logger.error(TAG, "updateIMMsgStatus error.", e);
        } finally {
            operations.clear();
        }
    }

    public final void markMsgsRead(String[] refMsgIds, String userId) {
        ChatMessage.markSyncedByMsgIds(getContext(), userId, refMsgIds);
    }

    public final boolean processRemoteMessage(MqttMessage message, String userId) {
        boolean success = true;

        String msgType = message.getType();

        if (StringUtils.isEmpty(message.getId())
            && !"3010".equals(msgType)
            && !"1000".equals(msgType)) {
            Logger.warn(TAG, String.format("processRemoteMessage msgId is Null. type: %s", msgType));
        } else if ("3001".equals(msgType)) {
            success = saveIMSession(message, userId);
        } else if ("3006".equals(msgType) || "1".equals(msgType) || "3017".equals(msgType)) {
            success = saveIMMsg(message, userId);
        } else if ("3002".equals(msgType)) {
            String status = message.getStatus();

            if (StatusUtils.isPendingStatus(status) || StatusUtils.isFinalStatus(status)) {
                String msgId = message.getId();
                Context context = getContext();
                String contactId = ChatMessage.findContactIdByMsg(context, msgId, userId);

                if (contactId != null) {
                    success = deleteIMMsg(contactId, msgId);
                } else {
                    contactId = ChatSession.findContactIdByRemoteSession(context, msgId, userId);

                    if (!StringUtils.isEmpty(contactId)) {
                        success = deleteIMSession(contactId);
                    } else {
                        success = false;
                    }
                }
            } else {
                success = false;
            }
        } else if ("1000".equals(msgType)) {
            success = processSyncReadMessage(message, userId);
        } else if ("3010".equals(msgType)) {
            success = processBatchMessage(message, userId);
        } else {
            success = false;
        }

        return success;
    }

    public final Cursor queryMessagesBefore(String contactId, long localId) {
        Context context = getContext();
        return context.getContentResolver()
                      .query(AppInfoUri.IMMSG_URI, messageColumns, null,
                             new String[] { contactId, String.valueOf(localId),
                                           UserInfo.getInstance().getUserId() },
                             "IMMsg.remoteTimestamp ASC");
    }

    public final boolean deleteIMSession(String contactId) {
        boolean success = true;

        String myUserId = UserInfo.getInstance().getUserId();

        ArrayList<AttachmentRecord> attachments = AttachmentRecord.queryByContact(getContext(),
                                                                                  "515151",
                                                                                  contactId,
                                                                                  myUserId);

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        operations.add(ContentProviderOperation.newDelete(AttachmentUris.CONTENT_URI)
                                               .withSelection("msgId IN (SELECT msgId FROM IMMsg WHERE contactId=? AND userId=?) AND appId=? AND userId=?",
                                                              new String[] { contactId,
                                                                            myUserId,
                                                                            "515151",
                                                                            myUserId })
                                               .build());

        operations.add(ContentProviderOperation.newDelete(AppInfoUri.CONTENT_URI)
                                               .withSelection("contactId=? AND userId=?",
                                                              new String[] { contactId, myUserId })
                                               .build());

        operations.add(ContentProviderOperation.newDelete(MsgMemberUri.CONTENT_URI)
                                               .withSelection("msgId IN (SELECT remoteSessionId FROM IMSession WHERE contactId=? AND userId=?) AND appId=? AND userId=?",
                                                              new String[] { contactId,
                                                                            myUserId,
                                                                            "515151",
                                                                            myUserId })
                                               .build());

        operations.add(ContentProviderOperation.newDelete(AppMessageUri.CONTENT_URI)
                                               .withSelection("contactId=? AND userId=?",
                                                              new String[] { contactId, myUserId })
                                               .build());

        operations.add(ContentProviderOperation.newDelete(BusinessContract.CONTENT_URI)
                                               .withSelection("refBusinessId=? AND userId=?",
                                                              new String[] {
                                                                  KeyValueStore.prefixKey(contactId),
                                                                  myUserId })
                                               .build());

        try {
            ContentResolver resolver = getContext().getContentResolver();
            ContentProviderResult[] results = resolver.applyBatch("cn.ixdevan.sxyf", operations);

            if (results == null || results.length != operations.size()
                || !MFProvider.isBatchSuccessful(results)) {
                success = false;
                Logger.warn(TAG, "deleteIMSession failed.");
                if (attachments != null) {
                    attachments.clear();
                }
                return success;
            } else {
                new ListCleanupThread(this, attachments).start();
            }
        } catch (Exception e) {
            success = false;
            if (attachments != null) {
                attachments.clear();
            }
            Logger.error(TAG, "deleteIMSession error.", e);
            return success;
        } finally {
            operations.clear();
        }

        return success;
    }

    public final boolean deleteIMMsg(String contactId, String msgId) {
        boolean success = true;

        Context context = getContext();
        pendingMsg = AttachmentRecord.queryFirstByMsg(context,
                                                     "515151", msgId, UserInfo.getInstance()
                                                                        .getUserId());

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        String userId = UserInfo.getInstance().getUserId();

        operations.add(ContentProviderOperation.newDelete(AttachmentUris.CONTENT_URI)
                                               .withSelection("msgId=? AND appId=? AND userId=?",
                                                              new String[] { msgId,
                                                                            "515151",
                                                                            userId })
                                               .build());

        operations.add(ContentProviderOperation.newDelete(AppInfoUri.CONTENT_URI)
                                               .withSelection("msgId=? AND contactId=? AND userId=?",
                                                              new String[] { msgId, contactId,
                                                                            userId })
                                               .build());

        ChatSession chatSession = new ChatSession();
        chatSession.setContactId(contactId);

        ContentValues values = chatSession.toValues();

        operations.add(ContentProviderOperation.newUpdate(AppMessageUri.NEW_MSG_COUNT_URI)
                                               .withValues(values)
                                               .withSelection("contactId=? AND userId=?",
                                                              new String[] { contactId, userId,
                                                                            contactId, userId })
                                               .build());

        operations.add(ContentProviderOperation.newUpdate(AppMessageUri.SESSION_LATEST_URI)
                                               .withValues(values)
                                               .withSelection("contactId=? AND userId=?",
                                                              new String[] { contactId, userId,
                                                                            contactId, userId,
                                                                            contactId, userId })
                                               .build());

        try {
            ContentResolver resolver = getContext().getContentResolver();
            ContentProviderResult[] results = resolver.applyBatch("cn.ixdevan.sxyf", operations);

            if (results == null || results.length != operations.size()
                || !MFProvider.isBatchSuccessful(results)) {
                success = false;
                Logger.warn(TAG, "deleteIMMsg failed.");
                return success;
            } else {
                if (pendingMsg != null) {
                    MessageUris.deleteAttachment(pendingMsg);
                }
            }
        } catch (Exception e) {
            success = false;
            Logger.error(TAG, "deleteIMMsg error.", e);
            return success;
        } finally {
            operations.clear();
        }

        return success;
    }

    public final Cursor queryMessagesByTable(String contactId, long localId) {
        Context context = getContext();
        return context.getContentResolver()
                      .query(Uri.withAppendedPath(AppInfoUri.TABLE_QUERY_URI,
                                                  String.valueOf(localId)), allColumns, null,
                             new String[] { contactId, UserInfo.getInstance().getUserId() },
                             "IMMsg.remoteTimestamp ASC");
    }

    public final TimedText resendMsg(String remoteContactId, String msgId) {
        TimedText timed = null;

        Context context = getContext();
        String userId = UserInfo.getInstance().getUserId();

        ChatMessage chatMsg = ChatMessage.findWithContactByMsg(context, userId, msgId);

        if (chatMsg != null) {
            int msgType = chatMsg.getType();
            if (msgType == 1) {
                AttachmentRecord attach = AttachmentRecord.queryFirstByMsg(context,
                                                                          "515151",
                                                                          msgId, userId);
                if (attach != null) {
                    timed = saveLocalMsg(null, remoteContactId, buildFileMessage(attach.getLocalUri(),
                                                                                 attach.getType(),
                                                                                 (int)attach.getLength(),
                                                                                 false),
                                         chatMsg.getType(), chatMsg.getMediaType());
                }
            } else if (msgType == 0) {
                timed = saveLocalMsg(chatMsg.getTextContent(), remoteContactId, null,
                                     chatMsg.getType(), chatMsg.getMediaType());
            }
        }

        return timed;
    }

    public final boolean resendIMMsg(String msgId) {
        boolean success = false;

        if (StringUtils.isEmpty(msgId)) {
            Logger.warn(TAG, "reSendIMMsg returned. msgId is empty.");
            return success;
        }

        String myUserId = UserInfo.getInstance().getUserId();

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        operations.add(ContentProviderOperation.newUpdate(AppInfoUri.CONTENT_URI)
                                               .withValue("status", 2)
                                               .withSelection("msgId=? AND userId=? AND status=?",
                                                              new String[] { msgId, myUserId,
                                                                            "5" }).build());

        operations.add(ContentProviderOperation.newUpdate(AttachmentUris.CONTENT_URI)
                                               .withValue("status", 2)
                                               .withSelection("msgId=? AND appId=? AND userId=?",
                                                              new String[] {
                                                                  msgId,
                                                                  "515151",
                                                                  myUserId }).build());

        try {
            ContentResolver resolver = getContext().getContentResolver();
            ContentProviderResult[] results = resolver.applyBatch("cn.ixdevan.sxyf", operations);
            if (results == null || results.length != operations.size()
                || !MFProvider.isBatchSuccessful(results)) {
                Logger.warn(TAG, "reSendIMMsg failed.");
            } else {
                success = true;
            }
        } catch (Exception e) {
            success = false;
            Logger.error(TAG, "reSendIMMsg error.", e);
        } finally {
            operations.clear();
        }

        return success;
    }

    public final Cursor queryMessagesByTime(String contactId, long timestamp) {
        Context context = getContext();
        return context.getContentResolver()
                      .query(AppInfoUri.TIME_IMMSG_URI, allColumns, null,
                             new String[] { contactId, String.valueOf(timestamp),
                                           UserInfo.getInstance().getUserId() },
                             "IMMsg.remoteTimestamp ASC");
    }
}
