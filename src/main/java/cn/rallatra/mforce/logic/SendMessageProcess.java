/*
 * Queues and sends outgoing messages, either over the push transport or through a lazily created
 * RequestQueue, and follows each one to its result. Public calls only post "what" codes to
 * sendHandler, so building and sending all run in handleMessage on one background thread, in
 * arrival order. Attachments are uploaded first through UploadManager, and onResponse resumes the
 * send once an upload finishes. Results return through onMessageSent for transport sends and
 * through sendCallback for queued requests. Both paths update stored status and then release the
 * next queued chat message. Message fetches, read receipts, drafts and the pull-init task are
 * scheduled here too, sharing waitingMessages, the request queue and the SendTask cache.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.services.LoginService;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.store.AppMessageEntry;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.ChatMessage;
import cn.rallatra.mforce.logic.store.ChatSession;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.UserPreferences;
import cn.rallatra.mforce.logic.transport.callback.MessageListener;
import cn.rallatra.mforce.logic.transport.callback.MessageTransport;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.ContentObject;
import cn.rallatra.mforce.logic.transport.data.FileResp;
import cn.rallatra.mforce.logic.transport.data.ItemsSection;
import cn.rallatra.mforce.logic.transport.data.LocationData;
import cn.rallatra.mforce.logic.transport.data.MessageEnvelope;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.ReadReceiptMessage;
import cn.rallatra.mforce.logic.transport.request.RequestEntry;
import cn.rallatra.mforce.logic.transport.request.RequestQueue;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.ixdevan.sxyf.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as the send thread's Handler.Callback, as the upload listener (onResponse and onProgress)
 * and as the transport listener (onMessage and onMessageSent), so one object sees every stage of a
 * send.
 */
public final class SendMessageProcess implements Handler.Callback, ActionClickListener, SendListener, MessageListener {
   final Context context;
   private final SessionInfo2 session;
   final LoginService broadcaster;
   final MessageTransport transport;
   /**
    * Runs on the looper of the thread that built this object and carries request posts (what 0)
    * and fetch triggers (what 1). Its callback is MainHandlerCallback.
    */
   private Handler getMessagesHandler;
   private Handler sendHandler;
   private HandlerThread sendThread;
   private RequestQueue sender;
   /**
    * Uptime in milliseconds of the last pushed message or finished fetch. setGetMessagesEnabled
    * compares against it, and reset puts it back to 0.
    */
   long lastMessagesTime;
   MessageCallback sendCallback;
   private final LogoutListener logoutListener;
   private PullInitTask pullInitTask;
   
   /**
    * Set once a fetch request is enqueued and cleared by onGetMessagesResult for the current user.
    * It keeps setGetMessagesEnabled from starting a second fetch.
    */
   boolean gettingMessages;
   /**
    * Uptime of the last fetch that setGetMessagesEnabled started. It enforces a gap of at least
    * three minutes between such fetches.
    */
   private long lastGetMessagesRequestTime;
   
   // Messages waiting for their local files to be uploaded, keyed by "appId,refId".
   private HashMap<String, MqttMessage> waitingMessages;

   public SendMessageProcess(final Context context, final MessageTransport transport, final LoginService broadcaster, final SessionInfo2 session, final LogoutListener logoutListener)
   {
      this.context = context;
      this.transport = transport;
      // Registers this object before the handlers exist, so any transport callback that arrives
      // before the constructor finishes would find sendHandler still null.
      this.transport.setListener(this);
      this.broadcaster = broadcaster;
      this.session = session;
      this.sendCallback = new MessageCallback(this, context, session, broadcaster);
      this.logoutListener = logoutListener;
      // Handler(Callback) binds to the calling thread's looper, so this constructor must run on a
      // thread that has one.
      this.getMessagesHandler = new Handler(new MainHandlerCallback(this, (byte) 0));
      // The thread starts before its looper is read, because getLooper waits for a started thread
      // and returns null for an unstarted one.
      this.sendThread = new HandlerThread("SendMessageProcess", Process.THREAD_PRIORITY_FOREGROUND);
      this.sendThread.start();
      this.sendHandler = new Handler(this.sendThread.getLooper(), this);
   }

   /**
    * Converts ids one by one and skips any that do not parse. For example, ["12", "x", "7"] gives
    * [12, 7]. The result can therefore be shorter than the input, and it is empty for empty input.
    */
   private static ArrayList<Long> parseLongList(final ArrayList<String> msgIds)
   {
      final ArrayList<Long> numList = new ArrayList();
      for (String idStr : msgIds)
      {
         try
         {
            numList.add(Long.valueOf(idStr));
         }
         catch (final NumberFormatException e)
         {
            e.printStackTrace();
         }
      }
      return numList;
   }
   
   /**
    * Builds one outgoing Media per stored attachment, in record order, using the remote URI as the
    * file URI. An extra info of exactly "1" sets hasOriginal; any other value, null included,
    * clears it.
    */
   private static List<AppMessage.Media> toMediaList(final List<AttachmentRecord> records)
   {
      final List<AppMessage.Media> medias = new ArrayList();
      for (final AttachmentRecord record : records)
      {
         final AppMessage.Media media = new AppMessage.Media();
         media.setType(MessageUris.toMediaType(record.getType()));
         media.setFileUri(record.getRemoteUri());
         media.setSize(record.getLength());
         media.setFileName(record.getFileName());
         if ("1".equals(record.getExtraInfo()))
         {
            media.setHasOriginal(true);
         }
         else
         {
            media.setHasOriginal(false);
         }
         media.setDescrible(record.getDesc());
         media.setUrl(record.getUrl());
         medias.add(media);
      }
      return medias;
   }

   /**
    * Releases the next message of a conversation once the current one has settled. It looks up the
    * row after id in the same contact for that user. Only a next row whose status is 2 is posted
    * as a new send task (what 0), keyed by its message id and row id. For example, after row 42
    * settles, a next row 43 with status 2 is queued, while status 3 or no row stops the chain.
    */
   private void sendNextIMMessage(final long id, final String msgId, final String refId, final String parentId)
   {
      Logger.debug("SendMsgProcess", String.format("sendNextIMMessage(%d,%s)", Long.valueOf(id), msgId));
      int status = -1;
      long time = 0L;
      String conversationId = null;
      ChatMessage msg;
      msg = ChatMessage.findNextInContact(this.context, id, refId, parentId);
      if (msg != null) {
         final int dir = msg.getStatus();
         conversationId = msg.getMsgId();
         time = msg.getId();
         status = dir;
      }
      if (status == 2) {
         this.postSendTask("515151", conversationId, time, parentId);
      }
   }

   /**
    * Accepts either an already built MqttMessage or its JSON string, which the *Json entry points
    * post. A message whose sender is no longer the logged-in user is dropped here and only logged.
    */
   private void processMessage(final Message msg, final boolean post)
   {
      final Object payload = msg.obj;
      MqttMessage message;
      if ((payload instanceof MqttMessage))
      {
         message = ((MqttMessage)payload);
      }
      else
      {
         message = MqttMessage.parse((String)payload);
      }
      if (!checkIfUserIdChanged(message)) {
         sendMessageDirectly(message, post);
      }
   }

   /**
    * The user check keeps a late answer to an earlier account's fetch from clearing the flag of
    * the current one.
    */
   void onGetMessagesResult(final RequestEntry entry)
   {
      if (StringUtils.isEqual(entry.getUserId(), UserInfo.getInstance().getUserId()))
      {
         gettingMessages = false;
         lastMessagesTime = SystemClock.uptimeMillis();
      }
   }

