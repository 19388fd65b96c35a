/*
 * Customizes the inherited settings screen with its own layout, hides the company-setting row on
 * every operation-view refresh, relabels that row's key text, and handles back and company-setting
 * clicks itself while other clicks go to the superclass.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.ui.CompanyInfo;
import cn.rallatra.mforce.ui.fragment.SettingsFragment;
import cn.ixdevan.sxyf.R;

public final class CompanySettingsFragment extends SettingsFragment {

    private View companySettingView;

    /**
     * Returns a new instance with no arguments set.
     */
    public static CompanySettingsFragment showVersion() {
        return new CompanySettingsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.settings_v3;
    }

    @Override
    protected void refreshOperationView() {
        super.refreshOperationView();
        // The row is hidden after the superclass refresh. The null check covers a refresh that
        // runs before onViewCreated stores the view.
        if (companySettingView != null) {
            companySettingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case R.id.company_setting:
                startActivity(CompanyInfo.newIntent(getActivity()));
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView text = (TextView) view.findViewById(R.id.company_setting_key);
        text.setText(R.string.company_setting_action_info);
        // Logout clicks come here too and reach super.onClick through the default case.
        view.findViewById(R.id.logout).setOnClickListener(this);
        companySettingView = view.findViewById(R.id.company_setting);
    }

}
