/*
 * One setup step. onActivityCreated checks whether the signed-in user's account setup is done and
 * labels the right button to match. onNextStep then either finishes the activity or hands
 * CompleteStudentInfoFragment to ViewUtils.replaceFragment.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.fragment.CompleteStudentInfoFragment;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public class SchoolSetupFragment extends StepFragment {

    /**
     * Read once in onActivityCreated; it stays false until then, and onNextStep depends on it.
     */
    private boolean initDone;

    public static SchoolSetupFragment newInstance() {
        return new SchoolSetupFragment();
    }

    @Override
    protected final int getTitleResId() {
        return 0;
    }

    @Override
    protected final void onNextStep() {
        if (initDone) {
            getActivity().finish();
        } else {
            ViewUtils.replaceFragment(getFragmentManager(), new CompleteStudentInfoFragment());
        }
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);

        this.initDone = (UserRole.isAccountInitDone(this.getActivity(), UserInfo.getInstance().getUserId()));

        if (!this.initDone) {
            ViewUtils.getRightButton(this.getView()).setText(R.string.next_step);
        }
        else {
            ViewUtils.getRightButton(this.getView()).setText(R.string.account_init_done);
        }

    }

}
