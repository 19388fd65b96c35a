/*
 * Drives the footer under a post: like, reply, share and delete buttons, read, comment, like and
 * share counts, and a grid of people who liked it. loadView inflates the layout once and caches
 * its child views, and onMessage, which needs those views, fills them from the widget context's
 * app config and local store queries and sets articleId, which like and share require. Like,
 * delete and share-count updates go out as MqttMessage requests through a ListLoader made on first
 * use; share asks SocialInfoManager for a share URL, and onResponse turns that answer into a
 * ShareRequest. onShow releases the loader, dialog, ShareSDK and loading helper.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.api.SocialParams;
import cn.rallatra.mforce.extend.school.grade.SocialInfoManager;
import cn.rallatra.mforce.extend.school.report.HomePageInfo;
import cn.rallatra.mforce.extend.school.report.SocialResp;
import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.ShareRequest;
import cn.rallatra.mforce.logic.ShareTaskManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.logic.store.EventLookup;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.ContactLoader;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.base.PageInfo;
import cn.rallatra.mforce.ui.view.LikedPersonGrid;
import cn.rallatra.mforce.ui.view.NewOptionBar;
import cn.rallatra.mforce.ui.view.OptionsBar;
import cn.rallatra.mforce.ui.view.OptionsBarListener;
import cn.rallatra.mforce.ui.view.PersonClickListener;
import cn.rallatra.mforce.ui.view.ReplyListView;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoadingHelper;
import cn.rallatra.mforce.utils.ResponseListener;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.sharesdk.framework.ShareSDK;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, options-bar, person-click, response and list-callback listener, so each
 * child view and helper reports back to this one instance.
 */
