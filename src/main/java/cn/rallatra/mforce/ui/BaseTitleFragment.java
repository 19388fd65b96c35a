package cn.rallatra.mforce.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.mforce.ui.fragment.BaseContactListFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public class BaseTitleFragment extends BaseContactListFragment {
    /**
     * Replaces any existing arguments, so callers must call this before adding other keys.
     */
    public static void setFlags(final Fragment fragment, final int flags) {
        final Bundle bundle = new Bundle();
        bundle.putInt("get_flags", flags);
        fragment.setArguments(bundle);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_left_btn:
            // Runs only while attached, so getActivity is non-null.
            if (isAdded()) {
                View titleView = getTitleView();
                if (titleView != null) {
                    InputUtils.hideSoftInput(getActivity(), titleView.getWindowToken());
                }
                getActivity().onBackPressed();
            }
            break;

        default:
            super.onClick(view);
            break;
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Default label; subclasses overwrite it later, in onActivityCreated or after this call.
        ViewUtils.getLeftButton(view).setText(R.string.home);
    }

    
}
