/*
 * Shows a pull-to-refresh feed of top-level messages for one contact or class group. The rows come
 * from the message content provider, queried through getContentUri, getProjection, buildSelection,
 * getSelectionArgs and getSortOrder. cursorToItem turns each row into a FootItem, and appendItems
 * groups the items by day. loadView resolves contactId, the org value kept in contactName and the
 * widget properties, registers a content observer and starts an organisation sync; addHeaderViews
 * then builds the contact header and the event banner, and setupList starts the FootDataProvider.
 * Clicks send praise, reply and share requests, and onResponse turns a share-URL reply into a
 * share task. release undoes the observer, loaders and helpers.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.BitmapUtils;
import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.grade.SocialInfoManager;
import cn.rallatra.mforce.extend.school.loader.ContactNotifyLoader;
import cn.rallatra.mforce.extend.school.api.SocialParams;
import cn.rallatra.mforce.extend.school.report.HomePageInfo;
import cn.rallatra.mforce.extend.school.report.SocialResp;
import cn.rallatra.mforce.extend.school.ui.SelectOrgPerson;
import cn.rallatra.mforce.logic.ContactSyncer;
import cn.rallatra.mforce.logic.MessageManager;
import cn.rallatra.mforce.logic.PreferenceStore;
import cn.rallatra.mforce.logic.ShareRequest;
import cn.rallatra.mforce.logic.ShareTaskManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.store.AttachmentRecord;
import cn.rallatra.mforce.logic.store.CategoryEntry;
import cn.rallatra.mforce.logic.store.CompanyProperties;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.logic.store.EventLookup;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.logic.transport.AvatarUrls;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.ContactLoader;
import cn.rallatra.mforce.ui.FootBirthDayDialog;
import cn.rallatra.mforce.ui.FootUploadImageDialog;
import cn.rallatra.mforce.ui.adapter.FootDataProvider;
import cn.rallatra.mforce.ui.adapter.FootItem;
import cn.rallatra.mforce.ui.adapter.FootListAdapter;
import cn.rallatra.mforce.ui.base.PageInfo;
import cn.rallatra.mforce.ui.view.ItemActionListener;
import cn.rallatra.mforce.ui.view.OptionsBar;
import cn.rallatra.mforce.ui.view.OptionsBarListener;
import cn.rallatra.mforce.ui.view.PullRefreshListener;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoadingHelper;
import cn.rallatra.mforce.utils.ResponseListener;
import cn.rallatra.mforce.widget.common.imfooter.Footer;
import cn.rallatra.mforce.widget.common.imfooter.ImEditText;
import cn.rallatra.mforce.widget.common.imfooter.OnSendListener;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The fragment implements all of these listener interfaces itself, so it is passed as the callback
 * to the loaders, the header and list clicks, the footer's send button, the image loader,
 * pull-to-refresh and network responses.
 */
public class ContactFeedFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener, cn.rallatra.mforce.ui.view.PersonClickListener, ItemActionListener, OptionsBarListener, PullRefreshListener, ResponseListener, OnSendListener, ImageLoadingListener {

    /**
     * Holds the contact's org id from getOrgId, or a copy of contactId when loadView finds no
     * contact of type 12. Outside the "teacher" and "class" filters it is used as the cgId value
     * in queries and requests.
     */
    private String contactName;
    /**
     * Comes from the "contact_id" argument or, when that is empty, from the first contact returned
     * by ContactQuery2. While it is empty, setupList and refreshData start no adapter load and the
     * loaders are not started.
     */
    private String contactId;
    private OptionsBar optionsBar;
    /**
     * Set by onRefresh and onListScroll. It makes the next refreshData call adapter.loadNext
     * instead of adapter.load, and refreshData clears it again.
     */
    private Boolean refreshing = false;
    private ImageView contactIcon;
    private View eventNotifyView;
    private TextView eventNotifyText;
    private String growBehaviorId;
    private boolean hidden;
    Boolean reloadPending = false;
    Boolean loadPending = false;
    private boolean pullFromStart = false;
    private boolean pullFromEnd = true;
    private String filter;
    private String albumsTitle;
    private String albumsBehaviorId;
    private boolean hasHeader = false;
    Footer footer;
    /**
     * The message that a reply or like targets. onClick takes it from the tapped view's tag, and
     * onSendClick needs it to be non-empty before it sends a reply.
     */
    private String msgId;
    private int firstVisibleItem;
    private int lastVisibleIndex = 0;
    private String evaluationBehaviorId;
    /**
     * Gates the scroll-triggered page load in onListScroll and the refresh path in onRefresh.
     * setAutoLoad stores the inverse of its argument here.
     */
    private boolean autoLoadEnabled = true;
    /**
     * The groupRule (day bucket) of the last item already in the list. appendItems compares each
     * new item against it to decide where a day header goes.
     */
    private String lastItemId = null;
    private boolean praiseEnabled = true;
    /**
     * Set when loadView launches the birthday dialog. It blocks openUploadImageDialog so the two
     * dialogs are not opened together.
     */
    private boolean birthdayShown = false;
    private boolean teacherOrClass = false;
    private int scrollState;
    private String msgBehaviorId;
    private ContentChangeObserver contentObserver;
    private ShareTaskManager shareStore;
    private ListLoader helper;
    private LoadingHelper loaderHelper;
    private SocialInfoManager helper2;
    private FootListAdapter shareMenu;
    FootDataProvider adapter;
    private ContactNotifyLoader msgLoader;
    TextView flowerCount;

    /**
     * cursorToItem reads these columns by position, so reordering or inserting entries shifts
     * every index there. groupRule is createTimestamp divided by the number of milliseconds in a
     * day; for example, 172800000 becomes day 2, so all messages from one calendar day (UTC) share
     * a value.
     */
    protected static final String[] projection = {"AppMsg.msgId", "AppMsg.summary", "AppMsg.preview", "AppMsg.localStatus",
            "AppMsg.lastModifyTimestamp", "AppMsg.behaviorId", "AppMsg.fromUserId", "AppMsg.contentType",
            "Statictics.unreadCount AS unreadCount", "Child.localStatus", "Child.fromUserId", "AppMsgData.data",
            "AppMsg.createTimestamp", "AppMsg.createTimestamp/86400000 AS groupRule", "AppMsg.extension",
            "AppMsg.childCount", "AppMsg.extensionType", "AppMsg.importance", "AppMsg.rc", "AppMsg.sc",
            "AppMsg.praiseCount", "AppMsg.msgType"};
    /**
     * Receives REFRESH_LIST from onListScroll, POST_CONTACT_ITEMS from postItems, and
     * content-change notifications through the ContentChangeObserver that loadView registers with
     * it.
     */
    protected Handler handler = new ListPageHandler(this);