   /**
    * Queue-level failure of a direct message. It is reported with reason -5, unlike -2 (no send
    * while the network is up), -3 (30-second timeout) and -4 (upload failed).
    */
   void sendRequestFailed(final MqttMessage message)
   {
      sendFailed(message, -5);
   }

   /**
    * The answer to a chat message sent through the request queue reaches its send task (what 1 or
    * 2) under the message's row id, as onMessageSent's task does while the task is still cached.
    */
   void sendChatResult(final MqttMessage message, final long dbId, final boolean sent)
   {
      // obtainTask returns the cached instance, which removeMessages needs because Handler matches
      // the object by identity. A success cancels any pending failure for this task and jumps
      // ahead of it in the queue.
      final SendTask task = obtainTask("515151", message.getRefId(), dbId, message.getFromUserId());
      if (sent)
      {
         sendHandler.removeMessages(2, task);
         sendHandler.sendMessageAtFrontOfQueue(sendHandler.obtainMessage(1, task));
      }
      else
      {
         sendHandler.obtainMessage(2, task).sendToTarget();
      }
   }

   /**
    * Carries only the ref id and reason -5, without the msg_data that sendFailed adds.
    */
   void broadcastSendFailed(final String refId)
   {
      final Intent intent = new Intent("cn.ixdevan.sxyf.action.SEND_MESSAGE_DIRECTLY_FAILED");
      intent.putExtra("ref_id", refId);
      intent.putExtra("failed_reason", -5);
      broadcaster.sendBroadcast(intent);
   }

   /**
    * post is the outcome: true for what 1 (sent) and false for what 2 (failed or not enqueued).
    */
   private void sendTask(final SendTask task, final boolean post)
   {
      updateMsgStatus(task.getAppId(), task.getMsgId(), task.getDbId(), task.getUserId(), post);
   }

   /**
    * When the failed message was waiting for uploads, its entry is removed and the stored copy is
    * broadcast. That copy holds any media URIs already replaced with uploaded URLs, and otherwise
    * the given message is sent. Receivers tell the message apart by ref_id and failed_reason.
    */
   private void sendFailed(final MqttMessage message, final int reason)
   {
      final String appId = message.getAppId();
      final String refId = message.getRefId();
      MqttMessage msg = null;
      if (!StringUtils.isEmpty(appId) && !StringUtils.isEmpty(refId) && waitingMessages != null)
      {
         msg = waitingMessages.remove(buildKey(appId, refId));
      }
      final Intent intent = new Intent("cn.ixdevan.sxyf.action.SEND_MESSAGE_DIRECTLY_FAILED");
      intent.putExtra("ref_id", refId);
      intent.putExtra("msg_data", msg != null ? msg.toJson() : message.toJson());
      intent.putExtra("failed_reason", reason);
      broadcaster.sendBroadcast(intent);
   }

   /**
    * Sends a message built by a send task. Chat and app messages have an app id and a type other
    * than "1000", so sendMessageInternal routes them to the request queue. If enqueueing fails,
    * the task is settled at once as failed.
    */
   private void sendMqtt(final MqttMessage value, final SendTask msg)
   {
      if (!checkIfUserIdChanged(msg))
      {
         Logger.debug("SendMsgEvent", String.format("sendMqtt %s", msg));
         if (!sendMessageInternal(value, msg.getDbId(), false, false, -1)) {
            sendTask(msg, false);
         }
      }
   }

   private void sendMessageDirectly(final MqttMessage message, final boolean resend)
   {
      final List<AppMessage.Media> medias = message.getMedias();
      final String appId = message.getAppId();
      final String refId = message.getRefId();
      // A message needs appId and refId to be tracked while waiting, so one lacking either is sent
      // straight away, local URIs included.
      if ((medias != null) && (!medias.isEmpty()) && (!StringUtils.isEmpty(appId)) && (!StringUtils.isEmpty(refId)))
      {
         final String id = buildKey(appId, refId);

         MqttMessage waitingMsg = null;
         if (waitingMessages != null)
            waitingMsg = (MqttMessage)waitingMessages.get(id);
         List<AppMessage.Media> waitingMedias;
         // On a repeat pass the stored copy's media decide what still needs uploading. That copy
         // is the same object onResponse updated.
         if (waitingMsg != null)
         {
            waitingMedias = waitingMsg.getMedias();
         }
         else
         {
            waitingMedias = message.getMedias();
         }
         if ((waitingMedias != null) && (!waitingMedias.isEmpty())) {
            if (waitingMessages == null) {
               waitingMessages = new HashMap();
            }
            // The entry is stored, or replaced, before any upload starts, so the upload answer can
            // find it by "appId,refId".
            waitingMessages.put(id, message);

            for (final AppMessage.Media m : waitingMedias)
            {
               final String status = m.getStatus();
               if (("0".equals(status)) || ("d".equals(status)))
               {
                  continue;
               }
               final String uri = m.getFileUri();
               // A local file still has to be uploaded before the message can go out.
               if ((!StringUtils.isEmpty(uri)) && ((uri.startsWith("file://")) || (uri.startsWith("/"))))
               {
                  final String fromUserId = message.getFromUserId();
                  final UploadManager uploader = UploadManager.getInstance(context.getApplicationContext());
                  // The upload id is "direct_" plus refId. onResponse strips that prefix to find
                  // the waiting entry again.
                  final String fileId = String.format("direct_%s", new Object[] { refId });
                  uploader.uploadFile(uri, appId, fileId, fromUserId, this);

                  Object[] various = new Object[4];
                  String msgId = message.getId();
                  various[0] = uri;
                  various[1] = appId;
                  various[2] = refId;
                  if (msgId == null) {
                     msgId = "";
                  }
                  various[3] = msgId;
                  Logger.debug("SendMsgProcess", String.format("sendMessageDirectly upload uri: %s, appId: %s, refId: %s, id: %s", various));

                  return;
               }
            }
            Object[] various = new Object[1];
            String refId2 = message.getRefId();
            if (refId2 == null) {
               refId2 = "";
            }
            various[0] = refId2;
            Logger.debug("SendMsgProcess", String.format("sendMessageDirectly all file is uploaded. refId: %s", various));
         }
      }
      // -1 is the failure reason used when there is no network. A first send passes it on as the
      // request type, while a resend uses 0.
      int reason = -1;
      final boolean b = sendMessageInternal(message, 0L, true, resend, resend ? 0 : reason);
      if (b)
      {
         // Only a first attempt arms the 30-second timeout (what 4). onMessageSent cancels it once
         // the message went, matching by instance, so the same object must reach it.
         if (!resend)
            sendHandler.sendMessageDelayed(sendHandler.obtainMessage(4, message), 30000L);

         return;
      }
      // Not sent: reason -2 if the network was up (the queue or transport refused it), otherwise
      // -1.
      sendFailed(message, ErrorHandler.isNetworkAvailable(context) ? -2 : reason);
   }

