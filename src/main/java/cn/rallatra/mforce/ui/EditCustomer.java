package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.UUID;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * Adds a customer (contact type 6) to the signed-in user's company contacts: name, mobile and
 * email. The customer lists reload from the store; the result (RESULT_OK) carries the new
 * "contact_id".
 */
public class EditCustomer extends MFBaseActivity implements View.OnClickListener {

    public static Intent newIntent(Context context) {
        return new Intent(context, EditCustomer.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_customer);
        View view = getWindow().getDecorView();
        ViewUtils.setTitle(view, getTitleRes());
        ViewUtils.setLeftButton(view, this).setText(R.string.back);
        ViewUtils.setRightButton(view, this).setText(R.string.save);
    }

    /** The title of the form. */
    protected int getTitleRes() {
        return R.string.edit_customer_title;
    }

    /** The contact type saved. */
    protected int getContactType() {
        return 6;
    }

    /** The organisation the new contact belongs to; none for a customer. */
    protected String getOrgId() {
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_left_btn:
            onBackPressed();
            break;
        case R.id.title_right_btn:
            save();
            break;
        default:
            break;
        }
    }

    private void save() {
        String name = readText(R.id.name);
        if (StringUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.edit_customer_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Contact contact = new Contact();
        // A decimal id: the person screen asks the server for the contact by its id as a long.
        contact.setContactId(String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE));
        contact.setType(getContactType());
        contact.setName(name);
        contact.setQuanPin(name.toLowerCase(Locale.ROOT));
        contact.setMobile(readText(R.id.mobile_num));
        contact.setEmail(readText(R.id.email));
        contact.setOrgId(getOrgId());
        // Of the signed-in user's company, and active, as the lists only show such contacts.
        String userId = UserInfo.getInstance().getUserId();
        Contact me = Contact.findById(this, userId, userId);
        contact.setCompanyId(me != null ? me.getCompanyId() : null);
        contact.setStatus("1");
        contact.setLastModifyTime(System.currentTimeMillis());
        contact.setUserId(userId);
        BaseDao.insert(this, CompanyUri.CONTENT_URI, contact.toValues());
        setResult(RESULT_OK, new Intent().putExtra("contact_id", contact.getContactId()));
        finish();
    }

    private String readText(int id) {
        String text = ((TextView) findViewById(id)).getText().toString().trim();
        return text.length() == 0 ? null : text;
    }
}
