package cn.rallatra.mforce.logic.store;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import cn.rallatra.mforce.logic.model.StageTable;

/**
 * A sales stage (SalesStage row) of a form: its id, name and phase.
 */
public final class StageInfo {

    private static final String[] COLUMNS = {"stageId", "name", "phase"};

    private String id;
    private String name;
    private String phase;

    /**
     * The stages of the form that are not gone, by sort; null when none.
     */
    public static ArrayList<StageInfo> queryAll(Context context, String userId, String formCode) {
        Cursor cursor = BaseDao.query(context, StageTable.CONTENT_URI, COLUMNS,
                "formCode=? AND userId=? AND (status NOT IN ('0','d') OR status IS NULL)",
                new String[]{formCode, userId}, "sort ASC");
        ArrayList<StageInfo> stages = null;
        if (BaseDao.getCount(cursor) > 0) {
            stages = new ArrayList<StageInfo>();
            while (cursor.moveToNext()) {
                StageInfo stage = new StageInfo();
                stage.id = cursor.getString(0);
                stage.name = cursor.getString(1);
                stage.phase = cursor.getString(2);
                stages.add(stage);
            }
        }
        BaseDao.closeCursor(cursor);
        return stages;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhase() {
        return phase;
    }
}
