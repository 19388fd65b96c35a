package cn.rallatra.mforce.extend.school.grade.loader;

import android.content.Context;

import cn.rallatra.mforce.extend.school.grade.GradeManager;
import cn.rallatra.mforce.logic.loader.BaseLoader;
import cn.rallatra.mforce.logic.store.SettingContract;
import cn.rallatra.mforce.widget.common.table.TableDataSource;

import java.util.ArrayList;

/**
 * The rows of the grade report GradeManager stored for a user and a school (its key
 * "userId-schoolId-", as GradeManager.requestReset saves it), one per row of the report; loads
 * again whenever the stored settings change.
 */
public final class GradeDataLoader extends BaseLoader<ArrayList<TableDataSource>> {

    private final String schoolId;
    private final String userId;
    private ForceLoadContentObserver observer;
    private ArrayList<TableDataSource> rows;

    public GradeDataLoader(Context context, String schoolId, String userId) {
        super(context);
        this.schoolId = schoolId;
        this.userId = userId;
    }

    @Override
    public ArrayList<TableDataSource> loadInBackground() {
        return GradeManager.loadScoreRows(getContext(), userId + "-" + schoolId + "-", userId);
    }

    @Override
    public void deliverResult(ArrayList<TableDataSource> result) {
        if (isReset()) {
            return;
        }
        rows = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(SettingContract.CONTENT_URI, true, observer);
        }
        if (rows != null) {
            deliverResult(rows);
        }
        if (takeContentChanged() || rows == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        rows = null;
    }
}