    static final int REFRESH_LIST = 4;
    private static final int POST_CONTACT_ITEMS = 2;

    /**
     * Creates the SocialInfoManager on first use and reuses it afterwards. Only the share branch
     * of onClick calls this.
     */
    private SocialInfoManager getSchoolHelper() {
        if (helper2 == null) {
            helper2 = new SocialInfoManager(getWidgetContext().getContext());
        }
        return helper2;
    }

    /**
     * Creates the ListLoader on first use, with this fragment as its response listener, so replies
     * reach onResponse. release cancels it and nulls the field, so a later send builds a fresh
     * one.
     */
    private void submitRequest(MqttMessage test) {
        if (helper == null) {
            helper = new ListLoader(getWidgetContext(), this);
        }
        helper.send(test, false);
    }

    @Override
    protected final boolean isAsync() {
        return true;
    }

    @Override
    protected final void refreshData() {
        reloadPending = false;
        if (refreshing) {
            refreshing = false;
            adapter.loadNext();
        } else if (!StringUtils.isEmpty(contactId)) {
            adapter.load();
        }
        super.refreshData();
    }

    @Override
    public final String[] getProjection() {
        return projection;
    }

    @Override
    public final String[] getSelectionArgs() {
        String widgetId = getWidgetContext().getAppId();
        String userId = UserInfo.getInstance().getUserId();
        // The values are positional and must match the placeholders of the full query. The
        // teacher/class branch passes one fewer value: contactId for cgId, with no groupRule
        // value. This matches buildSelection, where only the other branch adds "groupRule=?".
        if ("teacher".equals(filter) || "class".equals(filter)) {
            return new String[]{widgetId, userId, widgetId, userId, widgetId, userId, widgetId, userId, contactId};
        } else {
            // Example: with contactName "orgA" and contactId "c1", the last two values are "orgA"
            // for cgId and "c1" for groupRule. fillContactParams, fillListParams and release use
            // the same pairing.
            return new String[]{widgetId, userId, widgetId, userId, widgetId, userId, widgetId, userId, contactName, contactId};
        }
    }

    /**
     * Needs a "newBehaviourId" property and no birthday dialog opened by loadView. Otherwise it
     * does nothing.
     */
    protected final void openUploadImageDialog() {
        if (!StringUtils.isEmpty(growBehaviorId) && !birthdayShown) {
            WidgetContext context = getWidgetContext();
            ActionRouter.startActivity(context, FootUploadImageDialog.buildIntent(context.getContext(), context.getAppId(),
                    growBehaviorId, contactId, filter));
        }
    }

    /**
     * Builds the list adapter once, around the FootDataProvider that setupList creates, and
     * installs it on the list. The fragment itself is passed for three of the adapter's listener
     * parameters, and praiseEnabled is passed as well.
     */
    protected final FootListAdapter createShareMenu() {
        if (shareMenu == null) {
            WidgetContext context = getWidgetContext();
            shareMenu = new FootListAdapter(context, adapter, this, this, this, praiseEnabled);
            setAdapter(shareMenu);
        }
        return shareMenu;
    }

    /**
     * Returns the adapter that createShareMenu installs, building it on the first call.
     */
    protected final FootListAdapter getShareMenu() {
        if (shareMenu == null) {
            shareMenu = createShareMenu();
        }
        return shareMenu;
    }

