/*
 * Reuses the server-backed text editor for a user's position. On submit, the trimmed input goes
 * into the first user's position instead of its title, and a returned selection reports the
 * position as its text. A position hint is shown once the view is built.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.extend.school.grade.SchoolContactManager;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.ixdevan.sxyf.R;

public final class PositionEditFragment extends EditableTextFragment {

    /**
     * Uses the same argument keys as EditableTextFragment.newInstance but builds a
     * PositionEditFragment, so the overrides here take effect; the declared return type stays the
     * base class.
     */
    public static EditableTextFragment newPositionInstance(String title, String contentText, int hint, String submitHint, int lines, int maxByteLength, boolean supportServer, String jsonString) {
        EditableTextFragment editorFragment = new PositionEditFragment();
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

    @Override
    protected final void returnSelection(OrgUser selection) {
        if (selection != null) {
            Intent intent = new Intent();
            intent.putExtra("selected_text", selection.getPosition());
            intent.putExtra("selected_id", selection.getId());
            finishWithResult(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Mirrors the parent's submit flow but writes the position. Clicks on other views, or with
        // server support off, reach EditableTextFragment.onClick, which passes them on to the
        // editor.
        if (this.supportServer) {
            switch (v.getId()) {
                case R.id.title_right_btn:
                    CharSequence reason = getInputText();
                    if (reason.toString().trim().length() > 0) {
                        if (this.formData != null) {
                            ((OrgUser) this.formData.getUsers().get(0)).setPosition(getEditText().getText().toString().trim());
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after the parent has set up the submit button and parsed the form.
        super.onViewCreated(view, savedInstanceState);
        showHint(getString(R.string.class_position_toast), null);
    }
}
