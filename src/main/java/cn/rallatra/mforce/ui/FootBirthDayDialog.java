package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import java.util.Locale;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.BaseDao;
import cn.rallatra.mforce.logic.store.ContactsUri;

/**
 * Asks a contact for his birthday, which a growth feed needs, and keeps it as the contact's
 * "o_birthday" property (yyyy-MM-dd).
 */
public class FootBirthDayDialog extends Activity implements View.OnClickListener {

    private static final String EXTRA_CONTACT_ID = "contact_id";

    private DatePicker picker;

    public static Intent buildIntent(Context context, String contactId) {
        Intent intent = new Intent(context, FootBirthDayDialog.class);
        intent.putExtra(EXTRA_CONTACT_ID, contactId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foot_birthday_dialog);
        picker = (DatePicker) findViewById(R.id.birthday_picker);
        findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ContentValues values = new ContentValues();
        values.put("contactId", getIntent().getStringExtra(EXTRA_CONTACT_ID));
        values.put("userId", UserInfo.getInstance().getUserId());
        values.put("key", "o_birthday");
        values.put("value", String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1,
                picker.getDayOfMonth()));
        values.put("time", String.valueOf(System.currentTimeMillis()));
        BaseDao.insert(this, ContactsUri.CONTENT_URI, values);
        finish();
    }
}
