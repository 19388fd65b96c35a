package cn.rallatra.mforce.extend.school.ui.fragment;

import android.os.Handler;
import android.os.Message;

import cn.rallatra.mforce.logic.store.AccountTypeItem;

/**
 * Hands loaded account types to the fragment on the thread that created this handler.
 */
final class OfficalAccountsTypeHandler extends Handler {

    final OfficalAccountsTypeFragment fragment;

    OfficalAccountsTypeHandler(OfficalAccountsTypeFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
        // Code 0 carries an AccountTypeItem in obj. Other codes are ignored.
        case 0:
            fragment.onTypeLoaded((AccountTypeItem) message.obj);
            break;
        }
    }

}
