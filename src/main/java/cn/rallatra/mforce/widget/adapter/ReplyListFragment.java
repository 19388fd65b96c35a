/*
 * Shows the replies under one parent message as a paged, scrolling list, and lets the user post
 * text, photo, file, location and voice replies through a bottom Footer. Rows come from the local
 * store through queryCursor, newest first, and onLoadFinished rebuilds a per-message attachment
 * map that onItemClick later reads. Several pieces of state are shared between calls: limit,
 * cursorCount, lastTimestamp and totalCount drive paging; pendingIntent carries a pick or capture
 * request into onActivityResult; forceSend decides whether onTaskDone accepts an empty edit box.
 * When local replies are fewer than the parent's count, onMessage asks the server for the thread;
 * otherwise it marks the thread read. loadView must run before the other methods, because it sets
 * footer, listView and the reply title that they use.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.MessageManager;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.PreferenceStore;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.loader.CursorLoadArgs;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.BaseLocation;
import cn.rallatra.mforce.ui.FileChooser;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.view.ProgressBarView;
import cn.rallatra.mforce.ui.view.ProgressTextView;
import cn.rallatra.mforce.utils.BitmapCache;
import cn.rallatra.mforce.utils.CardActions;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.ResultListener;
import cn.rallatra.mforce.widget.common.audio.AudioPlayerController;
import cn.rallatra.mforce.widget.common.audio.AudioPlayer;
import cn.rallatra.mforce.widget.common.bubble.MusicPlayerImageView;
import cn.rallatra.mforce.widget.common.imfooter.Footer;
import cn.rallatra.mforce.widget.common.imfooter.ImEditText;
import cn.rallatra.mforce.widget.common.imfooter.OnFooterActionListener;
import cn.rallatra.mforce.widget.common.imfooter.OnFooterExpandListener;
import cn.rallatra.mforce.widget.common.imfooter.OnSendListener;
import cn.rallatra.mforce.widget.common.imfooter.OnVoiceRecordListener;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 回复列表界面.
 */
