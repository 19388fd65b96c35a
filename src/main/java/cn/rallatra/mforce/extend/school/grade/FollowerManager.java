/*
 * Sends follower requests through one shared ContactResultMapper and, when a reply to any of five
 * request codes comes back with result code 1, writes its follower rows and type rows to local
 * tables in a single batch. Each public method builds a SchoolContactItem and passes it to
 * sendRequest with a request code and the caller's listener, wrapped together with this object.
 * onResponse reads the user, app and type back from that params object. It then lets
 * applyContactUpdates and applyFollowerUpdates append to one shared operation list and
 * ContentValues, and applies the list with one applyBatch call. FOLLOWER_LIST_URI is notified only
 * when that batch reports success.
 */
package cn.rallatra.mforce.extend.school.grade;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.report.AppCatalog;
import cn.rallatra.mforce.extend.school.report.AppType;
import cn.rallatra.mforce.extend.school.report.FollowerInfo;
import cn.rallatra.mforce.logic.ContextHolder;
import cn.rallatra.mforce.logic.StatusUtils;
import cn.rallatra.mforce.logic.store.AccountTypeItem;
import cn.rallatra.mforce.logic.store.AppContact;
import cn.rallatra.mforce.logic.store.ContactContract;
import cn.rallatra.mforce.logic.store.MessageContract;
import cn.rallatra.mforce.logic.data.ProductTable;
import cn.rallatra.mforce.logic.store.ProviderUris;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.Logger;
import cn.ixdevan.sxyf.logic.content.MFProvider;

import java.util.ArrayList;

/**
 * Implements ActionClickListener so it can be handed to CallbackWrapper next to each caller's
 * callback, which routes replies into onResponse.
 */
public final class FollowerManager extends ContextHolder implements ActionClickListener {
    /**
     * Notified after a successful batch in onResponse; it is the provider's content URI plus
     * "/followerList".
     */
    public static final Uri FOLLOWER_LIST_URI = Uri.parse(ProviderUris.CONTENT_URI + "/followerList");
    /**
     * Created on the first sendRequest and reused by every later request.
     */
    private ContactResultMapper followerTask;

    public FollowerManager(Context cxt) {
        super(cxt);
    }

    /** The answer is stored here first, on the request's thread; the caller hears of it on the main thread. */
    private ActionClickListener wrapCallback(ActionClickListener cb) {
        return new CallbackWrapper(this, new RequestCallback(cb));
    }

    /**
     * A blank appId, uId or timestamp leaves the matching field unset rather than set to an empty
     * string. A negative count is clamped, so -5 is sent as 0. Callers pass a type, a timestamp or
     * null as the last argument, and it is stored with setTitle.
     */
    private SchoolContactItem buildParams(
            String appId, String uId, int count, String timestamp) {
        final SchoolContactItem params = new SchoolContactItem(this, (byte) 0);
        if (!StringUtils.isEmpty(appId)) {
            params.setClassName(appId);
        }
        if (!StringUtils.isEmpty(uId)) {
            params.setTeacherName(uId);
        }
        if (count < 0) {
            count = 0;
        }
        if (!StringUtils.isEmpty(timestamp)) {
            params.setTitle(timestamp);
        }
        params.setCount(count);
        return params;
    }

