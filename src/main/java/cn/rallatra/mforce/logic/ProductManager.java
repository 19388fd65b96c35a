/*
 * Keeps the local product store in step with server data and sends add and delete product
 * requests. addProduct and deleteProduct pack a request object into a ResponseHeader and submit it
 * through a lazily created Dispatcher. onResponse takes the ItemInfo returned for those two
 * request types and passes it to saveProducts. saveProducts writes five kinds of records
 * (products, product relations, product-user relations, product properties and app-product
 * relations), either directly in one SQLite transaction or as one ContentProvider batch, depending
 * on the sync flag. Each per-table saver uses the same two passes: first it looks up which ids
 * already exist locally, then it deletes, updates or inserts each item.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.store.AppInfoProductRelationUris;
import cn.rallatra.mforce.logic.store.DatabaseHelper;
import cn.rallatra.mforce.logic.store.ProductInfoTable;
import cn.rallatra.mforce.logic.store.ProductInfoUris;
import cn.rallatra.mforce.logic.store.ProductPropertyTable;
import cn.rallatra.mforce.logic.store.ProductPropertyUris;
import cn.rallatra.mforce.logic.store.ProductRelationRecord;
import cn.rallatra.mforce.logic.store.ProductRelationTable;
import cn.rallatra.mforce.logic.store.ProductRelationUris;
import cn.rallatra.mforce.logic.store.ProductUserRelationTable;
import cn.rallatra.mforce.logic.store.ProductUserRelationUris;
import cn.rallatra.mforce.logic.transport.data.AppInfoRelationData;
import cn.rallatra.mforce.logic.transport.data.ItemInfo;
import cn.rallatra.mforce.logic.transport.data.ItemResp;
import cn.rallatra.mforce.logic.transport.data.ProductData;
import cn.rallatra.mforce.logic.transport.data.ProductPropertyData;
import cn.rallatra.mforce.logic.transport.data.ProductRelationData;
import cn.rallatra.mforce.logic.transport.data.ProductUserRelation;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.Logger;
import cn.ixdevan.sxyf.logic.content.MFProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ActionClickListener so that onResponse can store the data returned for request types
 * 3072 and 3073. ContextHolder supplies the Context used for database and content resolver access.
 */
public final class ProductManager extends ContextHolder implements ActionClickListener {

    /**
     * Created on first use in sendRequest and reused for every later request. Nothing else in this
     * class assigns it.
     */
    private Dispatcher dispatcher;

    public ProductManager(Context context) {
        super(context);
    }

    /**
     * Combines the caller's listener with this manager in a CallbackWrapper. Both deleteProduct
     * and addProduct pass their listener through here before submitting.
     */
    private ActionClickListener wrapListener(ActionClickListener listener) {
        return new CallbackWrapper(this, listener);
    }

