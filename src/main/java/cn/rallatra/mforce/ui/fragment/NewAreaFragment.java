package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * NewOrganization's new-area form: adds an area with the entered name under the parent
 * organisation, whose name the title shows; the name may not be empty.
 */
public class NewAreaFragment extends AreaTextFragment {

    public static NewAreaFragment newInstance(String parentContactId, String parentName, String appId) {
        NewAreaFragment fragment = fill(new NewAreaFragment(), parentContactId, null, false);
        Bundle args = fragment.getArguments();
        args.putInt("empty_text_toast_res_id", R.string.org_text_err_empty);
        args.putString("parent_name", parentName);
        args.putString("app_id", appId);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String parentName = getArguments().getString("parent_name");
        ViewUtils.setTitle(view, getString(R.string.new_area_title, parentName != null ? parentName : ""));
    }
}
