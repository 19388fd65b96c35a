package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The details of a class for its members: the class, its organisation and its people, to read
 * only (no fee row, no changes, no actions).
 */
public final class ClassDetailInfoFragment extends ClassBasicInfoFragment {

    public static ClassDetailInfoFragment newInstance(int type, String id, String name, boolean readOnly) {
        Bundle args = new Bundle();
        putArguments(args, type, id, name, readOnly);
        ClassDetailInfoFragment fragment = new ClassDetailInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean canManage() {
        return false;
    }

    @Override
    protected boolean isFeeEnabled() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.class_detail_title);
    }
}
