/*
 * Shows one conversation as a list over a database cursor of messages and lets the user send text,
 * voice, images, locations and files into it. onViewCreated wires the views and loads the contact
 * or recent-conversation row that supplies the title and type. onActivityCreated must run after
 * it: it opens the message cursor, registers four content observers that post codes to the
 * handler, attaches the adapter and restores a stored draft. Outgoing content is first saved
 * locally through IMManager, which yields a TimedText, and then handed to ChatSender.send. Picker
 * screens report back through onActivityResult by request code. onPause saves the draft, and
 * onDestroyView unregisters the observers, drops queued handler codes and closes the cursor.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.rallatra.android.framework.util.FileUtils;
import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.extend.school.ui.ClassInfoManage;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.AttachmentDownloader;
import cn.rallatra.mforce.logic.IMManager;
import cn.rallatra.mforce.logic.KeyValueStore;
import cn.rallatra.mforce.logic.LinkFormatter;
import cn.rallatra.mforce.logic.OrderLogic;
import cn.rallatra.mforce.logic.PreferenceStore;
import cn.rallatra.mforce.logic.TimedText;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.AppBehavior;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.logic.store.AppInfoUri;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.AttachmentUris;
import cn.rallatra.mforce.logic.store.BusinessText;
import cn.rallatra.mforce.logic.store.ChatMessage;
import cn.rallatra.mforce.logic.store.ChatSession;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.logic.store.BusinessContract;
import cn.rallatra.mforce.logic.store.RecentConversation;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.BaseLocation;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.FileChooser;
import cn.rallatra.mforce.ui.Location;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.SelectOriginalImage;
import cn.rallatra.mforce.ui.SessionInfo;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.base.BaseFragment;
import cn.rallatra.mforce.ui.base.PageInfo;
import cn.rallatra.mforce.ui.view.ProgressBarView;
import cn.rallatra.mforce.ui.view.ProgressTextView;
import cn.rallatra.mforce.ui.view.PullListView;
import cn.rallatra.mforce.ui.view.PullListener;
import cn.rallatra.mforce.ui.view.PullView;
import cn.rallatra.mforce.utils.AttachmentOpener;
import cn.rallatra.mforce.utils.BitmapCache;
import cn.rallatra.android.framework.util.BitmapUtils;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.common.audio.AudioPlayer;
import cn.rallatra.mforce.widget.common.audio.AudioPlayerController;
import cn.rallatra.mforce.widget.common.audio.AudioPlayerView;
import cn.rallatra.mforce.widget.common.bubble.MusicPlayerImageView;
import cn.rallatra.mforce.widget.common.imfooter.EmotionParser;
import cn.rallatra.mforce.widget.common.imfooter.Footer;
import cn.rallatra.mforce.widget.common.imfooter.ImEditText;
import cn.rallatra.mforce.widget.common.imfooter.OnFooterActionListener;
import cn.rallatra.mforce.widget.common.imfooter.OnFooterExpandListener;
import cn.rallatra.mforce.widget.common.imfooter.OnInputChangeListener;
import cn.rallatra.mforce.widget.common.imfooter.OnSendListener;
import cn.rallatra.mforce.widget.common.imfooter.OnVoicePlayListener;
import cn.rallatra.mforce.widget.common.imfooter.OnVoiceRecordListener;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.ixdevan.sxyf.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment is its own listener for clicks, pull-to-refresh, footer buttons, sending, input
 * changes and voice events, so onViewCreated registers this same instance with the title button,
 * the pull view and every footer callback.
 */
