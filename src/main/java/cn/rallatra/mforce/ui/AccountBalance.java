package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The company's account balance, as the company settings loaded it (already worded, e.g.
 * "Balance: 12.5").
 */
public class AccountBalance extends MFBaseFragmentActivity implements View.OnClickListener {

    public static Intent newIntent(Context context, String balance) {
        return new Intent(context, AccountBalance.class).putExtra("balance", balance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_balance);

        View view = findViewById(R.id.account_balance);
        ViewUtils.setTitle(view, R.string.account_balance_title);
        ViewUtils.setLeftButton(view, this).setText(R.string.back);
        ((TextView) view.findViewById(R.id.balance)).setText(getIntent().getStringExtra("balance"));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_left_btn) {
            finish();
        }
    }
}
