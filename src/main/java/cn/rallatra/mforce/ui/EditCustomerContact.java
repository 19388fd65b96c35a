package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;

import cn.rallatra.android.framework.util.StringUtils;
import cn.ixdevan.sxyf.R;

/**
 * Adds a customer contact (contact type 5), of the customer whose id the intent carries
 * ("contact_id"; empty: of no customer).
 */
public final class EditCustomerContact extends EditCustomer {

    public static Intent newIntent(Context context, String customerId) {
        return new Intent(context, EditCustomerContact.class).putExtra("contact_id", customerId);
    }

    @Override
    protected int getTitleRes() {
        return R.string.edit_customer_contact_title;
    }

    @Override
    protected int getContactType() {
        return 5;
    }

    @Override
    protected String getOrgId() {
        String customerId = getIntent().getStringExtra("contact_id");
        return StringUtils.isEmpty(customerId) ? null : customerId;
    }
}
