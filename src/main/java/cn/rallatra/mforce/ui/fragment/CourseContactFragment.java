package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * Picks the people of a course (SelectContactList type 4), titled with the course's name. OK hands
 * the picked ids back with the course name and the contact the course belongs to, so that the
 * caller knows which course they are for.
 */
public final class CourseContactFragment extends ContactSelectFragment {

    public static CourseContactFragment newInstance(int choiceMode, String[] selectedIds, int flags,
            String[] filterIds, String courseName, String contactId) {
        Bundle args = new Bundle();
        putPickerArguments(args, choiceMode, selectedIds, flags, filterIds);
        args.putString(SelectContactList.KEY_COURSE_NAME, courseName);
        args.putString(SelectContactList.KEY_CONCACT_ID, contactId);
        CourseContactFragment fragment = new CourseContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String courseName = getArguments().getString(SelectContactList.KEY_COURSE_NAME);
        if (!StringUtils.isEmpty(courseName)) {
            ViewUtils.setTitle(view, courseName);
        }
    }

    @Override
    public void onClick(View view) {
        ArrayList<String> selected = getSelectedIds();
        if (view.getId() != R.id.title_right_btn || selected == null || selected.isEmpty()) {
            super.onClick(view);
            return;
        }
        InputUtils.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
        Bundle args = getArguments();
        deliverResult(SelectContactList.newResultIntentForIds(selected.toArray(new String[selected.size()]))
                .putExtra(SelectContactList.KEY_COURSE_NAME, args.getString(SelectContactList.KEY_COURSE_NAME))
                .putExtra(SelectContactList.KEY_CONCACT_ID, args.getString(SelectContactList.KEY_CONCACT_ID)));
    }
}