public final class ChatFragment extends BaseFragment implements View.OnClickListener,
        PullListener, OnFooterExpandListener, OnSendListener,
        OnInputChangeListener, OnVoicePlayListener, OnVoiceRecordListener,
        OnFooterActionListener {

    /**
     * Context menu item ids. onCreateContextMenu adds them and onContextItemSelected switches on
     * them. menu_delete, menu_del_sync and menu_del_file all lead to the same deleteMessage call;
     * menu_del_att stops playback first and then deletes.
     */
    private final static int menu_delete = 0;

    private final static int menu_copy = 1;

    private final static int menu_forward = 2;

    private final static int menu_del_sync = 3;

    private final static int menu_del_att = 5;

    private final static int menu_reload = 7;

    private final static int menu_del_file = 8;

    /**
     * Set on each content click to the list position minus one, which offsets the single header
     * view that onViewCreated adds above the messages.
     */
    static int clickedPosition;

    /**
     * Lookbehind and lookahead keep the markers out of the match, and the lazy group stops at the
     * next "fileHeader:" or at ":fileLast". For "hi fileHeader:/sdcard/a.jpg:fileLast" the match
     * is "/sdcard/a.jpg". This is the form wrapFileHeader builds and the copy actions put on the
     * clipboard.
     */
    protected static final Pattern fileHeaderPattern = Pattern.compile(
            "(?<=fileHeader:)(.*?)(?=(fileHeader:|:fileLast))",
            Pattern.CASE_INSENSITIVE);

    private String title;

    String searchText;

    private String forwardContactId;

    String chatTitle;

    String avatarUrl;

    String sessionId;

    String contactId;

    /**
     * Uptime in milliseconds of the last completed reload; reloadMessages compares against it to
     * allow at most one reload per 200 ms.
     */
    long lastReloadTime;

    /**
     * Time of the first row of the cursor opened in onActivityCreated; every later reload queries
     * relative to this time, so the messages it bounds stay in the list.
     */
    long lastMessageTime;

    /**
     * Taken from the contact row, or from the recent conversation when no contact exists. It picks
     * the title button icon, the screen the title button opens, and whether updateSendButtons
     * checks send permission.
     */
    int contactType;

    boolean searching;

    boolean resumed;

    /**
     * Computed in onViewCreated. It chooses queryMessagesAfter over queryMessagesByTable at start,
     * queryMessagesBefore over queryMessagesByTime on reload, and whether getContactInfo reads
     * participants from the loaded contacts or from cursor columns.
     */
    boolean isSpecialChat;

    private boolean isSchoolVersion;

    /**
     * Row id of the stored draft. Values below 1 mean no draft row exists yet; onPause replaces it
     * with the id returned by upsertEntry.
     */
    private long draftId;

    /**
     * When true, onPause writes the input text to the draft store and resets the flag, so an
     * unchanged input causes no write.
     */
    boolean draftDirty;

    private ChatTextWatcher textWatcher;

    /**
     * Kept from the camera result (request 2) until the SelectOriginalImage result (request 11),
     * so the captured file can be deleted when the original image is not sent.
     */
    private String cameraImagePath;

    private AlertDialog deleteSyncDialog;

    private boolean syncDeleteEnabled;

    ListLoader recorder;

    /**
     * Message id whose deletion waits on the confirmation dialog that deleteMessage shows.
     */
    String pendingDeleteId;

    /**
     * Local row id (cursor column 0) of the long-pressed message. onContextItemSelected ignores
     * the selection while this is below 1.
     */
    private long selectedMessageId;

    Context context;

    private ImageButton titleRightButton;

    private Footer footer;

    private ImEditText inputEdit;

    private PullListView pullView;

    ListView listView;

    View chatHeadView;

    MusicPlayerImageView musicPlayerView;

    ChatAdapter adapter;

    /**
     * Current message cursor. loadCursor and reloadMessages replace it, the adapter is switched to
     * each new one, and onDestroyView closes it.
     */
    Cursor cursor;

    /**
     * Each observer posts one handler code when its URI changes: the message and contact observers
     * post 6, which reloads the list; the group observer posts 4 and the draft observer 5.
     */
    private ChatContentObserver messageObserver;

    private ChatContentObserver contactObserver;

    private ChatContentObserver groupObserver;

    private ChatContentObserver draftObserver;

    private KeyValueStore draftStore;

    IMManager messageManager;

    private Contact contactSession;

    private Contact groupSession;

    /**
     * Weak references to progress views. onDestroyView removes each view that is still alive from
     * MForceApp's progress listeners and then clears the list.
     */
    ArrayList<WeakReference<ProgressTextView>> progressTextViews;

    ArrayList<WeakReference<ProgressBarView>> progressBarViews;

    private AudioPlayerController messageMenu;

    private AudioPlayer messageMenuView;

    /**
     * Intent used to open the gallery or camera. It is stored because ImageUtils.getResultPath
     * needs it together with the result data to find the chosen or captured image.
     */
    private Intent pendingIntent;

    BitmapCache fileCache;

    /**
     * -4 means no file is selected. Copying or forwarding an image attachment sets it to the
     * attachment's id, and request 7 reads it to find the downloaded file.
     */
    private long selectedFileId = -4L;

    /**
     * Number of messages loaded, starting at 30. Each pull that ends on a full page raises it to
     * the current row count plus 15; for example 30 loaded rows give 45.
     */
    private int pageSize = 30;

    /**
     * Read once in onActivityCreated to show or hide the footer before updateSendButtons may hide
     * it again.
     */
    boolean footerVisible = true;

    /**
     * Both the item click listener and the handler are built with this fragment; the handler
     * receives the codes posted by the observers, the throttle and the pull listener.
     */
    View.OnClickListener clickListener = new ChatItemClickListener(this);

    Handler handler = new ChatHandler(this);

    /**
     * Builds an attachment record for a file path, tags it with the current client id, clears the
     * status flag and saves it as a local message of type 1. Returns null when IMManager cannot
     * build the record, and sendMessage then does nothing. msg_function carries the voice length
     * from onVoiceRecorded and is 0 for every other caller.
     */
    private TimedText buildMessage(final String contactId, final String content,
                                   final int contentType, final int msg_function,
                                   final boolean hasOriginal) {// 文件类型
        final AttachmentRecord msg = IMManager.buildFileMessage(content,
                contentType, msg_function, hasOriginal);
        if (msg != null) {
            msg.setUserId(UserInfo.getInstance().getClientId());
            PreferenceStore.clearIllegalStatusIFlag(getActivity());
            return messageManager.saveLocalMsgDefault(null, contactId, msg, 1);
        }
        return null;
    }

    /**
     * Shortcut for building a file message with function 0, used for images, apk icons and files.
     */
    TimedText buildMessageDefault(final String contactId, final String content,
                                  final int contentType, final boolean hasOriginal) {
        return buildMessage(contactId, content, contentType, 0, hasOriginal);
    }

    /**
     * Stores the contact id and title in the arguments bundle; onCreate reads both keys back. The
     * title is added to the same bundle after it is attached, so one bundle holds both values.
     */
    public static ChatFragment newInstance(String contactId, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("contact_id", contactId);
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(bundle);
        Bundle arguments = fragment.getArguments();
        arguments.putString("title", title);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Resends a stored message, but only when a contact row exists for this contact and the
     * current client. A missing stored message, or one with media type "3017" whose text fails
     * isValidMessageJson, stops the resend without notice. A thrown exception marks the message
     * failed for the current sender.
     */
    void resendMessage(final long localId,
                       final String messageId) {
        String senderId = UserInfo.getInstance().getClientId();
        FragmentActivity activity = getActivity();
        if (Contact.hasContact(activity, contactId, senderId)) {
            PreferenceStore.clearIllegalStatusIFlag(activity);
            ChatMessage stored = ChatMessage.findWithTextById(activity, localId);
            boolean validMessage = stored != null && (!"3017".equals(stored.getMediaType())
                    || messageManager.isValidMessageJson(stored.getTextContent()));
            if (!validMessage) {
                return;
            }
            try {
                // The offline toast is only a notice; the send call still runs afterwards.
                if (!ErrorHandler.isNetworkAvailable(getActivity())) {
                    showToast(R.string.network_unavailable_retry_later);
                }
                ChatSender.send("515151", messageId,
                        localId);
            } catch (Exception e) {
                Logger.error("ChatFragmentErr", String.format(
                        "reSendMsg %s error.", messageId), e);
                messageManager.markMsgSendFailed(
                        messageId, senderId);
            }
        }
    }

    /**
     * A null message, such as a failed buildMessage result, is ignored. The TimedText's text is
     * used as the message id, as the catch block shows, and its timestamp fills the argument that
     * resendMessage fills with the local row id. On an exception the message is marked failed for
     * the current client.
     */
    void sendMessage(final TimedText msg) {
        if (msg != null) {
            try {
                if (!ErrorHandler.isNetworkAvailable(getActivity())) {
                    showToast(R.string.network_unavailable_retry_later);
                }
                ChatSender.send("515151", msg.getText(), msg.getTimestamp());
            } catch (Exception e) {
                final String messageId = msg.getText();
                Logger.error("ChatFragmentErr", String.format(
                        "sendMessage %s error.", messageId), e);
                messageManager.markMsgSendFailed(
                        messageId, UserInfo.getInstance().getClientId());
            }
        }
    }

    /**
     * Sets the attachment's stored status to -1.
     */
    void resetAttachment(long attachmentId) {
        AttachmentRecord.updateStatus(context, attachmentId, -1);
    }

    // Keeps the first visible message in place after older messages were loaded above it
    void restoreScrollPosition(Cursor newCursor) {
        int headerViewsCount = listView.getHeaderViewsCount();
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int count = newCursor.getCount();
        // When the first visible row is the header at position 0, the first message row at
        // position 1 becomes the anchor instead.
        int position = firstVisiblePosition == 0 ? firstVisiblePosition + 1 : firstVisiblePosition;
        // The anchor moves down by the number of newly added rows, less the header count. Example:
        // anchor 5, adapter had 30 rows, new cursor has 45, one header: 5 + 15 - 1 = 19, and the
        // selection is set at 19 + 1 = 20. This must be computed before changeCursor, since the
        // adapter count changes with it.
        int target = position + (count - adapter.getCount()) - listView.getHeaderViewsCount();
        adapter.changeCursor(newCursor);
        View childAt;
        // Takes the child view of the same anchor row so its current top offset can be kept.
        if (firstVisiblePosition == 0) {
            childAt = listView.getChildAt(1);
        } else {
            childAt = listView.getChildAt(0);
        }
        int top = childAt.getTop();
        View sendTime = childAt.findViewById(R.id.txt_sendtime);
        // If the anchor row shows its send time, and in the new cursor that row is at most 2
        // minutes after the row before it, the kept top is moved down by the label's height and
        // both margins. Example: 90000 ms apart gives 90000 / 60000 = 1, which is within 2. With
        // no previous row the difference is 0, so the offset is also applied.
        if (sendTime != null && sendTime.getVisibility() == View.VISIBLE) {
            Cursor item = (Cursor) adapter.getItem(target);
            if (item != null) {
                long time = ChatCursors.getTime(item);
                if ((time - (item.moveToPrevious() ? ChatCursors.getTime(item) : time)) / 60000L <= 2L) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sendTime.getLayoutParams();
                    int height = sendTime.getHeight() + layoutParams.topMargin;
                    top = layoutParams.bottomMargin + height + top;
                }
            }
        }
        // Hides the loading header that onPullStateChanged showed during the pull.
        chatHeadView.setVisibility(View.GONE);
        listView.setSelectionFromTop(target + headerViewsCount, top);
    }

    /**
     * Downloads through the application-wide downloader, so the download is not tied to this
     * fragment's activity.
     */
    void downloadAttachment(String messageId, long fileId, int fileType, String fileUrl) {
        AttachmentDownloader.getInstance(context.getApplicationContext())
                .download("515151", messageId, fileId, fileType, fileUrl);
    }

    /**
     * Finishes the host with the contact id as result data; a null id reports a removed contact
     * for request 9.
     */
    private void returnContactResult(final String contactId) {
        Intent intent = new Intent();
        intent.putExtra("contact_id", contactId);
        finishWithResult(intent);
    }

    /**
     * Creates the audio player and its controller on first use only and reuses them afterwards.
     * setSearching(true) calls this with the session id and the music player view.
     */
    void showMessageMenu(final String id, final AudioPlayerView source) {
        if (messageMenu == null) {
            messageMenuView = new AudioPlayer(context);
            messageMenu = new AudioPlayerController(context, messageMenuView, new AudioPlayListener(this));
        }
        messageMenu.play(id, source);
    }

    /**
     * Deletes at once when sync deletion is off and the message is from someone else, or when ty
     * is 5; callers pass the message status as ty. Otherwise the id is kept and a confirmation
     * dialog opens. Example: an own message with sync deletion off and status 0 gives false ||
     * false, so the dialog is shown.
     */
    private void deleteMessage(final String contactId, final String messageId, final String senderId, final int ty) {
        if (!syncDeleteEnabled && !StringUtils.isEqual(senderId, UserInfo.getInstance().getClientId())
                || ty == 5) {
            messageManager.deleteIMMsg(contactId, messageId);
        } else {
            pendingDeleteId = messageId;
            // 确认删除消息
            if (deleteSyncDialog == null) {
                // The dialog is built once and reused; its positive button gets
                // DeleteSyncClickListener and its negative button just closes it.
                deleteSyncDialog = ViewUtils
                        .createAlertDialog(getActivity());
                deleteSyncDialog
                        .setMessage(getString(R.string.chat_delete_sync_msg));
                deleteSyncDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        getString(R.string.ok),
                        new DeleteSyncClickListener(this));
                deleteSyncDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            }
            // Keeps a second request from showing the same dialog again.
            if (!deleteSyncDialog.isShowing()) {
                deleteSyncDialog.show();
            }
        }
    }

    /**
     * Both queries are limited to pageSize rows; after selects the query used for special chats.
     */
    void loadCursor(final boolean after) {
        if (after) {
            cursor = messageManager.queryMessagesAfter(
                    contactId, pageSize);
        } else {
            cursor = messageManager.queryMessagesByTable(
                    contactId, pageSize);
        }
    }

    /**
     * Returns four strings in the order id, name, type, remark value. In a special chat,
     * participant 1 reads the chat contact and participant 0 reads the row found with the client
     * id as contact id; any other participant leaves all four null. Otherwise the values come from
     * fixed cursor columns.
     */
    final String[] getContactInfo(Cursor cursor, final int participant,
                                  final boolean isSpecialChat) {
        final String[] ress = new String[4];
        if (isSpecialChat) {
            if (participant == 1) {
                ress[0] = contactSession.getContactId();// 参与者contactId
                ress[1] = contactSession.getName();// 参与者名称(nickname)
                ress[2] = String.valueOf(contactSession.getType());// 参与者类型
                ress[3] = contactSession.getAvatar();// 参与者头像地址
            } else if (participant == 0 && groupSession != null) {
                ress[0] = groupSession.getContactId();
                ress[1] = groupSession.getName();
                ress[2] = String.valueOf(groupSession.getType());
                ress[3] = groupSession.getAvatar();
            }
        } else {
            String contactId = cursor.getString(2);
            int participantType = cursor.getInt(24);
            String nickname;
            // Type 13 rows take the name from column 25, other rows from column 22.
            if (participantType == 13) {
                nickname = cursor.getString(25);
            } else {
                nickname = cursor.getString(22);
            }
            String remark = cursor.getString(23);
            // Empty names fall back first to columns 20 and 21, then to columns 28 and 26, and the
            // type changes together with the name source so the two always match.
            if (StringUtils.isEmpty(nickname)) {
                participantType = cursor.getInt(20);
                nickname = cursor.getString(21);
            }
            if (StringUtils.isEmpty(nickname)) {
                participantType = cursor.getInt(28);
                nickname = cursor.getString(26);
            }
            // The remark falls back to column 19, then to column 27; whatever is found fills the
            // fourth slot.
            if (StringUtils.isEmpty(remark)) {
                remark = cursor.getString(19);
            }
            if (StringUtils.isEmpty(remark)) {
                remark = cursor.getString(27);
            }
            ress[0] = contactId;// 参与者contactId
            ress[1] = nickname;// 参与者名称(nickname)
            ress[2] = String.valueOf(participantType);// 参与者类型
            ress[3] = remark;// 参与者头像地址
        }

        return ress;
    }

    /**
     * Produces the form fileHeaderPattern matches; for example "/a.jpg" becomes
     * "fileHeader:/a.jpg:fileLast".
     */
    private static String wrapFileHeader(String filePath) {
        return "fileHeader:" + filePath + ":fileLast";
    }

    /**
     * Acts only when the state changes. Entering starts the message menu playback; leaving clears
     * the search text and stops it.
     */
    private void setSearching(boolean s) {
        if (searching != s) {
            searching = s;
            if (s) {
                showMessageMenu(sessionId, musicPlayerView);
            } else {
                searchText = null;
                dismissMessageMenu();
            }
        }

    }

    private void dismissMessageMenu() {
        if (messageMenu != null) {
            messageMenu.stop();
        }

    }

    final void resetState() {
        searching = false;
        searchText = null;
    }

    /**
     * Marks the session read and returns how many unread messages there were. Any pending code 3
     * is removed before a new one is posted after one second, so repeated calls within that second
     * end in a single delayed message.
     */
    final int refreshMessages() {
        int unreadMsgCount = messageManager.markSessionRead(contactId);
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 1000L);
        return unreadMsgCount;
    }

    /**
     * Only contacts of type 7 are checked. When ContactQuery2 denies sending, the title button and
     * the footer are hidden; when it allows, both are shown. Other types keep their current
     * visibility.
     */
    final void updateSendButtons() {
        if (contactType == 7) {
            if (!ContactQuery2.canSendMessage(context, UserInfo.getInstance().getClientId(), contactId,
                    UserInfo.getInstance().getClientId())) {
                // 不具备发消息权限
                titleRightButton.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);
            } else {
                // 具备发消息权限
                titleRightButton.setVisibility(View.VISIBLE);
                footer.setVisibility(View.VISIBLE);
            }
        }
    }

    // Reloads the message list, at most once every 200 ms
    void reloadMessages() {
        long uptimeMillis = SystemClock.uptimeMillis();
        // Inside the 200 ms window a code 6 is posted for the remaining time plus 1 ms, replacing
        // any queued one. Example: last reload at 1000, now 1150, delay 200 - 150 + 1 = 51 ms.
        if (uptimeMillis - lastReloadTime < 200L) {
            handler.removeMessages(6);
            handler.sendEmptyMessageDelayed(6, 200L - (uptimeMillis - lastReloadTime) + 1L);
        } else if (!cursor.isClosed()) {
            // Marks messages read only while the fragment is resumed, so messages arriving in the
            // background stay unread.
            if (resumed) {
                refreshMessages();
            }
            if (isSpecialChat) {
                cursor = messageManager.queryMessagesBefore(contactId, lastMessageTime);
            } else {
                cursor = messageManager.queryMessagesByTime(contactId, lastMessageTime);
            }
            adapter.changeCursor(cursor);
            // Jumps to the end only when the last visible position equals the list count minus
            // two; otherwise the user's scroll position is left alone.
            if (listView.getLastVisiblePosition() == listView.getCount() - 2) {
                listView.setSelection(adapter.getCount());
            }
            // Read again after the query so the throttle window starts when the reload ends.
            lastReloadTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void onFooterActionClick(final View view) {
        switch (view.getId()) {
            case R.id.im_pic_btn:// 相册
                if (ErrorHandler.checkSdCard(context)) {
                    pendingIntent = ImageUtils.createPickIntent();
                    startActivityForResult(pendingIntent, 1);
                }
                break;
            case R.id.im_camera_btn:// 相机
                if (ErrorHandler.checkSdCard(context)) {
                    pendingIntent = ImageUtils.createCaptureIntent(null);
                    startActivityForResult(pendingIntent, 2);
                }
                break;
            case R.id.im_location_btn:// 位置
                startActivityForResult(Location.createPickIntent(getActivity()), 3);
                break;
            case R.id.im_file_btn:// 文件
                startActivityForResult(FileChooser.createIntent(getActivity()), 10);
                break;
            // Publishes a meeting-call message of type "3011". Its parent id is the remote session
            // id when a session exists for this contact and client; if publishing throws, only a
            // failure toast is shown.
            case R.id.im_meeting_call_btn: {
                MqttMessage message = new MqttMessage();
                message.setAppId("515151");
                message.setType("3011");
                ErrorHandler.prepare(message);
                final ChatSession session = ChatSession.findByContact(context, contactId,
                        UserInfo.getInstance().getClientId());
                if (session != null) {
                    message.setParentId(session.getRemoteSessionId());
                }
                try {
                    ChatSender.publish(message.toJson());
                } catch (Exception e) {
                    showToast(R.string.action_failed);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPullStateChanged(PullView.State state, PullView.Mode direction) {
        if (isAdded() && cursor != null && !cursor.isClosed()) {
            int count = cursor.getCount();
            if (state == PullView.State.PULL && count >= 30 && pageSize <= count) {
                chatHeadView.setVisibility(View.VISIBLE);
            }
            if (state == PullView.State.RESET && pageSize <= count) {
                count += 15;
                pageSize = count;
                final Message reload = new Message();
                reload.what = 1;
                handler.sendMessageDelayed(reload, 500L);
            }
        }
    }

    @Override
    public void onStopPlaying() {
        resetState();
        dismissMessageMenu();
    }

    @Override
    public void onSendClick(View v) {
        String text = inputEdit.getText().toString();
        // 普通文本消息
        if (!StringUtils.isEmpty(text)) {
            String contactId = this.contactId;
            PreferenceStore.clearIllegalStatusIFlag(getActivity());
            sendMessage(messageManager.saveLocalMsgDefault(text,
                    contactId, null, 0));
            inputEdit.setText("");
        }
    }

    @Override
    public void onVoiceRecorded(String voicePath, int voiceTime) {// voicePath是文件路径
        if (this.isAdded()) {
            sendMessage(buildMessage(contactId, voicePath,
                    1, voiceTime, false));
        }
    }

    @Override
    public void onInputChanged() {
        EditText et = footer.getEditText();
        String text = et.getText().toString();
        Matcher m = fileHeaderPattern.matcher(text);
        String attachment = null;
        while (m.find()) {
            attachment = m.group();
        }
        if (FileUtils.exists(attachment)) {
            final AlertDialog showSendPictureDialog = ViewUtils
                    .createAlertDialog(getActivity());
            View viewDialog = LayoutInflater.from(getActivity())
                    .inflate(R.layout.chat_send_pic, null);
            ImageView send_pic = (ImageView) viewDialog
                    .findViewById(R.id.image_send_pic);
            // The preview is set only when decoding works; the dismiss listener receives the same
            // bitmap, which may be null.
            Bitmap bm = BitmapUtils.decode(getActivity(), attachment);
            if (bm != null) {
                send_pic.setImageBitmap(bm);
            }
            showSendPictureDialog.setView(viewDialog);
            showSendPictureDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm),
                    new SendPictureClickListener(this, attachment));
            showSendPictureDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    (DialogInterface.OnClickListener) null);
            showSendPictureDialog.setOnDismissListener(new RecycleBitmapDismissListener(this, bm));
            showSendPictureDialog.show();
            et.setText(text.replace(wrapFileHeader(attachment), ""));
        }
    }

    public final boolean hideFooterPanel() {
        return footer.hidePanel();
    }

    @Override
    public boolean onBackPressed() {
        return !isFooterShown() ? footer.hidePanel() : false;
    }

    public final void invalidateList() {
        adapter.notifyDataSetInvalidated();
    }

    public final void toggleSearching() {
        if (!searching) {
            setSearching(true);
        } else {
            setSearching(false);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        syncDeleteEnabled = UserRole.isSyncDeleteEnabled(getActivity(),
                UserInfo.getInstance().getClientId());
        messageManager = IMManager.getInstance(getActivity().getApplicationContext());
        // The unread count is taken before the cursor loads, so notifications are cancelled only
        // when something was actually marked read.
        final int unreadMsgCount = refreshMessages();
        loadCursor(isSpecialChat);
        if (cursor != null) {
            // An empty cursor leaves lastMessageTime at 0.
            if (cursor.moveToFirst()) {
                lastMessageTime = ChatCursors.getTime(cursor);
            }
        }
        // Observers are registered before the adapter is created, so a change during setup still
        // queues a reload through the handler.
        messageObserver = new ChatContentObserver(handler, 6);
        contactObserver = new ChatContentObserver(handler, 6);
        groupObserver = new ChatContentObserver(handler, 4);
        draftObserver = new ChatContentObserver(handler, 5);
        final ContentResolver resolver = context.getContentResolver();
        resolver.registerContentObserver(AppInfoUri.CONTENT_URI, true, messageObserver);
        resolver.registerContentObserver(AttachmentUris.CONTENT_URI, true, contactObserver);
        resolver.registerContentObserver(CompanyUri.CONTENT_URI, true, groupObserver);
        resolver.registerContentObserver(BusinessContract.CONTENT_URI, true, draftObserver);
        adapter = new ChatAdapter(this,
                context, cursor, this, new ChatItemBinder(), UserInfo.getInstance().getClientId());
        listView.setAdapter(adapter);
        draftStore = new KeyValueStore(context);
        // A stored draft restores its id and, when it has text, fills the input with emotions
        // parsed.
        BusinessText draft = draftStore.loadEntry(contactId,
                UserInfo.getInstance().getClientId());
        if (draft != null) {
            draftId = draft.getId();
            String value = draft.getTextContent();
            if (value != null) {
                inputEdit.setText(EmotionParser.getInstance(context)
                        .parse(value));
            }
        }
        listView.setOnTouchListener(new HideInputTouchListener(this, inputEdit));
        ViewUtils.bindListToInput(listView, inputEdit);
        // Starts the list at the newest message.
        listView.setSelection(adapter.getCount());
        // Records this contact as the current conversation; onDestroyView clears it again.
        new PreferenceStore(context).setCurrentAppAndContact(contactId,
                "515151");
        if (unreadMsgCount > 0) {
            OrderLogic.cancelNotifications(getActivity());
        }
        fileCache = new BitmapCache(getActivity().getApplicationContext());
        if (footerVisible) {
            footer.setVisibility(View.VISIBLE);// 底部显示
        } else {
            footer.setVisibility(View.GONE);
        }
        updateSendButtons();
        // Set only for the school version when the user type is 13; it changes what the title
        // button opens.
        isSchoolVersion = AppConfig.version == Versions.SCHOOL && UserRole.getUserType() == 13;
        // The watcher is added after the draft text is set, so restoring the draft does not
        // trigger it.
        textWatcher = new ChatTextWatcher(this);
        inputEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed results go to the base class unhandled.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Each branch that builds a message puts it here; the single sendMessage at the end sends
        // it, and a null result sends nothing.
        TimedText result = null;
        // Scrolls to the end before handling so the new message will be visible.
        listView.setSelection(adapter.getCount());
        switch (requestCode) {
            // Gallery and camera results only check that the image file exists and then go through
            // SelectOriginalImage with request 11; the message is built there.
            case 1: {// 相册
                final String imgPath = ImageUtils.getResultPath(getActivity(),
                        pendingIntent, data);
                if (StringUtils.isEmpty(imgPath) || !(new File(imgPath).exists())) {
                    showToast(R.string.action_failed);
                    break;
                }
                startActivityForResult(SelectOriginalImage.createIntent(
                        getActivity(), imgPath), 11);
                break;
            }
            case 2: {// 拍照
                cameraImagePath = ImageUtils.getResultPath(getActivity(),
                        pendingIntent, data);
                if (StringUtils.isEmpty(cameraImagePath) || !(new File(cameraImagePath).exists())) {
                    showToast(R.string.action_failed);
                    break;
                }
                startActivityForResult(SelectOriginalImage.createIntent(getActivity(),
                        cameraImagePath), 11);
                break;
            }
            // Latitude and longitude default to 0.0 when missing; the formatted text is saved as a
            // type 2 message.
            case 3: {// 添加地址
                final String location = IMManager
                        .formatTemplate(
                                String.valueOf(data.getDoubleExtra(
                                        "latitude", 0.0)),
                                String.valueOf(data.getDoubleExtra(
                                        "longitude", 0.0)),
                                data.getStringExtra("address"));
                PreferenceStore.clearIllegalStatusIFlag(getActivity());
                result = messageManager.saveLocalMsgDefault(location, contactId, null, 2);
                break;
            }
            // Forwards the stored message id (forwardContactId) to the chosen ids and opens a chat
            // with them. When isFooterShown() is true the back stack is popped, otherwise the host
            // activity finishes. An empty selection falls through to the null send.
            case 5: {// 转发消息
                final String ids = data.getStringExtra("selected_ids_out");
                if (!StringUtils.isEmpty(ids)) {
                    TimedText msg = messageManager.resendMsg(ids, forwardContactId);
                    if (msg != null) {
                        sendMessage(msg);
                        if (isFooterShown()) {
                            getFragmentManager().popBackStack();
                            startActivity(Chat.createIntent(context, ids));
                            return;
                        }
                        startActivity(Chat.createIntent(context, ids));
                        getActivity().finish();
                    }
                    return;
                }
                break;
            }
            // Returns from the image viewer opened by forward; the attachment is now local, so
            // contact selection opens with request 5.
            case 6:
                startActivityForResult(SelectContactList.createForwardIntent(context), 5);
                break;
            // Copies the downloaded file of the selected attachment as a wrapped path, the form
            // onInputChanged recognises when it is pasted back.
            case 7: {// 查看图片
                if (selectedFileId != -4L) {
                    AttachmentRecord r = AttachmentRecord.queryById(context, selectedFileId);
                    if (r != null) {
                        String localPath = r.getLocalUri();
                        if (!StringUtils.isEmpty(localPath) && FileUtils.exists(localPath)) {
                            ErrorHandler.copyToClipboard(context, (CharSequence) ("fileHeader:"
                                    + localPath + ":fileLast"));
                        }
                    }
                }
                break;
            }
            case 8:// 查看联系人信息
                returnContactResult(data.getStringExtra("contact_id"));
                break;
            case 9:// 删除联系人
                returnContactResult(null);
                break;
            // An apk is sent as a type 0 image of its icon; any other file is sent as type 3.
            case 10: {// 文件
                if (data != null) {
                    String path = data.getStringExtra("file_path");
                    if (!StringUtils.isEmpty(path)) {
                        if (ErrorHandler.isApkFile(path)) {
                            String apkPath = ImageUtils.getApkIconPath(getActivity(), path);
                            result = buildMessageDefault(
                                    contactId, apkPath, 0, false);
                            break;
                        }
                        result = buildMessageDefault(
                                contactId, path, 3, false);
                    }
                }
                break;
            }
            // Sends the chosen image with the original flag. A camera picture that is not sent as
            // original is deleted, and the path is cleared in every case so it is never reused.
            case 11: {
                if (data != null) {
                    String imagePath = data.getStringExtra("imagePath");
                    boolean originalImg = data.getBooleanExtra("hasOriginal",
                            false);
                    if (!StringUtils.isEmpty(imagePath)) {
                        result = buildMessageDefault(
                                contactId, imagePath, 0, originalImg);
                    }
                    if (!originalImg && !StringUtils.isEmpty(cameraImagePath)) {
                        FileUtils.delete(cameraImagePath);
                    }
                    cameraImagePath = null;
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        sendMessage(result);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.linear_chatcontent: {
                // Computed once with the header offset; the next line uses the raw position, which
                // the list's item lookup needs.
                clickedPosition = listView.getPositionForView(view) - 1;
                final int position = listView.getPositionForView(view);
                final Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                // Messages with app id "3017" are app cards. The card opens a widget for the app
                // found under "1131", or under the fallback id "11311" when no app row exists, and
                // only when that app's behavior row exists; otherwise a warning is logged.
                if ("3017".equals(ChatCursors.getAppId(cursor))) {
                    final String ext = cursor.getString(5);
                    if (ext != null && IMManager.isAppCard(ext)) {
                        final FragmentActivity activity = getActivity();
                        final String clientId = UserInfo.getInstance().getClientId();
                        AppEntry app = AppEntry.findApp(activity, "1131", clientId);
                        String appId;
                        if (app != null) {
                            appId = app.getAppId();
                        } else {
                            appId = "11311";
                        }
                        if (!StringUtils.isEmpty(appId)
                                && AppBehavior.exists(activity, appId, UserInfo.getInstance().getClientId())) {
                            final Bundle bundle = new Bundle();
                            bundle.putBoolean("bt_is_company_id", true);
                            bundle.putString("bt_client_id",
                                    UserRole.getCompanyClientId(activity, clientId));
                            startActivity(WidgetActivity.newIntent(activity, app != null ? app.getName() : null, null,
                                    appId, bundle));
                            break;
                        }
                        Logger.warn("ChatFragment", "app[OPERATION_VIEW] behavior not found");
                    }
                    break;
                }
                // Column 4 is the content type: 0 opens a URL in the text, 1 opens an attachment,
                // 2 opens a map.
                switch (cursor.getInt(4)) {
                    case 0: {
                        String text = cursor.getString(5);
                        // Only text that ErrorHandler recognises as a URL is opened; a failure to
                        // start the viewer is printed.
                        if (text != null && text.length() > 0 && ErrorHandler.isUrl(text)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(LinkFormatter.format(text.trim())));
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case 1:
                        // Images (type 0) open in the chat image viewer at this file; files (type
                        // 3) go to AttachmentOpener. The adapter refreshes afterwards even when
                        // the SD card check fails.
                        if (ErrorHandler.checkSdCard(context)) {
                            int attachType = ChatCursors.getAttachmentType(cursor);
                            long fileId = ChatCursors.getAttachmentId(cursor);
                            String localPath = ChatCursors.getLocalPath(cursor);
                            String fileName = ChatCursors.getFileName(cursor);
                            if (attachType == 0) {
                                startActivity(ViewImages.setMode(ViewImages.showSaveButton(
                                        ViewImages.createChatIntent(getActivity(), contactId, fileId)), 9));
                            } else if (attachType == 3) {
                                AttachmentOpener.open(this, localPath, ChatCursors.getRemoteUrl(cursor),
                                        fileName, ChatCursors.getFileSize(cursor), fileId, 0);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case 2: {
                        // parseLocation returns latitude, longitude and address in that order, as
                        // the indexes show.
                        String[] location = IMManager.parseLocation(cursor.getString(5));
                        startActivity(BaseLocation.createIntent(context, Double.valueOf(location[0]).doubleValue(),
                                Double.valueOf(location[1]).doubleValue(), location[2]));
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // Column 3 selects the participant for getContactInfo. The contact screen opens with
            // request 8 only when there is an id and checkContact reports it valid.
            case R.id.image_userhead: {// 断言，头像展示的唯一情景
                final int rawPos = listView.getPositionForView(view);
                final Cursor rawCursor = (Cursor) listView.getItemAtPosition(rawPos);
                if (rawCursor != null && !rawCursor.isClosed()) {
                    final String[] info = getContactInfo(rawCursor, rawCursor
                            .getInt(3), isSpecialChat);
                    final String participantId = info[0];// 参与者UserId
                    final String username = info[1];
                    final int participantType = AnswerCache.toContactType(info[2]);// 参与者类型
                    final String participantAvatar = info[3];// 参与者头像地址
                    if (participantId != null) {
                        final PageInfo res = checkContact(
                                participantId, participantType);
                        if (res.isValid()) {
                            startActivityForResult(ContactInfo.newIntent(getActivity(),
                                    res.getType(), participantId, username, participantAvatar,
                                    true), 8);
                        }
                    }
                }
                break;
            }
            // Status 1 offers to download the attachment again; every other status offers to
            // resend using the local id in column 0.
            case R.id.image_chatsend_fail: {
                final Cursor itemCursor = (Cursor) listView.getItemAtPosition(listView.getPositionForView(view));
                if (itemCursor != null && !itemCursor.isClosed()) {
                    final int status = itemCursor.getInt(3);
                    final AlertDialog sendFailDialog = ViewUtils.createAlertDialog(getActivity());
                    final String messageId = itemCursor.getString(1);
                    switch (status) {
                        case 1: {
                            final int fileType = ChatCursors.getAttachmentType(itemCursor);
                            final long fileId = ChatCursors.getAttachmentId(itemCursor);
                            final String fileUrl = ChatCursors.getRemoteUrl(itemCursor);
                            sendFailDialog.setMessage(getString(R.string.chat_action_re_download_attachment));
                            sendFailDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm),
                                    new RedownloadClickListener(this, fileType, fileId, messageId, fileUrl));
                            break;
                        }
                        default: {
                            final long localId = itemCursor.getInt(0);
                            sendFailDialog
                                    .setMessage(getString(R.string.chat_action_re_send_msg));
                            sendFailDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                    getString(R.string.confirm),
                                    new ResendClickListener(this, localId, messageId));
                            break;
                        }
                    }
                    sendFailDialog
                            .setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                                    (DialogInterface.OnClickListener) null);
                    sendFailDialog.show();
                }
                break;
            }
            // Hides the keyboard before leaving so it does not stay open over the previous screen.
            case R.id.title_left_btn:
                InputUtils.hideSoftInput(getActivity(),
                        getView());
                finishOperator();
                break;
            case R.id.title_right_img_btn: {

                final String uid = contactId;
                final String cid = UserInfo.getInstance().getClientId();
                // Checks that both this contact and the current client exist as contact rows. None
                // found, or only the client, gives one error; only this contact gives another. The
                // finally block clears the list even when a break leaves the try early.
                final ArrayList<String> arrays = Contact.listExistingIds(context, new String[]{uid, cid}, cid);
                try {
                    if (arrays == null || arrays.isEmpty()) {
                        showLongToast(R.string.chat_err_imperfect_contacts);
                        break;
                    }
                    if (arrays.size() == 1) {
                        String coId = arrays.get(0);
                        if (uid.equals(coId)) {
                            showLongToast(R.string.chat_err_imperfect_contacts);
                            break;
                        } else if (cid.equals(coId)) {
                            showLongToast(R.string.person_info_not_found);
                            break;
                        }
                    }
                } finally {
                    if (arrays != null) {
                        arrays.clear();
                    }
                }
                // action -1 means a plain start; 8 and 9 are request codes whose results come back
                // to onActivityResult and are returned to the caller.
                final int action;
                final String title = chatTitle;
                Intent intent = null;
                if (contactType == 1 || contactType == 0
                        || contactType == 13
                        || (contactType == 12 && UserRole.isAdmin(getActivity(), UserInfo.getInstance().getUserId()))
                        || (contactSession != null
                        && !StringUtils.isEmpty(contactSession.getPublicAccountId()))) {
                    // In the school version the contact info screen opens only when checkContact
                    // accepts the contact; otherwise nothing opens.
                    if (isSchoolVersion) {
                        PageInfo result = checkContact(uid,
                                contactType);
                        if (result.isValid()) {
                            action = -1;
                            intent = ContactInfo.newIntent(context,
                                    contactType, uid, title,
                                    avatarUrl, true);
                        } else {
                            break;
                        }
                    } else {
                        action = 8;
                        intent = SessionInfo.createIntent(getActivity(),
                                contactType, uid, title);
                    }
                } else if (contactType == 7) {
                    action = 9;
                    intent = SessionInfo.createDiscussionIntent(getActivity(),
                            contactType, uid, title);
                } else if (contactType == 2) {
                    action = -1;
                    intent = ContactInfo.newIntent(getActivity(),
                            contactType, uid, title, null, true);
                } else if (contactType == 11) {
                    action = -1;
                    if (UserRole.isAdmin(getActivity(), UserInfo.getInstance().getUserId())) {
                        intent = ClassInfoManage.newClassInfoIntent(getActivity(),
                                contactType, uid, title);
                    } else {
                        intent = ClassInfoManage.newClassDetailIntent(getActivity(),
                                contactType, uid, title);
                    }
                } else if (contactType == 12) {
                    action = 8;
                    if (contactSession != null
                            && !StringUtils.isEmpty(contactSession.getPublicAccountId())) {
                        intent = ContactInfo.newIntent(getActivity(),
                                contactSession.getType(), contactSession.getContactId(),
                                contactSession.getName(), contactSession.getAvatar(),
                                false);
                    }
                    // The parent info screen is used whenever no intent was built above.
                    if (intent == null) {
                        intent = ClassInfoManage
                                .newParentInfoIntent(getActivity(),
                                        contactType, uid, title);
                    }
                } else {
                    // Other types build no intent, so nothing opens.
                    action = -1;
                }

                if (intent != null) {
                    // Tells the opened screen which chat it was opened from.
                    intent.putExtra("from_chatting_contact_id",
                            contactId);
                    if (action < 0) {
                        startActivity(intent);
                    } else {
                        startActivityForResult(intent, action);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ignores the item when no message row was recorded by onCreateContextMenu.
        if (selectedMessageId < 1L) {
            return true;
        }
        final int id = item.getItemId();
        // Only copy needs the text content, so only copy loads it.
        ChatMessage message = id == menu_copy
                ? ChatMessage.findWithTextById(getActivity(), selectedMessageId)
                : ChatMessage.findById(getActivity(), selectedMessageId);
        if (message == null) {
            return true;
        }
        final String contactId = this.contactId;
        final String messageId = message.getMsgId();
        final int contentType = message.getType();
        switch (item.getItemId()) {
            case menu_delete:// 删除功能
            case menu_del_sync:
            case menu_del_file:
                deleteMessage(contactId, messageId, message.getChildContactId(), message.getStatus());
                break;
            case menu_copy:// 复制消息
                if (contentType == 0) {
                    ErrorHandler.copyToClipboard(context, (CharSequence) message.getTextContent());
                    break;
                }
                // For an image attachment the first record is used, and only when its status is 0.
                // An existing local file is copied as a wrapped path; otherwise the image viewer
                // opens with request 7, and that result copies the file once it is local.
                if (contentType == 1) {
                    final ArrayList<AttachmentRecord> list = AttachmentRecord.queryByMsg(
                            getActivity(), "515151", messageId, UserInfo.getInstance()
                                    .getClientId());
                    if (list != null && !list.isEmpty()) {
                        AttachmentRecord fr = list.get(0);
                        if (fr.getStatus() == 0) {
                            final String filePath = fr.getLocalUri();
                            if (!StringUtils.isEmpty(filePath) && FileUtils.exists(filePath)) {
                                ErrorHandler.copyToClipboard(context, (CharSequence) wrapFileHeader(filePath));
                                break;
                            }
                            selectedFileId = fr.getId();
                            ArrayList<ViewImagesFragment.Image> imageList = new ArrayList<>();
                            ViewImagesFragment.Image image = new ViewImagesFragment.Image();
                            image.setUrl(fr.getUrl());
                            image.setId(fr.getId());
                            imageList.add(image);
                            startActivityForResult(ViewImages.returnResult(ViewImages.setMode(
                                    ViewImages.createIntent(getActivity(), imageList, 0), 1)), 7);
                        }
                    }
                }
                break;
            case menu_forward:// 转发消息
                // The message id is kept in forwardContactId for the result of request 5.
                forwardContactId = messageId;
                // An attachment without a local file goes through the image viewer first (request
                // 6), whose result then opens contact selection.
                if (contentType == 1) {
                    final ArrayList<AttachmentRecord> list = AttachmentRecord.queryByMsg(
                            getActivity(), "515151", messageId, UserInfo.getInstance()
                                    .getClientId());
                    if (list == null || list.isEmpty()) {
                        break;
                    }
                    AttachmentRecord fr = list.get(0);
                    selectedFileId = fr.getId();
                    String filePath = fr.getLocalUri();
                    if (StringUtils.isEmpty(filePath) || !FileUtils.exists(filePath)) {
                        ArrayList<ViewImagesFragment.Image> imageList = new ArrayList<>();
                        ViewImagesFragment.Image image = new ViewImagesFragment.Image();
                        image.setUrl(fr.getUrl());
                        image.setId(fr.getId());
                        imageList.add(image);
                        startActivityForResult(ViewImages.returnResult(ViewImages.setMode(
                                ViewImages.createIntent(getActivity(), imageList, 0), 1)), 6);
                        break;
                    }
                }
                startActivityForResult(SelectContactList.createForwardIntent(context),
                        5);
                break;
            case menu_del_att:
                resetState();
                dismissMessageMenu();
                deleteMessage(contactId, messageId, message.getChildContactId(), message.getStatus());
                break;
            case menu_reload:// 重新发送
                resendMessage(selectedMessageId, messageId);
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("title")) {
                title = args.getString("title");
            }
            if (args.containsKey("contact_id")) {
                contactId = args.getString("contact_id");
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Cursor cursor = (Cursor) listView.getItemAtPosition(contextMenuInfo.position);
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        int chatType = cursor.getInt(4);
        if (chatType == 0 || chatType == 1 || chatType == 2) {
            int status = ChatCursors.getStatus(cursor);
            if (status == 3 || status == 2) {
                return;
            }

            final boolean card = "3017".equals(ChatCursors.getAppId(cursor));
            if (card) {
                final String ext = cursor.getString(5);
                if (ext == null || !IMManager.isAppCard(ext)) {
                    return;
                }
            }
            selectedMessageId = cursor.getInt(0);
            String title = chatTitle;
            menu.setHeaderTitle(title != null ? title : "");
            // Cards get only delete and forward.
            if (card) {
                menu.add(0, menu_delete, 0, R.string.chat_action_delete_msg);
                menu.add(0, menu_forward, 0, R.string.chat_action_forward_msg);
            } else {
                switch (chatType) {
                    case 0:
                        menu.add(0, menu_delete, 0, R.string.chat_action_delete_msg);
                        menu.add(0, menu_copy, 0, R.string.chat_action_copy_msg);
                        menu.add(0, menu_forward, 0, R.string.chat_action_forward_msg);
                        break;
                    case 1:
                        // Images get delete, copy and forward; attachment type 1 and files get
                        // only delete, each with its own id; other attachment types get no item
                        // here.
                        int attachType = ChatCursors.getAttachmentType(cursor);
                        if (attachType == 0) {
                            menu.add(0, menu_del_sync, 0, R.string.chat_action_delete_msg);
                            menu.add(0, menu_copy, 0, R.string.chat_action_copy_msg);
                            menu.add(0, menu_forward, 0, R.string.chat_action_forward_msg);
                        } else if (attachType == 1) {
                            menu.add(0, menu_del_att, 0, R.string.chat_action_delete_msg);
                        } else if (attachType == 3) {
                            menu.add(0, menu_del_file, 0, R.string.chat_action_delete_msg);
                        }
                        break;
                    case 2:
                        menu.add(0, menu_delete, 0, R.string.chat_action_delete_msg);
                        break;
                    default:
                        return;
                }
            }
            // Status 5 also offers resending.
            if (status == 5) {
                menu.add(0, menu_reload, 0, R.string.chat_action_re_send_msg);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (deleteSyncDialog != null && deleteSyncDialog.isShowing()) {
            deleteSyncDialog.dismiss();
        }
        if (textWatcher != null && inputEdit != null) {
            inputEdit.removeTextChangedListener(textWatcher);
        }
        if (handler != null) {
            handler.removeMessages(4);
            handler.removeMessages(5);
            handler.removeMessages(6);
            handler.removeMessages(1);
        }
        // Removes the cached bitmap of each row's local file; this must run before the cursor is
        // closed below.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String uri = ChatCursors.getLocalPath(cursor);
                if (uri != null) {
                    BitmapCache.removeBitmap(uri);
                }
            } while (cursor.moveToNext());
        }
        // Unregisters each observer so that no further codes reach the handler after the view is
        // gone.
        ContentResolver resolver = context.getContentResolver();
        if (messageObserver != null) {
            resolver.unregisterContentObserver(messageObserver);
        }
        if (contactObserver != null) {
            resolver.unregisterContentObserver(contactObserver);
        }
        if (groupObserver != null) {
            resolver.unregisterContentObserver(groupObserver);
        }
        if (draftObserver != null) {
            resolver.unregisterContentObserver(draftObserver);
        }
        if (cursor != null) {
            cursor.close();
        }
        resetState();
        dismissMessageMenu();
        if (progressTextViews != null) {
            for (WeakReference<ProgressTextView> e : progressTextViews) {
                ProgressTextView ptv = e.get();
                if (ptv != null) {
                    MForceApp.removeProgressListener(ptv);
                }
            }
            progressTextViews.clear();
        }
        if (progressBarViews != null) {
            for (WeakReference<ProgressBarView> e : progressBarViews) {
                ProgressBarView ptv = e.get();
                if (ptv != null) {
                    MForceApp.removeProgressListener(ptv);
                }
            }
            progressBarViews.clear();
        }
        // Clears the current conversation recorded in onActivityCreated.
        new PreferenceStore(context)
                .clearCurrentIds();
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // With resumed false, reloadMessages stops marking new messages read.
        resumed = false;
        resetState();
        dismissMessageMenu();
        if (draftDirty) {
            draftDirty = false;
            String draftMessage = inputEdit.getText().toString();
            // The write is skipped only when no draft row exists and the text is empty. Example:
            // draftId 0 with "" writes nothing; draftId 12 with "" stores the empty text in row
            // 12.
            boolean isSaveDraft = draftId < 1L && StringUtils.isEmpty(draftMessage);
            if (!isSaveDraft) {
                draftId = draftStore.upsertEntry(contactId,
                        UserInfo.getInstance().getClientId(), draftMessage, draftId);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Marks messages read again when the user comes back to the chat.
        refreshMessages();
        ViewUtils.requestInputFocus(inputEdit);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (StringUtils.isEmpty(contactId)) {
            return;
        }
        // Cancels notifications only once a contact id is known.
        OrderLogic.cancelNotifications(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setLeftButton(view, this).setText(R.string.back);
        titleRightButton = (ImageButton) view
                .findViewById(R.id.title_right_img_btn);
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setOnClickListener(this);
        pullView = (PullListView) view
                .findViewById(R.id.chat_pullview);
        listView = (ListView) view
                .findViewById(R.id.listview_immsg);
        registerForContextMenu(listView);
        footer = (Footer) view.findViewById(R.id.im_footer);
        pullView.setListView(listView);
        pullView.setListener(this);
        footer.setOnFooterActionListener(this);
        footer.setOnSendListener(this);
        footer.setOnVoiceRecordListener(this);
        footer.setOnInputChangeListener(this);
        footer.setOnFooterExpandListener(this);
        footer.setOnVoicePlayListener(this);
        inputEdit = footer.getEditText();
        context = getActivity();
        String clientId = UserInfo.getInstance().getClientId();
        contactSession = Contact.findById(context, contactId, clientId);
        if (contactSession != null) {
            contactType = contactSession.getType();
            // Type 13 uses the remark as the chat title, its name while it has none.
            if (13 == contactType && !StringUtils.isEmpty(contactSession.getPosition())) {
                chatTitle = contactSession.getPosition();
            } else {
                chatTitle = contactSession.getName();
            }
            avatarUrl = contactSession.getAvatar();
        } else {
            // With no contact row, title, type and avatar come from the recent conversation; if
            // that is also missing they stay unset and the type stays 0.
            RecentConversation session = RecentConversation.find(context,
                    "515151", contactId, clientId);
            if (session != null) {
                chatTitle = session.getTitle();
                contactType = session.getType();
                avatarUrl = session.getAvatar();
            }
        }
        // A title passed in the arguments takes precedence over the one loaded here.
        if (StringUtils.isEmpty(title)) {
            title = chatTitle;
        }
        ViewUtils.setTitle(view, title != null ? title : "");
        // Types 2, 7 and 11 show the group icon; every other type shows the single contact icon.
        if (contactType != 2 && contactType != 7
                && contactType != 11) {
            titleRightButton.setImageResource(R.drawable.ic_contact);
        } else {
            titleRightButton.setImageResource(R.drawable.ic_contacts);
        }
        if (contactType == 2 || contactType == 7) {
            titleRightButton.setImageResource(R.drawable.ic_contacts);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View headView = inflater.inflate(
                R.layout.chat_head, listView, false);
        chatHeadView = headView.findViewById(R.id.chat_head);
        chatHeadView.setVisibility(View.GONE);
        // The header is added here, before onActivityCreated sets the adapter, which ListView
        // requires on older platform versions.
        listView.addHeaderView(headView);
        // A special chat needs a contact row and type 1, 0 or 13, or type 12 when the user is an
        // admin; for these chats the row whose contact id is the client id is loaded as the second
        // participant.
        isSpecialChat = contactSession != null
                && (contactType == 1
                || contactType == 0
                || contactType == 13
                || (contactType == 12 && UserRole.isAdmin(getActivity(), UserInfo.getInstance().getUserId())));
        if (isSpecialChat) {
            groupSession = Contact.findById(getActivity(), clientId, clientId);
        }
    }

    @Override
    public void onFooterExpanded() {
        handler.sendEmptyMessageDelayed(2, 10L);
    }
}
