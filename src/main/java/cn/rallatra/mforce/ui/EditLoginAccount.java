package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;

import cn.ixdevan.sxyf.R;

/**
 * Edits the mobile number a person logs in with: the number editor of SingleTextEditor (type 1,
 * digits only, 11 at most, not empty). The number comes back as "text".
 */
public final class EditLoginAccount extends SingleTextEditor {

    public static Intent createIntent(Context context, String mobile) {
        Intent intent = new Intent(context, EditLoginAccount.class);
        intent.putExtra("title", context.getString(R.string.edit_login_account_title));
        intent.putExtra("text", mobile);
        intent.putExtra("empty_text_toast", context.getString(R.string.invalid_mobile));
        intent.putExtra("hint_text", context.getString(R.string.mobile_hint));
        intent.putExtra("type", 1);
        intent.putExtra("lines", 1);
        intent.putExtra("max_byte_length", 11);
        intent.putExtra("byte_length", false);
        return intent;
    }
}