   /**
    * Settles a send. For "515151", a stored row whose status is 3 or 2 becomes 4 on success or 5
    * on failure, and other statuses stay unchanged. The next message of that conversation is then
    * released either way. For other apps, only a failure is recorded here. refId is the user id,
    * passed on as the parent argument of sendNextIMMessage.
    */
   void updateMsgStatus(final String appId, final String msgId, final long id, final String refId, final boolean success) {
      if ("515151".equals(appId))
      {
         final ChatMessage msg = ChatMessage.findById(this.context, id);
         if (msg != null)
         {
            final int dir = msg.getStatus();
            if (3 == dir || 2 == dir)
            {
               final int status = success ? 4 : 5;
               ChatMessage.updateStatus(this.context, id, status);
            }
            this.sendNextIMMessage(id, msg.getMsgId(), msg.getContactId(), refId);
         }
         else
         {
            Logger.warn("SendMsgProcess", String.format("updateMsgStatus IM Msg[Id:%s] not found.", msgId));
         }
      }
      else if (!success)
      {
         this.markFailed(appId, msgId, refId);
      }
   }

   /**
    * Matches each media to the attachment record with the same id and copies over its remote URI,
    * type, size, description and URL, clearing the media id. A record that matches is removed from
    * fromRecords, so each record fills one media. The shrinking list is passed on to the child
    * messages, so children only get records their parent did not use. Media without a matching
    * record keep their values.
    */
   private void fillMediaIds(final List<AttachmentRecord> fromRecords, final MqttMessage msg)
   {
      if ((fromRecords != null) && (!fromRecords.isEmpty()))
      {
         final List<AppMessage.Media> medias = msg.getMedias();
         if ((medias != null) && (!medias.isEmpty()))
         {
            for (final AppMessage.Media media : medias)
            {
               final String fileId = media.getId();
               // The loop ends at the first match. Removing from fromRecords right after next() is
               // then harmless, because the iterator is not used again.
               final Iterator<AttachmentRecord> iter = fromRecords.iterator();
               while (true)
               {
                  if (iter.hasNext())
                  {
                     final AttachmentRecord record = iter.next();
                     if (!StringUtils.isEqual(fileId, record.getAId()))
                     {
                        continue;
                     }
                     media.setId(null);
                     media.setType(MessageUris.toMediaType(record.getType()));
                     media.setFileUri(record.getRemoteUri());
                     media.setSize(record.getLength());
                     media.setDescrible(record.getDesc());
                     media.setUrl(record.getUrl());
                     fromRecords.remove(record);
                  }
                  break;
               }
            }
            msg.setMedias(medias);
         }
         final List<MqttMessage> children = msg.getChildren();
         if ((children != null) && (!children.isEmpty()))
         {
            for (final MqttMessage child : children) {
               fillMediaIds(fromRecords, child);
            }
         }
      }
   }

   /**
    * Keeps at most one pending fetch trigger (what 1) by removing the old one first. now posts it
    * at once with arg1 1; otherwise it is delayed 300000 ms (five minutes) with arg1 0. With check
    * set, nothing is scheduled while there is no session.
    */
   private synchronized void scheduleGetMessages(final boolean check, final boolean now)
   {
      if ((!check) || (UserInfo.getInstance().getSession() != null))
      {
         getMessagesHandler.removeMessages(1);
         if (now)
         {
            getMessagesHandler.obtainMessage(1, 1, 0).sendToTarget();
            return;
         }
         getMessagesHandler.sendEmptyMessageDelayed(1, 300000L);
      }
   }

   /**
    * Needs a live session, unlike the rescheduling inside sendGetMessages.
    */
   void requestGetMessagesNow()
   {
      scheduleGetMessages(true, true);
   }

   /**
    * The account is set up: "userinit" goes out (what 7) once connected.
    */
   void sendUserInit()
   {
      sendHandler.sendEmptyMessage(7);
   }

   /**
    * Creates the queue on first use. It locks on this, like sendHttpRequest, so both always share
    * one queue. A negative enqueue result counts as not queued.
    */
   private synchronized boolean sendRequest(final ResponseHeader header)
   {
      if (sender == null) {
        sender = new RequestQueue();
      }
      return sender.enqueue(header) >= 0;
   }

   /**
    * Returns true when the task belongs to a user other than the one logged in. The message is
    * then marked failed under its own user, so it is not left pending, and the caller drops it.
    */
   private boolean checkIfUserIdChanged(final SendTask task) {
      boolean result = true;
      
      if (!StringUtils.isEqual(UserInfo.getInstance().getUserId(), task.getUserId()))
      {
         final String appId = task.getAppId();
         if ("515151".equals(appId))
         {
            IMManager.getInstance(context).markMsgSendFailed(task.getMsgId(), task.getUserId());
         }
         else
         {
            markFailed(appId, task.getMsgId(), task.getUserId());
         }
         
         Logger.warn("SendMsgProcess", String.format("checkIfUserIdChanged userId not equals. %s", task));
      }
      else {
         result = false;
      }
      
      return result;
   }

   /**
    * Routes a message and reports whether it was handed off, not whether it arrived. With network,
    * directOnly messages and messages that have an app id and a type other than "1000" go through
    * the request queue. Rerouted ones use request type 0 and the others use failedReason. The
    * rest, such as read receipts or messages without an app id, go over the transport only while
    * it is connected. For example, a chat message from sendMqtt goes to the queue with type 0,
    * while a read receipt goes over the transport.
    */
   private boolean sendMessageInternal(final MqttMessage message, final long dbId, final boolean notifySendResult, final boolean directOnly, final int failedReason) {
      boolean sendResult = false;
      
      // A ref id is filled in when missing, because results, the waiting map and failure
      // broadcasts all find a message by it.
      if (StringUtils.isEmpty(message.getRefId()))
      {
        message.getAppId();
        final String refId = MessageUris.generateId();
        message.setRefId(refId);
      }
      boolean directOnly2 = directOnly;
      final String appId2 = message.getAppId();
      int failedReason2 = failedReason;
      // Everything but read receipts that belongs to an app goes through the request queue.
      if ((!directOnly) && (!"1000".equals(message.getType())) && (!StringUtils.isEmpty(appId2)))
      {
        directOnly2 = true;
        failedReason2 = 0;
      }
      if (directOnly2)
      {
        if (ErrorHandler.isNetworkAvailable(context))
        {
          final RequestEntry entry = new RequestEntry();
          entry.setUserId(message.getFromUserId());
          entry.setBody(message.toJsonRaw());
          entry.setMessage(message);
          entry.setDbId(dbId);
          entry.setNotifyResult(notifySendResult);
          final ResponseHeader header = new ResponseHeader();
          header.setType(failedReason2);
          header.setParams(entry);
          header.setCallback(sendCallback);
          sendResult = sendRequest(header);
        }
      }
      else if (transport.isConnected())
      {
        sendResult = transport.send(message, this);
      }
      
      return sendResult;
   }

   /**
    * Always returns true, because it only posts what 0 and the outcome comes later.
    */
   private boolean postSendTask(final String appId, final String msgId, final long dbId, final String refId)
   {
      this.sendHandler.obtainMessage(0, obtainTask(appId, msgId, dbId, refId)).sendToTarget();
      return true;
   }

   // Returns the cached instance equal to the given values, so queued messages can be matched for removal.
   private static SendTask obtainTask(final String appId, final String msgId, final long dbId, final String refId)
   {
      final SendTask infoTask = new SendTask((byte) 0);
      infoTask.setAppId(appId);
      infoTask.setMsgId(msgId);
      infoTask.setDbId(dbId);
      infoTask.setUserId(refId);
      final WeakReference ref = (WeakReference)SendTask.cache.get(infoTask);
      if (ref != null)
      {
         final SendTask task = (SendTask)ref.get();
         if (task != null)
         {
            return task;
         }
      }
      SendTask.cache.put(infoTask, new WeakReference(infoTask));
      return infoTask;
   }

