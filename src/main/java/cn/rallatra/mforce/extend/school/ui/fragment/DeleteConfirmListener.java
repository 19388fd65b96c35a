package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.DialogInterface;

import cn.rallatra.mforce.app.AppGlobals;

/**
 * Confirms the deletion of a student from its class: the request goes out when OK is pressed.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final StudentInfoFragment fragment;
    private final String contactId;
    private final String classId;

    DeleteConfirmListener(StudentInfoFragment fragment, String contactId, String classId) {
        this.fragment = fragment;
        this.contactId = contactId;
        this.classId = classId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.requestDelete(contactId, classId, StudentInfoFragment.currentAccount(), "d",
                AppGlobals.getClientId());
    }
}
