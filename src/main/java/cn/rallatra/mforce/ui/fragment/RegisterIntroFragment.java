package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The first page of Register: what an account gives, and the way to the registration form.
 */
public final class RegisterIntroFragment extends BaseFragment2 implements View.OnClickListener {

    public static RegisterIntroFragment newInstance() {
        return new RegisterIntroFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.register_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.register_title);
        ViewUtils.setLeftButton(view, this);
        view.findViewById(R.id.register_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_start:
                ViewUtils.replaceFragment(getFragmentManager(),
                        RegisterFragment.newInstance(null, null, null, null, null));
                break;
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
        }
    }
}
