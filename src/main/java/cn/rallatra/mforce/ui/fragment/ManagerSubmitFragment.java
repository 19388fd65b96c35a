/*
 * Lets the user pick contacts and submits them to the server as relations to a parent area, using
 * one of two request types. The factory packs the picker arguments, the count, the request type
 * and the parent area id into a Bundle, and onCreate reads the type and area id back. Tapping the
 * right title button builds a NodeInfoHolder of relations and hands it to DataSubmitter with a
 * RequestCallback that points back at this fragment. When the response arrives, onTransportResult
 * dismisses the progress dialog and closes the screen on success.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.logic.DataSubmitter;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.NodeInfo;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.logic.transport.data.NodeRelation;
import cn.rallatra.core.request.Response;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public final class ManagerSubmitFragment extends ServerContactFragment {

    /**
     * Either "to" or "cc". With any other value, the submit button stops after the empty-selection
     * check and sends nothing.
     */
    protected String requestType;

    private String parentAreaId;

    /**
     * Builds one NodeRelation per contact, each linking the contact (aid) to the parent area (bid)
     * with the given role, kind and type. A null or empty contact list yields a holder whose
     * relation list is empty rather than null.
     */
    private static NodeInfoHolder buildSubmitRequest(ArrayList<String> contacts,
            String parentAreaId, String role, String kind, String type) {
        NodeInfoHolder nodeInfoHolder = new NodeInfoHolder();
        NodeInfo nodeInfo = new NodeInfo();

        List<NodeRelation> relations = new ArrayList<NodeRelation>();
        if (contacts != null && !contacts.isEmpty()) {
            for (String contact : contacts) {
                NodeRelation relation = new NodeRelation();
                relation.setAid(contact);
                relation.setBid(parentAreaId);
                relation.setRole(role);
                relation.setKind(kind);
                relation.setType(type);
                relations.add(relation);
            }
        }

        nodeInfo.setNodeRelations(relations);
        nodeInfoHolder.setNodeInfo(nodeInfo);
        return nodeInfoHolder;
    }

    public static ManagerSubmitFragment newInstance(int mode,
            String[] selectedContacts, int filters, String[] filterValues,
            int maxSelection, String requestType, String parentAreaId) {
        Bundle args = new Bundle();
        putPickerArgumentsWithParent(args, mode, selectedContacts, filters,
                filterValues, null);
        args.putInt("count", maxSelection);
        args.putString("request_type", requestType);
        args.putString("parent_area_id", parentAreaId);

        ManagerSubmitFragment f = new ManagerSubmitFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected final void onTransportResult(Response result) {
        super.onTransportResult(result);
        // A result that arrives after the fragment has been removed gets only the superclass
        // handling: no toast, no dismiss and no finish.
        if (isAdded()) {
            dismissProgress();
            int status = result.getHeader().getType();
            switch (status) {
            case 1537:
                // Only result code 1 counts as success, and finishWithResult(null) then ends the
                // picker with no extra data. Any other code shows a failure toast and keeps the
                // screen open.
                if (result.getResultCode() == 1) {
                    showToast(R.string.action_successful);
                    finishWithResult(null);
                } else {
                    showToast(R.string.action_failed);
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            getActivity().onBackPressed();
            break;

        case R.id.title_right_btn:
            // at most three managers in total
            int selectionCount = 3 - getMaxCount();
            ArrayList<String> selected = getSelectedIds();
            if (selected == null || selected.isEmpty()) {
                return;
            }

            // The current user's id is sent along with the request.
            String contactId = UserInfo.getInstance().getUserId();
            if ("to".equals(requestType)) {
                // Example: if getMaxCount() returns 1, selectionCount is 2, so picking three
                // contacts under "to" shows the limit alert and submits nothing.
                if (selected.size() > selectionCount) {
                    showAlert(getString(R.string.select_manager_list_count_limit));
                } else {
                    // To-requests use role "2" and cc-requests below use role "1". Both use kind
                    // "1" and type "2".
                    NodeInfoHolder request = buildSubmitRequest(selected,
                            parentAreaId, "2", "1", "2");
                    DataSubmitter d = new DataSubmitter(getActivity());
                    // The progress dialog is shown only when submit reports that the request was
                    // sent. onTransportResult dismisses it.
                    if (d.submit(request, contactId, new RequestCallback(this))) {
                        showProgress(getString(R.string.submitting_data));
                    }
                }

            } else if ("cc".equals(requestType)) {
                NodeInfoHolder request = buildSubmitRequest(selected,
                        parentAreaId, "1", "1", "2");
                DataSubmitter d = new DataSubmitter(getActivity());
                if (d.submit(request, contactId, new RequestCallback(this))) {
                    showProgress(getString(R.string.submitting_data));
                }
            }
            break;

        default:
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments that lack either key leave the matching field null.
        if (bundle != null) {
            if (bundle.containsKey("request_type")) {
                requestType = bundle.getString("request_type");
            }
            if (bundle.containsKey("parent_area_id")) {
                parentAreaId = bundle.getString("parent_area_id");
            }
        }
    }
}
