/*
 * Company settings menu linking to the balance, recharge, gift card, business and company info
 * screens. onViewCreated hides the balance, charge, gift card and business rows, and registers
 * click handling only for the business and info rows. A type-1026 response fills the balance text
 * from the first wallet account and keeps the account list for onClick; any failure removes the
 * balance row's listener. An OK result from the gift card editor (request code 0) sends a
 * FriendRequester removal for the company id.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.core.request.Response;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.logic.FriendRequester;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.transport.data.BalanceResponse;
import cn.rallatra.mforce.logic.transport.data.WalletAccount;
import cn.rallatra.mforce.ui.AccountBalance;
import cn.rallatra.mforce.ui.BusinessManage;
import cn.rallatra.mforce.ui.CompanyInfo;
import cn.rallatra.mforce.ui.ReCharge;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.base.BaseFragment2;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.List;

public final class CompanySettingFragment extends BaseFragment2
  implements View.OnClickListener
{
  private View balanceItem;
  private TextView balanceText;
  /**
   * Wallet accounts from the last balance response. Only the first one is read, and onDestroyView
   * clears the list.
   */
  private List<WalletAccount> accounts;

  public static CompanySettingFragment newInstance()
  {
    return new CompanySettingFragment();
  }

  /**
   * A failed status, a result code other than 1, or an empty account list all leave loaded false.
   * ErrorHandler reports the first two cases; an empty list only removes the listener.
   */
  @Override
  public final void onResponse(Response response)
  {
    super.onResponse(response);
    if (isAdded())
    {
      dismissProgress();
      switch (response.getHeader().getType())
      {
      case 1026:
      {
        boolean loaded;
        if (response.getStatus() == 2)
        {
          BalanceResponse balanceResponse = (BalanceResponse)response.getData();
          if ((balanceResponse != null) && (1 == balanceResponse.getResultCode()))
          {
            this.accounts = balanceResponse.getAccounts();
            if ((this.accounts != null) && (!this.accounts.isEmpty()))
            {
              WalletAccount account = this.accounts.get(0);
              this.balanceText.setText(getString(R.string.billing_details_balance, String.valueOf(account.getBalance())));
              loaded = true;
            }
            else
            {
              loaded = false;
            }
          }
          else
          {
            ErrorHandler.showError(getActivity(), response);
            loaded = false;
          }
        }
        else
        {
          ErrorHandler.showError(getActivity(), response);
          loaded = false;
        }
        if ((!loaded) && (this.balanceItem != null))
          this.balanceItem.setOnClickListener(null);
        break;
      }
      default:
        break;
      }
    }
  }

  /**
   * Request code 0 acts only while the balance row is visible. With a company id, it sends the
   * request and shows progress if the request started; without one, it removes the balance row's
   * listener.
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (resultCode != Activity.RESULT_OK)
    {
      super.onActivityResult(requestCode, resultCode, data);
    }
    else
    {
      switch (requestCode)
      {
      case 0:
        if (this.balanceItem.getVisibility() == 0)
        {
          String companyId = UserRole.getCompanyId(getActivity(), UserInfo.getInstance().getUserId());
          if (companyId != null)
          {
            if (new FriendRequester(getActivity()).removeItem(companyId, new RequestCallback(this)))
              showProgress(getString(R.string.loading_data));
            break;
          }
          if (this.balanceItem != null)
            this.balanceItem.setOnClickListener(null);
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
      }
    }
  }

  @Override
  public final void onClick(View view)
  {
    switch (view.getId())
    {
    // Nothing opens until a balance response has filled accounts. The first account's balance is
    // formatted into text for the next screen.
    case R.id.balance_item:
      if ((this.accounts != null) && (!this.accounts.isEmpty()))
      {
        String balance = getString(R.string.billing_details_balance, Double.valueOf(this.accounts.get(0).getBalance()));
        startActivity(AccountBalance.newIntent(getActivity(), balance));
      }
      break;
    case R.id.charge:
      startActivity(ReCharge.newIntent(getActivity()));
      break;
    case R.id.gift_card:
      // The editor gets a title, an error text for empty input and a hint, and its OK result
      // arrives as request code 0.
      startActivityForResult(SingleTextEditor.createHintedByteIntent(getActivity(), getString(R.string.company_setting_action_gift_card), getString(R.string.recharge_gift_card_err_empty_txt), getString(R.string.recharge_gift_card_hint_txt)), 0);
      break;
    case R.id.business_item:
      startActivity(BusinessManage.newIntent(getActivity()));
      break;
    case R.id.info_item:
      startActivity(CompanyInfo.newIntent(getActivity()));
      break;
    case R.id.title_left_btn:
      getActivity().onBackPressed();
      break;
    default:
      break;
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.company_setting, container, false);
  }

  @Override
  public final void onDestroyView()
  {
    super.onDestroyView();
    this.accounts = null;
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    ViewUtils.setTitle(view, R.string.company_setting_title);
    ViewUtils.setLeftButton(view, this).setText(R.string.back);
    // The business row keeps a listener though it is hidden, while the balance, charge and gift
    // card rows get none here.
    view.findViewById(R.id.balance_item).setVisibility(8);
    view.findViewById(R.id.charge).setVisibility(8);
    view.findViewById(R.id.gift_card).setVisibility(8);
    view.findViewById(R.id.business_item).setVisibility(8);
    view.findViewById(R.id.business_item).setOnClickListener(this);
    view.findViewById(R.id.info_item).setOnClickListener(this);
  }
}
