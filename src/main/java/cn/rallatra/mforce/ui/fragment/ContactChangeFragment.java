package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.extend.school.grade.SchoolContactManager;
import cn.rallatra.mforce.extend.school.report.JsonData;
import cn.rallatra.mforce.extend.school.report.PimInfoResp;
import cn.rallatra.mforce.logic.transport.data.ItemMetaData;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.ixdevan.sxyf.R;

/**
 * An editor whose OK sends the text as a change of the school's contacts (SchoolContactManager:
 * new ones 1282, changed ones 1283, stored once the server took them) and returns the text as
 * "text" when the server answers with success. Without a change to send it returns the text at
 * once.
 */
public abstract class ContactChangeFragment extends EditorFragment {

    private String sentText;

    /** The change that saves the text; null to return it without sending. */
    protected abstract JsonData buildChange(String text);

    /** Whether the change adds contacts (1282) rather than changing stored ones (1283). */
    protected boolean isNewContact() {
        return false;
    }

    /** A change of one contact (its id, or the org new ones go in) to the name. */
    protected static JsonData userChange(long contactId, long orgId, String name, String opt) {
        OrgUser user = new OrgUser();
        if (contactId != 0) {
            user.setId(contactId);
            user.setContactId(contactId);
        }
        if (orgId != 0) {
            user.setOrgId(orgId);
        }
        user.setName(name);
        user.setOpt(opt);
        user.setState("1");
        List<OrgUser> users = new ArrayList<OrgUser>();
        users.add(user);
        JsonData data = new JsonData();
        data.setUsers(users);
        return data;
    }

    /** A change of one property (key, label and value) of the contact ownerId; propertyId and label may be null. */
    protected static JsonData propertyChange(String ownerId, String propertyId, String key, String label, String value) {
        JsonObject json = new JsonObject();
        json.addProperty("id", propertyId);
        json.addProperty("ownerId", ownerId);
        json.addProperty("key", key);
        json.addProperty("label", label);
        json.addProperty("value", value);
        List<ItemMetaData> metaDatas = new ArrayList<ItemMetaData>();
        metaDatas.add(JsonUtils.getGson().fromJson(json, ItemMetaData.class));
        JsonData data = new JsonData();
        data.setMetaDatas(metaDatas);
        return data;
    }

    /** Parses a contact id; 0 when there is none. */
    protected static long toId(String id) {
        try {
            return id == null ? 0 : Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onSave() {
        String text = getInputText().toString().trim();
        if (text.length() == 0 && !isInputOptional()) {
            showEmptyTextToast();
            return;
        }
        JsonData change = buildChange(text);
        // a name (a change of a contact) is never empty, whether or not a message is set for it
        if (text.length() == 0 && change != null && change.getUsers() != null) {
            showToast(R.string.edit_customer_name_empty);
            return;
        }
        if (change == null) {
            finishWithResult(new Intent().putExtra("text", text));
            return;
        }
        sentText = text;
        SchoolContactManager manager = new SchoolContactManager(getActivity());
        RequestCallback callback = new RequestCallback(this);
        String classId = getArguments() != null ? getArguments().getString("organization_id") : null;
        boolean sent = isNewContact() ? manager.saveContacts(classId, change, callback)
                : manager.updateContacts(classId, change, callback);
        if (sent) {
            showProgress(getString(R.string.submitting_data));
        }
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        if (!isAdded()) {
            return;
        }
        int type = response.getHeader().getType();
        if (type != 1282 && type != 1283) {
            return;
        }
        dismissProgress();
        PimInfoResp resp = response.getStatus() == 2 ? (PimInfoResp) response.getData() : null;
        if (resp != null && resp.getResultCode() == 1) {
            finishWithResult(new Intent().putExtra("text", sentText));
        } else {
            ErrorHandler.showError(getActivity(), response);
        }
    }
}
