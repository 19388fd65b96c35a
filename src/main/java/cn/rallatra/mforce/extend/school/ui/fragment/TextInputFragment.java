/*
 * Edits one short text, capped at 64 bytes through the arguments, and on save submits it as a
 * contact name in the user's school. onSave trims the text and shows the empty-text toast when
 * nothing is left. Otherwise it sends a single OrgUser through SchoolContactManager, with this
 * fragment as the callback. onResponse then returns the text and the returned contact id to the
 * caller, or shows the error for the reply.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.extend.school.grade.SchoolContactManager;
import cn.rallatra.mforce.extend.school.report.JsonData;
import cn.rallatra.mforce.extend.school.report.PimInfo;
import cn.rallatra.mforce.extend.school.report.PimInfoResp;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.ui.fragment.EditorFragment;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public final class TextInputFragment extends EditorFragment {
    /**
     * Kept from onSave because the result intent built in onResponse carries the same trimmed
     * text.
     */
    private String inputText;

    public static TextInputFragment newInstance(String title, String text, String hintText,
                                                int emptyTextToastResId) {
        TextInputFragment f = new TextInputFragment();
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("text", text);
        b.putString("hint_text", hintText);
        b.putInt("empty_text_toast_res_id", emptyTextToastResId);
        b.putInt("maxByteLength", 64);
        f.setArguments(b);

        return f;
    }

    @Override
    protected final void onSave() {
        inputText = getEditText().getText().toString().trim();

        if (StringUtils.isEmpty(inputText)) {
            showEmptyTextToast();
        } else {
            SchoolContactManager schoolContactManager = new SchoolContactManager(getActivity());
            String userId = UserInfo.getInstance().getUserId();
            String newContactName = inputText;
            JsonData bizData = new JsonData();
            String schoolId = UserRole.getSchoolId(getActivity(), UserInfo.getInstance().getUserId());
            List<OrgUser> orgUserList = new ArrayList<OrgUser>();
            // Both the org id and the belong id are the school id. Long.parseLong throws
            // NumberFormatException if that id is null or not a plain number.
            long orgId = Long.parseLong(schoolId);
            long belongId = Long.parseLong(schoolId);
            String opt = String.valueOf(10);
            OrgUser orgUser = new OrgUser();
            orgUser.setName(newContactName);
            orgUser.setOrgId(orgId);
            orgUser.setBelongId(belongId);
            orgUser.setOpt(opt);
            orgUser.setState("1");
            orgUserList.add(orgUser);
            bizData.setUsers(orgUserList);
            RequestCallback requestCallback = new RequestCallback(this);

            // The progress dialog is shown only when saveContacts returns true.
            if (schoolContactManager.saveContacts(userId, bizData, requestCallback)) {
                showProgress(getString(R.string.submitting_data));
            }
        }
    }

    @Override
    public final void onResponse(Response resp) {
        super.onResponse(resp);

        if (isAdded()) {
            // Progress is dismissed for every reply type, before the type is checked.
            dismissProgress();

            switch (resp.getHeader().getType()) {
                case 1282:
                    if (2 == resp.getStatus()) {
                        PimInfoResp pimInfoResp = (PimInfoResp) resp.getData();

                        if (pimInfoResp != null && pimInfoResp.getResultCode() == 1) {
                            PimInfo pimInfo = pimInfoResp.getPimInfo();

                            if (pimInfo != null) {
                                // Only the first returned user is read; onSave sends exactly one.
                                OrgUser orgUser = (OrgUser) pimInfo.getUsers().get(0);

                                if (orgUser != null) {
                                    Intent intent = new Intent();
                                    intent.putExtra("text", inputText);
                                    intent.putExtra("contact_id", orgUser.getContactId());
                                    finishWithResult(intent);
                                }
                            }
                            // Once the result code is 1 the case ends here, even if no user came
                            // back. A status other than 2 or any other result code falls through
                            // to the error display.
                            break;
                        }
                    }
                    ErrorHandler.showError(getActivity(), resp);
                    break;
                default:
                    break;
            }
        }
    }
}