   /**
    * For example, "515151" and "abc" give "515151,abc".
    */
   private static String buildKey(final String appId, final String refId)
   {
      return StringUtils.join(appId, ",", refId);
   }

   /**
    * The message stays, marked failed, and is kept as a draft that resendDraftMessages sends once
    * the push channel connects again.
    */
   private void markFailed(final String appId, final String msgId, final String refId)
   {
      // The application context is passed so the manager singleton does not hold on to a
      // shorter-lived context.
      MessageManager.getInstance(this.context.getApplicationContext()).markFailed(appId, msgId, refId);
   }

   /**
    * Returns true when the message has no unfinished attachments, so it can be sent. Otherwise it
    * starts uploads for records whose status is 2 or -1, marks each started one with status 1, and
    * returns false. The upload answer in onResponse then posts the task again. Without network,
    * the message is marked failed and the method returns false before any upload starts.
    */
   private boolean checkIfAttachSent(final SendTask task)
   {
      Logger.debug("SendMsgProcess", String.format("checkIfAttachSent %s", task));
      if (checkIfUserIdChanged(task))
      {
         return false;
      }
      final String appId = task.getAppId();
      final String msgId = task.getMsgId();
      final String refId = task.getUserId();
      final List<AttachmentRecord> records = AttachmentRecord.queryUnfinishedByMsgIds(context, appId, new String[] { msgId }, refId);
      // A null result means the query itself gave nothing back, which is different from an empty
      // list (all uploaded).
      if (records == null) {
         Logger.warn("SendMsgProcess", String.format("checkIfAttachSent but cursor is Null. %s", task));
         return false;
      }
      if (!records.isEmpty())
      {
         // records is not empty at this point, so this value is false, and the task waits for the
         // upload answers.
         boolean fromUri2 = records.size() <= 0;
         boolean hasNetwork = ErrorHandler.isNetworkAvailable(context);

         for (final AttachmentRecord record : records)
         {
            final int status = record.getStatus();

            if ((status == 2) || (status == -1))
            {
               if (!hasNetwork)
               {
                  if ("515151".equals(appId))
                  {
                     IMManager.getInstance(context).markMsgSendFailed(msgId, refId);
                  }
                  else
                  {
                     markFailed(appId, msgId, refId);
                  }

                  Logger.debug("SendMsgProcess", String.format("checkIfAttachSent return cause network unavailable. %s", task));

                  return false;
               }

               if (UploadManager.getInstance(context).uploadAttachment(record, task.getDbId(), refId, this, this))
               {
                  AttachmentRecord.updateStatus(context, record.getId(), 1);
               }

               Logger.debug("SendMsgProcess", String.format("Added upload task. appId: %s, msgId: %s, attachId: %d", appId, msgId, Long.valueOf(record.getId())));
            }
         }

         return fromUri2;
      }
      Logger.debug("SendMsgProcess", String.format("No attach or all are uploaded. %s", task));
      return true;
   }

   /**
    * Unlike the SendTask overload, this one only logs: the message is dropped without a failure
    * mark or broadcast.
    */
   private static boolean checkIfUserIdChanged(final MqttMessage message)
   {
      boolean result = true;
      
      if (!StringUtils.isEqual(UserInfo.getInstance().getUserId(), message.getFromUserId()))
      {
         final String refId = message.getRefId();
         final String str = refId != null ? refId : "";
         Logger.warn("SendMsgProcess", String.format("checkIfUserIdChanged userId not equals. refId: %s", new Object[]{ str }));
      }
      else {
          result = false;
      }
      
      return result;
   }

   /**
    * Asks the server for messages since the stored "get_message_list_time" (0 when never stored)
    * as request type 3. The fresh random ref id makes each request unique. The next fetch is
    * always rescheduled five minutes out, even when enqueueing fails, so fetching keeps a fixed
    * rhythm.
    */
   void sendGetMessages()
   {
      final ResponseHeader header = new ResponseHeader();
      header.setType(3);
      final RequestEntry entry = new RequestEntry();
      entry.setNotifyResult(true);
      final String userId = UserInfo.getInstance().getUserId();
      entry.setUserId(userId);
      final MessageEnvelope envelope = new MessageEnvelope();
      envelope.setFromUserId(userId);
      envelope.setFromClientId(UserInfo.getInstance().getClientId());
      final long time = UserPreferences.get(context, userId).getLong("get_message_list_time", 0L);
      envelope.setTs(Long.valueOf(time));
      envelope.setRefId(UUID.randomUUID().toString());
      entry.setBody(envelope.toJson());
      header.setParams(entry);
      header.setCallback(sendCallback);
      Logger.debug("SendMsgEvent", String.format("sendGetMessages %d", Long.valueOf(time)));
      if (sendRequest(header))
      {
         gettingMessages = true;
      }
      scheduleGetMessages(false, false);
   }

   static String currentUserId()
   {
      return UserInfo.getInstance().getUserId();
   }

   /**
    * Runs on the send thread after scheduleReadReceipts' one-second delay. Pending receipts are
    * read from the store for the current user, and one "1000" message is built per app, with topic
    * "sys/readed/<appId>". The source lists are cleared once converted. Unsent chat ids then go
    * out as one further receipt for "515151", carried as extra ids. The whole pass is skipped
    * while the transport is down.
    */
   private void sendReadReceipts()
   {
      if (!this.transport.isConnected()) {
         return;
      }
      
      final String senderId = UserInfo.getInstance().getUserId();
      final HashMap<String, ReadReceiptGroup> groupInfos = MessageQuery.queryReadReceipts(context, senderId);
      if (groupInfos != null && !groupInfos.isEmpty())
      {
         for (Map.Entry<String, ReadReceiptGroup> entry : groupInfos.entrySet())
         {
            final String appId = entry.getKey();
            final ReadReceiptGroup group = entry.getValue();
            final ArrayList<String> successIds = group.getIds();
            final ArrayList<String> failedIds = group.getExtraIds();
            
            final ReadReceiptMessage msg = new ReadReceiptMessage();
            ErrorHandler.prepare(msg);
            msg.setType("1000");
            msg.setAppId(appId);
            
            if (successIds != null && !successIds.isEmpty())
            {
               final ArrayList<Long> numList = parseLongList(successIds);
               msg.setIds(numList);
               successIds.clear();
            }
            
            if (failedIds != null && !failedIds.isEmpty())
            {
               final ArrayList<Long> numList = parseLongList(failedIds);
               msg.setExtraIds(numList);
               failedIds.clear();
            }
            
            msg.setTopic(String.format("sys/readed/%s", appId));
            
            // Read receipts have type "1000", so sendMessageInternal sends them over the transport
            // and not through the queue. A 30-second timeout is also armed for each one.
            this.sendMessageDirectly(msg, false);
         }
         
         groupInfos.clear();
      }
      
      final ArrayList<String> conversationIds = ChatMessage.findUnsentMsgIds(context, senderId);
      if (conversationIds != null && !conversationIds.isEmpty())
      {
         final ArrayList<Long> numList = parseLongList(conversationIds);
         conversationIds.clear();
         // Checked again because parseLongList drops ids that are not numbers, which can leave
         // nothing to send.
         if (numList != null && !numList.isEmpty())
         {
            final ReadReceiptMessage msg = new ReadReceiptMessage();
            ErrorHandler.prepare(msg);
            msg.setType("1000");
            msg.setAppId("515151");
            msg.setExtraIds(numList);
            msg.setTopic(String.format("sys/readed/%s", "515151"));
            this.sendMessageDirectly(msg, false);
         }
      }
   }