    /**
     * Works in two passes over types. The first pass gathers the distinct ids of types not marked
     * deleted and asks AccountTypeItem which of them already exist for this user and app. The
     * second pass queues a delete for each deleted type, an update for each type found locally and
     * an insert for the rest. Null entries and entries with a null id are skipped in both passes.
     * Example: ids 7 (active, found locally) and 9 (deleted) queue an update for 7 and a delete
     * for 9.
     */
    private static void applyFollowerUpdates(
            final Context context,
            final ArrayList<ContentProviderOperation> operations,
            final String userId,
            final ArrayList<AppType> types,
            ContentValues cv,
            final String appId) {
        // A null or empty list queues nothing.
        if (types != null && !types.isEmpty()) {
            final int size = types.size();
            ArrayList<String> typeIds = new ArrayList<String>();
            for (AppType type : types) {
                if (type == null) {
                    continue;
                }
                Long id = type.getId();
                if (id == null) {
                    continue;
                }
                String strId = String.valueOf(id);
                final String status = type.getStatus();
                final boolean dirty = StatusUtils.isDeleted(status);
                // Deleted types are left out of the lookup because they get a delete whether or
                // not they exist; duplicate ids are looked up once.
                if (!dirty && !typeIds.contains(strId)) {
                    typeIds.add(strId);
                }
            }
            ArrayList<String> localIds = null;
            // With no ids to look up, localIds stays null and every row that survives the checks
            // below is inserted.
            if (!typeIds.isEmpty()) {
                final String[] idParams = typeIds.toArray(new String[typeIds.size()]);
                localIds = AccountTypeItem.findExistingIds(context, idParams, userId, appId);
                typeIds.clear();
            }
            // One item serves every row. Its account and app id are set once, and the other fields
            // are set again for each row before it is written.
            AccountTypeItem menuItem = new AccountTypeItem();
            menuItem.setAccountId(userId);
            // The rows are matched on appId too, so it is stored with them.
            menuItem.setAppId(appId);
            for (AppType type : types) {
                if (type == null) {
                    continue;
                }
                Long id = type.getId();
                if (id == null) {
                    continue;
                }
                final String strId = String.valueOf(id);
                final String status = type.getStatus();
                final boolean dirty = StatusUtils.isDeleted(status);
                if (dirty) {
                    operations.add(ContentProviderOperation.newDelete(ProductTable.CONTENT_URI)
                            .withSelection("typeId=? AND uId=? AND appId=?",
                                    new String[]{strId, userId, appId})
                            .build());
                    // Dropping the id means a later non-deleted entry with the same id in this
                    // list counts as new and is inserted after the delete.
                    if (localIds != null) {
                        localIds.remove(strId);
                    }
                } else {
                    boolean exists = localIds != null && localIds.contains(strId);
                    // A row with status "3" that has no local copy is dropped with a warning
                    // instead of being inserted.
                    if (!exists && "3".equals(status)) {
                        Logger.warn("OfficalAccountsManager",
                                "Server update follower but [id:" + strId + "] not exist.");
                        continue;
                    }
                    menuItem.setStatus(type.getStatus());
                    menuItem.setName(type.getName());
                    menuItem.setSort(type.getSort());
                    String time = type.getLastModifyTime();
                    // A missing time is stored as -1; otherwise DateUtils.parseTime converts the
                    // text.
                    if (StringUtils.isEmpty(time)) {
                        menuItem.setLastModifyTime(-1L);
                    } else {
                        menuItem.setLastModifyTime(DateUtils.parseTime(time));
                    }
                    time = type.getCreateTime();
                    if (StringUtils.isEmpty(time)) {
                        menuItem.setCreateTime(-1L);
                    } else {
                        menuItem.setCreateTime(DateUtils.parseTime(time));
                    }
                    // cv is shared with applyContactUpdates and across rows, so it is cleared
                    // first to keep the previous row's keys out of this row's values.
                    if (cv == null) {
                        cv = new ContentValues();
                    } else {
                        cv.clear();
                    }
                    menuItem.setId(strId);
                    menuItem.writeTo(cv);
                    if (exists) {
                        operations.add(ContentProviderOperation.newUpdate(ProductTable.CONTENT_URI)
                                .withValues(cv)
                                .withSelection("typeId=? AND uId=? AND appId=?",
                                        new String[]{strId, userId, appId})
                                .build());
                    } else {
                        operations.add(ContentProviderOperation.newInsert(ProductTable.CONTENT_URI)
                                .withValues(cv).build());
                        // Recording the inserted id means a repeat of the same id later in the
                        // list is queued as an update, not as a second insert.
                        if (localIds == null) {
                            localIds = new ArrayList<String>();
                        }
                        localIds.add(strId);
                    }
                }
            }

            if (localIds != null) {
                localIds.clear();
            }
        }
    }

