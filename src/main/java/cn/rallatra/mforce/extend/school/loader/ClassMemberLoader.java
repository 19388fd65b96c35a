/*
 * Builds list items for the products of classId in category "2", each titled with the product's
 * name and subtitled with its description, optionally with a shared health summary. deliverResult
 * caches the last result, onStartLoading registers the content observer once and forces a load
 * only when a change is pending or nothing is cached, onStopLoading cancels a running load, and
 * onReset unregisters the observer. rollbackContentChanged and takeContentChanged share a flag, so
 * a change dropped by a cancelled load still causes one reload.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.HealthTableBuilder;
import cn.rallatra.mforce.logic.ItemInfo;
import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ProductInfoTable;
import cn.rallatra.mforce.logic.store.ProductInfoUris;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * Loads the members of classId as list items. It reloads whenever anything under
 * ProductInfoUris.uri changes.
 */
public final class ClassMemberLoader extends BaseLoader {
    private ForceLoadContentObserver observer;

    /**
     * Set when a pending change is rolled back, so takeContentChanged still reports it once.
     */
    private boolean contentRolledBack;

    /**
     * Last delivered result; null means no load has finished yet, which makes onStartLoading force
     * one.
     */
    private ArrayList<ItemInfo> cachedData;

    private Context context;

    private String userId;

    /**
     * When true, loadInBackground counts groups for healthKey and puts that count into every
     * item's summary.
     */
    private boolean withHealth = false;

    private HealthTableBuilder helper;

    private String healthKey;

    private String classId;

    public ClassMemberLoader(Context context, String userId, String classId, String healthKey, boolean withHealth) {
        super(context);
        this.context = context;
        this.userId = userId;
        this.classId = classId;
        this.healthKey = healthKey;
        this.withHealth = withHealth;
        helper = new HealthTableBuilder(this.context);

        // Successive loads triggered by content changes are spaced at least 500 ms apart.
        setUpdateThrottle(500);
    }

    @Override
    public void deliverResult(Object data) {
        ArrayList<ItemInfo> result = (ArrayList<ItemInfo>) data;
        // A result that arrives after reset is dropped and not cached.
        if (isReset()) {
            return;
        }

        cachedData = (ArrayList<ItemInfo>) result;

        // The result is cached even while stopped, so the next start forces a reload only if a
        // change is pending.
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    public Object loadInBackground() {
        int countWithRole = 0;
        if (withHealth) {
            countWithRole = Contact.countGroups(context, healthKey, userId);
        }

        ArrayList<ItemInfo> respond = null;
        // The result stays null when there are no products, so deliverResult can receive null
        // rather than an empty list.
        ArrayList<ProductInfoTable> items = ProductInfoTable.listByCategoryId(context, userId, classId, "2");
        if (items != null && !items.isEmpty()) {
            respond = new ArrayList<ItemInfo>();

            String defaultSubtitle = null;

            // Example: with 30 groups every summary is widget_health_value formatted with 0 and
            // 30; with no groups, no summary is set.
            if (countWithRole > 0) {
                defaultSubtitle = context.getString(R.string.widget_health_value, 0, countWithRole);
            }

            ItemInfo item = null;
            for (ProductInfoTable t : items) {
                item = new ItemInfo();
                item.setTitle(t.getName());
                item.setSubtitle(t.getDescription());
                if (!StringUtils.isEmpty(defaultSubtitle)) {
                    item.setSummary(defaultSubtitle);
                }
                respond.add(item);
            }
        }

        return respond;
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
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (null == observer) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(ProductInfoUris.uri, true, observer);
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
        // The rolled-back flag is cleared on every call, so a rolled-back change counts exactly
        // once.
        boolean result = contentRolledBack || super.takeContentChanged();
        contentRolledBack = false;
        return result;
    }
}
