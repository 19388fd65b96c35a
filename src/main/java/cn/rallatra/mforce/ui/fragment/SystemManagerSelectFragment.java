/*
 * Contact picker for choosing administrators, capped at two in total. newInstance adds count, the
 * number already chosen, to the standard picker arguments. The right title button submits the
 * selected ids through AnswerCache, and onResponse closes the screen when the submission succeeds.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.transport.data.PimInfoDetailResp;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * 管理员选择
 */
public final class SystemManagerSelectFragment extends ContactSelectFragment implements ActionClickListener{

    public static SystemManagerSelectFragment newInstance(int choiceMode, String[] keys, int indexType,
                                                    String[] includeGroups, int count) {

    	SystemManagerSelectFragment f = new SystemManagerSelectFragment();

        Bundle args = new Bundle();
        putPickerArguments(args, choiceMode, keys, indexType, includeGroups);
        args.putInt("count", count);
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onResponse(Response response) {
        super.onResponse(response);

        if (!isAdded()) {
            return;
        }

        // The submission progress is dismissed for every reply that reaches an attached fragment,
        // whatever its type.
        dismissProgress();
        
        switch (response.getHeader().getType()) {
            case 780: {
                // Only status 2 is examined. A body with result code 1 closes the screen with a
                // null result, and any other body shows a failure toast. Other statuses leave the
                // screen open with no toast.
                if (2 == response.getStatus()) {
                	PimInfoDetailResp respDate = (PimInfoDetailResp) response.getData();
                    if (respDate != null && 1 == respDate.getResultCode()) {
                        showToast(R.string.action_successful);
                       finishWithResult(null);
                    } else {
                        showToast(R.string.action_failed);
                    }
                }
                break;
            }
            default:
        }
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
        case R.id.title_right_btn: {
            // Room left is MAX_COUNT minus count. With count 1 only one more can be chosen, so
            // selecting two shows the limit toast and submits nothing; an empty selection also
            // submits nothing.
            int count = getArguments().getInt("count", 0);
            int canChooseCount = MAX_COUNT - count;
			ArrayList<String> keys = getSelectedIds();
			if (keys == null || keys.isEmpty()) {
				break;
			}else if (keys.size() > canChooseCount) {
				String msg = getString(R.string.select_system_manager_list_count_limit, MAX_COUNT);
				showToast(msg);
				break;
			}
			AnswerCache cache = new AnswerCache(getActivity());
			boolean result = cache.submit(keys.toArray(new String[keys.size()]), "2", new RequestCallback(this));
			// Progress shows only when the request was actually sent; onResponse dismisses it.
			if (result) {
				String msg = getString(R.string.submitting_data);
				showProgress(msg);
			}
			break;
		}
        default:
            super.onClick(view);
        }
	}
	
	private static final int MAX_COUNT = 2;
}
