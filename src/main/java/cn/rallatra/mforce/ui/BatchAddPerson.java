package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.extend.school.grade.SchoolContactManager;
import cn.rallatra.mforce.extend.school.report.JsonData;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.LocalContactManager;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * Adds picked local contacts (name and mobile) to an organisation as new teachers, or as new
 * students of a class: the ticked entries go to the server in one request, which stores the
 * answer. Finishes with RESULT_OK when the server took them. Where the caller lets it
 * (can_choose_org), the organisation is chosen here (the class picker).
 */
public class BatchAddPerson extends MFBaseFragmentActivity implements View.OnClickListener,
        ActionClickListener {

    private ListView listView;
    private String[] names;
    private String[] mobiles;
    private String organizationId;

    /**
     * @param allChecked every contact starts ticked
     */
    public static Intent newIntent(Activity activity, boolean allChecked,
            ArrayList<LocalContactManager.ContactEntity> contacts, String organizationId,
            String organizationName, boolean canChooseOrg, boolean fromClass) {
        int n = contacts != null ? contacts.size() : 0;
        String[] names = new String[n];
        String[] mobiles = new String[n];
        for (int i = 0; i < n; i++) {
            names[i] = contacts.get(i).getName();
            mobiles[i] = contacts.get(i).getPhone();
        }
        return new Intent(activity, BatchAddPerson.class).putExtra("all_checked", allChecked)
                .putExtra("names", names).putExtra("mobiles", mobiles)
                .putExtra("organization_id", organizationId)
                .putExtra("organization_name", organizationName)
                .putExtra("can_choose_org", canChooseOrg).putExtra("from_class", fromClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_add_person);
        View root = findViewById(android.R.id.content);
        Intent intent = getIntent();
        names = intent.getStringArrayExtra("names");
        mobiles = intent.getStringArrayExtra("mobiles");
        ViewUtils.setTitle(root, intent.getStringExtra("organization_name"));
        ViewUtils.setLeftButton(root, this).setText(R.string.back);
        ViewUtils.setRightButton(root, this).setText(R.string.submit);
        organizationId = intent.getStringExtra("organization_id");
        if (intent.getBooleanExtra("can_choose_org", false)) {
            View choice = findViewById(R.id.choice_item);
            choice.setVisibility(View.VISIBLE);
            choice.setOnClickListener(this);
            ((TextView) findViewById(R.id.summary)).setText(intent.getStringExtra("organization_name"));
        }
        listView = (ListView) findViewById(R.id.list);
        String[] rows = new String[names.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = mobiles[i] != null ? names[i] + "  " + mobiles[i] : names[i];
        }
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, rows));
        if (savedInstanceState == null && intent.getBooleanExtra("all_checked", false)) {
            for (int i = 0; i < rows.length; i++) {
                listView.setItemChecked(i, true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_left_btn) {
            onBackPressed();
        } else if (view.getId() == R.id.title_right_btn) {
            submit();
        } else if (view.getId() == R.id.choice_item) {
            startActivityForResult(SelectEntityList.newClassIntent(this, organizationId, true), 1);
        }
    }

    /** The organisation chosen (request 1): the people go into it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            organizationId = data.getStringExtra("selected_id");
            ((TextView) findViewById(R.id.summary)).setText(data.getStringExtra("selected_text"));
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submit() {
        String orgId = organizationId;
        if (StringUtils.isEmpty(orgId)) {
            Toast.makeText(this, R.string.batch_add_person_no_org, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean fromClass = getIntent().getBooleanExtra("from_class", false);
        long parentId = Long.parseLong(orgId);
        ArrayList<OrgUser> users = new ArrayList<OrgUser>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < names.length; i++) {
            if (checked != null && checked.get(i)) {
                OrgUser user = new OrgUser();
                user.setName(names[i]);
                user.setMobile(mobiles[i]);
                if (fromClass) {
                    user.setType("12");
                    user.setClassId(parentId);
                } else {
                    user.setType("1");
                    user.setOrgId(parentId);
                }
                users.add(user);
            }
        }
        if (users.isEmpty()) {
            Toast.makeText(this, R.string.batch_add_person_none, Toast.LENGTH_SHORT).show();
            return;
        }
        JsonData data = new JsonData();
        data.setUsers(users);
        new SchoolContactManager(this).saveContacts(orgId, data, new RequestCallback(this));
    }

    @Override
    public void onResponse(Response response) {
        if (isFinishing()) {
            return;
        }
        if (response.getResultCode() == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            ErrorHandler.showError(this, response);
        }
    }
}