   /**
    * Each pending draft row holds app id then message id. Every draft is sent again whole, as a
    * stored message is (what 0: rebuilt from its stored JSON).
    */
   private void resendDraftMessages()
   {
      final String uid = UserInfo.getInstance().getUserId();
      final ArrayList<String[]> comments = DraftStore.queryPending(this.context, uid);
      if (comments != null && !comments.isEmpty())
      {
         // The row id is 0 because drafts are found by app and message id.
         for (final String[] comment : comments)
         {
            postSendTask(comment[0], comment[1], 0L, uid);
         }
      }
   }
   
   /**
    * Only upload answers (type 256) are handled. A transfer counts as successful when the status
    * is 2 and the FileResp has result code 1 and a file. Direct uploads resume the waiting
    * message. Attachment uploads store the remote URL and post the send task again, so
    * checkIfAttachSent runs once more. A failed attachment marks the message failed, and for
    * "515151" it also releases the next message of the conversation.
    */
   @Override
   public final void onResponse(final Response response)
   {
      final ResponseHeader header = response.getHeader();
      final int errorId = header.getType();
      switch (errorId)
      {
      case 256:
      {
         final UploadResult result = (UploadResult) header.getParams();
         final String sourceAppId = result.getAppId();
         final String sourceMsgId = result.getMsgId();
         final String sourceRefId = result.getUserId();
         boolean success = response.getStatus() == 2;
         if (success)
         {
            final FileResp fileResp = (FileResp) response.getData();
            success = fileResp != null && fileResp.getResultCode() == 1 && fileResp.getFile() != null;
         }
         // Uploads started by sendMessageDirectly carry "direct_" before the refId.
         if (sourceMsgId.startsWith("direct_"))
         {
            final String sourceLocalUri = result.getLocalUri();
            Logger.debug("SendMsgProcess", String.format("File upload %s. appId: %s, msgId: %s, localUri: %s",
                  success ? "succeed" : "failed", sourceAppId, sourceMsgId, sourceLocalUri));
            // For example, "direct_abc" gives ref id "abc", which with the app id forms the
            // waiting key.
            final String refId = sourceMsgId.substring("direct_".length());
            final HashMap<String, MqttMessage> waiting = waitingMessages;
            if (waiting == null)
            {
               Logger.warn("SendMsgProcess", String.format("WaitingMessages is Null. File upload %s. appId: %s, msgId: %s, localUri: %s",
                     success ? "succeed" : "failed", sourceAppId, sourceMsgId, sourceLocalUri));
               break;
            }
            final MqttMessage message = waiting.get(buildKey(sourceAppId, refId));
            if (message == null)
            {
               Logger.warn("SendMsgProcess", String.format("WaitingMessage is not found. File upload %s. appId: %s, msgId: %s, localUri: %s",
                     success ? "succeed" : "failed", sourceAppId, sourceMsgId, sourceLocalUri));
               break;
            }
            if (success)
            {
               final FileResp fileResp = (FileResp) response.getData();
               final List<AppMessage.Media> medias = message.getMedias();
               if (medias != null && !medias.isEmpty())
               {
                  for (final AppMessage.Media media : medias)
                  {
                     final String fileUri = media.getFileUri();
                     if (StringUtils.isEqual(sourceLocalUri, fileUri))
                     {
                        media.setFileUri(fileResp.getFile().getUrl());
                        media.setExtendUri(fileUri);
                        break;
                     }
                  }
               }
               else
               {
                  Logger.warn("SendMsgProcess", String.format("Medias is empty. File upload %s. appId: %s, msgId: %s, localUri: %s",
                        "succeed", sourceAppId, sourceMsgId, sourceLocalUri));
               }
               // Posted back to the send thread with arg1 0, so sendMessageDirectly runs again on
               // the same object and either uploads the next local file or sends.
               sendHandler.obtainMessage(3, message).sendToTarget();
               break;
            }
            sendFailed(message, -4);
            break;
         }
         Logger.debug("SendMsgProcess", String.format("File upload %s. appId: %s, msgId: %s, attachId: %d",
               success ? "succeed" : "failed", sourceAppId, sourceMsgId, Long.valueOf(result.getAttachId())));
         if (success)
         {
            final FileResp fileResp = (FileResp) response.getData();
            // The attachment is stored as complete (progress 100 of 100) before the task is posted
            // again, so the next checkIfAttachSent no longer finds it unfinished.
            AttachmentRecord.updateTransferState(context, result.getAttachId(), fileResp.getFile().getUrl(), 100, 100, true);
            postSendTask(sourceAppId, sourceMsgId, result.getDbId(), sourceRefId);
            break;
         }
         if ("515151".equals(sourceAppId))
         {
            IMManager.getInstance(context).markMsgSendFailed(sourceMsgId, sourceRefId);
            final ChatMessage msg = ChatMessage.findByMsgAndUser(context, sourceMsgId, sourceRefId);
            if (msg == null)
            {
               Logger.warn("SendMsgProcess", String.format("IM Message[Id:%s] not found.", sourceMsgId));
               break;
            }
            sendNextIMMessage(result.getDbId(), sourceMsgId, msg.getContactId(), sourceRefId);
            break;
         }
         markFailed(sourceAppId, sourceMsgId, sourceRefId);
         break;
      }
      default:
         break;
      }
   }

   /**
    * A message of the user came over the push channel (its JSON is the notice's extra): it is
    * stored. The channel works, so the catch-up fetch of sendGetMessages waits another period.
    */
   @Override
   public final void onMessage(final PushMessage message)
   {
      // Pushes meant for an earlier account are ignored, so their messages are not stored under
      // the current user.
      final String userId = message.getUserId();
      if (StringUtils.isEqual(userId, UserInfo.getInstance().getUserId()))
      {
         MessageManager.getInstance(context).receive(MqttMessage.parse(message.getExtra()), userId);
         lastMessagesTime = SystemClock.uptimeMillis();
      }
   }

   /**
    * Forwards upload progress unchanged to the broadcaster.
    */
   @Override
   public final void onProgress(final String appId, final String msgId, final long refId, final long sentTotal, final long totalSize) {
      broadcaster.notifyProgress(appId, msgId, refId, sentTotal, totalSize);
   }

   /**
    * Removes a pending failure (what 2) for the cached task equal to these values, with row id 0.
    * A task that was obtained with another row id is not matched.
    */
   public final void cancelRetry(final String appId, final String msgId, final String refId) {
      if (sendHandler != null) {
         sendHandler.removeMessages(2, obtainTask(appId, msgId, 0L, refId));
      }
   }

   /**
    * Starts a refresh for the current user and always returns true, whatever the refresh does.
    */
   public final boolean refreshAnswers() {
      final AnswerCache ac = new AnswerCache(context);
      ac.refresh(true, null, UserInfo.getInstance().getUserId());
      
      return true;
   }

   /**
    * Hands the request to getMessagesHandler as what 0, on the looper of the thread that built
    * this object.
    */
   public final boolean postRequest(final int type, final Bundle params, final String url)
   {
      getMessagesHandler.obtainMessage(0, new RequestMessage(type, params, url)).sendToTarget();
      return true;
   }
   
