package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.core.request.Response;
import cn.ixdevan.sxyf.R;

/**
 * A picker whose OK sends the picked contacts to the server instead of handing them back: the
 * answer to making them members of an organisation (AnswerCache.addMembers) is handled here,
 * and on success the screen closes with RESULT_OK so that its opener reloads.
 */
public class ServerContactFragment extends ContactSelectFragment {

    /** The "count" argument the caller gave (0 without one). */
    protected final int getMaxCount() {
        return getArguments() != null ? getArguments().getInt("count", 0) : 0;
    }

    @Override
    protected void onTransportResult(Response result) {
        super.onTransportResult(result);
        if (isAdded() && result.getHeader().getType() == AnswerCache.TYPE_ADD_MEMBERS) {
            if (result.getResultCode() == 1) {
                showToast(R.string.action_successful);
                finishWithResult(null);
            } else {
                showToast(R.string.action_failed);
            }
        }
    }
}