    /**
     * Uses the same two-pass scheme as applyFollowerUpdates, applied to follower contacts. When
     * type is non-empty, both the existence lookup and every selection are narrowed to that type.
     * A deleted follower queues deletes for the contact row and for its messages. Every other
     * follower queues an update or insert, plus an update of extensionType on that follower's
     * messages.
     */
    private static void applyContactUpdates(
            Context context,
            ArrayList<ContentProviderOperation> operations,
            String currentUser,
            final ArrayList<FollowerInfo> follows,
            ContentValues cv,
            final String appId,
            final String type) {
        if (follows == null || follows.isEmpty()) {
            return;
        }
        final int size = follows.size();
        ArrayList<String> followIds = new ArrayList<String>();
        for (FollowerInfo follow : follows) {
            if (follow == null) {
                continue;
            }
            Long followId = follow.getUserId();
            if (followId == null) {
                continue;
            }
            String strId = String.valueOf(followId);
            if (StatusUtils.isDeleted(follow.getStatus())) {
                continue;
            }
            if (!followIds.contains(strId)) {
                followIds.add(strId);
            }
        }

        ArrayList<String> existIds = null;
        if (!followIds.isEmpty()) {
            String[] followIds2 = followIds.toArray(new String[followIds.size()]);
            // The lookup is narrowed by type exactly when the selection below is, so "exists" and
            // the update's WHERE clause agree.
            if (!StringUtils.isEmpty(type)) {
                existIds = AppContact.findContactIdsByAppUserType(context, followIds2, currentUser, appId, type);
            } else {
                existIds = AppContact.findContactIdsByAppUser(context, followIds2, currentUser, appId);
            }
            followIds.clear();
        }

        AppContact appContact = new AppContact();
        appContact.setUserId(currentUser);

        // The selection is chosen once, and the args are rebuilt per row in the same order. For
        // follower 42 with type "2", the args are {"42", currentUser, appId, "2"}.
        String selection = null;
        String[] selectionArgs = null;
        if (!StringUtils.isEmpty(type)) {
            selection = "contactId=? AND userId=? AND appId=? AND type=?";
        } else {
            selection = "contactId=? AND userId=? AND appId=?";
        }

        ContentValues extensionValues = null;
        for (FollowerInfo follow : follows) {
            if (follow == null) {
                continue;
            }
            Long followId = follow.getUserId();
            if (followId == null) {
                continue;
            }
            final String strId = String.valueOf(followId);
            final String status = follow.getStatus();
            if (StringUtils.isEmpty(type)) {
                selectionArgs = new String[]{
                        strId, currentUser, appId};
            } else {
                selectionArgs = new String[]{
                        strId, currentUser, appId, type};
            }
            if (StatusUtils.isDeleted(status)) {
                operations.add(ContentProviderOperation.newDelete(ContactContract.CONTENT_URI)
                        .withSelection(selection, selectionArgs)
                        .build());
                //一旦同步到取消关注，就需要把当前关注的该老师用户下的，所有的消息数据都删除
                operations.add(ContentProviderOperation.newDelete(MessageContract.CONTENT_URI)
                        .withSelection("fromUserId=? AND userId=? AND appId=?", new String[]{
                                strId, currentUser, appId})
                        .build());
                // As with types, removing the id makes a later non-deleted repeat of it an insert.
                if (existIds != null) {
                    existIds.remove(strId);
                }
            } else {
                boolean exists = existIds != null && existIds.contains(strId);
                // A row with status "3" and no local copy is skipped with a warning.
                if (!exists && "3".equals(status)) {
                    Logger.warn("OfficalAccountsManager",
                            "Server update follower but [id:" + strId + "] not exist.");
                    continue;
                }
                appContact.setStatus(follow.getStatus());
                appContact.setName(follow.getName());
                appContact.setAvatar(follow.getAvatar());
                appContact.setQuanPin(follow.getPinyin());

                // The stored appId comes from the follower itself, while the selections use the
                // request's appId.
                appContact.setAppId(follow.getAppId());
                appContact.setContactName(follow.getClassName());
                appContact.setDisplayName(follow.getSchoolName());

                // The follower's own type takes precedence. Otherwise the request's type text is
                // parsed with Integer.valueOf, which throws NumberFormatException for non-numeric
                // text.
                if (follow.getType() != null) {
                    appContact.setType(follow.getType().intValue());
                } else if (!StringUtils.isEmpty(type)) {
                    appContact.setType(Integer.valueOf(type).intValue());
                }
                String lastModifyTimeStr = follow.getLastModifyTime();
                if (StringUtils.isEmpty(lastModifyTimeStr)) {
                    appContact.setLastModifyTime(-1L);
                } else {
                    appContact.setLastModifyTime(DateUtils.parseTime(lastModifyTimeStr));
                }

                appContact.setFriendFlag(follow.getIsFollow());
                if (cv == null) {
                    cv = new ContentValues();
                } else {
                    cv.clear();
                }
                appContact.setContactId(strId);
                appContact.toValues(cv);
                if (exists) {
                    operations.add(ContentProviderOperation.newUpdate(ContactContract.CONTENT_URI)
                            .withValues(cv)
                            .withSelection(selection, selectionArgs)
                            .build());
                } else {
                    operations.add(ContentProviderOperation.newInsert(ContactContract.CONTENT_URI)
                            .withValues(cv).build());
                    if (existIds == null) {
                        existIds = new ArrayList<String>();
                    }
                    existIds.add(strId);
                }

                //更新消息数据表中extensionType字段
                if (extensionValues == null) {
                    extensionValues = new ContentValues();
                }
                extensionValues.clear();
                extensionValues.put("extensionType", String.valueOf(appContact.getFriendFlag()));
                operations.add(ContentProviderOperation.newUpdate(MessageContract.CONTENT_URI)
                        .withValues(extensionValues)
                        .withSelection("fromUserId=? AND userId=? AND appId=?", new String[]{
                                strId, currentUser, appId})
                        .build());
            }
        }
        if (existIds != null) {
            existIds.clear();
        }
    }

