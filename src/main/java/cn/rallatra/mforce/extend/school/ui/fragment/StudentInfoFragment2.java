/*
 * Shows a student's contact details and adds a chat button once a contact is loaded. The right
 * title button opens the student editor, and every other click goes to BaseContactFragment.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import cn.rallatra.mforce.extend.school.ui.StudentInfoEditor;
import cn.rallatra.mforce.ui.fragment.BaseContactFragment;
import cn.ixdevan.sxyf.R;

public final class StudentInfoFragment2 extends BaseContactFragment {
    public static StudentInfoFragment2 newInstance(int viewMode, String contactGuid,
                                                   String contactEmail, String contactPhoneNumber,
                                                   boolean enableEditor) {
        StudentInfoFragment2 f = new StudentInfoFragment2();
        setContactArgsWithAvatar(f, viewMode, contactGuid, contactEmail, contactPhoneNumber, enableEditor);

        return f;
    }

    @Override
    protected final void addExtraViews(LayoutInflater layoutInflater) {
        if (getContact() != null) {
            addChatButton(layoutInflater, getActivity(), -10000);
        }
    }

    @Override
    public final void onClick(View view) {
        int viewId = view.getId();

        switch (viewId) {
            case R.id.title_right_btn:
                // Opens the editor for the inherited contactId with request code 0. Any other view
                // id falls to the parent's handler, so the parent's own buttons keep working.
                Intent intent = StudentInfoEditor.newEditorIntent(getActivity(), contactId);
                startActivityForResult(intent, 0);
                break;
            default:
                super.onClick(view);
                break;
        }
    }
}