    /**
     * 保存ProductInfo,其会自动处理删除和更新状态
     *
     * @param context    上下文
     * @param operations 使用Operations进行保持。
     * @param userId     用户的id
     * @param items      需要保存的列表
     * @param cv         可复用的ContentValues对象
     * @param sync       是否进行同步插入，不使用Batch的方式进行。
     * @param needYield  是否需要在保存过程是调用yield
     */
    @SuppressWarnings("ConstantConditions")
    private static void saveProductInfos(Context context, ArrayList<ContentProviderOperation> operations,
                                         String userId, List<ProductData> items, ContentValues cv,
                                         boolean sync, boolean needYield) {
        // A null or empty list does nothing: no database is opened and nothing is added to
        // operations.
        if (null == items || items.isEmpty()) {
            return;
        }
        // This is the raw list size, with null entries and empty ids included, and it alone
        // decides whether yielding is enabled (see needsYield).
        final int batchCount = items.size();
        SQLiteDatabase db = null;
        // Only the sync path touches SQLite directly. In batch mode db stays null and every write
        // becomes a ContentProviderOperation, so the caller must pass a non-null operations list
        // when sync is false.
        if (sync) {
            db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
        }
        int count = 0;
        // First pass: collect each distinct id that is not marked deleted, so that one query can
        // tell which of them are already stored. For example, ids [a, b(deleted), a, c] give [a,
        // c].
        ArrayList<String> itemIds = new ArrayList<String>();
        for (ProductData item : items) {
            if (null == item) {
                continue;
            }
            String itemId = item.getId();
            if (!StringUtils.isEmpty(itemId)
                    && !StatusUtils.isDeleted(item.getStatus())
                    && !itemIds.contains(itemId)) {
                itemIds.add(itemId);
            }
        }
        ArrayList<String> localIds = null;
        if (!itemIds.isEmpty()) {
            String[] array = itemIds.toArray(new String[itemIds.size()]);
            // localIds holds the ids from this list that are already stored for this user. It
            // stays null when every item was deleted or had no id.
            localIds = ProductInfoTable.queryIds(context, array, userId);
            itemIds.clear();
        }
        // One entity is reused for every item, and userId is set on it once here. Any field not
        // set in the loop below keeps the value written for the previous item.
        ProductInfoTable entity = new ProductInfoTable();
        entity.setUserId(userId);
        // The id is bound as a parameter, while userId is inlined as an escaped SQL literal. A
        // null userId becomes the text 'null' through String.valueOf, so it matches rows whose
        // userId is that text.
        String where = "infoId=? AND userId=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId));
        // Yielding happens only on the direct SQLite path and only for lists of 150 or more items.
        // In batch mode db is null, so this must stay false.
        needYield = sync && needsYield(needYield, batchCount);
        for (ProductData item : items) {
            if (null == item) {
                continue;
            }
            String itemId = item.getId();
            if (StringUtils.isEmpty(itemId)) {
                continue;
            }
            String status = item.getStatus();
            // A deleted item produces a delete even when no local row exists. Its id is then
            // dropped from localIds, so a later non-deleted entry with the same id in this list is
            // inserted rather than updated.
            if (StatusUtils.isDeleted(status)) {
                if (sync) {
                    db.delete("ProductInfo", where, new String[]{itemId});
                } else {
                    operations.add(ContentProviderOperation.newDelete(ProductInfoUris.uri)
                            .withSelection(where, new String[]{itemId}).build());
                }
                if (null != localIds) {
                    localIds.remove(itemId);
                }
                count++;
            } else {
                // 判断是否为更新，update和insert是需要使用不同的Operation
                boolean isUpdate = false;
                // An item counts as an update only when its id was found by the lookup or was
                // inserted earlier in this same loop.
                if (null != localIds) {
                    isUpdate = localIds.contains(itemId);
                }
                // Status "3" with no local row is skipped with a warning. Nothing is written and
                // count does not advance, and because of the continue the yield check is skipped
                // for this item.
                if (!isUpdate && "3".equals(status)) {
                    Logger.warn("ProductManager", "Server update product but [id:" + itemId + "] not exist.");
                    continue;
                }
                // 初始化Meta对象
                entity.setInfoId(item.getId());
                entity.setName(item.getName());
                entity.setDescription(item.getDescription());
                // A missing use count is stored as -1 and a missing score as -1.0. A non-numeric
                // value makes Integer.parseInt or Float.parseFloat throw, which stops the rest of
                // this list. In sync mode saveProducts catches that and rolls back; in batch mode
                // the savers run before its try block, so the exception leaves saveProducts.
                String useCount = item.getUseCount();
                if (null != useCount) {
                    entity.setUseCount(Integer.parseInt(useCount));
                } else {
                    entity.setUseCount(-1L);
                }
                String score = item.getScore();
                if (null != score) {
                    entity.setScore(Float.parseFloat(score));
                } else {
                    entity.setScore(-1.0F);
                }
                entity.setIconUrl(item.getIconUrl());
                entity.setUrl(item.getUrl());
                entity.setStatus(item.getStatus());
                // 取创建时间，如果服务器端有创建时间，则使用服务器端的创建时间
                String czsjText = item.getCreateTime();
                // When no create time is sent, the entity keeps the create time it already held
                // from the previous item, because the entity is shared across the loop.
                if (null != czsjText) {
                    entity.setCreateTime(DateUtils.parseTime(czsjText));
                }
                String updateText = item.getUpdateTime();
                // An empty or missing update time falls back to the create time, so such an item
                // gets equal create and update times.
                if (!StringUtils.isEmpty(updateText)) {
                    entity.setUpdateTime(DateUtils.parseTime(updateText));
                } else {
                    entity.setUpdateTime(entity.getCreateTime());
                }
                // 初始化内容对象
                if (null == cv) {
                    cv = new ContentValues();
                } else {
                    cv.clear();
                }
                entity.toValues(cv);
                //noinspection ConstantConditions
                if (isUpdate) {
                    if (sync) {
                        db.update("ProductInfo", cv, where, new String[]{itemId});
                    } else {
                        operations.add(ContentProviderOperation.newUpdate(ProductInfoUris.uri)
                                .withValues(cv).withSelection(where, new String[]{itemId}).build());
                    }
                } else {
                    if (sync) {
                        db.insert("ProductInfo", null, cv);
                    } else {
                        operations.add(ContentProviderOperation.newInsert(ProductInfoUris.uri)
                                .withValues(cv).build());
                    }
                    // Recording the inserted id makes a second entry with the same id later in
                    // this list an update instead of a second insert. For example, [x, x] with x
                    // not stored gives one insert and then one update.
                    if (null == localIds) {
                        localIds = new ArrayList<String>();
                    }
                    localIds.add(itemId);
                }
                count++;
            }
            // Offers the database lock to other waiting threads every 150 written items. With 300
            // items and none skipped, it yields at count 150 and at count 300.
            if (needYield && ((count % 150) == 0)) {
                db.yieldIfContendedSafely();
            }
        }
        if (null != localIds) {
            localIds.clear();
        }
    }