    /**
     * All setup runs only on the first call, when contentView is null; a view that already exists
     * is returned untouched. Several later steps depend on this order: contactId, contactName and
     * filter must be set before super.loadView builds the list, and setupList and the query
     * methods read those fields.
     */
    @Override
    protected final View loadView(View contentView,
                                             LayoutInflater inflater, ViewGroup container) {
        String organizationVersion = null;
        if (contentView == null) {
            contactId = getWidgetContext().getArgs().getString("contact_id");
            WidgetContext context = getWidgetContext();
            Contact contact;
            // When no contact id was passed in, the first contact from ContactQuery2 (queried for
            // the current user with type 12) supplies both the id and the org value.
            if (StringUtils.isEmpty(contactId)) {
                ArrayList<Contact> lstContact = ContactQuery2.queryContacts(context.getContext(), UserInfo.getInstance().getUserId(), 12, UserInfo.getInstance().getUserId());
                if (lstContact != null) {
                    contact = lstContact.get(0);
                    contactId = contact.getContactId();
                    contactName = contact.getOrgId();
                } else {
                    contact = null;
                }
            } else {
                contact = Contact.findWithDetails(context.getContext(), contactId, UserInfo.getInstance().getUserId());
            }

            // Only a contact of type 12 supplies an org id. Any other case, including no contact
            // at all, makes contactName equal to contactId, so the cgId value in queries becomes
            // the contact id itself.
            if (contact != null && 12 == contact.getType()) {
                String contactName = contact.getOrgId();
                this.contactName = contactName;
            } else {
                this.contactName = this.contactId;
            }

            // Watches the app's message URI and every URI below it (notifyForDescendants is true),
            // and routes changes to the handler. release unregisters it.
            contentObserver = new ContentChangeObserver(handler);
            String appId = context.getAppId();
            Uri contentUri = MessageManager.getMsgUri(appId);
            context.getContext().getContentResolver().registerContentObserver(contentUri, true, contentObserver);

            // Each property is read only when present, under the exact key spelling used here;
            // when a key is missing, the field keeps its default.
            PropertyBag bag = getProperty();
            if (bag.has("newBehaviourId")) {
                growBehaviorId = bag.getString("newBehaviourId");
            }
            if (bag.has("msgBehaviorId")) {
                msgBehaviorId = bag.getString("msgBehaviorId");
            }
            if (bag.has("filter")) {
                filter = bag.getString("filter");
            }
            if (bag.has("albumsTitle")) {
                albumsTitle = bag.getString("albumsTitle");
            }
            if (bag.has("albumsBehavierId")) {
                albumsBehaviorId = bag.getString("albumsBehavierId");
            }
            if (bag.has("evaluationBehavierId")) {
                evaluationBehaviorId = bag.getString("evaluationBehavierId");
            }

            // For the "teacher" or "class" filter with role 13, the first contact from
            // ContactQuery2 is used to read the stored "o_birthday" value. When that value is
            // missing, the birthday dialog is opened.
            if ("teacher".equals(filter) || "class".equals(filter)) {
                context.getContext();
                String userId = UserInfo.getInstance().getUserId();
                int role = UserRole.getCurrentRole();
                if (13 == role) {
                    ArrayList<Contact> lstTeacher = ContactQuery2.queryContacts(context.getContext(), UserInfo.getInstance().getUserId(), 12, UserInfo.getInstance().getUserId());
                    if (lstTeacher != null) {
                        Contact teacherPerson = lstTeacher.get(0);
                        praiseEnabled = true;
                        String tContactId = teacherPerson.getContactId();
                        String birthday = CompanyProperties.getValue(getWidgetContext().getContext(), tContactId, "o_birthday", UserInfo.getInstance().getUserId());
                        if (birthday == null) {
                            // no birthday stored yet: ask for it
                            birthdayShown = true;
                            WidgetContext ctx = getWidgetContext();
                            Intent intent = FootBirthDayDialog.buildIntent(ctx.getContext(), tContactId);
                            ctx.getContext().startActivity(intent);
                        }
                        teacherOrClass = true;
                    }
                } else {
                    teacherOrClass = true;
                }
            }
            // The base class inflates the layout here, so the footer lookup below can only run
            // after this call.
            contentView = super.loadView(contentView, inflater, container);

            // The reply footer is configured with mode 3 and style 1, with this fragment as its
            // send listener. It starts hidden, and only the reply action in onClick shows it.
            footer = (Footer) contentView.findViewById(R.id.widget_media_keyboard);
            footer.setMode(3);
            footer.setStyle(1);
            footer.setOnSendListener(this);
            footer.setVisibility(View.GONE);
            setInputMode(getInputMode());

            //获取组织关系
            String roleId = UserRole.getCgIdForUser(context.getContext(), UserInfo.getInstance().getUserId());
            // a user of no class (the principal) has no organisation to sync
            CategoryEntry entry = roleId == null ? null : CategoryEntry.findFirstByComId(context.getContext(), context.getAppId(), UserInfo.getInstance().getUserId(), roleId);
            if (entry != null) {
                organizationVersion = entry.getUpdateTime();
            }
            ContactSyncer contactSyncer = new ContactSyncer(context.getContext());
            contactSyncer.sync(context.getAppId(), roleId, organizationVersion, new RequestCallback(loaderHelper));
        }
        return contentView;
    }