   /**
    * Any callback the created request already has is combined with sendCallback in a
    * CallbackWrapper, and sendCallback alone is used when it has none. This way queue bookkeeping
    * still happens for HTTP requests.
    */
   public final boolean sendHttpRequest(final int errorId, final Bundle params, final String url, final String extra)
   {
      HttpMqttManager.getInstance(context);
      final ResponseHeader header = HttpMqttManager.createRequest(errorId, params, url, extra);
      final ActionClickListener listener = header.getCallback();
      header.setCallback(listener != null ? new CallbackWrapper(sendCallback, listener) : sendCallback);
      synchronized (this) {
        if (sender == null) {
          sender = new RequestQueue();
        }
        return sender.enqueue(header) >= 0;
      }
   }

   /**
    * arg1 1 marks a resend. It goes through the request queue with type 0 and does not arm the
    * 30-second timeout.
    */
   public final boolean resendDirectly(final MqttMessage msg)
   {
      sendHandler.obtainMessage(3, 1, 0, msg).sendToTarget();
      return true;
   }

   /**
    * The JSON is parsed on the send thread. arg1 0 marks a first attempt, which arms the 30-second
    * timeout.
    */
   public final boolean sendDirectlyJson(final String msgKey)
   {
      sendHandler.obtainMessage(3, msgKey).sendToTarget();
      return true;
   }

   /**
    * Uses row id 0 and the current user. Chat messages look their row up by id, so they need
    * sendMessageWithId.
    */
   public final boolean sendMessage(final String appId, final String msgId) {
      Logger.debug("SendMsgProcess", String.format("sendMessage(%s, %s)", appId, msgId));
      final boolean result = postSendTask(appId, msgId, 0L, UserInfo.getInstance().getUserId());
      return result;
   }

   /**
    * The row id lets chat sends find their stored row and the conversation it belongs to.
    */
   public final boolean sendMessageWithId(final String appId, final String msgId, final long msgSendDBId) {
      Logger.debug("SendMsgProcess", String.format("sendMessageWithId(%s, %s, %d)", appId, msgId, Long.valueOf(msgSendDBId)));
      final boolean result = postSendTask(appId, msgId, msgSendDBId, UserInfo.getInstance().getUserId());
      return result;
   }

   /**
    * Starts an immediate fetch only when every condition holds: enabled, a session exists, more
    * than 300000 ms (five minutes) since the last push or fetch result, and more than 180000 ms
    * since the last request started here. After reset both times are 0, so the first call passes
    * as long as the uptime exceeds five minutes. It always returns true.
    */
   public final boolean setGetMessagesEnabled(final boolean getMessagesEnabled)
   {
      if ((getMessagesEnabled) && (UserInfo.getInstance().getSession() != null) && (SystemClock.uptimeMillis() - lastMessagesTime > 300000L) && (SystemClock.uptimeMillis() - lastGetMessagesRequestTime > 180000L))
      {
         if (!gettingMessages)
         {
            lastGetMessagesRequestTime = SystemClock.uptimeMillis();
            scheduleGetMessages(false, true);
         }
         else
         {
           Logger.warn("SendMsgEvent", "setGetMessagesEnabled getting, weird!");
         }
      }

      return true;
   }

   /**
    * Debounces receipts: each call replaces the pending what 5, so a burst of calls within one
    * second gives one sendReadReceipts pass. It returns false without scheduling while the
    * transport is down.
    */
   public final boolean scheduleReadReceipts(final String[] msgIds)
   {
      boolean result = false;
      if (!transport.isConnected())
      {
         result = false;
      }
      else
      {
         sendHandler.removeMessages(5);
         sendHandler.sendMessageDelayed(sendHandler.obtainMessage(5, msgIds), 1000L);
         result = true;
      }
      return result;
   }

   /**
    * Transport confirmation of a sent message. Read receipts mark their ids read locally. A
    * "505050" message of type "3004" stores its sender as the last contacts user. Topics
    * "userinit" and "userlogout" are recorded or announced. A chat message ("515151") is settled
    * as sent through its cached task, at the front of the queue.
    */
   @Override
   public final void onMessageSent(final MqttMessage message) {
      final String type = message.getType();
      // The message went: the 30-second timeout that sendMessageDirectly armed for this same
      // instance (a read receipt, "userinit", "userlogout", a direct send) is cancelled.
      sendHandler.removeMessages(4, message);
      if ("1000".equals(type)) {
         final ReadReceiptMessage msg = (ReadReceiptMessage)message;
         final String appId = msg.getAppId();
         final List<Object> successIds = (List<Object>)msg.getIds();
         final List<Object> failedIds = (List<Object>)msg.getExtraIds();
         // When both lists exist, the extra ids are appended to the message's own id list, so that
         // list object grows. When only extra ids exist, they are used alone.
         List<Object> collection2 = failedIds;
         if (failedIds != null && !failedIds.isEmpty())
         {
            if (successIds != null)
            {
               successIds.addAll(failedIds);
               collection2 = successIds;
            }
         }
         else
         {
            collection2 = successIds;
         }
         if (collection2 != null && !collection2.isEmpty()) {
            final int total = collection2.size();
            int count = 0;
            final ArrayList<String> idList = new ArrayList();
            for (Object id : collection2) {
               idList.add(String.valueOf(id));
               ++count;
               // Ids are marked read in batches of 800.
               if (count % 800 == 0 || count == total)
               {
                  final String[] msgIds = idList.toArray(new String[idList.size()]);
                  if ("515151".equals(appId))
                  {
                     IMManager.getInstance(context.getApplicationContext()).markMsgsRead(msgIds, msg.getFromUserId());
                  }
                  else if ("10000".equals(appId))
                  {
                     MessageManager.getInstance(context.getApplicationContext()).markReadIds(msgIds, appId, msg.getFromUserId());
                  }
                  else
                  {
                     MessageManager.getInstance(context.getApplicationContext()).markRead(appId, msgIds, msg.getFromUserId());
                  }
                  idList.clear();
               }
            }
         }
      }
      else
      {
         final String tag = message.getTopic();
         final String appId = message.getAppId();
         if ("505050".equals(appId) && "3004".equals(type)) {
            final PreferenceStore ps = new PreferenceStore(context.getApplicationContext());
            ps.setLastContactsUserId(message.getFromUserId());
         }
         if ("userinit".equals(tag)) {
            KeyValueStore.putString(context.getApplicationContext(), "is_user_init", "1", message.getFromUserId());
         }
         else if ("userlogout".equals(tag)) {
            broadcaster.sendBroadcast(new Intent("cn.ixdevan.sxyf.action.USER_LOGOUT_SENT"));
            if (logoutListener != null) {
               logoutListener.onLogoutSent();
            }
         }
         else if ("515151".equals(appId)) {
            // Same success handling as sendChatResult, but with row id 0, so it works only while a
            // cached task with equal values is still reachable.
            final SendTask task = obtainTask(appId, message.getRefId(), 0L, message.getFromUserId());
            sendHandler.removeMessages(2, task);
            sendHandler.sendMessageAtFrontOfQueue(sendHandler.obtainMessage(1, task));
         }
      }
   }

