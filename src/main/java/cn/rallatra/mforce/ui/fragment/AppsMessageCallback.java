/*
 * Handles messages on AppsFragment's handler to update its title. Message 1 looks up the user's
 * department id and reads that department's "o_shortName", falling back to R.string.home_title
 * when either is empty. It stores the result in fragment.title and then posts message 0, which
 * copies fragment.title into titleView. Any other code returns false, so Handler's own
 * handleMessage runs.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Handler;
import android.os.Message;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.CompanyProperties;
import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

final class AppsMessageCallback implements Handler.Callback {
    final AppsFragment fragment;

    AppsMessageCallback(AppsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case 0:
                fragment.titleView.setText(fragment.title);
                break;
            case 1:
                String userId = UserInfo.getInstance().getUserId();
                String companyId = Contact.getDepartmentId(fragment.getActivity(), userId);
                String title = null;
                if (!StringUtils.isEmpty(companyId))
                    title = CompanyProperties.getValue(fragment.getActivity(), companyId, "o_shortName", userId);

                if (!StringUtils.isEmpty(title))
                    fragment.title = title;
                else
                    fragment.title = fragment.getString(R.string.home_title);
                fragment.handler.sendEmptyMessage(0);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
