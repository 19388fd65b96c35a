/*
 * Loads the account type items of userId behind a fixed first row, and reloads when
 * ProductTable.CONTENT_URI changes. It follows the same cache-and-observer lifecycle as the other
 * loaders here, but it empties a result that arrives after reset and drops its cache on reset, so
 * the next start always reloads.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.AccountTypeItem;
import cn.rallatra.mforce.logic.data.ProductTable;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public final class FollowerListLoader extends BaseLoader {
    private ForceLoadContentObserver observer;

    private boolean contentRolledBack;

    private ArrayList<AccountTypeItem> cachedData;

    private Context context;

    private String userId;

    public FollowerListLoader(Context context, String userId) {
        super(context);
        this.context = context;
        this.userId = userId;

        setUpdateThrottle(500);
    }

    @Override
    public void deliverResult(Object data) {
        @SuppressWarnings("unchecked")
        ArrayList<AccountTypeItem> result = (ArrayList<AccountTypeItem>) data;

        // The list is emptied before it is dropped, so a result that arrives after reset keeps no
        // rows.
        if (isReset()) {
            if (null != result) {
                result.clear();
            }
            return;
        }

        cachedData = (ArrayList<AccountTypeItem>) result;

        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    public Object loadInBackground() {
        ArrayList<AccountTypeItem> items = AccountTypeItem.listByUserId(context, userId);
        // A null query result becomes an empty list, so the fixed row can always be inserted and
        // the result is never null or empty.
        if (null == items) {
            items = new ArrayList<>();
        }

        // Example: with two stored items the result has three rows, the first with id "-1" and the
        // already_follower string as its name.
        AccountTypeItem tableRow = new AccountTypeItem();
        tableRow.setId("-1");
        tableRow.setName(context.getString(R.string.already_follower));
        items.add(0, tableRow);

        return items;
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        if (null != observer) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }

        // Ensure the loader is stopped
        stopLoading();
        // With the cache gone, the null check in onStartLoading forces a fresh load after reset.
        cachedData = null;
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (null == observer) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(ProductTable.CONTENT_URI, true, observer);
        }

        if (takeContentChanged() || null == cachedData) {
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    public void rollbackContentChanged() {
        super.rollbackContentChanged();
        contentRolledBack = true;
    }

    @Override
    public boolean takeContentChanged() {
        // A change rolled back by a cancelled load still counts once here.
        boolean result = contentRolledBack || super.takeContentChanged();
        contentRolledBack = false;
        return result;
    }
}