    /**
     * Builds a ResponseHeader from the request type, its payload and the listener, and hands it to
     * the dispatcher. Returns false only when submit returns a negative number.
     */
    private boolean sendRequest(int type, Object data, ActionClickListener listener) {
        if (dispatcher == null) {
            dispatcher = new Dispatcher();
        }
        Dispatcher localDispatcher = dispatcher;
        final ResponseHeader action = new ResponseHeader();
        action.setType(type);
        action.setParams(data);
        action.setCallback(listener);
        return localDispatcher.submit(action) >= 0;
    }

    /**
     * Synchronized so that two saves on the same manager cannot interleave their id lookups and
     * writes. Returns true on a committed transaction or accepted batch, and also when all five
     * lists are empty; returns false when the write fails.
     */
    private synchronized boolean saveProducts(ItemInfo result, String userId, boolean needYield, boolean sync) {
        final List<ProductData> items = result.getItems();
        final List<ProductRelationData> relations = result.getItemRelations();
        final List<ProductUserRelation> userRelations = result.getProductUserRelations();
        final List<ProductPropertyData> metaDatas = result.getItemMetaDatas();
        final List<AppInfoRelationData> productRelations = result.getAppItemRelations();
        // When all five lists are null or empty, control goes to the final else, which logs an
        // error but still reports success.
        if ((items != null && !items.isEmpty()) || (relations != null && !relations.isEmpty())
                || (userRelations != null && !userRelations.isEmpty())
                || (metaDatas != null && !metaDatas.isEmpty()) || (null != productRelations && !productRelations.isEmpty())) {
            SystemClock.uptimeMillis();
            final Context context = getContext();
            ContentValues cv = new ContentValues();
            // The five savers run between beginTransaction and endTransaction on the database
            // obtained here. Any exception skips setTransactionSuccessful, so endTransaction rolls
            // the transaction back and ret stays false.
            if (sync) {
                SQLiteDatabase db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
                boolean ret = false;
                try {
                    db.beginTransaction();
                    // operations is null here because in sync mode each saver writes through
                    // SQLite and never touches the list. Products are saved first, then relations,
                    // user relations, properties and app relations.
                    saveProductInfos(context, null, userId, items, cv, sync, needYield);
                    saveProductRelations(context, null, userId, relations, cv, sync, needYield);
                    saveProductUserRelations(context, null, userId, userRelations, cv, sync, needYield);
                    saveProductProperties(context, null, userId, metaDatas, cv, sync, needYield);
                    saveAppInfoRelations(context, null, userId, productRelations, cv, sync, needYield);
                    db.setTransactionSuccessful();
                    ret = true;
                } catch (Exception e) {
                    Logger.error("ProductManager", "saveProducts error.", e);
                } finally {
                    db.endTransaction();
                }
                // Observers are notified only after a committed transaction, and only for the URIs
                // whose lists were non-empty. The batch path below does not call notifyChange
                // itself.
                if (ret && sync) {
                    ContentResolver cr = context.getContentResolver();
                    if (null != items && !items.isEmpty()) {
                        cr.notifyChange(ProductInfoUris.uri, null);
                    }
                    if (null != relations && !relations.isEmpty()) {
                        cr.notifyChange(ProductRelationUris.uri, null);
                    }
                    if (null != userRelations && !userRelations.isEmpty()) {
                        cr.notifyChange(ProductUserRelationUris.uri, null);
                    }
                    if (null != metaDatas && !metaDatas.isEmpty()) {
                        cr.notifyChange(ProductPropertyUris.uri, null);
                    }
                    if (null != productRelations && !productRelations.isEmpty()) {
                        cr.notifyChange(AppInfoProductRelationUris.uri, null);
                    }
                }
                return ret;
            } else {
                // Batch path: the five savers append their operations in the same order to one
                // list, which is applied as a single batch against the provider authority below.
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                saveProductInfos(context, operations, userId, items, cv, sync, needYield);
                saveProductRelations(context, operations, userId, relations, cv, sync, needYield);
                saveProductUserRelations(context, operations, userId, userRelations, cv, sync, needYield);
                saveProductProperties(context, operations, userId, metaDatas, cv, sync, needYield);
                saveAppInfoRelations(context, operations, userId, productRelations, cv, sync, needYield);
                try {
                    SystemClock.uptimeMillis();
                    ContentProviderResult[] results = context.getContentResolver()
                            .applyBatch("cn.ixdevan.sxyf", operations);
                    // Success requires one result per operation and acceptance by
                    // MFProvider.isBatchSuccessful. A result array of a different length or a
                    // rejected batch logs a warning and returns false. An exception from
                    // applyBatch is logged and also gives false.
                    if (null != results && results.length == operations.size()
                            && MFProvider.isBatchSuccessful(results)) {
                        return true;
                    }
                    Logger.warn("ProductManager", "saveProducts failed.");
                } catch (Exception e) {
                    Logger.error("ProductManager", "saveProducts error.", e);
                } finally {
                    // The list is emptied in every outcome, so the built operations are not kept
                    // after the call.
                    operations.clear();
                }
                return false;
            }
        } else {
            Logger.error("ProductManager",
                    "saveProducts products and relations and productUserRelations "
                            + "and metaDatas and productRelations is Null.");
            return true;
        }
    }