   /**
    * Keeps a running task only when it belongs to the same user. Any other earlier task is
    * cancelled before a new one starts. The app ids come from the comma-separated
    * "user_init_app_ids" preference. When that preference is empty, no task starts, and the method
    * still returns true.
    */
   public final synchronized boolean sendPullInit()
   {
      final String userId = UserInfo.getInstance().getUserId();
      if (pullInitTask != null)
      {
         if (!pullInitTask.isStopped() && pullInitTask.getTaskStatus() != AsyncTask.Status.FINISHED && StringUtils.isEqual(userId, pullInitTask.getUserId()))
         {
            Logger.debug("SendMsgProcess", "sendPullInit task is still running.");
            return true;
         }
         pullInitTask.cancelTask();
         Logger.debug("SendMsgProcess", "sendPullInit early task cancel.");
      }
      final String appIds = UserPreferences.getString(context, userId, "user_init_app_ids");
      if (!StringUtils.isEmpty(appIds))
      {
         final String[] appIdArray = appIds.split(",");
         if (appIdArray != null && appIdArray.length > 0) {
            pullInitTask = new PullInitTask(this, context, session, broadcaster, userId, (byte)0);
            final HashMap<String, String> appIdAndSyncIds = AppEntry.mapAppNames(context, appIdArray, userId);
            pullInitTask.startTask(new Object[] { appIdArray, appIdAndSyncIds });
         }
      }
      return true;
   }

   /**
    * Same as resendDirectly, but the message arrives as JSON and is parsed on the send thread.
    */
   public final boolean resendDirectlyJson(final String msgKey)
   {
      sendHandler.obtainMessage(3, 1, 0, msgKey).sendToTarget();
      return true;
   }
   
   /**
    * ensureConnected runs first so the connection check below can succeed. Once connected, the
    * logout is posted at the front of the queue, so it goes before other pending work.
    * onMessageSent reports it through a broadcast and the LogoutListener.
    */
   public final boolean sendLogout()
   {
      this.transport.ensureConnected();
      boolean result = false;
      if (!this.transport.isConnected())
      {
         result = false;
      }
      else
      {
         final MqttMessage message = new MqttMessage();
         ErrorHandler.prepare(message);
         message.setTopic("userlogout");
         sendHandler.sendMessageAtFrontOfQueue(sendHandler.obtainMessage(3, message));
         result = true;        
      }
      return result;
   }

   /**
    * arg1 2 sends once through the request queue with type 2. No uploads and no timeout are
    * involved, and a failure is broadcast at once.
    */
   public final boolean sendDirectlyOnce(final String msgKey)
   {
      sendHandler.obtainMessage(3, 2, 0, msgKey).sendToTarget();
      return true;
   }

   /**
    * Returns the two current ids of a running pull-init task as "a,b". It returns null when no
    * task is running or the ids are not exactly two.
    */
   public final String getPullInitProgress()
   {
      String pullInitIds = null;
      final PullInitTask task = this.pullInitTask;
      if ((task != null) && (!task.isStopped()) && (task.getTaskStatus() == AsyncTask.Status.RUNNING))
      {
         final String[] idsArray = task.getCurrentIds();
         if ((idsArray != null) && (idsArray.length == 2))
         {
            pullInitIds = String.format("%s,%s", new Object[] { idsArray[0], idsArray[1] });
         }
      }
      return pullInitIds;
   }

   /**
    * Removing first means repeated calls leave one pending draft pass (what 8).
    */
   public final boolean resendDrafts()
   {
      sendHandler.removeMessages(8);
      sendHandler.sendEmptyMessage(8);
      return true;
   }

   /**
    * Clears pending work and fetch state, for example when the account changes. Send tasks, direct
    * sends, timeouts, receipts and init messages are dropped, as are both getMessagesHandler
    * codes. Pending results (what 1 and 2) and draft passes (what 8) stay queued. The times go to
    * 0, so the next setGetMessagesEnabled can fetch at once.
    */
   public final void reset()
   {
      if (this.sendHandler != null)
      {
         this.sendHandler.removeMessages(0);
         this.sendHandler.removeMessages(3);
         this.sendHandler.removeMessages(4);
         this.sendHandler.removeMessages(5);
         this.sendHandler.removeMessages(6);
         this.sendHandler.removeMessages(7);
      }
      if (this.getMessagesHandler != null)
      {
         this.getMessagesHandler.removeMessages(0);
         this.getMessagesHandler.removeMessages(1);
      }
      final PullInitTask task = this.pullInitTask;
      if (task != null)
      {
         task.cancelTask();
      }
      this.gettingMessages = false;
      this.lastGetMessagesRequestTime = 0L;
      this.lastMessagesTime = 0L;
   }

   /**
    * Ends the send thread. Anything still queued on it no longer runs, and posts through
    * sendHandler stop reaching handleMessage.
    */
   public final void release()
   {
      if (this.sendHandler != null)
      {
         this.sendHandler.removeMessages(0);
         this.sendHandler.removeMessages(3);
         this.sendHandler.removeMessages(7);
         this.sendHandler.removeMessages(6);
         this.sendHandler.removeMessages(5);
      }
      if (this.sendThread != null)
      {
         this.sendThread.quit();
         this.sendThread = null;
      }
   }

