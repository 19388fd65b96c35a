package cn.rallatra.mforce.extend.school.grade;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.api.FootprintParams;
import cn.rallatra.mforce.extend.school.api.FootprintRequest;
import cn.rallatra.mforce.extend.school.report.ContactActiveResp;
import cn.rallatra.mforce.logic.ContextHolder;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.logic.store.SettingContract;
import cn.rallatra.mforce.utils.DateUtils;

import java.util.Date;

/**
 * Asks for the activation figures of a school's classes (request 4097, FootprintRequest's action
 * 2) and keeps the answer in the user's settings under the school id, where the rank list shows it
 * until the next answer. The caller hears of the answer on the main thread.
 */
public final class ActivatedRankManager extends ContextHolder implements ActionClickListener {

    public static final int TYPE_ACTIVATED_RANK = 4097;

    public ActivatedRankManager(Context context) {
        super(context);
    }

    public boolean requestActivatedRank(String userId, String schoolId, ActionClickListener callback) {
        ResponseHeader header = new ResponseHeader();
        header.setType(TYPE_ACTIVATED_RANK);
        header.setParams(new RankParams(userId, schoolId));
        header.setCallback(new CallbackWrapper(this, new RequestCallback(callback)));
        return new RankHandler().submit(header) >= 0;
    }

    @Override
    public void onResponse(Response response) {
        ContactActiveResp resp = (ContactActiveResp) response.getData();
        if (response.getStatus() != Response.STATUS_SUCCESS || resp == null || resp.getResultCode() != 1) {
            return;
        }
        RankParams params = (RankParams) response.getHeader().getParams();
        ContentValues values = new ContentValues();
        values.put("value", resp.toJsonString());
        values.put("createTime", DateUtils.format(new Date()));
        ContentResolver resolver = getContext().getContentResolver();
        if (Setting.findByUserAndKey(getContext(), params.userId, params.schoolId) != null) {
            resolver.update(SettingContract.CONTENT_URI, values, "userId=? AND key=?",
                    new String[] { params.userId, params.schoolId });
        } else {
            values.put("key", params.schoolId);
            values.put("userId", params.userId);
            resolver.insert(SettingContract.CONTENT_URI, values);
        }
    }

    /** The school (company) whose classes are ranked, asked by the user (from). */
    private static final class RankParams implements FootprintParams {
        final String userId;
        final String schoolId;

        RankParams(String userId, String schoolId) {
            this.userId = userId;
            this.schoolId = schoolId;
        }

        @Override
        public String getFromId() {
            return userId;
        }

        @Override
        public String getCompanyId() {
            return schoolId;
        }

        @Override
        public String getTargetId() {
            return null;
        }
    }

    private static final class RankHandler extends FootprintRequest {
        @Override
        protected int getActionIndex(int type, ResponseHeader header) {
            return type == TYPE_ACTIVATED_RANK ? 2 : super.getActionIndex(type, header);
        }
    }
}