    /**
     * 判断是否需要yield
     *
     * @param needYield 若外部已经判断，则直接取值
     * @param count     总记录数
     * @return 是否需要讲记录让出让出数据库锁权限
     */
    private static boolean needsYield(boolean needYield, int count) {
        // For example, with needYield true, 149 items give false and 150 give true. With needYield
        // false the result is false whatever the count.
        return needYield && count >= 150;
    }

    /**
     * 保存ProductRelation,其会自动处理删除和更新状态
     *
     * @param context    上下文
     * @param operations 使用Operations进行保持。
     * @param userId     用户的id
     * @param items      需要保存的列表
     * @param cv         可复用的ContentValues对象
     * @param sync       是否进行同步插入，不使用Batch的方式进行。
     * @param needYield  是否需要在保存过程是调用yield
     */
    @SuppressWarnings("ConstantConditions")
    private static void saveProductRelations(Context context, ArrayList<ContentProviderOperation> operations,
                                             String userId, List<ProductRelationData> items, ContentValues cv,
                                             boolean sync, boolean needYield) {
        // Same two passes as saveProductInfos, keyed by relationId in the ProductRelation table.
        // The entity carries only the relation id, product id, related id and status, so no times
        // are parsed.
        if (null == items || items.isEmpty()) {
            return;
        }
        final int batchCount = items.size();
        SQLiteDatabase db = null;
        if (sync) {
            db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
        }
        int count = 0;
        ArrayList<String> itemIds = new ArrayList<String>();
        for (ProductRelationData item : items) {
            if (null == item) {
                continue;
            }
            String relatId = item.getRelationId();
            if (!StringUtils.isEmpty(relatId)
                    && !StatusUtils.isDeleted(item.getStatus())
                    && !itemIds.contains(relatId)) {
                itemIds.add(relatId);
            }
        }
        ArrayList<String> localIds = null;
        if (!itemIds.isEmpty()) {
            String[] array = itemIds.toArray(new String[itemIds.size()]);
            localIds = ProductRelationTable.queryIds(context, array, userId);
            itemIds.clear();
        }
        ProductRelationTable entity = new ProductRelationTable();
        entity.setUserId(userId);
        // Uses the same filter shape as the product saver: relationId is bound, and userId is
        // inlined as an escaped literal.
        String where = "relationId=? AND userId=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId));
        needYield = sync && needsYield(needYield, batchCount);
        for (ProductRelationData item : items) {
            if (null == item) {
                continue;
            }
            String relatId = item.getRelationId();
            if (StringUtils.isEmpty(relatId)) {
                continue;
            }
            String status = item.getStatus();
            if (StatusUtils.isDeleted(status)) {
                if (sync) {
                    db.delete("ProductRelation", where, new String[]{relatId});
                } else {
                    operations.add(ContentProviderOperation.newDelete(ProductRelationUris.uri)
                            .withSelection(where, new String[]{relatId}).build());
                }
                if (null != localIds) {
                    localIds.remove(relatId);
                }
                count++;
            } else {
                // 判断是否为更新，update和insert是需要使用不同的Operation
                boolean isUpdate = false;
                if (null != localIds) {
                    isUpdate = localIds.contains(relatId);
                }
                // As with products, status "3" for a relation that is not stored locally is logged
                // and skipped without writing or counting.
                if (!isUpdate && "3".equals(status)) {
                    Logger.warn("ProductManager", "Server update productRelation but [id:" + relatId + "] not exist.");
                    continue;
                }
                // 初始化Meta对象
                entity.setRelationId(item.getRelationId());
                entity.setProductId(item.getProductId());
                entity.setRelatedId(item.getRelatedId());
                entity.setStatus(item.getStatus());
                // 初始化内容对象
                if (null == cv) {
                    cv = new ContentValues();
                } else {
                    cv.clear();
                }
                entity.toValues(cv);
                //noinspection ConstantConditions
                if (isUpdate) {
                    if (sync) {
                        db.update("ProductRelation", cv, where, new String[]{relatId});
                    } else {
                        operations.add(ContentProviderOperation.newUpdate(ProductRelationUris.uri)
                                .withValues(cv).withSelection(where, new String[]{relatId}).build());
                    }
                } else {
                    if (sync) {
                        db.insert("ProductRelation", null, cv);
                    } else {
                        operations.add(ContentProviderOperation.newInsert(ProductRelationUris.uri)
                                .withValues(cv).build());
                    }
                    if (null == localIds) {
                        localIds = new ArrayList<String>();
                    }
                    localIds.add(relatId);
                }
                count++;
            }
            if (needYield && ((count % 150) == 0)) {
                db.yieldIfContendedSafely();
            }
        }
        if (null != localIds) {
            localIds.clear();
        }
    }

