package cn.rallatra.mforce.extend.school.logic;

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
 * Asks what the user gave the members of a class: encouragements (kind "encourage", request 4103,
 * FootprintRequest's action 8) or flowers (any other kind, request 4100, action 5). The answer's
 * rows are kept in the user's settings under {@code scope-kind-contactId-appId}, where the member
 * lists show them until the next answer; the caller hears of it on the main thread.
 */
public final class ReportManager extends ContextHolder implements ActionClickListener {

    public static final int TYPE_FLOWERS = 4100;
    public static final int TYPE_ENCOURAGES = 4103;

    public ReportManager(Context context) {
        super(context);
    }

    /**
     * @param scope the user's role or organisation: part of the settings key and the path's
     *              company
     */
    public boolean queryReport(String userId, String appId, String scope, String contactId, String kind,
            ActionClickListener callback) {
        ResponseHeader header = new ResponseHeader();
        header.setType("encourage".equals(kind) ? TYPE_ENCOURAGES : TYPE_FLOWERS);
        header.setParams(new ReportParams(userId, appId, scope, contactId, kind));
        header.setCallback(new CallbackWrapper(this, new RequestCallback(callback)));
        return new ReportHandler().submit(header) >= 0;
    }

    @Override
    public void onResponse(Response response) {
        ContactActiveResp resp = (ContactActiveResp) response.getData();
        if (response.getStatus() != Response.STATUS_SUCCESS || resp == null || resp.getResultCode() != 1) {
            return;
        }
        ReportParams params = (ReportParams) response.getHeader().getParams();
        String key = params.scope + "-" + params.kind + "-" + params.contactId + "-" + params.appId;
        ContentValues values = new ContentValues();
        values.put("value", resp.toJsonString());
        values.put("createTime", DateUtils.format(new Date()));
        ContentResolver resolver = getContext().getContentResolver();
        if (Setting.findByUserAndKey(getContext(), params.userId, key) != null) {
            resolver.update(SettingContract.CONTENT_URI, values, "userId=? AND key=?",
                    new String[] { params.userId, key });
        } else {
            values.put("key", key);
            values.put("userId", params.userId);
            resolver.insert(SettingContract.CONTENT_URI, values);
        }
    }

    private static final class ReportParams implements FootprintParams {
        final String userId;
        final String appId;
        final String scope;
        final String contactId;
        final String kind;

        ReportParams(String userId, String appId, String scope, String contactId, String kind) {
            this.userId = userId;
            this.appId = appId;
            this.scope = scope;
            this.contactId = contactId;
            this.kind = kind;
        }

        @Override
        public String getFromId() {
            return userId;
        }

        @Override
        public String getCompanyId() {
            return scope;
        }

        @Override
        public String getTargetId() {
            return contactId;
        }
    }

    private static final class ReportHandler extends FootprintRequest {
        @Override
        protected int getActionIndex(int type, ResponseHeader header) {
            return type == TYPE_ENCOURAGES ? 8 : type == TYPE_FLOWERS ? 5 : super.getActionIndex(type, header);
        }
    }
}