    /**
     * Puts the request code, params and callback into a ResponseHeader and submits it. Returns
     * true when submit returns 0 or more.
     */
    private boolean sendRequest(int requestCode, Object params, ActionClickListener callback) {
        if (followerTask == null) {
            followerTask = new ContactResultMapper(this, (byte) 0);
        }
        ContactResultMapper task = followerTask;
        final ResponseHeader header = new ResponseHeader();
        header.setType(requestCode);
        header.setParams(params);
        header.setCallback(callback);
        return task.submit(header) >= 0;
    }

    @Override
    public void onResponse(Response response) {
        // A reply without a header is ignored.
        final ResponseHeader header = response.getHeader();
        if (header == null) {
            return;
        }
        switch (header.getType()) {
            // All five request codes share one storage path; the code only decides which request
            // was sent.
            case 5632:
            case 5633:
            case 5634:
            case 5635:
            case 5636:
                final AppCatalog catalog = (AppCatalog) response.getData();
                if (catalog != null) {
                    int resCode = catalog.getResultCode();
                    // Only result code 1 changes local data. A null catalog or any other code
                    // leaves the tables as they were.
                    if (resCode == 1) {
                        // If the params are missing, empty strings are used for the user, app and
                        // type in every selection.
                        String userId = "";
                        String appId = "";
                        String type = "";
                        // These are the SchoolContactItem passed to sendRequest. getOwnerId,
                        // getType and getKeyword supply the user, app and type.
                        final SchoolContactItem requestParams = (SchoolContactItem) header.getParams();
                        if (requestParams != null) {
                            userId = requestParams.getOwnerId();
                            appId = requestParams.getType();
                            type = requestParams.getKeyword();
                        }
                        final ArrayList<FollowerInfo> rows = catalog.getRows();
                        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                        ContentValues cv = new ContentValues();
                        // Contact operations are queued before type operations, and both reuse the
                        // same cv.
                        if (rows != null && !rows.isEmpty()) {
                            applyContactUpdates(getContext(), operations, userId, rows, cv, appId, type);
                        }
                        ArrayList<AppType> rows2 = catalog.getTypes();
                        if (rows2 != null && !rows2.isEmpty()) {
                            applyFollowerUpdates(getContext(), operations, userId, rows2, cv, appId);
                        }
                        final ContentResolver resolver = getContext().getContentResolver();
                        try {
                            // Every queued operation goes to the provider authority in a single
                            // applyBatch call.
                            final ContentProviderResult[] results = resolver.applyBatch(
                                    "cn.ixdevan.sxyf", operations);
                            // Notification requires one result per queued operation and approval
                            // from MFProvider.isBatchSuccessful. Otherwise a warning is logged and
                            // nothing is notified.
                            if (results != null && results.length == operations.size() && MFProvider.isBatchSuccessful(results)) {
                                resolver.notifyChange(FOLLOWER_LIST_URI, null);
                            } else {
                                Logger.warn("OfficalAccountsManager", "save failed.");
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request code 5632, with count clamped at 0 and no timestamp.
     */
    public void refreshFollowers(String appId, String uId, int count, ActionClickListener listener) {
        final SchoolContactItem params = buildParams(appId, uId, count,
                null);
        sendRequest(5632, params,
                wrapCallback(listener));
    }

    /**
     * Searches an app's followers by name, a page at a time (code 5635, the keyword in the body);
     * the rows found are stored under the given contact type.
     */
    public void search(String appId, String uId, String keyword, String type, int pageNo,
                       ActionClickListener listener) {
        // pageNo fills the count slot and type fills the title slot, so a negative pageNo is sent
        // as 0.
        final SchoolContactItem params = buildParams(appId, uId, pageNo, type);
        final AppCatalog body = new AppCatalog();
        body.setName(keyword);
        params.setRole(body);
        sendRequest(5635, params, wrapCallback(listener));
    }

    /**
     * Nothing is removed locally here. Local tables change only when the 5633 reply is handled in
     * onResponse, with count 0 and no timestamp.
     */
    public void deleteFollowers(String appId, String uId, ActionClickListener listener) {
        final SchoolContactItem params = buildParams(appId, uId, 0,
                null);
        sendRequest(5633, params,
                wrapCallback(listener));
    }

    /**
     * Builds the params by hand instead of with buildParams. Because timestamp is the constant
     * null, the title is never set. The single follower is sent as the catalog's rows under
     * request code 5636, with count 0.
     */
    public void saveFollower(String appId, String uId,
                             FollowerInfo contactInfo, ActionClickListener listener) {
        final SchoolContactItem params = new SchoolContactItem(this, (byte) 0);
        if (!StringUtils.isEmpty(appId)) {
            params.setClassName(appId);
        }
        if (!StringUtils.isEmpty(uId)) {
            params.setTeacherName(uId);
        }
        final String timestamp = null;
        if (!StringUtils.isEmpty(timestamp)) {
            params.setTitle(timestamp);
        }
        ArrayList<FollowerInfo> rows = new ArrayList<FollowerInfo>();
        rows.add(contactInfo);

        AppCatalog catalog = new AppCatalog();
        catalog.setRows(rows);

        params.setRole(catalog);
        params.setCount(0);
        sendRequest(5636, params,
                wrapCallback(listener));
    }

    /**
     * Request code 5634, with type in the title slot and count clamped at 0.
     */
    public void updateFollowerType(String appId, String uId,
                                   String type, int count, ActionClickListener listener) {
        final SchoolContactItem params = buildParams(appId, uId, count,
                type);
        sendRequest(5634, params,
                wrapCallback(listener));
    }

    /**
     * Shares request code 5635 with search: name goes in the body, timestamp in the title slot,
     * and count is clamped at 0.
     */
    public void updateFollowerExtra(String appId, String uId, String name,
                                    String timestamp, int count, ActionClickListener cb) {
        final SchoolContactItem params = buildParams(appId, uId, count,
                timestamp);
        AppCatalog appCatalog = new AppCatalog();
        appCatalog.setName(name);
        params.setRole(appCatalog);
        sendRequest(5635, params,
                wrapCallback(cb));
    }
}