    /**
     * 保存ProductUserRelation,其会自动处理删除和更新状态
     *
     * @param context    上下文
     * @param operations 使用Operations进行保持。
     * @param userId     用户的id
     * @param items      需要保存的列表
     * @param cv         可复用的ContentValues对象
     * @param sync       是否进行同步插入，不使用Batch的方式进行。
     * @param needYield  是否需要在保存过程是调用yield
     */
    @SuppressWarnings("ConstantConditions")
    private static void saveProductUserRelations(Context context, ArrayList<ContentProviderOperation> operations,
                                                 String userId, List<ProductUserRelation> items, ContentValues cv,
                                                 boolean sync, boolean needYield) {
        // Same two passes for ProductUserRelation rows keyed by relationId. Unlike
        // saveProductRelations, it also stores a create time and a related user id.
        if (null == items || items.isEmpty()) {
            return;
        }
        final int batchCount = items.size();
        SQLiteDatabase db = null;
        if (sync) {
            db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
        }
        int count = 0;
        ArrayList<String> itemIds = new ArrayList<String>();
        for (ProductUserRelation item : items) {
            if (null == item) {
                continue;
            }
            String relatId = item.getRelationId();
            if (!StringUtils.isEmpty(relatId)
                    && !StatusUtils.isDeleted(item.getStatus())
                    && !itemIds.contains(relatId)) {
                itemIds.add(relatId);
            }
        }
        ArrayList<String> localIds = null;
        if (!itemIds.isEmpty()) {
            String[] array = itemIds.toArray(new String[itemIds.size()]);
            localIds = ProductUserRelationTable.queryIds(context, array, userId);
            itemIds.clear();
        }
        ProductUserRelationTable entity = new ProductUserRelationTable();
        entity.setUserId(userId);
        String where = "relationId=? AND userId=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId));
        needYield = sync && needsYield(needYield, batchCount);
        for (ProductUserRelation item : items) {
            if (null == item) {
                continue;
            }
            String relatId = item.getRelationId();
            if (StringUtils.isEmpty(relatId)) {
                continue;
            }
            String status = item.getStatus();
            if (StatusUtils.isDeleted(status)) {
                if (sync) {
                    db.delete("ProductUserRelation", where, new String[]{relatId});
                } else {
                    operations.add(ContentProviderOperation.newDelete(ProductUserRelationUris.uri)
                            .withSelection(where, new String[]{relatId}).build());
                }
                if (null != localIds) {
                    localIds.remove(relatId);
                }
                count++;
            } else {
                // 判断是否为更新，update和insert是需要使用不同的Operation
                boolean isUpdate = false;
                if (null != localIds) {
                    isUpdate = localIds.contains(relatId);
                }
                if (!isUpdate && "3".equals(status)) {
                    Logger.warn("ProductManager", "Server update productRelation but [id:" + relatId + "] not exist.");
                    continue;
                }
                // 初始化Meta对象
                entity.setRelationId(item.getRelationId());
                entity.setProductId(item.getProductId());
                // A null create time leaves the create time from the previous item on the shared
                // entity.
                String czsjText = item.getCreateTime();
                if (null != czsjText) {
                    entity.setCreateTime(DateUtils.parseTime(czsjText));
                }
                entity.setRelatedUserId(item.getRelatedUserId());
                entity.setStatus(item.getStatus());
                // 初始化内容对象
                if (null == cv) {
                    cv = new ContentValues();
                } else {
                    cv.clear();
                }
                entity.toValues(cv);
                //noinspection ConstantConditions
                if (isUpdate) {
                    if (sync) {
                        db.update("ProductUserRelation", cv, where, new String[]{relatId});
                    } else {
                        operations.add(ContentProviderOperation.newUpdate(ProductUserRelationUris.uri)
                                .withValues(cv).withSelection(where, new String[]{relatId}).build());
                    }
                } else {
                    if (sync) {
                        db.insert("ProductUserRelation", null, cv);
                    } else {
                        operations.add(ContentProviderOperation.newInsert(ProductUserRelationUris.uri)
                                .withValues(cv).build());
                    }
                    if (null == localIds) {
                        localIds = new ArrayList<String>();
                    }
                    localIds.add(relatId);
                }
                count++;
            }
            if (needYield && ((count % 150) == 0)) {
                db.yieldIfContendedSafely();
            }
        }
        if (null != localIds) {
            localIds.clear();
        }
    }

