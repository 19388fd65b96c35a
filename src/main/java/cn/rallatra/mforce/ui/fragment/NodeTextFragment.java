package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.core.request.Response;
import cn.rallatra.mforce.extend.school.grade.SchoolContactManager;
import cn.rallatra.mforce.extend.school.report.PimInfoResp;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.ixdevan.sxyf.R;

/**
 * Edits a custom property of a node (an organisation): key "o_custom", its name the label, its text
 * the value. OK saves it on the server as a change of the node's properties (1283, the property
 * "property_id" when it exists already) and returns both texts once the server took it.
 */
public class NodeTextFragment extends TextFragment {

    private String sentName;
    private String sentText;

    public static NodeTextFragment newInstance(String nodeId, String propertyId, String title,
            String singleText, String multiText) {
        NodeTextFragment fragment = new NodeTextFragment();
        Bundle args = fillArguments(new Bundle(), title, singleText, multiText);
        args.putString("nodeId", nodeId);
        args.putString("property_id", propertyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onSave(String singleText, String multiText) {
        Bundle args = getArguments();
        String nodeId = args.getString("nodeId");
        sentName = singleText;
        sentText = multiText;
        if (new SchoolContactManager(getActivity()).updateContacts(nodeId,
                ContactChangeFragment.propertyChange(nodeId, args.getString("property_id"), "o_custom", singleText, multiText),
                new RequestCallback(this))) {
            showProgress(getString(R.string.submitting_data));
        }
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        if (!isAdded() || response.getHeader().getType() != 1283) {
            return;
        }
        dismissProgress();
        PimInfoResp resp = response.getStatus() == 2 ? (PimInfoResp) response.getData() : null;
        if (resp != null && resp.getResultCode() == 1) {
            finishWithResult(resultOf(sentName, sentText));
        } else {
            ErrorHandler.showError(getActivity(), response);
        }
    }
}
