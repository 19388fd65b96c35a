/*
 * Lets the user choose a station from a contact list. The station is then either returned to the
 * caller or, in submit mode, used as the new parent of the node given by "contact_id" on the
 * server. Outside submit mode, a station with sub-nodes opens a nested SelectNodeList under
 * request code 0 unless show_all_note is set, and that nested result is passed straight back. A
 * station without sub-nodes returns its id and name at once. onCreate reads the contact, relation,
 * flags and empty-text arguments, while appId, parentContactId, showAllNote and submit are read
 * only in onViewCreated, which also starts an area load from the server.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.DataSubmitter;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactLoader2;
import cn.rallatra.mforce.logic.loader.SearchLoader;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.OrganizationDao;
import cn.rallatra.mforce.logic.transport.data.BaseResp;
import cn.rallatra.mforce.logic.transport.data.Node;
import cn.rallatra.mforce.logic.transport.data.NodeInfo;
import cn.rallatra.mforce.logic.transport.data.NodeInfoHolder;
import cn.rallatra.mforce.logic.transport.data.NodeRelation;
import cn.rallatra.mforce.ui.SelectNodeList;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.core.request.Response;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public final class StationSelectFragment extends ContactSelectFragment {
    /**
     * Set in onViewCreated. Used by the loader, the sub-node count and the nested picker.
     */
    private String appId;
    /**
     * Null or empty means a top-level list. Otherwise the list is under this contact, and the
     * empty text changes accordingly.
     */
    private String parentContactId;
    /**
     * The last result from loader 0, searched by loader 1.
     */
    private List searchResults;

    /**
     * Id of the node being re-parented in submit mode. It is also forwarded to nested pickers.
     */
    private String contactId;
    private String relationId;
    private boolean showAllNote = false;
    private boolean submit = false;
    /**
     * Read from "get_flags" when present and 0 otherwise. Passed to ContactLoader2.
     */
    private int flags;
    private String emptyText;

    /**
     * Remembered on a submit click so the success response can return its id and name.
     */
    private Contact selectedNode;

    public static StationSelectFragment newInstance(int mode,
            boolean canSelectAll, int filters, String title, String appId,
            String parentContactId, boolean submitAndClose, String nodeId,
            String relationId, String emptyText) {
        Bundle args = new Bundle();
        // With no parent, putPickerArguments is used, so no parent id is stored.
        if (StringUtils.isEmpty(parentContactId)) {
            putPickerArguments(args, mode, null, filters, null);
        } else {
            putPickerArgumentsWithParent(args, mode, null, filters, null,
                    parentContactId);
        }
        args.putString("extra_title", title);
        args.putString("extra_app_id", appId);
        args.putBoolean("submit", submitAndClose);
        args.putBoolean("show_all_note", canSelectAll);
        args.putString("contact_id", nodeId);
        args.putString("relation_id", relationId);
        args.putString("empty_text", emptyText);

        StationSelectFragment f = new StationSelectFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected final void applyLoaderKeyword(Loader loader, String keyword) {
        ((SearchLoader) loader).setKeyword(keyword);
    }

    @Override
    protected final synchronized void onItemClicked(Contact contact) {
        if (submit) {
            selectedNode = contact;

            // assign the contact to the chosen station on the server
            String userId = UserInfo.getInstance().getUserId();
            String stationId = contact.getContactId();
            DataSubmitter submitter = new DataSubmitter(getActivity());
            // contactId and the station id must both be decimal strings. Otherwise Long.parseLong
            // throws NumberFormatException, including on null.
            long nodeId = Long.parseLong(contactId);
            String relation = relationId;
            long parentId = Long.parseLong(stationId);
            NodeInfoHolder nodeInfoHolder = new NodeInfoHolder();
            NodeInfo nodeInfo = new NodeInfo();
            List<Node> nodes = new ArrayList<Node>();
            List<NodeRelation> relations = new ArrayList<NodeRelation>();
            NodeRelation nodeRelation = new NodeRelation();
            Node node = new Node();
            node.setId(nodeId);
            node.setParentId(parentId);
            // The relation id is set only when one was supplied. An empty relationId sends a
            // relation that carries just the new bid.
            if (!StringUtils.isEmpty(relation)) {
                nodeRelation.setId(String.valueOf(relation));
            }
            nodeRelation.setBid(String.valueOf(parentId));
            relations.add(nodeRelation);
            nodes.add(node);
            nodeInfo.setNodes(nodes);
            nodeInfo.setNodeRelations(relations);
            nodeInfoHolder.setNodeInfo(nodeInfo);
            // Progress is shown only if the request went out, and onTransportResult dismisses it.
            if (submitter.submit(nodeInfoHolder, userId,
                    new RequestCallback(this))) {
                showProgress(getString(R.string.submitting_data));
            }
        } else {
            String nodeId = contact.getContactId();

            // Example: with showAllNote false, a station whose countSubNodes is 3 opens the nested
            // picker, while a count of 0 returns the station directly.
            if (showAllNote
                    || OrganizationDao.countSubNodes(getActivity(),
                            contact.getContactId(), appId,
                            UserInfo.getInstance().getUserId()) <= 0) {
                Intent data = new Intent();
                data.putExtra("station_id", nodeId);
                data.putExtra("station_name", contact.getName());
                finishWithResult(data);
            } else {
                // Forwards the station's name and id along with appId, contactId, relationId and
                // emptyText. The result comes back in onActivityResult under request code 0.
                Intent intent = SelectNodeList.createIntent(getActivity(),
                        2,
                        false, contact.getName(), nodeId, appId,
                        false, contactId, relationId, emptyText);
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    protected final void onTransportResult(Response result) {
        super.onTransportResult(result);

        if (isAdded()) {
            dismissProgress();
            int status = result.getHeader().getType();
            switch (status) {
            case 1537:
                // A type 1537 response counts as success only with transport status 2 and a
                // BaseResp result code of 1. Every other outcome goes to ErrorHandler.
                if (result.getStatus() == 2) {
                    BaseResp stat = (BaseResp) result.getData();
                    if (stat != null && stat.getResultCode() == 1) {
                        // Success returns the station chosen by the last submit click. If no
                        // station was remembered, nothing is returned.
                        if (selectedNode != null) {
                            String stationId = selectedNode.getContactId();

                            Intent data = new Intent();
                            data.putExtra("station_id", stationId);
                            data.putExtra("station_name",
                                    selectedNode.getName());
                            finishWithResult(data);
                        }
                    } else {
                        ErrorHandler.showError(getActivity(), result);
                    }
                } else {
                    ErrorHandler.showError(getActivity(), result);
                }
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected final CharSequence getEmptyText() {
        // At top level, the message embeds emptyText through its format string. Under a parent, a
        // fixed note is shown instead.
        if (StringUtils.isEmpty(parentContactId)) {
            return getString(R.string.no_own_area_empty, emptyText);
        } else {
            return getText(R.string.new_area_no_sub_note);
        }
    }

    @Override
    public final void onActivityResult(int req, int res, Intent data) {
        if (res != Activity.RESULT_OK) {
            super.onActivityResult(req, res, data);
            return;
        }

        switch (req) {
        case 0:
            // The nested picker's station data is forwarded unchanged to this fragment's caller.
            finishWithResult(data);
            break;

        default:
            super.onActivityResult(req, res, data);
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Each field keeps its default when its key is absent.
        if (bundle != null) {
            if (bundle.containsKey("contact_id")) {
                contactId = bundle.getString("contact_id");
            }
            if (bundle.containsKey("relation_id")) {
                relationId = bundle.getString("relation_id");
            }
            if (bundle.containsKey("get_flags")) {
                flags = bundle.getInt("get_flags");
            }
            if (bundle.containsKey("empty_text")) {
                emptyText = bundle.getString("empty_text");
            }
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
        case 1:
            return new SearchLoader(getActivity(), searchResults,
                    args.getString("search_keyword"));

        default:
            // Any id other than 1 builds the station loader. It reads appId and parentContactId,
            // which stay null until onViewCreated has run.
            return new ContactLoader2(getActivity(), appId,
                    UserInfo.getInstance().getUserId(), 3,
                    flags, parentContactId);
        }
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        // The superclass runs first; after that, loader 0's list is cached for searching.
        super.onLoadFinished(loader, data);

        switch (loader.getId()) {
        case 0:
            searchResults = (List) data;
            break;

        default:
            break;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getArguments must be non-null here. These values drive clicks, loading and the empty
        // text.
        Bundle args = getArguments();
        appId = args.getString("extra_app_id");
        String title = args.getString("extra_title");
        parentContactId = args.getString("parent_contact_id");
        showAllNote = args.getBoolean("show_all_note");
        submit = args.getBoolean("submit");
        // the list shows the app's stored areas: they come from the server as the list opens
        new DataSubmitter(getActivity()).loadAreas(appId, null);

        // An empty "extra_title" falls back to the default station title.
        if (StringUtils.isEmpty(title)) {
            ViewUtils.setTitle(view, R.string.select_station_title);
        } else {
            ViewUtils.setTitle(view, title);
        }
    }
}