    /**
     * 保存ProductProperty,其会自动处理删除和更新状态
     *
     * @param context    上下文
     * @param operations 使用Operations进行保持。
     * @param userId     用户的id
     * @param items      需要保存的列表
     * @param cv         可复用的ContentValues对象
     * @param sync       是否进行同步插入，不使用Batch的方式进行。
     * @param needYield  是否需要在保存过程是调用yield
     */
    @SuppressWarnings("ConstantConditions")
    private static void saveProductProperties(Context context, ArrayList<ContentProviderOperation> operations,
                                              String userId, List<ProductPropertyData> items, ContentValues cv,
                                              boolean sync, boolean needYield) {
        // Same two passes for ProductProperty rows. Here a hidden or archived status, rather than
        // deleted, leads to removal, and the key is the text form of the property id.
        if (null == items || items.isEmpty()) {
            return;
        }
        final int batchCount = items.size();
        SQLiteDatabase db = null;
        if (sync) {
            db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
        }
        int count = 0;
        ArrayList<String> itemIds = new ArrayList<String>();
        for (ProductPropertyData item : items) {
            if (null == item) {
                continue;
            }
            String relatId = String.valueOf(item.getPropertyId());
            String status = item.getStatus();
            // Hidden and archived properties are left out of the lookup because the second pass
            // deletes them rather than updating them.
            if (!StringUtils.isEmpty(relatId) && !StatusUtils.isHidden(status) && !StatusUtils.isArchived(status)
                    && !itemIds.contains(relatId)) {
                itemIds.add(relatId);
            }
        }
        ArrayList<String> localIds = null;
        if (!itemIds.isEmpty()) {
            String[] array = itemIds.toArray(new String[itemIds.size()]);
            localIds = ProductPropertyTable.queryIds(context, array, userId);
            itemIds.clear();
        }
        ProductPropertyTable entity = new ProductPropertyTable();
        entity.setUserId(userId);
        String where = "propertyId=? AND userId=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId));
        needYield = sync && needsYield(needYield, batchCount);
        for (ProductPropertyData item : items) {
            if (null == item) {
                continue;
            }
            String relatId = String.valueOf(item.getPropertyId());
            if (StringUtils.isEmpty(relatId)) {
                continue;
            }
            String status = item.getStatus();
            // Both hidden and archived lead to a delete of the local row, and the id is dropped
            // from localIds in the same way as in the other savers.
            if (StatusUtils.isHidden(status) || StatusUtils.isArchived(status)) {
                if (sync) {
                    db.delete("ProductProperty", where, new String[]{relatId});
                } else {
                    operations.add(ContentProviderOperation.newDelete(ProductPropertyUris.uri)
                            .withSelection(where, new String[]{relatId}).build());
                }
                if (null != localIds) {
                    localIds.remove(relatId);
                }
                count++;
            } else {
                // 判断是否为更新，update和insert是需要使用不同的Operation
                boolean isUpdate = false;
                if (null != localIds) {
                    isUpdate = localIds.contains(relatId);
                }
                // Status "3" is checked here as in the other savers, separately from the hidden
                // and archived checks above.
                if (!isUpdate && "3".equals(status)) {
                    Logger.warn("ProductManager", "Server update metaData but [id:" + relatId + "] not exist.");
                    continue;
                }
                // 初始化Meta对象
                entity.setPropertyId(item.getPropertyId());
                entity.setName(item.getName());
                entity.setValue(item.getValue());
                entity.setProductId(item.getProductId());
                entity.setType(item.getType());
                entity.setStatus(item.getStatus());
                // 取开始时间和结束时间
                String startText = item.getStartTime();
                String endText = item.getEndTime();
                // A missing start or end time is stored as 0, so no time carries over from the
                // previous property.
                if (null != startText) {
                    entity.setStartTime(DateUtils.parseTime(startText));
                } else {
                    entity.setStartTime(0L);
                }
                if (null != endText) {
                    entity.setEndTime(DateUtils.parseTime(endText));
                } else {
                    entity.setEndTime(0L);
                }
                // 初始化内容对象
                if (null == cv) {
                    cv = new ContentValues();
                } else {
                    cv.clear();
                }
                entity.toValues(cv);
                //noinspection ConstantConditions
                if (isUpdate) {
                    if (sync) {
                        db.update("ProductProperty", cv, where, new String[]{relatId});
                    } else {
                        operations.add(ContentProviderOperation.newUpdate(ProductPropertyUris.uri)
                                .withValues(cv).withSelection(where, new String[]{relatId}).build());
                    }
                } else {
                    if (sync) {
                        db.insert("ProductProperty", null, cv);
                    } else {
                        operations.add(ContentProviderOperation.newInsert(ProductPropertyUris.uri)
                                .withValues(cv).build());
                    }
                    if (null == localIds) {
                        localIds = new ArrayList<String>();
                    }
                    localIds.add(relatId);
                }
                count++;
            }
            if (needYield && ((count % 150) == 0)) {
                db.yieldIfContendedSafely();
            }
        }
        if (null != localIds) {
            localIds.clear();
        }
    }

