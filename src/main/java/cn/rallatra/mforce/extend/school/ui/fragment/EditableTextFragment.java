/*
 * Extends the generic text editor with an optional server-backed submit, switched on by the
 * support_server argument. The form to send arrives as a JSON string argument and is parsed into
 * formData when the view is created. On submit, the trimmed input overwrites the first user's
 * title and an update request is sent. Its reply reaches onResponse, which hands the first
 * returned user to returnSelection to finish with a result. With server support off, clicks go
 * straight to the editor's own handling.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.grade.SchoolContactManager;
import cn.rallatra.mforce.extend.school.report.JsonData;
import cn.rallatra.mforce.extend.school.report.PimInfo;
import cn.rallatra.mforce.extend.school.report.PimInfoResp;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.ui.fragment.EditorFragment;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.List;

public class EditableTextFragment extends EditorFragment implements View.OnClickListener {
    /**
     * Stays null when server support is off or jsonString is empty, and submit then does nothing.
     */
    protected JsonData formData;
    protected String jsonString;
    protected boolean supportServer;

    /**
     * hint is stored as a resource id and submitHint as a string, under separate keys.
     * support_server and json_string are read back in onCreate.
     */
    public static EditableTextFragment newInstance(String title, String contentText, int hint, String submitHint, int lines, int maxByteLength, boolean supportServer, String jsonString) {
        EditableTextFragment editorFragment = new EditableTextFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", contentText);
        args.putInt("empty_text_toast_res_id", hint);
        args.putString("empty_text_toast", submitHint);
        args.putInt("lines", lines);
        args.putInt("maxByteLength", maxByteLength);
        args.putBoolean("support_server", supportServer);
        args.putString("json_string", jsonString);
        editorFragment.setArguments(args);
        return editorFragment;
    }

    /**
     * Returns the user's title and id as the result; PositionEditFragment overrides it to return
     * the position. A null user finishes nothing.
     */
    protected void returnSelection(OrgUser selection) {
        if (selection != null) {
            Intent intent = new Intent();
            intent.putExtra("selected_text", selection.getTitle());
            intent.putExtra("selected_id", selection.getId());
            finishWithResult(intent);
        }
    }

    @Override
    public final void onResponse(Response response) {
        super.onResponse(response);
        // A reply may arrive after the fragment is detached, so nothing is touched unless it is
        // still added.
        if (isAdded()) {
            dismissProgress();
            ResponseHeader header = response.getHeader();
            switch (header.getType()) {
                // Only type 1283 is handled. A user is returned only when the status is 2, the
                // result code is 1 and the user list is non-empty. Missing info or an empty list
                // ends quietly, while any other status or result code shows an error.
                case 1283:
                    if (2 == response.getStatus()) {
                        PimInfoResp pimInfoResp = (PimInfoResp) response.getData();
                        if (pimInfoResp != null && pimInfoResp.getResultCode() == 1) {
                            PimInfo pimInfo = pimInfoResp.getPimInfo();
                            if (pimInfo != null) {
                                List<OrgUser> users = pimInfo.getUsers();
                                if (users != null && !users.isEmpty()) {
                                    // Only the first user is used; any others in the reply are
                                    // ignored.
                                    returnSelection((OrgUser) pimInfo.getUsers().get(0));
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                    }
                    ErrorHandler.showError(getActivity(), response);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (supportServer) {
            switch (v.getId()) {
                case R.id.title_right_btn:
                    CharSequence reason = getInputText();
                    // Sends only a text; without one it shows the empty-field message, if any.
                    if (reason.toString().trim().length() > 0) {
                        // The parsed form must hold at least one user. The first user's title is
                        // overwritten with the trimmed field text.
                        if (this.formData != null) {
                            ((OrgUser) this.formData.getUsers().get(0)).setTitle(getEditText().getText().toString().trim());
                            // Progress shows only when updateContacts returns true; otherwise the
                            // submit ends silently.
                            if (new SchoolContactManager(getActivity()).updateContacts(UserInfo.getInstance().getUserId(), this.formData, new RequestCallback(this))) {
                                showProgress(getString(R.string.submitting_data));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    showEmptyTextToast();
                    return;
            }
        }
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("support_server")) {
                this.supportServer = args.getBoolean("support_server", false);
            }
            if (args.containsKey("json_string")) {
                this.jsonString = args.getString("json_string");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.supportServer) {
            ViewUtils.setRightButton(view, this).setText(R.string.submit);
            // A null or empty string skips parsing and leaves formData null.
            if (!StringUtils.isEmpty(this.jsonString)) {
                this.formData = (JsonData) JsonUtils.getGson().fromJson(this.jsonString, JsonData.class);
            }
        }
    }
}