    @Override
    public final FootItem cursorToItem(Cursor item) {
        FootItem post = new FootItem();
        post.setMsgId(item.getString(0));
        post.setSummary(item.getString(1));
        String preview = item.getString(2);
        Context context = getWidgetContext().getContext();
        // The preview is chosen in order: the formatted preview text, then a label formatted from
        // the content type, then a single space, so the preview is never left unset.
        if (!StringUtils.isEmpty(preview)) {
            preview = ErrorHandler.formatPreview(context, preview);
            post.setPreview(preview);
        } else {
            String msgType = item.getString(7);
            if (!StringUtils.isEmpty(msgType)) {
                msgType = ErrorHandler.formatContentType(context, msgType);
                post.setPreview(msgType);
            } else {
                post.setPreview(" ");
            }
        }
        post.setLocalStatus(item.getInt(3));
        post.setLastModifyTimestamp(item.getLong(4));
        post.setBehaviorId(item.getString(5));
        post.setFromUserId(item.getString(6));
        post.setContentType(item.getString(7));
        post.setUnreadCount(item.getInt(8));
        post.setChildLocalStatus(item.getInt(9));
        post.setChildFromUserId(item.getString(10));
        String data = item.getString(11);
        post.setData(data);
        long createTime = item.getLong(12);
        post.setCreateTimestamp(createTime);
        // groupRule is read as a string here, for example "19000", and appendItems compares it as
        // text.
        String groupRule = item.getString(13);
        post.setGroupRule(groupRule);
        String extension = item.getString(14);
        post.setExtension(extension);
        int childCount = item.getInt(15);
        post.setChildCount(childCount);
        String extensionType = item.getString(16);
        post.setExtensionType(extensionType);
        int importance = item.getInt(17);
        post.setImportance(importance);
        int replyCount = item.getInt(18);
        post.setRc(replyCount);
        int springCount = item.getInt(19);
        post.setSc(springCount);
        post.setPraiseCount(item.getInt(20));
        String msgType = item.getString(21);
        post.setMsgType(msgType);
        return post;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result, or one without data, goes to the base class.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // result of the award person picker
            case 4006: {
                WidgetContext context = getWidgetContext();
                // The picked ids are forwarded with contactId and filter to the evaluation
                // behaviour, under the same keys that onClick uses for a single student.
                String[] selectContacts = data.getStringArrayExtra("selected_ids_out");
                Bundle dataNew = new Bundle();
                dataNew.putString("contact_id", contactId);
                dataNew.putStringArray("selected_ids_in", selectContacts);
                dataNew.putString("filter_type", filter);
                ActionRouter.startBehavior(context, context.getAppId(), null,
                        evaluationBehaviorId, dataNew);
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected final void setupList(ViewGroup viewGroup) {
        super.setupList(viewGroup);
        setOnItemClickListener(this);

        if (adapter == null) {
            adapter = new FootDataProvider(getWidgetContext(), this, false, true, false);
        }
        // without a child (a teacher's Growth) there is no feed to read: the list stays empty
        if (!StringUtils.isEmpty(contactId)) {
            adapter.setAutoRefresh(true);
            adapter.load();
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && this.scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            footer.hidePanel();
            footer.setVisibility(View.GONE);
            if (optionsBar != null) {
                optionsBar.setOptionsVisible(false);
            }
        }

        WidgetContext context = getWidgetContext();
        // In each of the three standard scroll states the context gets event 1044 when the first
        // visible position is above 1 and event 1045 otherwise, based on the value last stored by
        // onListScroll.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if (firstVisibleItem > 1) {
                    context.sendEvent(this, 1044);
                } else {
                    context.sendEvent(this, 1045);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onListScroll(AbsListView view, int firstVisibleItem,
                                   int visibleItemCount, int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        // start loading the next page a few items before the end
        if (lastVisibleIndex == totalItemCount - 8 && totalItemCount > 0 && autoLoadEnabled) {
            refreshing = true;
            handler.sendEmptyMessage(REFRESH_LIST);
        }
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public final void onResponse(Response response) {
        ResponseHeader reqHead = response.getHeader();
        if (reqHead == null) {
            return;
        }
        switch (reqHead.getType()) {
            case 5121:
            case 5122: {
                SocialResp res = (SocialResp) response.getData();
                if (res == null || res.getResultCode() != 1) {
                    return;
                }
                HomePageInfo homePage = res.getHomePage();
                if (homePage == null) {
                    return;
                }
                String url = homePage.getShareUrl();
                if (StringUtils.isEmpty(url)) {
                    return;
                }

                // The request parameters are cast to SocialParams, so every request of these two
                // types must carry that type; their social id names the message being shared.
                SocialParams parms = (SocialParams) reqHead.getParams();
                String socialId = parms.getSocialId();
                // A break out of this labelled block skips creating the share task but still sends
                // the "3002" log message below, so a share with no usable content is logged
                // anyway.
                saveShare:
                {
                    if (StringUtils.isEmpty(socialId) || StringUtils.isEmpty(url)) {
                        break saveShare;
                    }
                    WidgetContext context = getWidgetContext();
                    Context ctx = context.getContext();
                    String appId = context.getAppId();
                    String userId = UserInfo.getInstance().getUserId();
                    AppMessage popsAppMsg = AppMessage.findByMsgId(ctx, appId, socialId, userId);
                    if (popsAppMsg == null) {
                        break saveShare;
                    }

                    String preview = popsAppMsg.getPreview();
                    List<AttachmentRecord> atts = AttachmentRecord.queryByMsg(ctx, appId, socialId, userId);
                    // A share needs either an attachment or a preview text for the message; when
                    // it has neither, no task is built.
                    if ((atts == null || atts.isEmpty()) && (StringUtils.isEmpty(preview))) {
                        break saveShare;
                    }
                    ShareRequest item = new ShareRequest();
                    if (!StringUtils.isEmpty(preview)) {
                        item.setPreview(preview);
                    }
                    item.setUrl(url);
                    // Only the first attachment is used. Its type picks the image source: type 0
                    // prefers an existing local file, type 9 a remote http or https address, and
                    // type 3 a downloaded file.
                    if (atts != null && !atts.isEmpty()) {
                        AttachmentRecord att = atts.get(0);
                        int type = att.getType();
                        String path = att.getLocalUri();
                        String remoteUri = att.getRemoteUri();
                        switch (type) {
                            case 0:
                                // A type-0 attachment whose local path is empty or missing on disk
                                // is shared by its remote URI, converted through AvatarUrls.toUrl.
                                if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                                    remoteUri = AvatarUrls.toUrl(remoteUri);
                                    item.setImageUrl(remoteUri);
                                } else {
                                    item.setLocalPath(path);
                                }
                                break;
                            case 9:
                                // A type-9 attachment with an empty or non-http(s) remote URI
                                // falls back to the local path that ErrorHandler.getFilePath
                                // returns for "url".
                                if (StringUtils.isEmpty(remoteUri)) {
                                    remoteUri = ErrorHandler.getFilePath(ctx, "url");
                                    item.setLocalPath(remoteUri);
                                } else if (remoteUri.startsWith("http:") || remoteUri.startsWith("https:")) {
                                    item.setImageUrl(remoteUri);
                                } else {
                                    remoteUri = ErrorHandler.getFilePath(ctx, "url");
                                    item.setLocalPath(remoteUri);
                                }
                                break;
                            case 3:
                                // A type-3 attachment must exist as a readable local file under
                                // its sanitised name. Otherwise a toast is shown and the share is
                                // dropped.
                                String onPath = ErrorHandler.toSafeFileName(att.getFileName());
                                onPath = ErrorHandler.getFilePath(ctx, onPath);
                                File source = null;
                                if (!StringUtils.isEmpty(onPath)) {
                                    source = new File(onPath);
                                }
                                if (source != null) {
                                    if (!source.exists() || !source.isFile() || !source.canRead()) {
                                        ActionRouter.showToast(context,
                                                R.string.file_not_found);
                                        break saveShare;
                                    }
                                    item.setLocalPath(onPath);
                                } else {
                                    ActionRouter.showToast(context,
                                            R.string.widget_please_down_file_share);
                                    break saveShare;
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // With no attachments the message must have had a preview, and the image
                        // path comes from ErrorHandler.getFilePath for "url".
                        String text = ErrorHandler.getFilePath(ctx, "url");
                        item.setLocalPath(text);
                    }

                    // The ShareTaskManager instance is created once and kept, but the task itself
                    // is handed to the static submit method.
                    if (shareStore == null) {
                        shareStore = new ShareTaskManager(getWidgetContext().getContext());
                    }

                    ShareTaskManager store = shareStore;
                    ShareTaskManager.submit(ctx, item);
                }
                // prepare fills the sender before the type is set to "3002"; submitRequest then
                // sends it with the type set.
                MqttMessage log = new MqttMessage();
                log.setAppId(getWidgetContext().getAppId());
                log.setId(socialId);
                log.setFlag("1");
                log.setContent("share");
                ErrorHandler.prepare(log);
                log.setMsgType("3002");
                submitRequest(log);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onRefresh(PullToRefreshBase refreshView) {
        refreshing = true;
        if (!autoLoadEnabled) {
            super.onRefresh(refreshView);
            return;
        }
        refreshData();
        reloadData();
    }

    @Override
    public final void onRefreshStateChanged(PullToRefreshBase refreshView,
                                            PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
        super.onRefreshStateChanged(refreshView, state, direction);
        switch (state) {
            case REFRESHING:
                if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    pullFromStart = true;
                    pullFromEnd = false;
                    loadPage();
                }
                if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    pullFromStart = false;
                    pullFromEnd = true;
                    loadPage();
                }
                break;
            case RESET:
                pullFromStart = true;
                pullFromEnd = true;
                loadPage();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onPersonClick(Object person) {
        String uri = null;
        if (person != null && person instanceof ContactItem) {
            String contactId = ((ContactItem) person).getContactId();
            if (!StringUtils.isEmpty(contactId)) {
                WidgetContext context = getWidgetContext();
                PageInfo pInfo = context.getPage(contactId, 1);
                if (pInfo.isValid()) {
                    Context ctx = context.getContext();
                    ContactInfo2 info = ContactLoader.getInstance(ctx,
                            UserInfo.getInstance().getUserId()).getContact(contactId);
                    // The role starts as the page type and is replaced by the loaded contact's
                    // type. When the contact is not found, name and avatar stay null.
                    int role = pInfo.getType();
                    String name;
                    if (info != null) {
                        role = info.getType();
                        name = info.getName();
                        uri = info.getAvatar();
                    } else {
                        name = null;
                    }
                    Intent intent = ContactInfo.newIntent(ctx, role, contactId, name, uri, true);
                    ActionRouter.startActivity(context, intent);
                }
            }
        }
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view,
                                        Bitmap loadedImage) {
        if (loadedImage != null) {
            Context context = getWidgetContext().getContext();
            loadedImage = BitmapUtils
                    .scale(loadedImage,
                            context.getResources().getDimensionPixelOffset(
                                    R.dimen.widget_grow_icon_width),
                            context.getResources().getDimensionPixelOffset(
                                    R.dimen.widget_grow_icon_height));
        }
        if (loadedImage != null) {
            contactIcon.setImageBitmap(loadedImage);
        } else {
            contactIcon.setImageResource(R.drawable.ic_grow_contact_default);
        }
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view,
                                      FailReason failReason) {
    }

    @Override
    public final void postItems(ArrayList<FootItem> contactItems) {
        handler.sendMessage(handler.obtainMessage(POST_CONTACT_ITEMS, contactItems));
    }

    @Override
    public final void appendItems(ArrayList<FootItem> items, ArrayList<FootItem> appendItems) {

        if ((items == null || items.isEmpty()) && (appendItems == null || appendItems.isEmpty())) {
            return;
        }
        // lastItemId starts from the last item already listed, or "" when the list is empty, so
        // that the first new item always gets a header.
        if (items != null && !items.isEmpty()) {
            FootItem contactItem = items.get(items.size() - 1);
            lastItemId = contactItem.getGroupRule();
        } else {
            lastItemId = "";
        }

        if (appendItems != null && !appendItems.isEmpty()) {
            ArrayList<FootItem> postItems = new ArrayList<FootItem>();
            FootItem contactItem2 = null;
            String itemLastId2 = "";
            for (FootItem contactItem : appendItems) {
                // an item without msg id heads each new day group
                if (!StringUtils.isEqual(contactItem.getGroupRule(), lastItemId)) {
                    itemLastId2 = contactItem.getGroupRule();
                    lastItemId = itemLastId2;
                    contactItem2 = new FootItem();
                    contactItem2.setMsgId(null);
                    contactItem2.setCreateTimestamp(contactItem.getCreateTimestamp());
                    postItems.add(contactItem2);
                }
                postItems.add(contactItem);
            }
            // The caller's appendItems list is rewritten in place, so it returns with the header
            // items included.
            appendItems.clear();
            appendItems.addAll(postItems);

            if (items != null && !items.isEmpty()) {
                contactItem2 = items.get(0);
            } else {
                contactItem2 = appendItems.get(0);
            }
            if (contactItem2 != null) {
                contactItem2.getCreateTimestamp();
                Calendar currentCld = Calendar.getInstance();
                currentCld.setTime(new Date());
                currentCld.set(Calendar.HOUR_OF_DAY, 0);
                currentCld.set(Calendar.MINUTE, 0);
                currentCld.set(Calendar.SECOND, 0);
                currentCld.set(Calendar.MILLISECOND, 0);
                currentCld.getTimeInMillis();
            }
        }
    }

    @Override
    public final boolean onOptionsShown(OptionsBar optionsBar) {
        if (this.optionsBar != null && this.optionsBar != optionsBar) {
            this.optionsBar.setOptionsVisible(false);
        }
        this.optionsBar = optionsBar;
        return false;
    }

    @Override
    protected final boolean onTaskDone(WidgetDataHolder dataHolder, boolean scan) {
        if (footer != null) {
            String text = footer.getEditText().getText().toString();
            MqttMessage test = dataHolder.getMsgData();
            if (scan) {
                text = text.trim();
                if (StringUtils.isEmpty(text)) {
                    ActionRouter.showToast(getWidgetContext(),
                            R.string.widget_text_empty);
                    return false;
                }
            }
            test.setContent(text);
        }

        return true;
    }

    @Override
    protected final void release() {
        super.release();
        if (helper != null) {
            helper.cancel();
            helper = null;
        }
        WidgetContext context = getWidgetContext();
        // Uses the same cgId pairing as the feed query: contactId alone for "teacher" or "class",
        // otherwise contactName with contactId.
        if ("teacher".equals(filter) || "class".equals(filter)) {
            AppMessage.markPendingByCgId(context.getContext(), context.getAppId(), UserInfo.getInstance().getUserId(), contactId);
        } else {
            AppMessage.markPendingByCgGroup(context.getContext(), context.getAppId(), UserInfo.getInstance().getUserId(), contactName, contactId);
        }
        // Loader 20032 is the flower count started in addHeaderViews, and 20038 is the
        // notification count; both are destroyed even if they were never started.
        ActionRouter.destroyLoader(context, 20032);
        ActionRouter.destroyLoader(context, 20038);
        if (contentObserver != null) {
            context.getContext().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        if (loaderHelper != null) {
            loaderHelper.release();
            loaderHelper = null;
        }
    }

    @Override
    public final void onSendClick(View view) {
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(msgId)) {
            return;
        }
        WidgetContext context = getWidgetContext();
        if (!context.applyFlag(true)) {
            return;
        }

        // The reply is a copy of the callback's message data, typed "3006", with the target
        // message as parent. The id is cleared so that ErrorHandler.prepare can fill it in.
        MqttMessage message = context.getCallback().copyMsgData();
        message.setMsgType("3006");
        message.setParentId(msgId);
        message.setId((String) null);
        ErrorHandler.prepare(message);
        context = getWidgetContext();
        Context ctx = context.getContext();
        PreferenceStore.clearIllegalStatusAFlag(ctx);

        MessageManager uris = MessageManager.getInstance(ctx.getApplicationContext());
        String jsonMessage = uris.buildMessage(message, msgId);
        // When buildMessage returns null nothing is sent and the typed text stays in the field. A
        // failed send is stored offline and the field is still cleared.
        if (jsonMessage != null) {
            String appId = context.getAppId();
            try {
                ChatSender.send(appId, jsonMessage);
            } catch (Exception e) {
                // keep the comment for a later retry
                uris.saveOffline(appId, jsonMessage, UserInfo.getInstance().getUserId());
            }

            ImEditText editText = footer.getEditText();
            editText.setText("");
            // The soft keyboard is hidden only when hidePanel returns false.
            if (!footer.hidePanel()) {
                // 隐藏软键盘
                InputUtils.hideSoftInput(ctx,
                        editText.getWindowToken());
            }
        }
    }

    @Override
    protected final void addHeaderViews(ViewGroup listView) {
        super.addHeaderViews(listView);
        hidden = ActionRouter.getBoolean(getProperty(), "isHidder");
        if (!hidden) {// 以前是隐藏的则不加到界面上
            ViewGroup headers = getHeaderContainer();
            View view = getWidgetContext().getInflater().inflate(R.layout.widget_foot_head_view, headers, false);

            // Resolves the contact again, the same way loadView does. Here contactName is set to
            // the org id whenever a contact is found, without the type-12 check that loadView
            // uses.
            contactId = getWidgetContext().getArgs().getString("contact_id");
            WidgetContext widgetContext = getWidgetContext();
            Contact contact;
            if (StringUtils.isEmpty(contactId)) {
                ArrayList<Contact> lstContact = ContactQuery2.queryContacts(widgetContext.getContext(), UserInfo.getInstance().getUserId(), 12, UserInfo.getInstance().getUserId());
                if (lstContact != null) {
                    contact = lstContact.get(0);
                    contactId = contact.getContactId();
                } else {
                    contact = null;
                }
            } else {
                contact = Contact.findWithDetails(widgetContext.getContext(), contactId, UserInfo.getInstance().getUserId());
            }
            if (contact != null) {
                contactName = contact.getOrgId();
                this.contactIcon = (ImageView) view.findViewById(R.id.icon);
                String uri = contact.getName();
                // Event 1005 carries the contact's name, taken from getName, to the widget
                // context.
                getWidgetContext().sendEvent(this, 1005, uri);
                String iconUrl = contact.getAvatar();
                // Without an avatar URL the header uses a class or a person placeholder, depending
                // on the filter. Otherwise the image loads asynchronously and onLoadingComplete
                // sets it.
                if (StringUtils.isEmpty(iconUrl)) {
                    ImageView icon = this.contactIcon;
                    if ("teacher".equals(this.filter) || "class".equals(this.filter)) {
                        icon.setImageResource(R.drawable.ic_grow_contact_class_default);
                    } else {
                        icon.setImageResource(R.drawable.ic_grow_contact_default);
                    }
                } else {
                    ImageUtils2.loadGrowContactImage(this.contactIcon, iconUrl, this);
                }
                ImageView photoView = (ImageView) view.findViewById(R.id.foot_photos_view);
                // The album shortcut shows only when an "albumsTitle" property exists. Its click
                // goes to onClick, which needs albumsBehaviorId.
                if (StringUtils.isEmpty(albumsTitle)) {
                    photoView.setVisibility(View.GONE);
                } else {
                    photoView.setVisibility(View.VISIBLE);
                    if ("teacher".equals(this.filter) || "class".equals(this.filter)) {
                        photoView.setImageResource(R.drawable.icon_photo_class);
                    } else {
                        photoView.setImageResource(R.drawable.icon_photo_person);
                    }
                    photoView.setOnClickListener(this);
                }
                ImageView flucationView = (ImageView) view.findViewById(R.id.icon_flower);
                flucationView.setImageResource(R.drawable.add_flower);
                flowerCount = (TextView) view.findViewById(R.id.flower_count);
                // For "teacher" or "class" the flower button needs an evaluation behaviour and no
                // count is shown. For other filters both are shown, and loader 20032 fills the
                // count when a contactId is known.
                if ("teacher".equals(this.filter) || "class".equals(this.filter)) {
                    if (StringUtils.isEmpty(evaluationBehaviorId)) {
                        flucationView.setVisibility(View.GONE);
                    } else {
                        flucationView.setVisibility(View.VISIBLE);
                    }
                    flowerCount.setVisibility(View.GONE);
                } else {
                    flucationView.setVisibility(View.VISIBLE);
                    flowerCount.setVisibility(View.VISIBLE);
                    if (!StringUtils.isEmpty(contactId)) {
                        CountLoaderCallbacks callbacks = new CountLoaderCallbacks(ContactFeedFragment.this, contactId);
                        ActionRouter.initLoader(getWidgetContext(), 20032, null, callbacks);
                    }
                }

                // When praise is disabled the flower switches to a read-only icon and its click
                // listener is removed.
                if (praiseEnabled) {
                    flucationView.setOnClickListener(this);
                } else {
                    flucationView.setImageResource(R.drawable.icon_read_flower);
                    flucationView.setOnClickListener(null);
                }
                if ("teacher".equals(filter) || "class".equals(filter)) {
                    view.setBackgroundResource(R.drawable.icon_foot_indx_bg);
                } else {
                    view.setBackgroundResource(R.drawable.icon_foot_indx_student_bg);
                }
            }
            addHeaderView(view);
        }
        // The banner starts hidden state undecided; onLoadFinished shows or hides it once loader
        // 20038 reports a count, and that loader starts only when a contactId is known.
        final String msgBehaviorId = this.msgBehaviorId;
        if (!StringUtils.isEmpty(msgBehaviorId)) {
            ViewGroup headers = getHeaderContainer();
            View headView = getWidgetContext().getInflater().inflate(R.layout.event_notify_text, headers, false);
            eventNotifyText = (TextView) headView.findViewById(R.id.event_notify_text);
            eventNotifyView = headView.findViewById(R.id.event_notify_view);
            eventNotifyView.setOnClickListener(this);
            addHeaderView(headView);
            if (!StringUtils.isEmpty(contactId)) {
                ActionRouter.initLoader(getWidgetContext(), 20038, null, this);
            }
        }
    }

    @Override
    protected final void fillContactParams(MqttMessage test) {
        super.fillContactParams(test);
        if ("teacher".equals(filter) || "class".equals(filter)) {
            test.setCgId(contactId);
            test.setGroupRule(contactId);
        } else {
            test.setCgId(contactName);
            test.setGroupRule(contactId);
        }
        test.setId((String) null);
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
    }

    @Override
    public final String buildSelection() {
        StringBuilder sel = new StringBuilder();
        if ("teacher".equals(filter) || "class".equals(filter)) {
            sel.append("AppMsg.appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND AppMsg.status NOT IN ('0','d') AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND AppMsg.userId=?");
            sel.append(" AND AppMsg.status='15' AND AppMsg.cgId=?");
        } else {
            sel.append("AppMsg.appId=? AND (AppMsg.parentMsgId IS NULL OR AppMsg.parentMsgId='') AND AppMsg.status NOT IN ('0','d') AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND AppMsg.userId=?");
            sel.append(" AND AppMsg.cgId=? AND AppMsg.groupRule=?");
        }
        return sel.toString();
    }

    @Override
    protected final void fillListParams(MqttMessage test) {
        super.fillListParams(test);
        String lastMsgId = adapter.getLastMsgId();
        if (!StringUtils.isEmpty(lastMsgId)) {
            test.setId(lastMsgId);
        }
        if ("teacher".equals(filter) || "class".equals(filter)) {
            test.setCgId(contactId);
            test.setGroupRule(contactId);
        } else {
            test.setCgId(contactName);
            test.setGroupRule(contactId);
        }
    }

    @Override
    protected final void onViewCreated(View view) {
        super.onViewCreated(view);
    }

    @Override
    public final void setAutoLoad(boolean autoLoaded) {
        this.autoLoadEnabled = !autoLoaded;
    }

    @Override
    public final String getSortOrder() {
        return "AppMsg.createTimestamp DESC";
    }

    @Override
    public final Uri getContentUri() {
        return MessageContract.MESSAGES_URI;
    }

    @Override
    protected final boolean isFooterEnabled() {
        return true;
    }

    @Override
    protected final boolean isEmptyVisible() {
        return false;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        WidgetContext context = getWidgetContext();
        Context ctx = context.getContext();
        Bundle data = new Bundle();
        switch (id) {
            case R.id.foot_photos_view:
                data.putString("contact_id", contactId);
                ActionRouter.startBehavior(context, context.getAppId(), null, albumsBehaviorId, data);
                break;
            case R.id.grow_anchor:
                data.putString("contact_id", contactId);
                data.putString("filter_type", filter);
                ActionRouter.startBehavior(context, context.getAppId(), null, growBehaviorId, data);
                break;
            case R.id.icon_flower:
                data.putString("contact_id", contactId);
                // For a single child the flower goes straight to the evaluation behaviour with
                // that child preselected. For a class or teacher, a person picker opens first with
                // type 12.
                if (!("teacher".equals(filter) || "class".equals(filter))) {
                    data.putStringArray("selected_ids_in", new String[]{contactId});
                    data.putString("filter_type", filter);
                    ActionRouter.startBehavior(context, context.getAppId(), null, evaluationBehaviorId, data);
                } else {
                    Intent intent = SelectOrgPerson.newSelectIntentByType(ctx,
                            null, null, contactId,
                            ctx.getString(R.string.school_award_title),
                            12, ctx.getString(R.string.please_selected_award_person));
                    // the result comes back in onActivityResult
                    ActionRouter.startActivityForResult(context, intent, 4006);
                }
                break;
            // A failed-send marker holds its FootItem in the tag and is routed to onItemSelected
            // as if the item had been tapped, with no parent view and position 0.
            case R.id.send_fail_view:
                FootItem it = (FootItem) view.getTag();
                if (it != null) {
                    onItemSelected(null, 0, it.getMsgId(), it.getMsgType(),
                            it.getExtensionType());
                }
                break;
            case R.id.event_notify_view:
                data.putString("contact_id", contactId);
                ActionRouter.startBehavior(context, context.getAppId(), null,
                        msgBehaviorId, data);
                break;
            case R.id.reply_view:
                // Opens the reply screen only when the tagged message still exists locally. msgId
                // keeps the tag even when the lookup fails.
                msgId = (String) view.getTag();
                String widgetId = context.getAppId();
                AppMessage str = AppMessage.findByMsgId(ctx, context.getAppId(), msgId, UserInfo.getInstance().getUserId());
                if (str != null) {
                    String contentType = str.getContentType();
                    String msgType = str.getMsgType();
                    openReply(context, widgetId, str.getMsgId(), str.getFromUserId());
                }
                break;
            // A like toggles: a "3002" message with count "1" when the user has not praised yet,
            // or "-1" when they have, plus one praise entry describing the user.
            case R.id.like_view:
            case R.id.like:
                if (optionsBar != null) {
                    optionsBar.setOptionsVisible(false);
                }
                msgId = (String) view.getTag();
                if (!StringUtils.isEmpty(msgId)) {
                    boolean isPraised = EventLookup.isPraised(ctx, context.getAppId(), msgId, UserInfo.getInstance().getUserId(), "praise", UserInfo.getInstance().getUserId());
                    MqttMessage test = new MqttMessage();
                    String appId = context.getAppId();
                    test.setAppId(appId);
                    test.setId(msgId);
                    test.setMsgType("3002");
                    if (!isPraised) {
                        test.setCount("1");
                    } else {
                        test.setCount("-1");
                    }
                    ArrayList<ContactItem> contactItems = new ArrayList<ContactItem>();
                    ContactItem contactItem = new ContactItem();
                    EventLookup event = EventLookup
                            .findEvent(ctx, context.getAppId(), msgId, UserInfo.getInstance().getUserId(), "praise");
                    // An existing praise event is reused with its id, status "1" when adding and
                    // "0" when removing.
                    if (event != null) {
                        contactItem.setType("praise");
                        contactItem.setId(event.getId());
                        contactItem.setStatus("0");
                        contactItem.setUserId(event.getUserId());
                        contactItem.setAvatar(event.getAvatar());
                        contactItem.setName(event.getName());
                        if (!isPraised) {
                            contactItem.setStatus("1");
                        }
                        contactItems.add(contactItem);
                    } else {
                        // Without a stored event the user's own contact record fills the entry.
                        // Failing that, ContactInfo2 is used, with the nickname for type 13 and
                        // the name otherwise, and empty strings for a missing name or avatar.
                        Contact contact = Contact.findWithDetails(ctx, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                        if (contact != null) {
                            ContactFiller.fill(contact, contactItem);
                            contactItem.setType("praise");
                            contactItem.setStatus("1");
                            contactItems.add(contactItem);
                        } else {
                            ContactInfo2 person = ContactInfo2.find(ctx, UserInfo.getInstance().getUserId());
                            if (person != null) {
                                contactItem.setUserId(UserInfo.getInstance().getUserId());
                                int contactType = person.getType();
                                String contactName = null;

                                if (contactType == 13) {
                                    contactName = person.getNickname();
                                } else {
                                    contactName = person.getName();
                                }
                                contactItem.setName(contactName != null ? contactName : "");
                                contactItem.setRole(String.valueOf(contactType));
                                String contactAvatar = person.getAvatar();
                                contactItem.setAvatar(contactAvatar != null ? contactAvatar : "");
                                contactItem.setType("praise");
                                contactItem.setStatus("1");
                                contactItems.add(contactItem);
                            }

                        }
                    }
                    // If neither lookup finds the user, the list is empty but the count change is
                    // still sent.
                    test.setItems(contactItems);
                    ErrorHandler.prepare(test);
                    submitRequest(test);
                }
                break;
            case R.id.reply:
                if (optionsBar != null) {
                    optionsBar.setOptionsVisible(false);
                }
                // The footer opens only when it is currently hidden, and a DismissProgressRunnable
                // is posted 200 ms later.
                if (footer != null && footer.getVisibility() == View.GONE) {
                    footer.setVisibility(View.VISIBLE);
                    footer.postDelayed(new DismissProgressRunnable(
                            this), 200L);
                }
                // This stores the target that onSendClick reads when the user sends the reply.
                msgId = (String) view.getTag();
                break;
            case R.id.share_view:
            case R.id.share: {
                if (optionsBar != null) {
                    optionsBar.setOptionsVisible(false);
                }
                // The tag holds the message id. The loading helper is created and started once and
                // shared with later shares and the sync callback.
                String tag = (String) view.getTag();
                if (!StringUtils.isEmpty(tag)) {
                    context = getWidgetContext();
                    if (!StringUtils.isEmpty(tag)) {
                        if (loaderHelper == null) {
                            loaderHelper = new LoadingHelper(getWidgetContext(), this);
                            loaderHelper.start();
                        }
                        LoadingHelper loader = loaderHelper;
                        String appId = context.getAppId();
                        // App id "818181" removes the stored value for this message, while any
                        // other app updates it under its own app id. Both requests report back
                        // through the loading helper.
                        if ("818181".equals(appId)) {
                            getSchoolHelper().removeValue(UserInfo.getInstance().getUserId(), tag, new RequestCallback(loader));
                        } else {
                            getSchoolHelper().updateValue(UserInfo.getInstance().getUserId(), appId, tag, new RequestCallback(loader));
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader;
        switch (id) {
            case 20038:
                if (msgLoader == null) {
                    WidgetContext context = getWidgetContext();
                    Context ctx = context.getContext();
                    String userId = UserInfo.getInstance().getUserId();
                    boolean isTeacher = 13 == UserRole.getCurrentRole();
                    msgLoader = new ContactNotifyLoader(context.getContext(), context.getAppId(), UserInfo.getInstance().getUserId(), contactId, isTeacher);
                } else {
                    msgLoader.onContentChanged();
                }
                loader = msgLoader;
                break;
            default:
                loader = null;
                break;
        }
        return loader;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        final FootItem post = (FootItem) parent.getItemAtPosition(position);
        if (post != null) {
            String msgType = post.getMsgType();
            String msgId = post.getMsgId();
            String extensionType = post.getExtensionType();
            onItemSelected(parent, position, msgId, msgType, extensionType);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int loaderId = loader.getId();
        switch (loaderId) {
            case 20038:
                Integer count = (Integer) data;
                if (count.intValue() > 0) {
                    eventNotifyView.setVisibility(View.VISIBLE);
                    Context ctx = getWidgetContext().getContext();
                    eventNotifyText.setText(ctx.getString(R.string.widget_event_notify_new, count));
                } else {
                    eventNotifyView.setVisibility(View.GONE);
                    eventNotifyText.setText("");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    protected final boolean isSelectable() {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        if (isReplyMode()) {
            return R.layout.widget_reply_pull_list;
        } else {
            return R.layout.widget_list;
        }
    }

    @Override
    protected final int getEmptyLayoutId() {
        return R.layout.widget_foot_empty;
    }

    @Override
    protected final void onPauseList() {
        super.onPauseList();
        if (optionsBar != null) {
            optionsBar.setOptionsVisible(false);
        }
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
    }
}