    /**
     * 保存AppInfoProductRelation,其会自动处理删除和更新状态
     *
     * @param context    上下文
     * @param operations 使用Operations进行保持。
     * @param userId     用户的id
     * @param items      需要保存的列表
     * @param cv         可复用的ContentValues对象
     * @param sync       是否进行同步插入，不使用Batch的方式进行。
     * @param needYield  是否需要在保存过程是调用yield
     */
    @SuppressWarnings("ConstantConditions")
    private static void saveAppInfoRelations(Context context, ArrayList<ContentProviderOperation> operations,
                                             String userId, List<AppInfoRelationData> items, ContentValues cv,
                                             boolean sync, boolean needYield) {
        // Same two passes for AppInfoProductRelation rows. Existing ids come from
        // ProductRelationRecord.queryRelationIds, and each row stores the app id, product id,
        // status and create time.
        if (null == items || items.isEmpty()) {
            return;
        }
        final int batchCount = items.size();
        SQLiteDatabase db = null;
        if (sync) {
            db = DatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
        }
        int count = 0;
        ArrayList<String> itemIds = new ArrayList<String>();
        for (AppInfoRelationData item : items) {
            if (null == item) {
                continue;
            }
            String relatId = item.getRelationId();
            if (!StringUtils.isEmpty(relatId)
                    && !StatusUtils.isDeleted(item.getStatus())
                    && !itemIds.contains(relatId)) {
                itemIds.add(relatId);
            }
        }
        ArrayList<String> localIds = null;
        if (!itemIds.isEmpty()) {
            String[] array = itemIds.toArray(new String[itemIds.size()]);
            // The lookup goes through ProductRelationRecord, while the writes below target the
            // AppInfoProductRelation table and its URI.
            localIds = ProductRelationRecord.queryRelationIds(context, array, userId);
            itemIds.clear();
        }
        ProductRelationRecord entity = new ProductRelationRecord();
        entity.setUserId(userId);
        String where = "relationId=? AND userId=" + DatabaseUtils.sqlEscapeString(String.valueOf(userId));
        needYield = sync && needsYield(needYield, batchCount);
        for (AppInfoRelationData item : items) {
            if (null == item) {
                continue;
            }
            String relatId = item.getRelationId();
            if (StringUtils.isEmpty(relatId)) {
                continue;
            }
            String status = item.getStatus();
            // As in the other savers, a delete here drops the id from localIds. A later entry with
            // the same relationId in this list is therefore inserted again.
            if (StatusUtils.isDeleted(status)) {
                if (sync) {
                    db.delete("AppInfoProductRelation", where, new String[]{relatId});
                } else {
                    operations.add(ContentProviderOperation.newDelete(AppInfoProductRelationUris.uri)
                            .withSelection(where, new String[]{relatId}).build());
                }
                if (null != localIds) {
                    localIds.remove(relatId);
                }
                count++;
            } else {
                // 判断是否为更新，update和insert是需要使用不同的Operation
                boolean isUpdate = false;
                if (null != localIds) {
                    isUpdate = localIds.contains(relatId);
                }
                if (!isUpdate && "3".equals(status)) {
                    Logger.warn("ProductManager", "Server update productRelation but [id:" + relatId + "] not exist.");
                    continue;
                }
                // 初始化Meta对象
                entity.setRelationId(item.getRelationId());
                entity.setAppId(item.getAppId());
                entity.setProductId(item.getProductId());
                entity.setStatus(item.getStatus());
                String createTimeText = item.getCreateTime();
                // Unlike the product saver, an empty or missing create time is stored as 0 here,
                // so no value carries over from the previous item.
                if (!StringUtils.isEmpty(createTimeText)) {
                    entity.setCreateTime(DateUtils.parseTime(createTimeText));
                } else {
                    entity.setCreateTime(0L);
                }
                // 初始化内容对象
                if (null == cv) {
                    cv = new ContentValues();
                } else {
                    cv.clear();
                }
                entity.toValues(cv);
                //noinspection ConstantConditions
                if (isUpdate) {
                    if (sync) {
                        db.update("AppInfoProductRelation", cv, where, new String[]{relatId});
                    } else {
                        operations.add(ContentProviderOperation.newUpdate(AppInfoProductRelationUris.uri)
                                .withValues(cv).withSelection(where, new String[]{relatId}).build());
                    }
                } else {
                    if (sync) {
                        db.insert("AppInfoProductRelation", null, cv);
                    } else {
                        operations.add(ContentProviderOperation.newInsert(AppInfoProductRelationUris.uri)
                                .withValues(cv).build());
                    }
                    if (null == localIds) {
                        localIds = new ArrayList<String>();
                    }
                    localIds.add(relatId);
                }
                count++;
            }
            if (needYield && ((count % 150) == 0)) {
                db.yieldIfContendedSafely();
            }
        }
        if (null != localIds) {
            localIds.clear();
        }
    }

