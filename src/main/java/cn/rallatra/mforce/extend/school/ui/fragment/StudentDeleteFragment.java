/*
 * Shows a person's info as a read-only screen whose action is deleting the student, by overriding
 * three methods of PersonInfoFragment.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Bundle;

import cn.rallatra.mforce.ui.fragment.PersonInfoFragment;
import cn.ixdevan.sxyf.R;

public final class StudentDeleteFragment extends PersonInfoFragment {
    public static StudentDeleteFragment newInstance(String contactId) {
        StudentDeleteFragment f = new StudentDeleteFragment();
        Bundle b = new Bundle();
        // The contact id travels in the fragment arguments under "contact_id", so it survives the
        // fragment being recreated.
        b.putString("contact_id", contactId);
        f.setArguments(b);

        return f;
    }

    @Override
    protected final int getActionScope() {
        return 11;
    }

    @Override
    protected final boolean isEditEnabled() {
        return false;
    }

    @Override
    protected final String getActionText() {
        return getString(R.string.student_info_action_delete);
    }
}