public class ReplyListFragment extends BaseCursorListWidget implements Handler.Callback, MenuItem.OnMenuItemClickListener,
    View.OnClickListener, View.OnCreateContextMenuListener, ResultListener, OnVoiceRecordListener, OnFooterActionListener,
    OnFooterExpandListener, OnSendListener {

  /**
   * Handler code for the read-time sync. onLoadFinished posts it 500 ms after each load, removing
   * any pending copy first, so a burst of loads leads to a single syncRead.
   */
  private static final int WHAT_UPDATE_READTIME = 1;

  private static final String LOG_TAG = "ReplyList";

  /**
   * Request codes for startActivityForResult. onActivityResult matches on them, and any code not
   * listed there goes to super.
   */
  private static final int REQ_CODE_PICK_PHOTO = 3002;
  private static final int REQ_CODE_TAKE_PHOTO = 3003;
  private static final int REQ_CODE_MEDIA_SELECTOR_FILE = 3021;
  private static final int REQ_CODE_UPDATE_LOCTION = 3038;

  /**
   * Context-menu item ids, which are also the switch keys in onMenuItemClick.
   */
  private static final int MENU_OFFLINE_COPY = 1;
  private static final int MENU_OFFLINE_DELETE = 2;
  /**
   * Extra keys on the Intent attached to each menu item, carrying the copy text or the message id
   * from onCreateContextMenu to onMenuItemClick.
   */
  private static final String PROP_COPY_TEXT = "copy_text";
  private static final String PROP_DELETE_MESSAGE_ID = "delete_msg_id";

  /**
   * Media kinds. onItemClick compares AttachmentRecord.getType() with them, and sendMedia maps 0
   * to 2 to type strings, with any other value becoming "file".
   */
  private static final int MEDIA_PHOTO = 0;
  private static final int MEDIA_AUDIO = 1;
  private static final int MEDIA_VIDEO = 2;
  private static final int MEDIA_FILE = 3;

  /**
   * Other methods read these columns by index: 1 msgId, 5 localStatus, 6 createTimestamp, 8
   * fromUserId. Reordering the array changes what onCreateContextMenu, onItemClick and
   * onLoadFinished read.
   */
  protected static final String[] PROJECTION = new String[] { "AppMsg._id AS _id", "AppMsg.msgId",
      "AppMsg.parentMsgId", "AppMsg.summary", "AppMsg.preview", "AppMsg.localStatus",
      "AppMsg.createTimestamp", "AppMsg.behaviorId", "AppMsg.fromUserId", "AppMsg.contentType",
      "AppMsg.fun", "AppMsg.fua" };

  /**
   * Maximum rows for the next query. getLimit turns 0 or less into 10, and each page grows it by
   * 10.
   */
  private int limit;
  /**
   * createTimestamp of the last row of the last cursor; with descending order that is the oldest
   * row loaded.
   */
  private long lastTimestamp;
  /**
   * Row count of the last loaded cursor.
   */
  private int cursorCount;
  /**
   * Non-system reply count computed by updateTitle; onScroll stops paging once cursorCount equals
   * it.
   */
  private int totalCount;

  /**
   * Title from the widget property, or the default reply string; used in the header text and in
   * fetch toasts.
   */
  protected String replyTitle;
  protected TextView titleView;
  /**
   * Input bar found in loadView. Many methods use it without a null check, so they rely on
   * loadView having run.
   */
  Footer footer;

  private View headerView;
  /** The page's cards above the list, as the list's header. */
  private LinearLayout cards;
  /**
   * Read from the "isHide" property; when true, updateFooterVisibility always hides the footer.
   */
  private boolean isHidden;

  /**
   * 初始是否加载完毕.
   */
  private boolean initialLoadDone;

  /**
   * 是否始终显示输入框.
   */
  private boolean alwaysDisplay;

  /**
   * 选图或拍照时使用的 Intent.
   */
  private Intent pendingIntent;
  /**
   * 各种类型文件附件.
   */
  HashMap<String, ArrayList<AttachmentRecord>> mediaMap;
  /**
   * Result of loadMessageIds, and also the list passed into that query; release clears it.
   */
  ArrayList<String> messageIds;
  /**
   * Created lazily in sendReply; onResult compares the reporting loader with it.
   */
  private ListLoader submitter;

  /**
   * Ref id generated for the latest server fetch request in sendReply.
   */
  private String messageId;

  /**
   * 收到刷新屏幕事件后，是否显示输入框.
   */
  private boolean footerVisible = true;
  /**
   * Last scroll state, kept so onScrollStateChanged can tell a new touch scroll from a continuing
   * one.
   */
  private int scrollState;
  /**
   * Set to true by resetLimit.
   */
  private boolean loadPending;
  /**
   * Both are set in loadView only in reply mode; onScroll and onAttached use listView.
   */
  private PullToRefreshAdapterViewBase pullToRefreshView;
  private ListView listView;

  /**
   * Parent lastModifyTimestamp at the last reply-enabled check; updateFooterVisibility rechecks
   * only when the parent timestamp grows past it.
   */
  private long lastUpdateTime;

  /**
   * 强制发送（消息为空).
   */
  private boolean forceSend;

  /**
   * Uses this fragment as its Callback, so posted messages reach handleMessage on the thread that
   * built the fragment.
   */
  private Handler handler = new Handler(this);
  long sendTime = 0L;
  /**
   * Starts at -1 so the first updateTitle in reply mode recounts, unless the parent timestamp is
   * itself -1.
   */
  private long cachedTimestamp = -1L;

  /**
   * Views are held weakly so this list does not keep them alive; release unregisters those still
   * alive from MForceApp's progress listeners.
   */
  ArrayList<WeakReference<ProgressBarView>> progressBars;
  ArrayList<WeakReference<ProgressTextView>> progressTexts;
  /**
   * Created in loadView with the application context.
   */
  BitmapCache mediaPlayerHelper;
  /**
   * Voice playback state: setPlaying reads audioPath and playerView when playback starts, and
   * playing holds the current on/off state.
   */
  String audioPath;
  String playingId;
  boolean playing;
  MusicPlayerImageView playerView;
  /**
   * Built on the first play, together with audioPlayer, and reused after that.
   */
  private AudioPlayerController audioController;
  private AudioPlayer audioPlayer;

  /**
   * This and the final overrides below fix the base list's behaviour for replies: no search,
   * cache, navigation, base header or footer, refresh, multi-select or "more", while scrolling to
   * the bottom stays on.
   */
  @Override
  protected final boolean isSearchable() {
    return false;
  }

  @Override
  protected final boolean isCacheEnabled() {
    return false;
  }

  @Override
  protected final boolean isNavigable() {
    return false;
  }

  /**
   * When true, getItemCount reports a one-row adapter as 0; the value is also passed to
   * ReplyCursorAdapter.
   */
  protected boolean isEmptyVisible() {
    return true;
  }

  /**
   * Bit 1 enables Copy and bit 2 enables Delete, so 3 allows both; loadView registers the
   * context-menu listener only when the value is above 0.
   */
  protected int getMenuFlags() {
    return 3;
  }

  protected boolean isSelectable() {
    return false;
  }

  @Override
  protected final boolean isHeaderEnabled() {
    return false;
  }

  @Override
  protected final boolean isFooterEnabled() {
    return false;
  }

  @Override
  protected final boolean isScrollToBottom() {
    return true;
  }

  @Override
  protected final boolean isRefreshEnabled() {
    return false;
  }

  @Override
  protected final boolean isMultiSelect() {
    return false;
  }

  @Override
  protected final String getSortOrder() {
    // Newest first, so the last row of each cursor is the oldest; onLoadFinished stores that row's
    // time as lastTimestamp.
    return "AppMsg.createTimestamp DESC";
  }

  protected final TextView getTitleView() {
    return titleView;
  }

  @Override
  protected ItemHelper createHelper() {
    return new BaseListHelper();
  }

  @Override
  protected final int getItemCount() {
    // In reply mode the count is the adapter's row count, except that exactly one row counts as 0
    // when isEmptyVisible is true. Examples: null adapter gives 0, 1 row gives 0, 5 rows give 5.
    int count = 0;
    if (isReplyMode()) {
      ListAdapter adapter = getListAdapter();
      count = adapter != null ? adapter.getCount() : 0;
      if (count != 1 || !isEmptyVisible()) {
        return count;
      }
      count = 0;
    } else {
      return super.getItemCount();
    }
    return count;
  }

  @Override
  protected final String[] getProjection() {
    return PROJECTION;
  }

  @Override
  protected void release() {

    // Pending read-sync messages are removed so that handleMessage cannot call syncRead after
    // release.
    super.release();

    if (handler != null) {
      handler.removeMessages(WHAT_UPDATE_READTIME);
      handler.removeMessages(2);
    }

    if (messageIds != null) {
      messageIds.clear();
    }

    if (submitter != null) {
      submitter.release();
      submitter = null;
    }
    if (mediaMap != null) {
      mediaMap.clear();
      mediaMap = null;
    }

    // Clears the play flags and then stops the controller, if one was ever built.
    resetAudioPath();
    cancelAudio();
    if (progressBars != null) {
      // Only views still referenced can be unregistered; cleared references are skipped.
      for (WeakReference<ProgressBarView> weak : progressBars) {
        ProgressBarView pb = weak.get();
        if (pb != null) {
          MForceApp.removeProgressListener(pb);
        }
      }
      progressBars.clear();
      progressBars = null;
    }
    if (progressTexts != null) {
      for (WeakReference<ProgressTextView> weak : progressTexts) {
        ProgressTextView pb = weak.get();
        if (pb != null) {
          MForceApp.removeProgressListener(pb);
        }
      }
      progressTexts.clear();
      progressTexts = null;
    }
  }

  /**
   * 列表滚动事件.
   */
  @Override
  public final void onScrollStateChanged(AbsListView view, int state) {
    // Closes the footer panel only on the change into touch scrolling, not on repeated callbacks
    // in the same state.
    if (state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && state != scrollState) { // 第一次touch滚动，关闭表情输入框。
      footer.hidePanel();
    }
    scrollState = state;
  }

  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {
    super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

    // No paging outside reply mode, when every reply is loaded (cursorCount equals totalCount), or
    // while a load is already running.
    if (!isReplyMode() || cursorCount == totalCount || isLoadingMore()) {
      return;
    }

    // Fires when the last visible item is within 3 of the end. Example: first 20, visible 8, total
    // 30 gives 28 >= 27.
    if (firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
      // Requires more than 7 rows besides header and footer views, so short lists never page.
      if (totalItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount() > 7) {
        showLoadingMore();
        // Example: cursorCount 20 makes limit 30. getLastTimestamp then returns 0 because 30 > 20,
        // so the reload asks for the newest 30 rows.
        limit = cursorCount + 10;
        getDataLoader().reload();
      }
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      final ContextMenu.ContextMenuInfo menuInfo) {

    // Builds Copy and Delete items as menuFlags allow. Each item carries its data in an Intent, so
    // onMenuItemClick does not need the cursor.
    int menuFlags = getMenuFlags();
    final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int position = adapterMenuInfo.position;

    ListView lv = (ListView) getListView();
    Cursor c = (Cursor) lv.getItemAtPosition(position);
    // A header added with null data, such as the cards header from onAttached, yields null here,
    // and no menu is built.
    if (c == null) {
      return;
    }

    boolean menuShowed = false;

    ItemHelper helper = getItemHelper();
    // Copy is offered only for rows without a preview; the text comes from the row view's
    // text_to_copy tag.
    if ((menuFlags & 1) != 0
        && StringUtils.isEmpty(helper.getPreview(c))) {
      CharSequence copyTxt = (CharSequence) adapterMenuInfo.targetView.getTag(R.id.text_to_copy);
      // 复制
      MenuItem copyItem = menu.add(Menu.NONE, MENU_OFFLINE_COPY, Menu.NONE, R.string.copy);
      Intent copyIntent = new Intent().putExtra(PROP_COPY_TEXT, copyTxt);
      copyItem.setIntent(copyIntent).setOnMenuItemClickListener(this);

      menuShowed = true;
    }

    // 删除
    if ((menuFlags & 2) != 0) {

      // Column 5 is localStatus. -12 and -13 never allow Delete and -14 always does; any other
      // status allows it only for the sender or an admin.
      final int what = c.getInt(5);
      boolean showDelete = false;
      if (what == -12 || what == -13) {
        showDelete = false;
      } else if (what == -14) {
        showDelete = true;
      } else {
        Context ctx = getWidgetContext().getContext();
        String userId = UserInfo.getInstance().getUserId();
        String fromId = c.getString(8);
        showDelete = StringUtils.isEqual(fromId, userId);

        if (!showDelete) { // 管理员有删除权限
          showDelete = UserRole.isAdmin(ctx, userId);
        }
      }
      if (showDelete) {
        String messageId = c.getString(1);
        // 删除
        MenuItem deleteItem = menu.add(Menu.NONE, MENU_OFFLINE_DELETE, 1, R.string.delete);
        Intent deleteIntent = new Intent().putExtra(PROP_DELETE_MESSAGE_ID, messageId);
        deleteItem.setIntent(deleteIntent).setOnMenuItemClickListener(this);
        menuShowed = true;
      }
    }

    // The header title is set only when at least one item was added.
    if (menuShowed) {// 显示菜单名称
      menu.setHeaderTitle(R.string.tip);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> l, View v, int position, long id) {

    // Taps that open an attachment need the SD-card check to pass and at least one message with
    // attachments. Only the first attachment of the row decides the action.
    Cursor c = (Cursor) l.getItemAtPosition(position);
    if (c == null) {
      return;
    }

    WidgetContext wctx = getWidgetContext();
    Context ctx = wctx.getContext();
    if (ErrorHandler.checkSdCard(ctx) && mediaMap != null && !mediaMap.isEmpty()) {

      String msgId = c.getString(1);
      // When handleSendStatus returns true the tap is consumed, and neither the attachment action
      // nor super runs.
      if (handleSendStatus(msgId, c.getInt(5))) {
        return;
      }

      ArrayList<AttachmentRecord> medias = mediaMap.get(msgId);
      if (medias != null && !medias.isEmpty()) {
        AttachmentRecord attach = medias.get(0);
        if (attach != null) {

          final int MAX_IMGS = 9;

          int what = attach.getType();
          switch (what) {
            case MEDIA_PHOTO: {
              // A photo opens the image viewer for this message, starting at the tapped image's
              // remote URI and capped at 9 images.
              ActionRouter.startActivity(wctx, ViewImages.setMaxCount(ViewImages.prepare(
                  ViewImages.buildIntent(ctx, wctx.getAppId(), msgId, attach.getRemoteUri())), MAX_IMGS));
              break;
            }
            // A file opens through CardActions with its id, name, length, type and remote URI. Any
            // other type does nothing here.
            case MEDIA_FILE: {
              CardActions.open(wctx, attach.getAId(), attach.getFileName(), attach.getLength(),
                  attach.getType(), attach.getRemoteUri(), 0);
              break;
            }
            default: {
              break;
            }
          }
        }
      }
    }
    super.onItemClick(l, v, position, id);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {

    // Returns false for unknown ids so other listeners can handle them.
    boolean consume = true;
    int menuId = item.getItemId();
    switch (menuId) {
      case MENU_OFFLINE_COPY: {
        Intent intent = item.getIntent();
        CharSequence copy = intent.getCharSequenceExtra(PROP_COPY_TEXT);
        Context ctx = getWidgetContext().getContext();
        ErrorHandler.copyToClipboard(ctx, copy);
        break;
      }

      case MENU_OFFLINE_DELETE: {

        WidgetContext wctx = getWidgetContext();
        Context ctx = wctx.getContext();
        String userId = UserInfo.getInstance().getUserId();
        Intent intent = item.getIntent();
        String messageId = intent.getStringExtra(PROP_DELETE_MESSAGE_ID);
        String parentId = wctx.getAppId();
        // The status is read again from the store rather than taken from the menu snapshot. 0, -12
        // and -13 do nothing, -14 deletes the local row, and any other status hides the message.
        int what = AppMessage.queryLocalStatus(ctx, parentId, messageId, userId);
        if (what == 0 || what == -12 || what == -13) {
          // 不可删除
        } else if (what == -14) {
          deleteLocalMessage(parentId, messageId);
        } else {
          hideMessage(parentId, messageId);
        }

        break;
      }

      default: {
        consume = false;
        break;
      }
    }

    return consume;
  }

  /**
   * 需要重新加载数据时调用.
   */
  @Override
  public synchronized void onLoadFinished(CursorLoadArgs args, Cursor c) {
    // Before handing the cursor to super, this records the row count and the oldest timestamp, and
    // rebuilds mediaMap from the attachments of all loaded message ids.
    int count = 0;
    long lastTime = 0;
    if (c != null) {
      count = c.getCount();
      if (count > 0) {
        // With descending order the last row is the oldest, which queryCursor may later use as its
        // cutoff.
        lastTime = c.moveToLast() ? c.getLong(6) : 0;

        ArrayList<String> msgIds = new ArrayList<String>();
        c.moveToFirst();
        while (!c.isAfterLast()) {
          msgIds.add(c.getString(1));
          c.moveToNext();
        }

        if (!msgIds.isEmpty()) {
          String[] arrMsgIds = (String[]) msgIds.toArray(new String[msgIds.size()]);
          msgIds.clear();

          WidgetContext wctx = getWidgetContext();
          Context ctx = wctx.getContext();
          String appId = wctx.getAppId();
          String userId = UserInfo.getInstance().getUserId();
          ArrayList<AttachmentRecord> links = AttachmentRecord.queryByMsgIds(ctx, appId, arrMsgIds, userId);
          if (links != null && !links.isEmpty()) {
            // mediaMap is replaced only when the query returns at least one attachment.
            if (mediaMap == null) {
              mediaMap = new HashMap<String, ArrayList<AttachmentRecord>>();
            } else {
              mediaMap.clear();
            }
            for (AttachmentRecord attach : links) {
              String linkedMessageId = attach.getMsgId();
              // Groups records by message id, skipping a record already in its list by equals.
              if (!mediaMap.containsKey(linkedMessageId)) {
                ArrayList<AttachmentRecord> arrMedias = new ArrayList<AttachmentRecord>();
                arrMedias.add(attach);
                mediaMap.put(linkedMessageId, arrMedias);
              } else {
                ArrayList<AttachmentRecord> arrLinks = mediaMap.get(linkedMessageId);
                if (!arrLinks.contains(attach)) {
                  arrLinks.add(attach);
                }
              }
            }
            links.clear();
          }
        }

        // The id loop left the cursor past its end, so it is moved back to the first row before
        // the adapter gets it.
        c.moveToFirst();
      }
    }

    // Stored before super so that work triggered by the new cursor sees the new counts.
    this.cursorCount = count;
    this.lastTimestamp = lastTime;
    super.onLoadFinished(args, c);

    // 延时回写已读时间
    handler.removeMessages(WHAT_UPDATE_READTIME);
    handler.sendEmptyMessageDelayed(WHAT_UPDATE_READTIME, 500);

    // A load larger than totalCount forces updateTitle to recount instead of reusing its cached
    // value.
    updateTitle(count > totalCount);

    if (isReplyMode()) {
      onCursorUpdated();
      WidgetContext wctx = getWidgetContext();
      AppMessage appMsg = wctx.getAppInfo();
      if (appMsg != null) {
        int childCount = appMsg.getChildCount();
        // Example: the parent reports 50 children and 20 are loaded. The 30 missing are under 40,
        // so loadMore runs if the local store already holds at least 50 children.
        if (childCount <= count) { // 全部加载完毕
          loadMore();
        } else if (childCount - count < 40
                && childCount <= AppMessage.countChildren(wctx.getContext(), wctx.getMsgId(), wctx.getAppId(),
                        UserInfo.getInstance().getUserId())) {
          loadMore();
        }
      }
    }
  }

  @Override
  public void onFooterActionClick(View v) {

    // Camera and gallery first need the SD-card check; location and file do not. Each result comes
    // back to onActivityResult under its request code.
    int id = v.getId();
    WidgetContext wctx = getWidgetContext();
    Context ctx = wctx.getContext();

    switch (id) {

    case R.id.im_camera_btn: { // 拍照。
      if (ErrorHandler.checkSdCard(ctx)) {
        // pendingIntent is kept because ImageUtils.getResultPath receives it again in
        // onActivityResult to locate the image.
        pendingIntent = ImageUtils.createCaptureIntent(null);
        ActionRouter.startActivityForResult(wctx, pendingIntent, REQ_CODE_TAKE_PHOTO);
      }
      break;
    }
    case R.id.im_location_btn: {
      Intent intent = BaseLocation.createIntent(ctx);
      ActionRouter.startActivityForResult(wctx, intent, REQ_CODE_UPDATE_LOCTION);
      break;
    }
    case R.id.im_pic_btn: { // 图片
      if (ErrorHandler.checkSdCard(ctx)) {
        // Kept, as with the camera, for getResultPath when the result returns.
        pendingIntent = ImageUtils.createPickIntent();
        ActionRouter.startActivityForResult(wctx, pendingIntent, REQ_CODE_PICK_PHOTO);
      }
      break;
    }
    case R.id.im_file_btn: {
      Intent fileExplorer = FileChooser.createIntent(ctx);
      ActionRouter.startActivityForResult(wctx, fileExplorer, REQ_CODE_MEDIA_SELECTOR_FILE);
      break;
    }
    default: {
      break;
    }
    }
  }

  @Override
  protected boolean isReplyMode() {
    return true;
  }

  @Override
  protected final boolean isPrimary() {
    return false;
  }

  @Override
  protected final void onChildEvent(Widget from,
      int event, Object extra) {

    // Event 1002 hides the footer, 1003 shows it, and 1036 shows it and scrolls after 200 ms. The
    // show cases respect footerVisible, so a footer that is not allowed stays hidden.
    super.onChildEvent(from, event, extra);
    if (event == 1002) {
      if (footer != null) {
        footer.setVisibility(View.GONE);
      }
    } else if (event == 1003) {
      if (footer != null && footerVisible) {
        footer.setVisibility(View.VISIBLE);
      }
    } else if (event == 1036) {
      if (footer != null && footerVisible) {
        footer.setVisibility(View.VISIBLE);
        footer.postDelayed(
            new ScrollRunnable(this), 200);
      }
    }
  }

  @Override
  protected final void onActivityResult(int requestCode, int resultCode,
      Intent data) {
    // Only RESULT_OK is handled here; any other result goes straight to super.
    if (resultCode == Activity.RESULT_OK) {
      WidgetContext wctx = getWidgetContext();
      final Context ctx = wctx.getContext();

      switch (requestCode) {
        case REQ_CODE_MEDIA_SELECTOR_FILE: { // 选择上传文附件
          String path = null;
          if (data != null) {
            path = data.getStringExtra("file_path");
            if (!StringUtils.isEmpty(path)) {
              // An image chosen in the file browser is compressed and sent as a photo; any other
              // file is sent from its own path.
              if (ErrorHandler.isImage(path)) {
                sendMedia(ImageUtils.compressImage(ctx, path), MEDIA_PHOTO, 0);
              } else {
                sendMedia(path, MEDIA_FILE, 0);
              }
            }
          }
          break;
        }
        case REQ_CODE_PICK_PHOTO: { // 图片选取
          // getResultPath needs the pendingIntent stored when the picker started. A missing path
          // or file shows a failure toast instead of sending.
          String path = ImageUtils.getResultPath(ctx, pendingIntent, data);
          if (!StringUtils.isEmpty(path) && new File(path).exists()) {
            sendMedia(ImageUtils.compressImage(ctx, path), MEDIA_PHOTO, 0);
          } else {
            ActionRouter.showToast(wctx, R.string.action_failed);
          }

          break;
        }
        case REQ_CODE_TAKE_PHOTO: { // 拍照成功
          String path = ImageUtils.getResultPath(ctx, pendingIntent,
              data);
          if (!StringUtils.isEmpty(path) && new File(path).exists()) {
            sendMedia(ImageUtils.compressImage(ctx, path), MEDIA_PHOTO, 0);
          } else {
            ActionRouter.showToast(wctx, R.string.action_failed);
          }
          break;
        }
        case REQ_CODE_UPDATE_LOCTION: { // 地理位置
          String location = null;
          if (data != null) {
            location = data.getStringExtra("address");
          }
          if (!StringUtils.isEmpty(location)) {
            // forceSend lets onTaskDone pass even though the edit box is empty. Nothing is sent
            // unless applyFlag(true) returns true.
            forceSend = true;
            if (getWidgetContext().applyFlag(true)) {
              MqttMessage msg = newRequest();
              msg.setContent(location);
              sendMessage(msg);
            }
          }
          break;
        }
        default: {
          super.onActivityResult(requestCode,
              resultCode, data);
          break;
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  protected boolean shouldFetch() {
    return true;
  }

  @Override
  protected void onMessage(WidgetDataHolder data) {
    // The footer is updated on every message, but the fetch decision runs only once, guarded by
    // initialLoadDone.
    updateFooterVisibility();
    if (shouldFetch() && !initialLoadDone) {
      initialLoadDone = true;

      WidgetContext wctx = getWidgetContext();
      final AppMessage appInfo = wctx.getAppInfo();
      boolean loadOffline = false;
      if (appInfo != null) {
        long serverTs = appInfo.getServerTimestamp();
        // A server timestamp above 0 means the thread was already synced, so nothing is fetched.
        if (serverTs > 0) { // 已经加载过。
          loadOffline = false;
        } else {
          int childCount = appInfo.getChildCount();
          /* 如果没有同步回复数据，则根据回复数目与本地数据进行比较。然后判断是否需要同步服务器端的消息。
           */
          if (childCount <= 0) {
            loadOffline = false;

            boolean markRead = serverTs < 1;
            if (markRead) {
              updateReadTime(appInfo);
            }
          } else {
            // Example: the parent reports 12 children and 8 are active locally, so loadOffline is
            // true, a toast shows and sendTimeMessage asks the server. With 8 of 8 the thread is
            // marked read instead.
            int readCount = AppMessage.countActiveChildren(wctx.getContext(),
                wctx.getMsgId(), wctx.getAppId(), UserInfo.getInstance().getUserId());
            loadOffline = childCount > readCount;

            // 没有新消息，则标记消息已读
            if (!loadOffline && serverTs < 1) {
              updateReadTime(appInfo);
            }
          }
        }
      }
      if (loadOffline) {
        WidgetContext tipContext = getWidgetContext();
        String tip = tipContext.getContext().getString(R.string.widget_reply_list_fetching, replyTitle);
        ActionRouter.showToast(tipContext, tip);
        sendTimeMessage();
      }
    }
    if (getWidgetContext().getAppInfo() != null) {
      getListAdapter();
    }
  }

  /**
   * 显示回复数目.
   */
  protected void updateTitle(boolean contentChanged) {
    // In reply mode, the store is recounted only when contentChanged is true or the parent's
    // lastModifyTimestamp differs from the cached one; otherwise totalCount is reused. Outside
    // reply mode, the count comes from the adapter.
    if (titleView != null) {
      int count = 0;

      WidgetContext wctx = getWidgetContext();
      if (isReplyMode()) {
        AppMessage appMsg = wctx.getAppInfo();
        if (appMsg != null) {
          long ts = appMsg.getLastModifyTimestamp();

          if (contentChanged || ts != cachedTimestamp) {
            cachedTimestamp = ts;
            String parentId = wctx.getMsgId();
            String appId = wctx.getAppId();
            count = totalCount = AppMessage.countNonSystemChildren(wctx.getContext(), parentId, appId,
                UserInfo.getInstance().getUserId());
          } else {
            count = totalCount;
          }
        } else {
          count = totalCount;
        }
      } else {
        ListAdapter adapter = getListAdapter();

        if (adapter instanceof ReplyCursorAdapter) {
          ReplyCursorAdapter replyAdapter = (ReplyCursorAdapter) adapter;
          count = replyAdapter.getReplyCount();
        } else {
          count = adapter != null ? adapter.getCount() : 0;
        }
      }
      titleView.setText(wctx.getContext().getString(R.string.widget_reply_with_count, replyTitle,
          count));
    }
  }

  /**
   * Stamping serverTimestamp makes later checks of this AppMessage see it as synced;
   * ReadStatusUpdater then gets the application context.
   */
  private void updateReadTime(AppMessage appInfo) {

    if (appInfo != null) {
      appInfo.setServerTimestamp(System.currentTimeMillis());
    }

    WidgetContext wctx = getWidgetContext();
    new ReadStatusUpdater().update(wctx.getContext().getApplicationContext(),
        wctx.getMsgId(), wctx.getAppId(), UserInfo.getInstance().getUserId());
  }

  /**
   * 发送时间。
   *
   * @return
   */
  protected boolean sendTimeMessage() {
    // Sends a fetch request with action "0" and the current time as lastModifyTime, returning
    // ListLoader.send's result.
    getWidgetContext().getContext();
    return sendReply("0", DateUtils.format(System.currentTimeMillis()));
  }

  /**
   * Checks run in order: hidden (property, or parent childCount <= -100), then alwaysDisplay, then
   * a reply-enabled check when the parent has changed. If none applies, visibility is left as it
   * is.
   */
  protected void updateFooterVisibility() {

    WidgetContext wctx = getWidgetContext();
    AppMessage appInfo = wctx.getAppInfo();
    if (isHidden || (appInfo != null && appInfo.getChildCount() <= -100)) {
      footer.setVisibility(View.GONE);
      footerVisible = false;
    } else if (alwaysDisplay) {
      footer.setVisibility(View.VISIBLE);
      footerVisible = true;
    } else if (appInfo != null && appInfo.getLastModifyTimestamp() > lastUpdateTime) {
      lastUpdateTime = appInfo.getLastModifyTimestamp();
      footerVisible = MessageQuery.isReplyEnabled(wctx.getContext(), wctx.getMsgId(),
          wctx.getAppId(), UserInfo.getInstance().getUserId());
      if (!footerVisible) {
        footer.setVisibility(View.GONE);
      } else {
        footer.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  protected CursorAdapter newCursorAdapter(Cursor c) {
    // This fragment becomes the adapter's listener, and ReplyBinder gets a reference to it.
    WidgetContext wctx = getWidgetContext();
    ReplyCursorAdapter adapter = new ReplyCursorAdapter(this, wctx.getContext(),
        c, getItemHelper(), wctx, new ReplyBinder(this),
        isSelectable(), isEmptyVisible(), true);
    adapter.setListener(this);
    return adapter;
  }

  /**
   * 填充数据.
   *
   * @param request
   */
  @Override
  protected final void fillRequest(MqttMessage request) {
    // The request targets the parent message by its msgId, with its creation time as
    // lastModifyTime when that time is above 0; the type is always "3009".
    WidgetContext wctx = getWidgetContext();
    Context ctx = wctx.getContext();
    AppMessage appInfo = AppMessage.findByMsgIdInApp(ctx, wctx.getAppId(), wctx.getMsgId(),
        UserInfo.getInstance().getUserId());
    if (appInfo != null) {
      request.setId(appInfo.getMsgId());
      long createTs = appInfo.getCreateTimestamp();
      if (createTs > 0) {
        request.setLastModifyTime(DateUtils.format(new Date(createTs)));
      }
    }
    request.setType("3009");
  }

  /*
   * 如果发送内容为空且非强制发送，则提示并不发送。
   */
  @Override
  protected boolean onTaskDone(WidgetDataHolder holder, boolean validate) {

    // With no footer, returns true without touching the content. When validate is false the
    // untrimmed text is used; when true, "  hi " becomes "hi".
    if (footer != null) {
      ImEditText et = footer.getEditText();
      String text = et.getText().toString();

      MqttMessage msg = holder.getMsgData();
      if (validate) {
        text = text.trim();
        if (StringUtils.isEmpty(text)) {
          if (!forceSend) {
            WidgetContext wctx = getWidgetContext();
            ActionRouter.showToast(wctx, R.string.widget_text_empty);
            return false;
          }
        }
      }
      msg.setContent(text);
    }
    return true;
  }

  /**
   * loadView stores the result in messageIds.
   */
  protected ArrayList<String> loadMessageIds() {
    WidgetContext wctx = getWidgetContext();
    Context ctx = wctx.getContext();
    String parentId = wctx.getMsgId();
    String appId = wctx.getAppId();
    String userId = UserInfo.getInstance().getUserId();
    return AppMessage.collectUnpostedChildIds(ctx, messageIds, parentId, appId, userId);
  }

  /**
   * 点评.
   *
   */
  @Override
  public void onSendClick(View view) {
    // Clears forceSend so that onTaskDone rejects an empty text reply.
    forceSend = false;
    if (getWidgetContext().applyFlag(true)) {
      MqttMessage msg = newRequest();
      sendMessage(msg);
    }
  }

  /**
   * 将用户的消息显示至消息列表.
   *
   * @param msg
   */
  private void sendMessage(MqttMessage msg) {

    WidgetContext wctx = getWidgetContext();
    Context ctx = wctx.getContext();

    // The message is stored through MessageManager under the app config's parent id. A null id
    // means nothing is sent and the input is kept.
    PreferenceStore.clearIllegalStatusAFlag(ctx);

    MessageManager messageUris = MessageManager.getInstance(ctx.getApplicationContext());

    String messageId = messageUris.buildMessage(msg, wctx.getAppConfig().getParentId());

    if (messageId != null) {

      String appId = wctx.getAppId();

      try {
        // If the send throws, the stored message is marked failed rather than removed.
        ChatSender.send(appId, messageId);
      } catch (Exception e) {
        Logger.error(LOG_TAG, "sendMessage error.", e);
        messageUris.markFailed(appId, messageId, UserInfo.getInstance().getUserId());
      }

      ImEditText et = footer.getEditText();
      et.setText("");
      // hidePanel returns false when no panel was open; only then is the soft keyboard hidden.
      if (!footer.hidePanel()) {
        InputUtils.hideSoftInput(ctx, et.getWindowToken());
      }
    }
  }

  /**
   * 发送多媒体.并将消息显示至消息列表.
   *
   * @param path
   * @param what
   * @param audioLength
   */
  private void sendMedia(String path, int what, int audioLength) {

    // forceSend is set because a media reply has no text. If the file is missing, the message is
    // still sent, without media.
    forceSend = true;
    WidgetContext wctx = getWidgetContext();
    if (wctx.applyFlag(true)) {

      MqttMessage msg = newRequest();

      File file = new File(path);
      if (file.exists()) {

        // The list holds exactly one media item; an existing list is cleared and reused.
        List<AppMessage.Media> medias = msg.getMedias();
        if (medias == null) {
          medias = new ArrayList<AppMessage.Media>();
          msg.setMedias(medias);
        } else {
          medias.clear();
        }

        String type = null;
        switch (what) {
          case MEDIA_PHOTO: {
            type = "photo";
            break;
          }
          case MEDIA_AUDIO: {
            type = "audio";
            break;
          }
          case MEDIA_VIDEO: {
            type = "video";
            break;
          }
          default: {
            type = "file";
            break;
          }
        }

        AppMessage.Media media = new AppMessage.Media();
        media.setType(type);
        media.setFileUri(path);
        media.setFileName(file.getName());
        media.setStatus("1");

        // Audio size is the recorded length passed in, while other kinds use the file's byte
        // length.
        if (MEDIA_AUDIO == what) {
          media.setSize(audioLength);
        } else {
          media.setSize(file.length());
        }
        medias.add(media);
      }

      sendMessage(msg);
    }
  }

  /**
   * 点评时调用.
   *
   * @return
   */
  protected final boolean sendEmptyReply() {
    // Same fetch request as sendTimeMessage, but with no lastModifyTime.
    return sendReply("0", null);
  }

  @Override
  public boolean handleMessage(Message m) {
    // Returns false for unknown codes so the Handler's own handleMessage may run.
    boolean handled = true;

    switch (m.what) {
      case WHAT_UPDATE_READTIME:
        syncRead();
        break;
      default:
        handled = false;
        break;
    }

    return handled;
  }

  protected void syncRead() {
    WidgetContext wctx = getWidgetContext();
    MqttMessage config = wctx.getAppConfig();
    String parentId = config != null ? config.getParentId() : null;
    // The server is told only when markRead reports a change; errors are logged, not thrown.
    boolean marked = MessageManager.getInstance(wctx.getContext().getApplicationContext()).markRead(wctx.getAppId(),
        wctx.getMsgId(), parentId, UserInfo.getInstance().getUserId());

    if (marked) {
      try {
        ChatSender.syncRead(new String[] { wctx.getAppId() });
      } catch (Exception e) {
        Logger.error(LOG_TAG, "syncRead error", e);
      }
    }
  }

  /**
   * Once the page stands, its cards (the views between its title bar and this list) become the
   * list's header and scroll with the replies, so that the list keeps a phone's height for them.
   */
  @Override
  protected void onAttached() {
    // Needs a LinearLayout parent and runs once, since cards is non-null afterwards. Example: with
    // this widget at index 4, children 1 to 3 move into cards in order and the widget ends at
    // index 1. The header is added with null data and is not selectable.
    super.onAttached();
    View own = getView();
    if (cards == null && listView != null && own != null && own.getParent() instanceof LinearLayout) {
      ViewGroup page = (ViewGroup) own.getParent();
      cards = new LinearLayout(page.getContext());
      cards.setOrientation(LinearLayout.VERTICAL);
      while (page.indexOfChild(own) > 1) {
        View card = page.getChildAt(1);
        page.removeViewAt(1);
        cards.addView(card);
      }
      // the list's title ("Replies (n)") goes under them
      View title = own.findViewById(R.id.widget_list_header);
      if (title != null) {
        ((ViewGroup) title.getParent()).removeView(title);
        cards.addView(title);
      }
      listView.addHeaderView(cards, null, false);
    }
  }

  protected final Footer getFooter() {
    return footer;
  }

  @Override
  protected void onCreateHeader(ViewGroup content) {
    // titleView is kept from the inflated header so updateTitle can write the count into it.
    super.onCreateHeader(content);

    ViewGroup container = getListView();
    LayoutInflater inflater = getWidgetContext().getInflater();
    LinearLayout ll = new LinearLayout(container.getContext());
    headerView = inflater.inflate(R.layout.widget_reply_list_header, ll, false);
    titleView = (TextView) headerView.findViewById(R.id.section_title);
    ll.addView(headerView);
    setHeaderView((View) ll);
  }

  @Override
  protected View loadView(View v, LayoutInflater inflater, ViewGroup container) {

    // Setup runs only when no view exists yet. The footer listeners, properties, list and context
    // menu are set before messageIds and, in reply mode, listView.
    if (v == null) {
      v = super.loadView(v, inflater, container);

      WidgetContext wctx = getWidgetContext();
      Context ctx = wctx.getContext();
      mediaPlayerHelper = new BitmapCache(ctx.getApplicationContext());

      // 编辑框。
      footer = (Footer) v.findViewById(R.id.widget_media_keyboard);
      footer.setOnFooterActionListener(this);
      footer.setOnFooterExpandListener(this);
      footer.setOnVoiceRecordListener(this);
      footer.setOnSendListener(this);

      PropertyBag property = getProperty();
      replyTitle = ActionRouter.getTitle(property);
      if (StringUtils.isEmpty(replyTitle)) {
        replyTitle = ctx.getString(R.string.widget_reply);
      }

      alwaysDisplay = ActionRouter.getBoolean(property, "isAlwaysDisplay");
      isHidden = ActionRouter.getBoolean(property, "isHide");

      initList();

      if (getMenuFlags() > 0) {
        getListView().setOnCreateContextMenuListener(this);
      }

      messageIds = loadMessageIds();
      if (isReplyMode()) {
        pullToRefreshView = getPullToRefreshView();
        listView = (ListView) pullToRefreshView.getRefreshableView();
        setLoadMoreEnabled(false);
      }
    }
    return v;
  }

  @Override
  public final void onVoiceRecorded(String path, int audioLength) {
    sendMedia(path, MEDIA_AUDIO, audioLength);
  }

  @Override
  public Cursor queryCursor(CursorLoadArgs args) {
    WidgetContext wctx = getWidgetContext();
    String appId = wctx.getAppId();
    String parentId = wctx.getMsgId();
    // Replies under the parent for the current user, newest first, limited by getLastTimestamp and
    // getLimit.
    return MessageQuery.queryReplies(wctx.getContext(), PROJECTION, appId, parentId,
        UserInfo.getInstance().getUserId(), "AppMsg.createTimestamp DESC", getLastTimestamp(), getLimit());
  }

  /**
   * The cutoff applies only when limit <= cursorCount. Example: limit 10 and count 10 give
   * lastTimestamp, while limit 20 and count 10 give 0.
   */
  protected final long getLastTimestamp() {
    return getLimit() <= cursorCount ? lastTimestamp : 0L;
  }

  protected final int getLimit() {
    if (limit <= 0) {
      limit = 10;
    }
    return limit;
  }

  @Override
  protected final void resetLimit() {
    super.resetLimit();

    // Example: 25 loaded rows give limit 35 for the next query.
    limit = cursorCount + 10;
    loadPending = true;
  }

  @Override
  public final void onFooterExpanded() {
    reloadData();
  }

  @Override
  protected final boolean isMoreEnabled() {
    return false;
  }

  @Override
  protected final boolean isFooterVisible() {
    // Returns footer.hidePanel()'s result, so calling this also asks the footer to close its
    // panel; false with no footer.
    return footer != null ? footer.hidePanel() : false;
  }

  @Override
  protected final int getLayoutId() {
    // Chooses the pull-to-refresh layout when isPullEnabled() is true.
    return isPullEnabled() ? R.layout.widget_reply_pull_list : R.layout.widget_reply_list;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // A url_item view with a String tag opens that URL with ACTION_VIEW; a failure to start is
      // printed, not thrown.
      case R.id.url_item: {
        String url = (String) v.getTag();
        if (url != null) {
          Intent intent = new Intent("android.intent.action.VIEW");
          intent.setData(Uri.parse(url));
          try {
            ActionRouter.startActivity(getWidgetContext(), intent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
      }
      default: {
        break;
      }
    }
  }

  /**
   * 默认回复消息.
   */
  private MqttMessage newRequest() {
    // Reply request: type "3006", parent set to the current message, id cleared.
    WidgetContext wctx = getWidgetContext();
    MqttMessage request = wctx.getCallback().newMessage();
    request.setType("3006");
    request.setParentId(wctx.getMsgId());
    request.setId((String) null);

    return request;
  }

  /**
   * Builds the server fetch request, stores a newly generated ref id in messageId, creates the
   * ListLoader on first use and returns its send result. The outcome arrives in onResult.
   */
  private boolean sendReply(String action, String lastModifyTime) {

    WidgetContext wctx = getWidgetContext();
    String appId = wctx.getAppId();
    String parentId = wctx.getMsgId();

    MqttMessage msg = new MqttMessage();
    msg.setAppId(appId);
    msg.setParentId(parentId);
    msg.setBehaviorId(wctx.getBehaviorId());
    msg.setId(action);
    msg.setType("3009");
    msg.setLastModifyTime(lastModifyTime);

    ErrorHandler.prepare(msg);
    msg.getAppId();
    messageId = MessageUris.generateId();
    msg.setRefId(messageId);
    if (submitter == null) {
      submitter = new ListLoader(wctx, this);
    }
    return submitter.send(msg, false);
  }

  @Override
  public final void onResult(ListLoader loader, int what,
      String message, Intent data) {
    // A success toast shows only for this fragment's loader with result code 0.
    if (loader == submitter && what == 0) {
      WidgetContext wctx = getWidgetContext();
      ActionRouter.showToast(wctx,
          (CharSequence) wctx.getContext().getString(R.string.widget_reply_list_fetch_successful, replyTitle));
    }
  }

  /**
   * 切换语音播放状态.
   */
  public final void togglePlaying() {
    // Flips the state through setPlaying, which does nothing when the state is unchanged.
    if (!playing) {
      setPlaying(true);
    } else {
      setPlaying(false);
    }
  }

  /**
   * Starting playback uses the current audioPath and playerView; stopping clears playingId and
   * stops the controller.
   */
  private void setPlaying(boolean playing) {
    if (this.playing != playing) {
      this.playing = playing;
      if (playing) {
        String path = this.audioPath;
        MusicPlayerImageView view = this.playerView;
        Context ctx = getWidgetContext().getContext();
        if (audioController == null) {
          audioPlayer = new AudioPlayer(ctx);
          audioController = new AudioPlayerController(ctx, audioPlayer, new PlayerListener(this, (byte) 0));
        }
        audioController.play(path, view);
      } else {
        playingId = null;
        cancelAudio();
      }
    }
  }

  private void cancelAudio() {
    if (audioController != null) {
      audioController.stop();
    }
  }

  /**
   * Clears only the flags; release follows it with cancelAudio to stop playback.
   */
  final void resetAudioPath() {
    playing = false;
    playingId = null;
  }

  /**
   * Deletes the attachment row by its id.
   */
  void deleteAttachment(long id) {
    AttachmentRecord.delete(getWidgetContext().getContext(), id);
  }

  /**
   * Clears the flag without stopping the controller, and always returns false.
   */
  boolean clearPlaying() {
    playing = false;
    return false;
  }

}