public class PostFooterAdapter extends Widget implements View.OnClickListener,
    OptionsBarListener, PersonClickListener, ResponseListener, ListCallback {
    private NewOptionBar newOptionBar;

    private View rootView;
    private OptionsBar optionsBar;

    private ImageView lineView;
    /**
     * Whether the share button shows; read from the "isHaveShare" property on each fresh
     * inflation.
     */
    private boolean showShare = false;

    /**
     * Message id of the post, copied from the widget context in onMessage; while it is empty, like
     * and share taps do nothing.
     */
    private String articleId;

    /**
     * Created on the first sendRequest and dropped in onShow, so a later send builds a new loader.
     */
    private ListLoader requestSender;

    /**
     * Ref id of the last delete request, set by DeleteClickListener. onLoadResult shows an error
     * only for an action carrying this id.
     */
    String pendingId;
    /**
     * Built on the first delete tap and reused; onShow dismisses it and clears the field so the
     * next tap builds it again.
     */
    private AlertDialog deleteDialog;

    /**
     * Made lazily by getShareTaskManager; submit calls are static, so calling the getter
     * beforehand only makes sure an instance exists.
     */
    private ShareTaskManager shareTaskManager;

    /** 回复列表 */
    private ReplyListView replyList;

    /** 赞 */
    private LikedPersonGrid likedPersons;

    private View readCountView;

    /**
     * Read from the "isDisplayReaded" property; it gates only the read-count text in onMessage,
     * not the read view's visibility.
     */
    private boolean showReadCount;

    private SocialInfoManager dataManager;

    /**
     * Created and started on the first share tap, reused by later taps and released in onShow.
     */
    private LoadingHelper shareHelper;

    private ShareTaskManager getShareTaskManager() {
        if (shareTaskManager == null) {
            shareTaskManager = new ShareTaskManager(getWidgetContext().getContext());
        }
        return shareTaskManager;
    }

    /**
     * Made lazily with the widget's context and kept for later share taps.
     */
    private SocialInfoManager getDataManager() {
        if (dataManager == null) {
            dataManager = new SocialInfoManager(getWidgetContext().getContext());
        }

        return dataManager;
    }

    /**
     * Only a null convertView triggers inflation, property reads and child lookups; a recycled
     * view is returned as is and the cached fields keep their earlier values. rootView is updated
     * either way, since onMessage sets its background.
     */
    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if (convertView == null) {
            PropertyBag pb = getProperty();
            showShare = ActionRouter.getBoolean(pb, "isHaveShare");
            showReadCount = ActionRouter.getBoolean(pb, "isDisplayReaded");
            convertView = inflater.inflate(R.layout.option_bar, parent, false);

            newOptionBar = (NewOptionBar) convertView.findViewById(R.id.options_bar);
            if (showShare) {
                newOptionBar.getShareView().setVisibility(View.VISIBLE);
            } else {
                newOptionBar.getShareView().setVisibility(View.GONE);
            }

            newOptionBar.setClickListener(this);

            if (showReadCount) {
                newOptionBar.getReadView().setVisibility(View.VISIBLE);
            } else {
                newOptionBar.getReadView().setVisibility(View.GONE);
            }

            // onMessage sets this view's visibility again from the user's role, whatever
            // isDisplayReaded chose above.
            readCountView = newOptionBar.getReadView();
            readCountView.setOnClickListener(this);

            lineView = (ImageView) convertView.findViewById(R.id.line);

            replyList = (ReplyListView) convertView.findViewById(R.id.reply_list);
            // The reply list starts hidden, and no code in this class shows it again.
            replyList.setVisibility(View.GONE);

            likedPersons = (LikedPersonGrid) convertView.findViewById(R.id.persons);
            // Cleared so a new view holds no persons until onMessage calls setPersons.
            likedPersons.clear();
            // The provider casts each person object to ContactItem to read its name.
            likedPersons.setNameProvider(new LikedPersonNameProvider(this));
            likedPersons.setPersonClickListener(this);
        }

        rootView = convertView;

        return convertView;
    }

    /**
     * Handles response types 5121 and 5122 alike. Any other type, a missing header, a result code
     * other than 1, or a missing home page or share URL leaves the response unused.
     */
    @Override
    public final void onResponse(Response msg) {
        ResponseHeader header = msg.getHeader();
        if (header != null) {
            switch (header.getType()) {
            case 5121:
            case 5122: {
                SocialResp resp = (SocialResp) msg.getData();
                if (resp != null && resp.getResultCode() == 1) {
                    HomePageInfo pb = resp.getHomePage();
                    if (pb != null) {
                        String url = pb.getShareUrl();
                        if (!StringUtils.isEmpty(url)) {
                            // The social id from the request parameters serves as the message id
                            // for the local article and attachment lookups below.
                            SocialParams params = (SocialParams) header.getParams();
                            String id = params.getSocialId();
                            if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(url)) {
                                WidgetContext wc = getWidgetContext();
                                AppMessage articleInfo = AppMessage.findByMsgIdInApp(
                                    wc.getContext(), wc.getAppId(), id,
                                    UserInfo.getInstance().getUserId());
                                // With no stored article nothing is shared, but the share-count
                                // update below is still sent.
                                if (articleInfo != null) {
                                    String preview = articleInfo.getPreview();
                                    ShareRequest request = new ShareRequest();

                                    List<AttachmentRecord> attachments = AttachmentRecord
                                        .queryByMsg(wc.getContext(), wc.getAppId(), id,
                                            UserInfo.getInstance().getUserId());
                                    // Parsed as (has attachments) || (has preview), so an article
                                    // with neither is not shared. For example, no attachments and
                                    // a preview of "Hi" passes, skips the attachment switch and
                                    // gets a local path resolved from "url".
                                    if (attachments != null && !attachments.isEmpty()
                                        || !StringUtils.isEmpty(preview)) {
                                        // 如果有概要添加概要
                                        if (!StringUtils.isEmpty(preview)) {
                                            request.setPreview(preview);
                                        }

                                        request.setUrl(url);

                                        if (attachments != null && !attachments.isEmpty()) {
                                            // 添加媒体信息，只提供首条附件
                                            AttachmentRecord attachment = attachments.get(0);
                                            // Type 0 prefers a local image copy, 3 requires a
                                            // downloaded file, 9 uses the article link, and any
                                            // other type shares just the URL and preview.
                                            int attachmentType = attachment.getType();
                                            String localUri = attachment.getLocalUri();
                                            String remoteUri = attachment.getRemoteUri();
                                            switch (attachmentType) {
                                            case 0: {
                                                // The local file is used only when its path is set
                                                // and the file exists; otherwise the remote URI,
                                                // passed through AvatarUrls.toUrl, becomes the image
                                                // URL.
                                                if (StringUtils.isEmpty(localUri)
                                                    || !new File(localUri).exists()) {
                                                    request.setImageUrl(AvatarUrls
                                                        .toUrl(remoteUri));
                                                    getShareTaskManager();
                                                    ShareTaskManager.submit(wc.getContext(),
                                                        request);
                                                } else {
                                                    request.setLocalPath(localUri);
                                                    getShareTaskManager();
                                                    ShareTaskManager.submit(wc.getContext(),
                                                        request);
                                                }
                                            }
                                                break;
                                            case 3: {
                                                String fileName = attachment.getFileName();
                                                String fileUri = fileName;
                                                // The path comes from ErrorHandler.getFilePath on
                                                // the sanitized file name rather than from the
                                                // record's local URI.
                                                fileUri = ErrorHandler.getFilePath(
                                                    wc.getContext(),
                                                    ErrorHandler.toSafeFileName(fileUri));

                                                File downFile = null;
                                                if (!StringUtils.isEmpty(fileUri)) {
                                                    downFile = new File(fileUri);
                                                }

                                                // An empty resolved path asks the user to download
                                                // the file first. A path whose file is missing, not
                                                // a regular file or unreadable shows file_not_found
                                                // instead. Neither case submits a share.
                                                if (downFile != null) {
                                                    if (downFile.exists() && downFile.isFile()
                                                        && downFile.canRead()) {
                                                        request.setLocalPath(fileUri);
                                                        getShareTaskManager();
                                                        ShareTaskManager.submit(wc.getContext(),
                                                            request);
                                                    } else {
                                                        ActionRouter.showToast(wc,
                                                            R.string.file_not_found);
                                                    }
                                                } else {
                                                    ActionRouter.showToast(wc,
                                                        R.string.widget_please_down_file_share);
                                                }
                                            }
                                                break;
                                            // For type 9, the article extension, when set,
                                            // replaces the share URL. A remote URI starting with
                                            // "http:" or "https:" becomes the image URL. Any other
                                            // remote URI, or none at all, falls back to a local
                                            // path resolved from "url".
                                            case 9: {
                                                String link = articleInfo.getExtension();
                                                if (!StringUtils.isEmpty(link)) {
                                                    request.setUrl(link);
                                                }
                                                if (!StringUtils.isEmpty(remoteUri)) {
                                                    if (remoteUri.startsWith("http:") || remoteUri.startsWith("https:")) {
                                                        request.setImageUrl(remoteUri);
                                                        getShareTaskManager();
                                                        ShareTaskManager.submit(wc.getContext(),
                                                            request);
                                                    } else {
                                                        request.setLocalPath(ErrorHandler
                                                            .getFilePath(wc.getContext(),
                                                                "url"));
                                                        getShareTaskManager();
                                                        ShareTaskManager.submit(wc.getContext(),
                                                            request);
                                                    }
                                                } else {
                                                    request.setLocalPath(ErrorHandler
                                                        .getFilePath(wc.getContext(),
                                                            "url"));
                                                    getShareTaskManager();
                                                    ShareTaskManager.submit(wc.getContext(),
                                                        request);
                                                }
                                            }
                                                break;
                                            // Other attachment types share only the URL and any
                                            // preview set above.
                                            default: {
                                                getShareTaskManager();
                                                ShareTaskManager.submit(wc.getContext(), request);
                                            }
                                                break;
                                            }
                                        } else {
                                            // With no attachments but a preview, the share carries
                                            // a local path resolved from "url".
                                            request.setLocalPath(ErrorHandler.getFilePath(
                                                wc.getContext(), "url"));
                                            getShareTaskManager();
                                            ShareTaskManager.submit(wc.getContext(), request);
                                        }
                                    }
                                }
                            }
                            // 更新分享数
                            MqttMessage info = new MqttMessage();
                            // This share-count update depends only on a non-empty share URL, not
                            // on the id check, the article lookup or whether a share was
                            // submitted.
                            info.setAppId(getWidgetContext().getAppId());
                            info.setId(id);
                            info.setOperation("1");
                            info.setContent("share");
                            ErrorHandler.prepare(info);
                            // Set after prepare, so this type is the one sent whatever the
                            // defaults filled in.
                            info.setType("3002");
                            sendRequest(info, false);
                        }
                    }
                }
            }
                break;
            }

        }
    }

    /**
     * Public so DeleteClickListener can send through it. The loader is made on the first call with
     * this widget as its callback, and the refresh flag is passed straight to it.
     */
    public final void sendRequest(MqttMessage msg, boolean refresh) {
        if (requestSender == null) {
            requestSender = new ListLoader(getWidgetContext(), this);
        }
        requestSender.send(msg, refresh);
    }

    @Override
    public final void onLoadResult(ListLoader sender, String id, String classType) {
        if (StringUtils.isEqual(id, pendingId)) {
            ActionRouter.showError(getWidgetContext());
        }
    }

    /** 赞事件 */
    private void like(WidgetContext wc) {
        Context context = wc.getContext();
        boolean liked = EventLookup.isPraised(context, wc.getAppId(), articleId, UserInfo
            .getInstance().getUserId(), "praise", UserInfo.getInstance().getUserId());

        // 发送点赞或取消点赞请求
        MqttMessage info = new MqttMessage();
        info.setAppId(wc.getAppId());
        info.setId(articleId);
        info.setType("3002");
        if (!liked) {
            info.setPraise("1");
        } else {
            info.setPraise("-1");
        }

        ArrayList<ContactItem> persons = new ArrayList<ContactItem>();

        // 将自己添加进去
        ContactItem item = new ContactItem();
        EventLookup selfLookup = EventLookup.findEvent(context, wc.getAppId(), articleId,
            UserInfo.getInstance().getUserId(), "praise");
        // Only this branch can mark an unlike: status stays "0" when already liked and becomes "1"
        // otherwise. The two fallbacks below always send status "1".
        if (selfLookup != null) {
            item.setType("praise");
            item.setId(selfLookup.getId());
            item.setStatus("0");
            item.setName(selfLookup.getName());
            item.setAvatar(selfLookup.getAvatar());
            item.setUserId(selfLookup.getUserId());
            if (!liked) {
                item.setStatus("1");
            }
            persons.add(item);
        } else {
            Contact contact = Contact.findWithDetails(context, UserInfo.getInstance().getUserId(),
                UserInfo.getInstance().getUserId());
            if (contact != null) {
                ContactFiller.fill(contact, item);
                item.setType("praise");
                item.setStatus("1");
                persons.add(item);
            } else {
                ContactInfo2 selfInfo = ContactInfo2.find(context, UserInfo.getInstance().getUserId());
                if (selfInfo != null) {
                    item.setUserId(UserInfo.getInstance().getUserId());
                    int type = selfInfo.getType();
                    // Type 13 shows the nickname and other types the name; the type number also
                    // becomes the level string, e.g. type 13 gives level "13".
                    String name = type == 13 ? selfInfo.getNickname()
                        : selfInfo.getName();
                    name = name != null ? name : "";
                    item.setName(name);

                    // level
                    item.setLevel(String.valueOf(type));
                    // The name variable is reused for the avatar; a null avatar becomes an empty
                    // string.
                    name = selfInfo.getAvatar();
                    name = name != null ? name : "";
                    item.setAvatar(name);
                    item.setType("praise");
                    item.setStatus("1");
                    persons.add(item);
                }
            }
        }

        info.setItems(persons);
        ErrorHandler.prepare(info);
        sendRequest(info, false);

    }

    /**
     * Opens the contact detail screen for a tapped liked person. Non-ContactItem data or an empty
     * user id is ignored, and nothing opens unless the widget context returns a valid page for the
     * user id.
     */
    @Override
    public final void onPersonClick(Object data) {
        if (data != null && data instanceof ContactItem) {
            ContactItem item = (ContactItem) data;
            String userId = item.getUserId();
            if (!StringUtils.isEmpty(userId)) {
                // 打开详情
                WidgetContext ctx = getWidgetContext();
                PageInfo info = ctx.getPage(userId, 1);
                if (info.isValid()) {
                    Context context = ctx.getContext();
                    ContactInfo2 contactInfo = ContactLoader.getInstance(context,
                        UserInfo.getInstance().getUserId()).getContact(userId);
                    // The page's type is the fallback; a contact found by ContactLoader replaces
                    // it and supplies name and avatar, otherwise both are passed as null.
                    int type = info.getType();
                    String name = null;
                    String avatar = null;
                    if (contactInfo != null) {
                        type = contactInfo.getType();
                        name = contactInfo.getName();
                        avatar = contactInfo.getAvatar();
                    }

                    ActionRouter.startActivity(ctx,
                        ContactInfo.newIntent(context, type, userId, name, avatar, true));
                }
            }
        }
    }

    /**
     * Keeps at most one options bar open: showing a different bar hides the previously shown one,
     * and this bar then becomes the tracked one. Showing the same bar again hides nothing.
     */
    @Override
    public final boolean onOptionsShown(OptionsBar bar) {
        if (optionsBar != null && optionsBar != bar) {
            optionsBar.setOptionsVisible(false);
        }
        optionsBar = bar;
        return false;
    }

    /**
     * Tears down per-display state, so the next send, delete tap or share tap builds a fresh
     * loader, dialog or loading helper.
     */
    @Override
    protected final void onShow() {
        super.onShow();

        if (requestSender != null) {
            requestSender.release();
            requestSender = null;
        }

        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = null;
        }

        // Creates the share manager if none exists, then ShareSDK is stopped with the widget's
        // context.
        getShareTaskManager();
        ShareSDK.stopSDK(getWidgetContext().getContext());

        if (shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // The dialog is built once with a no-op cancel button and a delete button that sends the
        // delete request; later taps reuse it.
        case R.id.delete: {
            if (deleteDialog == null) {
                final WidgetContext wc = getWidgetContext();
                Context context = wc.getContext();
                deleteDialog = ViewUtils.createAlertDialog(context);
                deleteDialog.setTitle(context.getString(R.string.tip));
                deleteDialog.setMessage(context.getString(R.string.user_info_editor_comfirm_delete));
                deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                    new CancelClickListener(this));
                deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.delete),
                    new DeleteClickListener(this, wc));
            }
            // Hides the keyboard first; show() is skipped while the dialog is already up, so
            // repeated taps do not stack it.
            InputUtils.hideKeyboard(deleteDialog);
            if (!deleteDialog.isShowing()) {
                deleteDialog.show();
            }

        }
            break;
        case R.id.share_view:
        case R.id.share: {
            if (optionsBar != null) {
                optionsBar.setOptionsVisible(false);
            }
            // A local copy of the field; share does nothing until onMessage has set a message id.
            String articleId = this.articleId;
            if (!StringUtils.isEmpty(articleId)) {
                WidgetContext wc = getWidgetContext();

                if (!StringUtils.isEmpty(articleId)) {
                    // The loading helper is shown only when first created. Later taps reuse it
                    // without calling start again until onShow releases it.
                    if (shareHelper == null) {
                        shareHelper = new LoadingHelper(getWidgetContext(), this);
                        shareHelper.start();
                    }
                    LoadingHelper loadingHelper = shareHelper;
                    String appId = wc.getAppId();
                    // App id "818181" calls removeValue without the app id, and every other app
                    // calls updateValue with it. Both report through a RequestCallback wrapping
                    // the shared loading helper.
                    if ("818181".equals(appId)) {
                        getDataManager().removeValue(UserInfo.getInstance().getUserId(), articleId,
                            new RequestCallback(loadingHelper));
                    } else {
                        getDataManager().updateValue(UserInfo.getInstance().getUserId(), appId,
                            articleId, new RequestCallback(loadingHelper));
                    }
                }
            }
        }
            break;
        case R.id.reply:
        case R.id.reply_view: {
            // 评论
            if (optionsBar != null) {
                optionsBar.setOptionsVisible(false);
            }
            WidgetContext ctx = getWidgetContext();
            // Reply only raises widget event 1036 on the context; this class does nothing more for
            // it.
            ctx.sendEvent(this, 1036);
        }
            break;
        case R.id.like:
        case R.id.like_view: {
            if (optionsBar != null) {
                optionsBar.setOptionsVisible(false);
            }

            // 赞
            if (!StringUtils.isEmpty(articleId)) {
                // Skipped until onMessage has set articleId.
                like(getWidgetContext());
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * Needs a non-null app config, since its publisher id is read without a check, and the views
     * cached by loadView. It sets articleId, so like and share work only after this runs.
     */
    @Override
    protected final void onMessage(WidgetDataHolder data) {
        WidgetContext wc = getWidgetContext();
        String appId = wc.getAppId();
        String msgId = wc.getMsgId();
        MqttMessage appConfig = wc.getAppConfig();
        String publisherId = appConfig.getFromUserId();

        Context context = wc.getContext();
        // 如果发布者或有相应权限,能看到阅读数
        if (UserRole.hasRole(context, UserInfo.getInstance().getUserId())
            || StringUtils.isEqual(publisherId, UserInfo.getInstance().getUserId())) {
            readCountView.setVisibility(View.VISIBLE);
        } else {
            readCountView.setVisibility(View.GONE);
        }

        articleId = msgId;

        // 查找赞
        ArrayList<ContactItem> persons = MessageQuery.queryContacts(context,
            new String[] { msgId }, appId, UserInfo.getInstance().getUserId());

        // 评论
        List<AppMessage> records = AppMessage.findChildrenOfType(wc.getContext(), wc.getAppId(),
            UserInfo.getInstance().getUserId(), articleId);
        boolean hasReplies = (records != null && !records.isEmpty());

        // With likes, the divider shows, the like button reflects whether the current user is
        // among the persons, and the grid lists them. The bottom-item background is set only when
        // replies also exist; with likes and no replies, the background is left as it was.
        if (persons != null && !persons.isEmpty()) {
            // 是否已赞?
            boolean liked = false;
            for (ContactItem person : persons) {
                if (StringUtils.isEqual(person.getUserId(), UserInfo.getInstance().getUserId())) {
                    liked = true;
                    break;
                }
            }

            lineView.setVisibility(View.VISIBLE);
            newOptionBar.setLiked(liked);

            likedPersons.setVisibility(View.VISIBLE);
            likedPersons.setPersons(persons);

            if (hasReplies) {
                rootView.setBackgroundResource(R.drawable.bg_pref_item_bottom);
            }
        } else {
            // Without likes, the divider shows only if replies exist, and the background becomes
            // the no-divider style.
            if (hasReplies) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }

            likedPersons.setVisibility(View.GONE);
            newOptionBar.setLiked(false);

            rootView.setBackgroundResource(R.drawable.bg_pref_item_divider_none);
        }

        // 阅读数
        if (showReadCount) {
            // A missing or non-positive count shows as 1, e.g. 0 or -3 both display 1.
            Integer readCount = appConfig.getReadCount();
            if (null == readCount) {
                readCount = 1;
            }

            if (readCount <= 0) {
                readCount = 1;
            }

            CharSequence readCountStr = context.getString(R.string.widget_read_fmt, readCount);
            TextView readText = newOptionBar.getReadText();
            readCountStr = readCountStr != null ? readCountStr : "";
            readText.setText(readCountStr);
        }

        // 子消息数
        newOptionBar.setCommentCount(appConfig.getChildCount());

        // 互动数
        String praise = appConfig.getPraise();
        // The like count comes from the app config string, not from the persons queried above; an
        // empty string shows 0, and a non-numeric one throws NumberFormatException.
        if (StringUtils.isEmpty(praise)) {
            newOptionBar.setLikeCount(0);
        } else {
            newOptionBar.setLikeCount(Integer.parseInt(praise));
        }

        newOptionBar.setShareCount(appConfig.getShareCount());

    }

}
