package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.logic.FriendRequester;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.transport.data.BalanceResponse;
import cn.rallatra.mforce.logic.transport.data.WalletAccount;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The school's balance (the wallet request 1026, as on the company settings) and how it is
 * recharged: only the school's administrator can, and the screen says so to everyone else.
 */
public final class RechargeFragment extends BaseFragment2 implements View.OnClickListener {

    private TextView balanceText;

    public static RechargeFragment newInstance() {
        return new RechargeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recharge, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setTitle(view, R.string.company_setting_action_charge);
        ViewUtils.setLeftButton(view, this).setText(R.string.back);
        balanceText = (TextView) view.findViewById(R.id.balance);
        String userId = UserInfo.getInstance().getUserId();
        ((TextView) view.findViewById(R.id.tip)).setText(UserRole.canRecharge(getActivity(), userId)
                ? R.string.recharge_tip_admin : R.string.recharge_tip_member);
        String companyId = UserRole.getCompanyId(getActivity(), userId);
        if (companyId != null && new FriendRequester(getActivity()).removeItem(companyId, new RequestCallback(this))) {
            showProgress(getString(R.string.loading_data));
        }
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        if (!isAdded() || response.getHeader().getType() != 1026) {
            return;
        }
        dismissProgress();
        BalanceResponse balance = response.getStatus() == 2 ? (BalanceResponse) response.getData() : null;
        List<WalletAccount> accounts = balance != null && balance.getResultCode() == 1 ? balance.getAccounts() : null;
        if (accounts != null && !accounts.isEmpty()) {
            balanceText.setText(getString(R.string.billing_details_balance, String.valueOf(accounts.get(0).getBalance())));
        } else if (balance == null || balance.getResultCode() != 1) {
            ErrorHandler.showError(getActivity(), response);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_left_btn) {
            getActivity().onBackPressed();
        }
    }
}
