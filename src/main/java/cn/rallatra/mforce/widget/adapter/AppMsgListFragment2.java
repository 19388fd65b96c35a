/*
 * Shows a scrollable list of app messages read from a cursor, and handles taps on each row's
 * controls: like, reply, share, attachment, avatar and failed-send views. onClick dispatches on
 * the tapped view's id, and either opens another screen or builds an MqttMessage and passes it to
 * a lazily created ListLoader through sendRequest. Shares go to SocialInfoManager with a
 * RequestCallback around a LoadingHelper. onResponse handles header types 5121 and 5122 by
 * forwarding the shared message through MessageManager and then sending a share report.
 * selectedMsgId is set by the like and reply clicks and is read by onSendClick when the footer's
 * send button is pressed.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.grade.SocialInfoManager;
import cn.rallatra.mforce.extend.school.api.SocialParams;
import cn.rallatra.mforce.extend.school.report.HomePageInfo;
import cn.rallatra.mforce.extend.school.report.SocialResp;
import cn.rallatra.mforce.logic.MessageManager;
import cn.rallatra.mforce.logic.OutgoingMessage;
import cn.rallatra.mforce.logic.PreferenceStore;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.EventLookup;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.ContactLoader;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.adapter.MessageItem;
import cn.rallatra.mforce.ui.base.PageInfo;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment;
import cn.rallatra.mforce.ui.view.OptionsBar;
import cn.rallatra.mforce.ui.view.OptionsBarListener;
import cn.rallatra.mforce.utils.CardActions;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoadingHelper;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.utils.ResponseListener;
import cn.rallatra.mforce.widget.common.imfooter.Footer;
import cn.rallatra.mforce.widget.common.imfooter.ImEditText;
import cn.rallatra.mforce.widget.common.imfooter.OnSendListener;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.sharesdk.framework.ShareSDK;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppMsgListFragment2 extends BaseListWidget implements View.OnClickListener, OptionsBarListener,
		ResponseListener, OnSendListener, cn.rallatra.mforce.ui.view.PersonClickListener {

	// column order is relied on by createItem and bindExtraColumns
	protected static final String[] projection = new String[] { "AppMsg._id",
			"AppMsg.msgId", "AppMsg.appId", "AppMsg.behaviorId",
			"AppMsg.preview", "AppMsg.summary", "AppMsg.localStatus",
			"AppMsg.childCount", "AppMsg.praiseCount", "AppMsg.fromUserId",
			"AppMsg.createTimestamp", "AppMsg.contentType",
			"AppMsg.parentMsgId", "AppMsg.extensionType",
			"AppMsg.extension", "AppMsg.rc", "AppMsg.sc" };

	/**
	 * Keeps the header to a single add: loadView adds it when the widget is in the foreground, and
	 * otherwise onSetVisible adds it the first time the widget becomes visible.
	 */
	private boolean headerAdded = false;
	private EventListAdapter m_ListAdapter;
	private OptionsBar optionsBar;
	/**
	 * Package-private because ShowKeyboardTask reads it. It is assigned in loadView and starts
	 * hidden; a reply click makes it visible.
	 */
	Footer footer;
	private ListLoader dataSender;
	/**
	 * Set by the like, reply and reply_view clicks. onSendClick uses it as the parent id of the
	 * reply, and sends nothing while it is empty.
	 */
	private String selectedMsgId;
	private MessageManager msgManager;
	private SocialInfoManager schoolManager;
	private LoadingHelper shareHelper;
	/**
	 * Set in bindChildren when a banner-bar child is found; getEmptyLayoutId uses it to pick the
	 * empty layout.
	 */
	private boolean hasBannerBar;

	/**
	 * Creates the manager from the widget's context on the first call and returns the same
	 * instance afterwards.
	 */
	private MessageManager getMsgManager() {
		if (msgManager == null) {
			msgManager = new MessageManager(getWidgetContext().getContext());
		}
		return msgManager;
	}

	private SocialInfoManager getSchoolManager() {
		if (schoolManager == null) {
			schoolManager = new SocialInfoManager(getWidgetContext().getContext());
		}
		return schoolManager;
	}

	/**
	 * True only for the three listed type strings. A null tag or type gives false, because equals
	 * is called on the literal.
	 */
	private static boolean isBannerBarType(final String iitype) {
		return "commonNumberBannerBar".equals(iitype)
				|| "vkeBannerBar".equals(iitype)
				|| "myVkeBannerBar".equals(iitype);
	}

	/**
	 * The loader is created on the first request and reused after that. release drops it, so a
	 * later request builds a new one.
	 */
	private void sendRequest(final MqttMessage requestParams) {
		if (dataSender == null)
			dataSender = new ListLoader(getWidgetContext(), this);
		dataSender.send(requestParams, false);
	}

	@Override
	protected final boolean isScrollable() {
		return true;
	}

	@Override
	public String[] getProjection() {
		return projection;
	}

	@Override
	protected boolean isHeaderVisible() {
		return false;
	}

	/**
	 * Sends a read receipt for this app only when the current user has unread messages in it.
	 * Errors are logged rather than thrown, so release can go on with its remaining teardown.
	 */
	protected void syncRead() {
		final WidgetContext context = getWidgetContext();
		if (MessageManager.getInstance(
				context.getContext().getApplicationContext()).hasUnread(
				context.getAppId(), UserInfo.getInstance().getUserId())) {
			try {
				ChatSender.sendReadReceipt(new String[] { context.getAppId() });
			} catch (Exception e) {
				Logger.error("ThemeEventList", "syncRead error", e);
			}
		}
	}

	/**
	 * The adapter is built once and registered. Whether it shows avatars follows isLoadEnabled,
	 * which subclasses may override.
	 */
	@Override
	protected BaseListAdapter getOrCreateAdapter() {
		if (m_ListAdapter == null) {
			m_ListAdapter = new EventListAdapter(this, getWidgetContext(), getItemSource(), this, this, this);
			m_ListAdapter.setShowAvatar(isLoadEnabled());
			m_ListAdapter.showOptions();
			registerAdapter(m_ListAdapter);
		}
		return m_ListAdapter;
	}

	@Override
	protected BaseListAdapter getAdapter() {
		return m_ListAdapter;
	}

	/**
	 * Does its setup only when no root view exists yet, so the footer and header are configured
	 * once. The header is added here only in the foreground; otherwise onSetVisible adds it later.
	 */
	@Override
	protected View loadView(View root, final LayoutInflater inflater, final ViewGroup container) {
		if (root == null) {
			root = super.loadView(root, inflater, container);
			footer = (Footer) root.findViewById(R.id.widget_media_keyboard);
			footer.setMode(3);
			footer.setStyle(1);
			footer.setOnSendListener(this);
			footer.setVisibility(View.GONE);
			if ((getWidgetContext().isForeground())) {
				addHeader(getHeader());
				headerAdded = true;
			}
		}
		return root;
	}

	/**
	 * Reads columns by position, so the indexes must match the projection. Column 0 (_id) is not
	 * read. A null cursor gives a null item.
	 */
	@Override
	public final MessageItem createItem(final Cursor cursor) {
		MessageItem message = null;
		if (cursor != null) {
			message = new MessageItem();
			message.setMsgId(cursor.getString(1));
			message.setAppId(cursor.getString(2));
			message.setBehaviorId(cursor.getString(3));
			message.setPreview(cursor.getString(4));
			message.setSummary(cursor.getString(5));
			message.setLocalStatus(cursor.getInt(6));
			message.setChildCount(cursor.getInt(7));
			message.setPraiseCount(cursor.getInt(8));
			message.setFromUserId(cursor.getString(9));
			message.setCreateTimestamp(cursor.getLong(10));
			message.setContentType(cursor.getString(11));
			message.setParentMsgId(cursor.getString(12));
			message.setExtensionType(cursor.getString(13));
			message.setExtension(cursor.getString(14));
			bindExtraColumns(cursor, message);
		}
		return message;
	}
	/**
	 * Reads positions 15 and 16 (rc and sc). An override with another projection must keep these
	 * positions or read its own.
	 */
	protected void bindExtraColumns(final Cursor cursor, final MessageItem message) {
		message.setRc(cursor.getInt(15));
		message.setSc(cursor.getInt(16));		
	}

	/**
	 * Starting a touch drag closes the reply footer, its panel and any open options bar. footer is
	 * used without a null check, so loadView must have run first.
	 */
	@Override
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			footer.hidePanel();
			footer.setVisibility(View.GONE);
			if (optionsBar != null) {
				optionsBar.setOptionsVisible(false);
			}
		}
	}

	/**
	 * Returns early unless the header is present, the result code is 1, a home page exists and its
	 * share url is not empty. It then looks up the local message by the social id from the request
	 * params and forwards the message with the url. The share report at the end is sent whenever
	 * the url is not empty, even when no local message was found.
	 */
	@Override
	public final void onResponse(final Response response) {
		final ResponseHeader respHeader = response.getHeader();
		if (respHeader == null) {
			return;
		}
		switch (respHeader.getType()) {
		case 5121:
		case 5122:
			final SocialResp respMessageInfo = (SocialResp) response.getData();
			if (respMessageInfo == null
					|| respMessageInfo.getResultCode() != 1) {
				return;
			}
			final HomePageInfo homePageInfo = respMessageInfo.getHomePage();
			if (homePageInfo == null) {
				return;
			}
			final String url = homePageInfo.getShareUrl();
			if (!StringUtils.isEmpty(url)) {
				final String msgId = ((SocialParams) respHeader.getParams())
						.getSocialId();
				if (!StringUtils.isEmpty(msgId) && !StringUtils.isEmpty(url)) {
					final WidgetContext wc = getWidgetContext();
					final Context context = wc.getContext();
					final String appId = wc.getAppId();
					final String userId = UserInfo.getInstance().getUserId();
					AppMessage appMsg = AppMessage.findByMsgId(
							context, appId, msgId, userId);
					if (appMsg != null) {
						final String summary = appMsg.getSummary();
						List<AttachmentRecord> attachments = AttachmentRecord
								.queryByMsg(context, appId, msgId, userId);
						// && binds tighter than ||, so this reads as: there is at least one
						// attachment, or the summary is not empty.
						if (attachments != null && !attachments.isEmpty()
								|| !StringUtils.isEmpty(summary)) {
							final OutgoingMessage outMsg = new OutgoingMessage();
							if (!StringUtils.isEmpty(summary)) {
								outMsg.setPreview(summary);
							}
							outMsg.setUrl(url);
							// With no attachment, the local path comes from
							// ErrorHandler.getFilePath(context, "url").
							if (attachments == null || attachments.isEmpty()) {
								outMsg.setLocalPath(ErrorHandler
										.getFilePath(context, "url"));
								getMsgManager();
								MessageManager.send(context, outMsg);
							} else {
								// Only the first attachment is used; any others are ignored.
								final AttachmentRecord attachment = attachments
										.get(0);
								final int type = attachment.getType();
								final String localPath = attachment.getLocalUri();
								final String remoteUrl = attachment.getRemoteUri();
								switch (type) {
								// Uses the local file when its path is set and the file exists;
								// otherwise it sends the remote uri converted by AvatarUrls.toUrl.
								case 0:
									if (StringUtils.isEmpty(localPath)
											|| !new File(localPath).exists()) {
										outMsg.setRemoteUrl(AvatarUrls
												.toUrl(remoteUrl));
										getMsgManager();
										MessageManager.send(context, outMsg);
									} else {
										outMsg.setLocalPath(localPath);
										getMsgManager();
										MessageManager.send(context, outMsg);
									}
									break;
								// Only a remote url starting with "http:" or "https:" is passed on
								// directly. Anything else takes the path from
								// ErrorHandler.getFilePath.
								case 9:
									if (!StringUtils.isEmpty(remoteUrl)) {
										if (remoteUrl.startsWith("http:") || remoteUrl.startsWith("https:")) {
											outMsg.setRemoteUrl(remoteUrl);
											getMsgManager();
											MessageManager.send(context, outMsg);
										} else {
											outMsg.setLocalPath(ErrorHandler
													.getFilePath(context, "url"));
											getMsgManager();
											MessageManager.send(context, outMsg);
										}
									} else {
										outMsg.setLocalPath(ErrorHandler
												.getFilePath(context, "url"));
										getMsgManager();
										MessageManager.send(context, outMsg);
									}
									break;
								// The path is built from the attachment's file name after
								// ErrorHandler.toSafeFileName. The message is sent only if that
								// path is a readable regular file. Otherwise a toast is shown and
								// nothing is sent: file_not_found when the path is set, or the
								// download prompt when it is empty.
								case 3:
									File file = null;
									String tempPath = ErrorHandler.getFilePath(context, ErrorHandler.toSafeFileName(attachment.getFileName()));
									if (!StringUtils.isEmpty(tempPath)) {
										file = new File(tempPath);
									}

									if (file != null) {
										if (file.exists() && file.isFile() && file.canRead()) {
											outMsg.setLocalPath(tempPath);
											getMsgManager();
											MessageManager.send(context, outMsg);
										} else {
											ActionRouter
													.showToast(wc, R.string.file_not_found);
										}
									} else {
										ActionRouter
												.showToast(wc, R.string.widget_please_down_file_share);
									}
									break;
								// Any other attachment type is sent with only the preview and url
								// set.
								default:
									getMsgManager();
									MessageManager.send(context, outMsg);
									break;
								}
							}
						}
					}
				}

				// The type is set after ErrorHandler.prepare, so any type that prepare writes is
				// replaced by "3002".
				final MqttMessage request = new MqttMessage();
				request.setAppId(getWidgetContext().getAppId());
				request.setId(msgId);
				request.setShareFlag("1");
				request.setContent("share");
				ErrorHandler.prepare(request);
				request.setType("3002");
				this.sendRequest(request);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Acts only on a ContactItem with a non-empty user id, and only when the page lookup is valid.
	 * A cached contact's type, name and avatar take priority over the page type.
	 */
	@Override
	public void onPersonClick(final Object item) {
		if (item == null) {
			return;
		}
		if (item instanceof ContactItem) {
			final String uid = ((ContactItem) item).getUserId();
			if (StringUtils.isEmpty(uid)) {
				return;
			}
			final WidgetContext context = getWidgetContext();
			PageInfo result = context.getPage(uid, 1);
			if (result.isValid()) {
				final Context c = context.getContext();
				final ContactInfo2 contact = ContactLoader
						.getInstance(c, UserInfo.getInstance().getUserId()).getContact(uid);
				String name = null;
				String avatar = null;
				int type = result.getType();
				if (contact != null) {
					type = contact.getType();
					name = contact.getName();
					avatar = contact.getAvatar();
				}
				ActionRouter.startActivity(context, ContactInfo.newIntent(c, type, uid, name,
						avatar, true));
			}
		}
	}

	/**
	 * Closes the bar that was open before, so only one options bar is open at a time. Always
	 * returns false.
	 */
	@Override
	public final boolean onOptionsShown(final OptionsBar bar) {
		if (optionsBar != null && optionsBar != bar) {
			optionsBar.setOptionsVisible(false);
		}
		optionsBar = bar;
		return false;
	}

	/**
	 * Copies the footer text into the task's message. When validate is true, the text is trimmed,
	 * and an empty result shows a toast and returns false. When validate is false, the untrimmed
	 * text is kept. With no footer, it returns true and leaves the content unchanged.
	 */
	@Override
	protected final boolean onTaskDone(final WidgetDataHolder data, final boolean validate) {
		if (footer != null) {
			String content = footer.getEditText().getText().toString();
			final MqttMessage request = data.getMsgData();
			if (validate) {
				content = content.trim();
				if (StringUtils.isEmpty(content)) {
					ActionRouter.showToast(getWidgetContext(), R.string.widget_text_empty);
					return false;
				}
			}
			request.setContent(content);
		}
		return true;
	}

	/**
	 * Also decides whether the adapter shows avatars.
	 */
	protected boolean isLoadEnabled() {
		return true;
	}

	@Override
	protected final boolean isFooterVisible() {
		return false;
	}

	/**
	 * Sends the read receipt only when the app has unread messages for the current user; errors
	 * are logged.
	 */
	@Override
	protected void onSyncRead() {
		final WidgetContext context = getWidgetContext();
		if (MessageManager.getInstance(
				context.getContext().getApplicationContext()).hasUnread(
				context.getAppId(), UserInfo.getInstance().getUserId())) {
			try {
				ChatSender.sendReadReceipt(new String[] { context.getAppId() });
			} catch (Exception e) {
				Logger.error("ThemeEventList", "syncRead error", e);
			}
		}
	}

	/**
	 * Runs super.release first, then frees the loader, sends the read receipt, stops ShareSDK and
	 * frees the share helper.
	 */
	@Override
	protected void release() {
		super.release();
		if (dataSender != null) {
			dataSender.release();
			dataSender = null;
		}
		syncRead();
		getMsgManager();
		ShareSDK.stopSDK(getWidgetContext().getContext());

		if (shareHelper != null) {
			shareHelper.release();
			shareHelper = null;
		}
	}

	/**
	 * Hides the footer, then sends a reply only if a message was selected and applyFlag(true)
	 * holds. The reply copies the callback's message data, uses type "3006" with the selected id
	 * as parent, and clears its own id. If buildMessage gives null, nothing is sent and the typed
	 * text stays. If sending fails, the message is saved offline and the input is still cleared.
	 */
	@Override
	public final void onSendClick(final View v) {
		if (footer != null) {
			footer.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(selectedMsgId) && getWidgetContext().applyFlag(true)) {
			final MqttMessage requestParams = getWidgetContext().getCallback()
					.copyMsgData();
			requestParams.setType("3006");
			requestParams.setParentId(selectedMsgId);
			requestParams.setId(null);
			ErrorHandler.prepare(requestParams);
			final WidgetContext wc = getWidgetContext();
			final Context act = wc.getContext();
			PreferenceStore.clearIllegalStatusAFlag(act);
			final MessageManager uris = MessageManager.getInstance(act
					.getApplicationContext());
			final String msg = uris
					.buildMessage(requestParams, selectedMsgId);
			if (msg != null) {
				final String appId = wc.getAppId();
				try {
					ChatSender.send(appId, msg);
				} catch (Exception e) {
					uris.saveOffline(appId, msg, UserInfo
							.getInstance().getUserId());
				}
				ImEditText et = footer.getEditText();
				et.setText("");
				// The soft keyboard is hidden only when hidePanel reports that no panel was open.
				if (!footer.hidePanel()) {
					InputUtils.hideSoftInput(act, et.getWindowToken());
				}
			}
		}
	}

	/**
	 * Looks for a banner-bar child first among the view tags and then among the property children,
	 * stopping at the first match. The flag is set before super.bindChildren runs.
	 */
	@Override
	protected void bindChildren(final ViewGroup root) {
		if (root != null && root.getChildCount() > 0) {
			final int childCount = root.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View view = root.getChildAt(i);
				if(isBannerBarType((String) view.getTag(R.id.tag_widget_type))){
					hasBannerBar = true;
					break;
				}
			}
		}
		if (!hasBannerBar) {
			PropertyBag propertyBag = getProperty();
			if (propertyBag.hasChildren()) {
				for (PropertyBag child : propertyBag.getChildren()) {
					if(isBannerBarType(child.getType())){
						hasBannerBar = true;
						break;
					}
				}
			}
		}
		super.bindChildren(root);
	}

	/**
	 * Adds the header the first time the widget becomes visible, if loadView did not already add
	 * it.
	 */
	@Override
	protected void onSetVisible(final boolean visible) {
		super.onSetVisible(visible);
		if (visible && !headerAdded) {
			addHeader(getHeader());
			headerAdded = true;
		}
	}

	@Override
	public void onClick(final View v) {
		final WidgetContext wc = getWidgetContext();
		final Context context = wc.getContext();
		PageInfo result;
		switch (v.getId()) {
		// The row's MessageItem is taken from the view tag and reopened with its send status.
		case R.id.send_fail_view:
			final MessageItem appMessage = (MessageItem) v.getTag();
			if(appMessage!=null){
				openItem(null,0,appMessage.getMsgId(),appMessage.getBehaviorId(),appMessage.getSendStatus());
			}
			break;
		case R.id.rote_icon:
			final String uid = (String) v.getTag();
			String name = null;
			String avatar = null;
			// An empty user id does nothing. Otherwise the contact page opens, as in
			// onPersonClick.
			if (StringUtils.isEmpty(uid)
					|| StringUtils.isEmpty(uid)) {
				break;
			}
			result = wc.getPage(uid, 1);
			if (result.isValid()) {
				final ContactInfo2 contact = ContactLoader
						.getInstance(context, UserInfo.getInstance().getUserId()).getContact(uid);
				int type = result.getType();
				if (contact != null) {
					type = contact.getType();
					name = contact.getName();
					avatar = contact.getAvatar();
				}
				ActionRouter.startActivity(wc, ContactInfo.newIntent(context, type, uid, name,
						avatar, true));
			}
			break;
		case R.id.file_view:
			AttachmentRecord attachment = (AttachmentRecord) v
					.getTag(R.id.tag_obj);
			if (attachment != null) {
				final int type = attachment.getType();
				if (9 == type) {
					String url = attachment.getUrl();
					if (StringUtils.isEmpty(url)) {
						final AppMessage appMsg = AppMessage.findByMsgIdInApp(context,
								wc.getAppId(),
								attachment.getMsgId(), UserInfo
										.getInstance().getUserId());
						if (appMsg == null) {
							break;
						}
						url = appMsg.getUrl();
					}
					if (!StringUtils.isEmpty(url)) {
						if (!url.startsWith("http://") && !url.startsWith("https://")) {
							url = "http://" + url;
						}
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setData(Uri.parse(url));
						try {
							ActionRouter.startActivity(getWidgetContext(), it);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (3 == type) {
					CardActions.openFile(wc,
							attachment.getLocalUri(), attachment
									.getRemoteUri(), attachment
									.getFileName(),
							attachment.getAId(),
							attachment.getLength(),
							3017);
				}
			}
			break;
		// Builds a one-image list at position 0 and starts the image viewer in mode 9 directly on
		// the context.
		case R.id.foot_img_single:
			attachment = (AttachmentRecord) v
					.getTag();
			if (attachment != null) {
				ArrayList<ViewImagesFragment.Image> list = new ArrayList<ViewImagesFragment.Image>();
				final ViewImagesFragment.Image image = new ViewImagesFragment.Image();
				image.setUrl(attachment.getRemoteUri());
				image.setLocalPath(attachment.getLocalUri());
				image.setFileSize(attachment.getLength());
				list.add(image);
				int position = 0;

				Intent intent = ViewImages.createIntent(context, list,
						position);
				intent = ViewImages.prepare(intent);
				intent = ViewImages.setMode(intent, 9);
				context.startActivity(intent);
			}
			break;
		// The view tag holds the social id. The share helper is created and started on the first
		// share and reused after that.
		case R.id.share_view:
		case R.id.share:
			if (optionsBar != null) {
				optionsBar.setOptionsVisible(false);
			}
			final String socialId = (String) v
					.getTag();
			if (StringUtils.isEmpty(socialId)) {
				break;
			}
			if (StringUtils.isEmpty(socialId)) {
				break;
			}
			if (shareHelper == null) {
				shareHelper = new LoadingHelper(getWidgetContext(), this);
				shareHelper.start();
			}
			final LoadingHelper helper = shareHelper;
			final String appId = wc.getAppId();
			RequestCallback callback = new RequestCallback(
					helper);
			// the 818181 app shares through a request without the app id
			if ("818181".equals(appId)) {
				getSchoolManager().removeValue(UserInfo.getInstance().getUserId(), socialId,
						callback);
			} else {
				getSchoolManager().updateValue(UserInfo.getInstance().getUserId(), appId, socialId,
						callback);
			}
			break;
		// Toggles the like. If the message is not yet praised, praise is "1"; otherwise it is
		// "-1". The item list carries one praise entry for the current user. It comes from the
		// existing event (status "1" when liking, "0" when unliking), or else from the stored
		// contact, or else from ContactInfo2. If none of these is found, the list is empty.
		case R.id.like:
		case R.id.like_view:
			if (optionsBar != null) {
				optionsBar.setOptionsVisible(false);
			}
			selectedMsgId = (String) v.getTag();
			if (!StringUtils.isEmpty(selectedMsgId)) {
				final boolean flag = EventLookup
						.isPraised(wc.getContext(), wc
								.getAppId(), selectedMsgId,
								UserInfo.getInstance().getUserId(),
								"praise", UserInfo
										.getInstance().getUserId());
				final MqttMessage request = new MqttMessage();
				request.setAppId(wc.getAppId());
				request.setId(selectedMsgId);
				request.setType("3002");
				if (!flag) {
					request.setPraise("1");
				} else {
					request.setPraise("-1");
				}
				List<ContactItem> list = new ArrayList<ContactItem>();
				ContactItem item = new ContactItem();
				final EventLookup appLookup = EventLookup
						.findEvent(context, wc
								.getAppId(), selectedMsgId,
								UserInfo.getInstance().getUserId(),
								"praise");
				if (appLookup != null) {
					item.setBehaviorId("praise");
					item.setId(appLookup.getId());
					item.setStatus("0");
					item.setUserId(appLookup.getUserId());
					item.setAvatar(appLookup
							.getAvatar());
					item.setName(appLookup
							.getName());

					if (!flag) {
						item.setStatus("1");
					}
					list.add(item);
				} else {
					final Contact c = Contact
							.findWithDetails(context,
									UserInfo.getInstance()
											.getUserId(),
									UserInfo.getInstance()
											.getUserId());
					if (c != null) {
						ContactFiller.fill(c, item);
						item.setBehaviorId("praise");
						item.setStatus("1");
						list.add(item);
					} else {
						final ContactInfo2 info = ContactInfo2
								.find(
										context,
										UserInfo.getInstance()
												.getUserId());
						if (info != null) {
							item.setUserId(UserInfo
									.getInstance().getUserId());
							final int type = info
									.getType();
							// Type 13 uses the nickname and all other types use the name. A null
							// name or avatar becomes "".
							name = type == 13 ? info.getNickname() : info
									.getName();
							if (name == null) {
								name = "";
							}
							item.setName(name);
							item.setType(String
									.valueOf(type));
							avatar = info.getAvatar();
							if (avatar == null) {
								avatar = "";
							}
							item.setAvatar(avatar);
							item.setBehaviorId("praise");
							item.setStatus("1");
							list.add(item);
						}
					}
				}
				request.setItems(list);
				ErrorHandler.prepare(request);
				this.sendRequest(request);
			}
			break;
		// Shows the footer only if it is hidden. The keyboard is requested 200 ms later, after the
		// footer has been made visible.
		case R.id.reply:
			if (optionsBar != null) {
				optionsBar.setOptionsVisible(false);
			}
			if (footer != null && footer.getVisibility() == View.GONE) {
				footer.setVisibility(View.VISIBLE);
				footer.postDelayed(new ShowKeyboardTask(this), 200L);
			}
			selectedMsgId = (String) v.getTag();
			break;
		// Opens the detail screen for the tapped message. Nothing happens if the message is not
		// stored locally.
		case R.id.reply_view:
			selectedMsgId = (String) v.getTag();
			final String msgAppId = wc.getAppId();
			final AppMessage appMessage2 = AppMessage.findByMsgId(context,
					wc.getAppId(),
					selectedMsgId, UserInfo
							.getInstance().getUserId());
			if (appMessage2 != null) {
				openDetail(wc, msgAppId,
						appMessage2.getMsgId(),
						appMessage2.getFromUserId());
			}
			break;
		}
	}

	/**
	 * Uses the pull-to-refresh reply layout when pulling is enabled, and the plain list layout
	 * otherwise.
	 */
	@Override
	protected final int getLayoutId() {
		return !isPullEnabled() ? R.layout.widget_list
				: R.layout.widget_reply_pull_list;
	}

	/**
	 * A list with a banner bar uses the top-aligned empty layout.
	 */
	@Override
	protected final int getEmptyLayoutId() {
		return hasBannerBar?
				R.layout.empty_item_top : super.getEmptyLayoutId();
	}

	/**
	 * When the widget is hidden, it also closes any open options bar and the reply footer.
	 */
	@Override
	protected final void onHide() {
		super.onHide();
		if (optionsBar != null) {
			optionsBar.setOptionsVisible(false);
		}
		if (footer != null) {
			footer.setVisibility(View.GONE);
		}
	}

}