   /**
    * Dispatches the send thread's work codes. 0 builds and sends a stored message. 1 and 2 settle
    * a send as sent or failed. 3 sends a message directly, with arg1 selecting first attempt,
    * resend or a single try. 4 is the 30-second timeout. 5 sends read receipts, 6 sends a "3004"
    * message for "505050", 7 sends "userinit" and 8 resends drafts. Every code returns true, even
    * when a send is deferred; only unknown codes return false.
    */
   @Override
   public final boolean handleMessage(final Message msg) {
      boolean success = true;
      Object[] various = new Object[2];
      various[0] = Integer.valueOf(msg.what);
      Object objText;
      if (msg.obj != null)
      {
         // Arrays are expanded for the log line, because String.valueOf alone prints only an
         // array's type and hash.
         objText = msg.obj instanceof Object[] ? Arrays.toString((Object[])msg.obj) : String.valueOf(msg.obj);
      }
      else {
         objText = "";
      }
      various[1] = objText;
      Logger.debug("SendMsgProcess", String.format("handle what: %d, obj: %s", various));

      switch (msg.what)
      {
      case 2:
         sendTask((SendTask)msg.obj, false);
         break;
      case 0:
         final SendTask task = (SendTask)msg.obj;
         if (!checkIfUserIdChanged(task))
         {
            if ("515151".equals(task.getAppId()))
            {
               final String checkFromUserId = task.getUserId();
               final String msgId = task.getMsgId();
               final long msgSendDBId = task.getDbId();
               final ChatMessage chatMessage = ChatMessage.findWithContactById(context, msgSendDBId);
               if (chatMessage == null)
               {
                  Logger.warn("SendMsgProcess", String.format("IM Message[Id:%d, MsgId:%s] not found.", Long.valueOf(msgSendDBId), msgId));
               }
               else
               {
                  final int chatStatus = chatMessage.getStatus();
                  // Rows with status 3 or 4 are skipped, so the same message is not sent twice.
                  if (chatStatus == 3 || chatStatus == 4) {
                     return true;
                  }
                  else
                  {
                     // Messages of one conversation go out in order: when the previous row has
                     // status 2 or 3, nothing is sent now. sendNextIMMessage posts this message
                     // again once the previous one settles.
                     final ChatMessage curMsg = ChatMessage.findPreviousInContact(context, msgSendDBId, chatMessage.getContactId(), checkFromUserId);
                     final int status = curMsg != null ? curMsg.getStatus() : -1;
                     // Wait until the previous message of this conversation is no longer being sent.
                     if (status == 2 || status == 3) {
                        return true;
                     }
                     else
                     {
                        final int type = chatMessage.getType();
                        // Type 1 rows carry attachments, and they wait here until every upload has
                        // finished.
                        if (type == 1)
                        {
                           final boolean sentAttach1 = checkIfAttachSent(task);
                           if (!sentAttach1) {
                              return true;
                           }
                        }
                        ChatMessage.markFailed(context, chatMessage.getContactId(), msgId, checkFromUserId);
                        final MqttMessage value = new MqttMessage();
                        value.setAppId("515151");
                        // With a remote session id, the message goes to that session. Without one,
                        // it carries the contact as a "cc" item instead.
                        final String refId = ChatSession.findRemoteSessionIdByContact(context, chatMessage.getContactId(), checkFromUserId);
                        if (!StringUtils.isEmpty(refId))
                        {
                           value.setParentId(refId);
                        }
                        value.setFromUserId(checkFromUserId);
                        value.setFromClientId(UserInfo.getInstance().getClientId());
                        String msgType = chatMessage.getMediaType();
                        if (msgType == null) {
                           msgType = "3006";
                        }
                        value.setType(msgType);
                        value.setRefId(msgId);
                        final String content = chatMessage.getTextContent();
                        // This one exact content is replaced by a title and body taken from string
                        // resources, sent as ContentObject JSON.
                        if ("3017".equals(msgType) && "##**\u8fd0\u8425\u7edf\u8ba1**##".equals(content))
                        {
                           final ContentObject contentObject = new ContentObject();
                           contentObject.setTitle(context.getString(R.string.keyword_operation_title));
                           contentObject.setContent(context.getString(R.string.keyword_operation_content));
                           value.setContent(contentObject.toJson());
                        }
                        else
                        {
                           value.setContent(content);
                        }
                        if (StringUtils.isEmpty(value.getParentId()))
                        {
                           final ContactItem item = new ContactItem();
                           item.setRole("cc");
                           item.setId(chatMessage.getContactId());
                           final Contact person = chatMessage.getContact();
                           if (person != null)
                           {
                              // Contacts of type 13 are named by their position; all others by
                              // their name. A missing contact gives an empty name and avatar, with
                              // user type "1".
                              if (13 == person.getType())
                              {
                                 item.setName(person.getPosition());
                              }
                              else
                              {
                                 item.setName(person.getName());
                              }
                              item.setUserType(String.valueOf(person.getType()));
                              item.setAvatar(person.getAvatar());
                           }
                           else
                           {
                              item.setName("");
                              item.setUserType(String.valueOf(1));
                              item.setAvatar("");
                           }
                           ArrayList<ContactItem> users = new ArrayList<ContactItem>();
                           users.add(item);
                           value.setItems(users);
                        }
                        if (type == 1)
                        {
                           final ArrayList<AttachmentRecord> records = AttachmentRecord.queryByMsg(context, "515151", msgId, checkFromUserId);
                           if ((records != null) && (!records.isEmpty()))
                           {
                              value.setMedias(toMediaList(records));
                           }
                        }
                        else if (type == 2)
                        {
                           // The location is sent only when it parses into exactly three parts:
                           // latitude, longitude and address. The content is then cleared.
                           // Otherwise the stored text goes out as it is.
                           final String[] addressInfo = IMManager.parseLocation(chatMessage.getTextContent());
                           if (addressInfo.length == 3)
                           {
                              final LocationData loc = new LocationData();
                              loc.setLatitude(addressInfo[0]);
                              loc.setLongitude(addressInfo[1]);
                              loc.setAddress(addressInfo[2]);
                              value.setPosition(loc);
                              value.setContent("");
                           }
                        }

                        sendMqtt(value, task);
                        return true;
                     }
                  }
               }

               return true;
            }

            final String appId = task.getAppId();
            final String msgId = task.getMsgId();
            final String refId = task.getUserId();
            final boolean sentAttach = checkIfAttachSent(task);
            if (sentAttach)
            {
               final int status = AppMessage.queryLocalStatus(context, appId, msgId, refId);

               // Only messages whose local status is -14 or -12 are rebuilt from their stored JSON
               // and sent. Any other status leaves the task without a send.
               if ((status == -14) || (status == -12))
               {
                  AppMessage.markDeleted(context, appId, msgId, refId);
                  final AppMessageEntry entry = AppMessageEntry.findByMsgAndApp(context, appId, msgId, refId);
                  final String messageData = entry.getData();
                  final MqttMessage msgTotalUrl = MqttMessage.parse(messageData);
                  // The stored id and table id are cleared, and the current user and client are
                  // set before sending.
                  msgTotalUrl.setId(null);
                  msgTotalUrl.setFromUserId(refId);
                  msgTotalUrl.setFromClientId(UserInfo.getInstance().getClientId());
                  final ItemsSection realTable = msgTotalUrl.getTable();
                  if (realTable != null) {
                     realTable.setId((String)null);
                  }
                  final List<AttachmentRecord> records = AttachmentRecord.queryByMsg(context, appId, msgId, refId);
                  final List<MqttMessage> children = msgTotalUrl.getChildren();
                  // A message without children takes every attachment record as its media.
                  // Otherwise fillMediaIds spreads the records over the message and its children
                  // by media id.
                  if (((children == null) || (children.isEmpty())) && (records != null) && (!records.isEmpty()))
                  {
                     msgTotalUrl.setMedias(toMediaList(records));
                  }
                  else
                  {
                     fillMediaIds(records, msgTotalUrl);
                  }
                  sendMqtt(msgTotalUrl, task);
               }
            }
         }
         break;

      case 1:
         sendTask((SendTask)msg.obj, true);
         break;

      case 7:
         if (this.transport.isConnected())
         {
            final MqttMessage message = new MqttMessage();
            ErrorHandler.prepare(message);
            message.setTopic("userinit");
            sendMessageDirectly(message, false);
         }
         break;

      case 3:
         if (2 == msg.arg1)
         {
            final Object payload = msg.obj;
            MqttMessage message;
            if ((payload instanceof MqttMessage))
            {
               message = ((MqttMessage)payload);
            }
            else
            {
               message = MqttMessage.parse((String)payload);
            }
            // A single try that fails is broadcast at once with -2 or -1. No timeout is armed,
            // because the send went to the queue directly.
            if (!checkIfUserIdChanged(message) && !sendMessageInternal(message, 0L, true, true, 2)) {
               sendFailed(message, ErrorHandler.isNetworkAvailable(context) ? -2 : -1);
            }
            break;
         }
         else if (1 == msg.arg1)
         {
            processMessage(msg, true);
         }
         else
         {
            processMessage(msg, false);
         }
         break;

      case 4:
         // Reached 30 seconds after a first direct send unless onMessageSent removed it. A later
         // confirmation of the same message still runs onMessageSent's bookkeeping.
         sendFailed((MqttMessage)msg.obj, -3);
         break;
      case 5:
         sendReadReceipts();
         break;
      case 6:
         final MqttMessage mqtt3005 = new MqttMessage();
         ErrorHandler.prepare(mqtt3005);
         mqtt3005.setAppId("505050");
         mqtt3005.setType("3004");
         // Sent through the request queue as request type 2. Its result is not checked here.
         sendMessageInternal(mqtt3005, 0L, true, true, 2);
         break;

      case 8:
         resendDraftMessages();
         break;

      default:
         success = false;
         break;
      }
      
      return success;
   }
}
