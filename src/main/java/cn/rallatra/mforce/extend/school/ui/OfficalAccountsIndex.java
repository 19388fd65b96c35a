/*
 * Screen with a title bar, a search bar that acts only as a button, and an
 * OfficalAccountsTypeFragment declared in the layout under menu_frame. onCreate reads the title,
 * app id and behaviour id from the intent, keeps the two ids in fields, and passes them with the
 * fragment manager to the fragment's setup. Tapping the search bar or its input, or a query
 * change, hides the keyboard and opens Navigator's school intent with those ids. The right title
 * button opens a WidgetActivity for the current user.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.ui.fragment.OfficalAccountsTypeFragment;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.Navigator;
import cn.rallatra.mforce.ui.base.MFExtendFragmentActivity;
import cn.rallatra.mforce.ui.view.SearchBarListener;
import cn.rallatra.mforce.ui.view.SearchBarView;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.ixdevan.sxyf.R;

public class OfficalAccountsIndex extends MFExtendFragmentActivity implements View.OnClickListener, SearchBarListener {
    /**
     * Both ids are set in onCreate and reused by each search launch, so they stay null until
     * onCreate has run.
     */
    private String appId;
    private String behaviorId;
    private SearchBarView searchBar;

    public static Intent newIntent(Context context, String title, String appId, String behaviorId) {
        Intent intent = new Intent(context, OfficalAccountsIndex.class);
        intent.putExtra("app_id", appId);
        intent.putExtra("behaviorId", behaviorId);
        intent.putExtra("title", title);
        return intent;
    }

    @Override // cn.rallatra.mforce.ui.view.SearchBarListener
    public final void onSearchCleared() {
    }

    @Override // cn.rallatra.mforce.ui.view.SearchBarListener
    public final void onSearchQueryChanged(String str) {
        // A query change does not filter in place; it hands off to the separate search screen
        // exactly as a tap does.
        InputUtils.hideSoftInput(getApplicationContext(), this.searchBar);
        startActivity(Navigator.createSchoolIntent(getApplicationContext(), this.appId, this.behaviorId));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_img_btn:
                onBackPressed();
                return;
            case R.id.title_right_btn:
                // The current user's contact is looked up so that its id and name can go to the
                // widget as "contact_id" and "contact_name".
                ContactInfo2 contactInfo = ContactInfo2.find(this, UserInfo.getInstance().getClientId());
                Bundle bundle = new Bundle();
                bundle.putString("contact_id", UserInfo.getInstance().getClientId());
                bundle.putString("contact_name", contactInfo.getName());
                startActivity(WidgetActivity.newIntent(this, "818181", null, "81818113", bundle));
                return;
            case R.id.search_bar:
            case R.id.search_keyword:
                InputUtils.hideSoftInput(getApplicationContext(), this.searchBar);
                startActivity(Navigator.createSchoolIntent(getApplicationContext(), this.appId, this.behaviorId));
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.offical_accounts_index);
        ImageButton imageButton = (ImageButton) findViewById(R.id.title_left_img_btn);
        if (imageButton != null) {
            imageButton.setImageResource(R.drawable.ic_back);
            imageButton.setVisibility(0);
            imageButton.setOnClickListener(this);
        }
        this.searchBar = (SearchBarView) findViewById(R.id.search_bar);
        this.searchBar.setOnClickListener(this);
        // With the input unfocusable, a tap cannot open the keyboard for typing and instead
        // reaches onClick, which launches the search screen.
        this.searchBar.getInputView().setFocusable(false);
        this.searchBar.getInputView().setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.title_text);
        Intent intent = getIntent();
        String stringExtra = intent.getStringExtra("title");
        // A non-empty title extra is shown as given; otherwise the title falls back to the
        // offical_accounts_title string resource.
        if (!StringUtils.isEmpty(stringExtra)) {
            if (stringExtra == null) {
                stringExtra = "";
            }
            textView.setText(stringExtra);
        } else {
            textView.setText(getString(R.string.offical_accounts_title));
        }
        this.appId = intent.getStringExtra("app_id");
        this.behaviorId = intent.getStringExtra("behaviorId");
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // The fragment comes from the layout rather than from a transaction, so it is looked up by
        // id after setContentView and set up on every creation, including after recreation.
        OfficalAccountsTypeFragment officalAccountsTypeFragment = (OfficalAccountsTypeFragment) supportFragmentManager.findFragmentById(R.id.menu_frame);
        officalAccountsTypeFragment.setup(this.appId, supportFragmentManager, this.behaviorId);
    }
}
