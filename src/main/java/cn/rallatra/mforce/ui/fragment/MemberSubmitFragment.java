/*
 * Picker fragment that adds the selected contact ids as members of one organization. The factory
 * stores the shared picker arguments, the organization id and an optional preset title. The title
 * bar's right button reads the id back and sends the selection through AnswerCache, with the reply
 * routed to this fragment through RequestCallback.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public final class MemberSubmitFragment extends ServerContactFragment implements ActionClickListener {

    public static MemberSubmitFragment newInstance(int action, String[] ids, int titleId, String[] categories,
            String orgId,String cacheId,String defaultPosition) {
        final Bundle args = new Bundle();
        putPickerArgumentsWithParent(args, action, ids,titleId,categories,cacheId);

        args.putString("organization_id", orgId);
        // The title key is written only when a default is given, so a null default leaves the key
        // absent.
        if (defaultPosition != null) {
            args.putString("title", defaultPosition);
        }

        final MemberSubmitFragment fragment = new MemberSubmitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override    
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                final ArrayList<String> ids = getSelectedIds();
                // With nothing selected, no request is sent and no progress dialog appears.
                if (ids == null || ids.isEmpty()) {
                    break;
                }
                final String orgId = getArguments().getString("organization_id");
                // The progress dialog shows only when addMembers returns true; on false the screen
                // is left unchanged.
                if (new AnswerCache(getActivity()).addMembers(ids,orgId,"1",new RequestCallback(this))) {
                    showProgress(getString(R.string.submitting_data));
                }
                break;
                
            default:
                // Every other view id, including the title bar's other buttons, goes to the base
                // picker's handling.
                super.onClick(v);
        }
    }
}
