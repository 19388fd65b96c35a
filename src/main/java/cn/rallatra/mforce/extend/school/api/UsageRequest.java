package cn.rallatra.mforce.extend.school.api;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import cn.rallatra.android.framework.callback.CallbackWrapper;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.report.ContactActiveResp;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.Setting;
import cn.rallatra.mforce.logic.store.SettingContract;
import cn.rallatra.mforce.utils.DateUtils;

import java.util.Date;

/**
 * Asks for the usage (activation) figures of a class (request type 4099, FootprintRequest's
 * action 4) and keeps the answer in the user's settings under
 * {@code [roleId-]kind-contactId}, where the class screen shows it until the next answer.
 */
public final class UsageRequest implements ActionClickListener {

    /** Request type of the usage figures. */
    public static final int TYPE_USAGE = 4099;

    private final Context context;

    public UsageRequest(Context context) {
        this.context = context;
    }

    /**
     * @param kind     the figures asked for, e.g. "usage"; part of the settings key
     * @param listener hears of the answer after it is stored; may be null
     * @return whether the request was sent
     */
    public boolean request(String contactId, String userId, String roleId, String kind,
            ActionClickListener listener) {
        UsageParams params = new UsageParams(contactId, userId, roleId, kind,
                Contact.getOrgIdById(context, contactId, userId));
        ResponseHeader header = new ResponseHeader();
        header.setType(TYPE_USAGE);
        header.setParams(params);
        header.setCallback(new CallbackWrapper(this, listener));
        return new UsageHandler().submit(header) >= 0;
    }

    @Override
    public void onResponse(Response response) {
        if (response.getStatus() != Response.STATUS_SUCCESS) {
            return;
        }
        ContactActiveResp resp = (ContactActiveResp) response.getData();
        if (resp == null || resp.getResultCode() != 1) {
            return;
        }
        UsageParams params = (UsageParams) response.getHeader().getParams();
        String key = (StringUtils.isEmpty(params.roleId) ? "" : params.roleId + "-") + params.kind
                + "-" + params.contactId;
        ContentValues values = new ContentValues();
        values.put("value", resp.toJsonString());
        values.put("createTime", DateUtils.format(new Date()));
        ContentResolver resolver = context.getContentResolver();
        if (Setting.findByUserAndKey(context, params.userId, key) != null) {
            resolver.update(SettingContract.CONTENT_URI, values, "userId=? AND key=?",
                    new String[] { params.userId, key });
        } else {
            values.put("key", key);
            values.put("userId", params.userId);
            resolver.insert(SettingContract.CONTENT_URI, values);
        }
        response.setResultCode(1);
    }

    /** Params of a usage request: the class (target), its school (company) and the user (from). */
    private static final class UsageParams implements FootprintParams {
        final String contactId;
        final String userId;
        final String roleId;
        final String kind;
        final String companyId;

        UsageParams(String contactId, String userId, String roleId, String kind, String companyId) {
            this.contactId = contactId;
            this.userId = userId;
            this.roleId = roleId;
            this.kind = kind;
            this.companyId = companyId;
        }

        @Override
        public String getFromId() {
            return userId;
        }

        @Override
        public String getCompanyId() {
            return companyId;
        }

        @Override
        public String getTargetId() {
            return contactId;
        }
    }

    /** Maps the usage request onto FootprintRequest's action 4. */
    private static final class UsageHandler extends FootprintRequest {
        @Override
        protected int getActionIndex(int type, ResponseHeader header) {
            return type == TYPE_USAGE ? 4 : super.getActionIndex(type, header);
        }
    }
}
