package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.ixdevan.sxyf.R;

/**
 * The company's business: the apps it runs for its members (display mode "10", as the company
 * info shows them to managers); a tap opens the app's screen.
 */
public class BusinessManage extends MFBaseFragmentActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ArrayList<AppEntry> apps;

    public static Intent newIntent(Context context) {
        return new Intent(context, BusinessManage.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_manage);
        View root = findViewById(R.id.business_root);
        ViewUtils.setTitle(root, R.string.company_setting_action_business);
        ViewUtils.setLeftButton(root, this).setText(R.string.back);
        apps = AppEntry.listAppsByDisplayMode(this, UserInfo.getInstance().getUserId(), new String[] {"10"});
        if (apps == null) {
            apps = new ArrayList<AppEntry>();
        }
        ArrayList<String> names = new ArrayList<String>();
        for (AppEntry app : apps) {
            names.add(app.getName() != null ? app.getName() : "");
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppEntry app = apps.get(position);
        startActivity(WidgetActivity.newIntent(this, app.getAppId(), null, app.getBehaviorId()));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_left_btn) {
            onBackPressed();
        }
    }
}