    /**
     * Handles only types 3072 (sent by addProduct) and 3073 (sent by deleteProduct) and ignores
     * every other type. Data is saved only when the response data, cast to ItemResp, is non-null
     * with result code 1 and holds a non-null ItemInfo.
     */
    @Override
    public void onResponse(Response response) {
        final ResponseHeader header = response.getHeader();
        final int type = header.getType();
        switch (type) {
            case 3072:
            case 3073: {
                final ItemResp resp = (ItemResp) response.getData();
                if (null != resp) {
                    if (resp.getResultCode() == 1) {
                        // 仅对数据的接收状态进行检查
                        final ItemInfo result = resp.getItemInfo();
                        if (null == result) {
                            Logger.warn("ProductManager", "addProductItem is Null.");
                            break;
                        }
                        final String userId;
                        // The user id is read back from the request object that addProduct or
                        // deleteProduct stored as the header params. The params type must
                        // therefore match the request type, or the cast throws.
                        if (type == 3072) {
                            final AddProductRequest addRequest = (AddProductRequest) header.getParams();
                            userId = addRequest.userId;
                        } else {
                            final DeleteProductRequest deleteRequest = (DeleteProductRequest) header.getParams();
                            userId = deleteRequest.userId;
                        }
                        // Saved without yielding and through the batch path, whatever
                        // MForceApp.isSyncSaveEnabled returns. The boolean result is not used.
                        saveProducts(result, userId, false, false);
                    }
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * 保存产品专辑
     *
     * @param result    待保存的数据
     * @param userId    用户ID
     * @param needYield 保存特别大的数据时是否需要让出线程的锁
     * @return 是否保存成功
     */
    public boolean saveProducts(ItemInfo result, String userId, boolean needYield) {
        // Picks direct or batch writing from MForceApp.isSyncSaveEnabled(). needYield takes effect
        // only in direct mode, and only for a list that has at least 150 entries.
        return saveProducts(result, userId, needYield, MForceApp.isSyncSaveEnabled());
    }

    /**
     * 删除专辑信息
     *
     * @param itemId   产品专辑Id
     * @param userId   用户ID
     * @param listener 响应监听器
     * @return 是否可以成功发送
     */
    public boolean deleteProduct(String itemId, String userId, ActionClickListener listener) {
        // The request object is built with this manager and carries the item and user ids.
        // onResponse later reads userId from it when the 3073 response arrives.
        final DeleteProductRequest data = new DeleteProductRequest(this);
        data.itemId = itemId;
        data.userId = userId;
        return sendRequest(3073, data, wrapListener(listener));
    }

    /**
     * 添加产品专辑
     *
     * @param userId   用户ID
     * @param appId    开发者ID
     * @param itemInfo 自定义产品专辑信息
     * @param listener 请求监听器
     * @return 是否可以成功发送
     */
    public boolean addProduct(String userId, String appId, ItemResp itemInfo, ActionClickListener listener) {
        // appId, userId and the caller's ItemResp travel in the AddProductRequest. onResponse
        // reads userId back from it for type 3072 and saves the returned ItemInfo under that user.
        final AddProductRequest data = new AddProductRequest(this);
        data.appId = appId;
        data.userId = userId;
        data.itemResp = itemInfo;
        return sendRequest(3072, data, wrapListener(listener));
    }

}
