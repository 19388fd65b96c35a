/*
 * A list screen for choosing a course. onDataReady asks SchoolContactManager for contact info on
 * the user's school, and onSuccess fills the list from the GroupRelation entries in the response,
 * each shown by its name. A failed request shows a toast. The add action opens an
 * OrganizationManagementEditor text editor with request code 0. The screen title comes from the
 * title argument, or a default string when that is empty.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.extend.school.grade.SchoolContactManager;
import cn.rallatra.mforce.extend.school.report.PimInfo;
import cn.rallatra.mforce.extend.school.report.PimInfoResp;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.transport.data.GroupRelation;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.fragment.ChoiceListFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.List;

public class SelectCourseFragment extends ChoiceListFragment {

    public static SelectCourseFragment newInstance(String defaultText, String title) {
        Bundle args = new Bundle();
        args.putString("selected_text", defaultText);
        args.putString("title", title);
        SelectCourseFragment f = new SelectCourseFragment();
        f.setArguments(args);
        return f;
    }

    public SelectCourseFragment() {
    }

    @Override
    protected final String getHeaderTitle() {
        return getString(R.string.new_teacher_select_course_existed_warn);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.select_course_from_add);
    }

    @Override
    protected String getAddTitle() {
        return getString(R.string.select_course_action_add);
    }

    @Override
    protected void onDataReady() {
        SchoolContactManager m = new SchoolContactManager(getActivity());
        String userId = UserInfo.getInstance().getUserId();
        // The request is keyed by the school that UserRole reports for the current user.
        String companyId = UserRole.getSchoolId(getActivity(), userId);
        m.requestContactInfo(companyId, userId, new RequestCallback(this));
    }

    @Override
    protected void onAddClicked() {
        // Passes the new-course title and the error string the editor uses for empty input.
        startActivityForResult(OrganizationManagementEditor.createTextIntent(getActivity(), getString(R.string.new_teacher_select_course_new_course_title), null, R.string.new_teacher_select_course_new_course_err_empty), 0);

    }

    @Override
    protected final void onFailure() {
        this.showToast(R.string.new_teacher_select_course_get_list_failed);
    }

    @Override
    protected final void onSuccess(Response r) {
        PimInfoResp resp = (PimInfoResp)r.getData();
        if (resp != null) {
            PimInfo pimInfo = resp.getPimInfo();
            if (pimInfo != null) {
                List<GroupRelation> gs = pimInfo.getRelations();
                // A missing or empty relation list leaves the current items unchanged.
                if (gs != null && ! gs.isEmpty()) {
                    setItems(gs);
                }
            }
        }
    }

    @Override
    public String getItemText(Object data) {
        String s = null;
        // Items that are not GroupRelation fall back to the parent's text.
        if (data instanceof GroupRelation) {
            GroupRelation g = (GroupRelation)data;
            s = g.getName();
        } else {
            s = super.getItemText(data);
        }
        return s;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Relies on arguments being set, as newInstance does; a null or empty title shows the
        // default course title.
        String title = getArguments().getString("title");
        if (StringUtils.isEmpty(title)) {
            ViewUtils.setTitle(view, R.string.new_teacher_select_course_title);
        } else {
            ViewUtils.setTitle(view, title);
        }
    }
}
