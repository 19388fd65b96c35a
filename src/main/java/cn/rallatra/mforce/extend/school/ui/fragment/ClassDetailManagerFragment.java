package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The editable details of a class, opened from its info screen: its managers and teachers (and the
 * school's admins) add and remove its teachers and students here.
 */
public final class ClassDetailManagerFragment extends ClassBasicInfoFragment {

    private static final int ACTION_DONE = -13;

    public static ClassDetailManagerFragment newInstance(int type, String id, String name, boolean readOnly) {
        Bundle args = new Bundle();
        putArguments(args, type, id, name, readOnly);
        ClassDetailManagerFragment fragment = new ClassDetailManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The class's teachers may change it here as well. */
    @Override
    protected boolean canManage() {
        return AnswerCache.getPermission(getActivity(), groupId, UserInfo.getInstance().getUserId(), true) > 0;
    }

    @Override
    protected boolean isFeeEnabled() {
        return false;
    }

    /** This is the manager screen already: its one action closes it, and the info screen reloads. */
    @Override
    protected void addActionButtons(LayoutInflater inflater) {
        addActionButton(inflater, getString(R.string.class_detail_manager_done), ACTION_DONE, R.drawable.btn_blue);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ACTION_DONE) {
            finishWithResult(new Intent());
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.class_detail_manager_title);
    }
}
