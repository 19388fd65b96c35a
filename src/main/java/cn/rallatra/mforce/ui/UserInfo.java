package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * The logged-in user's own details as the session keeps them (ContactInfo2): his picture, name,
 * school and position.
 */
public class UserInfo extends MFBaseFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, UserInfo.class);
    }

    public static Intent newIntent(Context context) {
        return createIntent(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        ViewUtils.setTitle(this, R.string.user_info_title);
        ViewUtils.setLeftButton(getWindow().getDecorView(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String userId = cn.rallatra.mforce.logic.UserInfo.getInstance().getUserId();
        ContactInfo2 info = ContactInfo2.find(this, userId);
        if (info != null) {
            ((ContactIcon) findViewById(R.id.icon)).setContact(-1, userId, info.getAvatar());
            ((TextView) findViewById(R.id.name)).setText(info.getContactName());
            ((TextView) findViewById(R.id.company_name)).setText(info.getCompanyName());
            ((TextView) findViewById(R.id.position_name)).setText(info.getPositionName());
        }
    }
}
