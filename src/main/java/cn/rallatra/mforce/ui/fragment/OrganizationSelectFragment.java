/*
 * Lets the user pick one organization. The choice is either returned to the caller or, in submit
 * mode, sent straight to the server as the new parent of the organization given by
 * "organization_id". Loader 0 fetches the organization list and keeps it in items. Loader 1
 * searches that cached list by keyword, so a search only covers what loader 0 has already
 * delivered. On a successful submit response, the message URIs are refreshed and the screen
 * closes.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.MessageUris;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.OrganizationListLoader;
import cn.rallatra.mforce.logic.loader.SearchLoader;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.rallatra.core.request.ActionClickListener;
import cn.rallatra.core.request.Response;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

public class OrganizationSelectFragment extends ContactSelectFragment implements
        ActionClickListener {
    /**
     * Set from the "submit" argument. When true, a click sends an update to the server instead of
     * only selecting.
     */
    private boolean submitMode = false;
    private String organizationId;
    /**
     * When true, the list is rooted at organizationId. Otherwise the root id "0" is used.
     */
    private boolean includeSubOrganization = false;
    private String[] filterIds;
    private String titleText;
    private boolean canSelectCompany;
    private boolean excludeUnassignedOrg;

    public static OrganizationSelectFragment newInstance(int pickIds,
            String[] pickedIds, int filterFlags, String[] filterIds,
            boolean selfSupport, String organizationId,
            boolean includeSubOrganization, String title,
            boolean canSelectCompany, boolean excludeUnassignedOrg) {
        Bundle args = new Bundle();
        putPickerArguments(args, pickIds, pickedIds, filterFlags, filterIds);
        args.putBoolean("submit", selfSupport);
        args.putString("organization_id", organizationId);
        args.putBoolean("sub_organization", includeSubOrganization);
        args.putString("title", title);
        args.putBoolean("can_select_company", canSelectCompany);
        args.putBoolean("exclude_unassigned_org", excludeUnassignedOrg);

        OrganizationSelectFragment f = new OrganizationSelectFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected boolean allowsMultiSelect() {
        return false;
    }

    @Override
    protected final void applyLoaderKeyword(Loader loader, String keyword) {
        ((SearchLoader) loader).setKeyword(keyword);
    }

    @Override
    protected synchronized void onItemClicked(Contact contact) {
        if (contact != null) {
            // Clears any earlier choice so the tapped organization becomes the only selection.
            setSelectedIds((ArrayList<String>) null);
            setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            super.onItemClicked(contact);

            if (submitMode) {
                AnswerCache d = new AnswerCache(
                        getActivity());
                // Returns early once the update has been sent, and the progress dialog stays up
                // until onTransportResult. If the update was not sent, the click has no further
                // effect.
                if (d.updateParentOrganization(organizationId,
                        contact.getContactId(),
                        new RequestCallback(this))) {
                    showProgress(getString(R.string.submitting_data));
                    return;
                }
            } else {
                setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                super.onItemClicked(contact);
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
            case 770:
                // Only result code 1 counts as success. Any other code just shows a failure toast
                // and keeps the screen open.
                if (result.getResultCode() == 1) {
                    showToast(R.string.action_successful);
                    MessageUris.getInstance(getActivity().getApplicationContext());
                    UserInfo.getInstance().getUserId();
                    MessageUris.refresh();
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
    protected ContactListAdapterBase createSearchAdapter() {
        return new SearchChoiceAdapter(this, getActivity());
    }

    @Override
    protected final int getIndexType() {
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
            getSelectionPanel().hide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        submitMode = args.getBoolean("submit", false);
        organizationId = args.getString("organization_id");
        includeSubOrganization = args.getBoolean(
                "sub_organization", false);
        filterIds = args.getStringArray("filter_ids");
        titleText = args.getString("title");
        canSelectCompany = args.getBoolean(
                "can_select_company", false);
        excludeUnassignedOrg = args.getBoolean(
                "exclude_unassigned_org", false);
    }

    /**
     * The last organization list from loader 0. SearchLoader filters this list, so it is null
     * until the first load finishes.
     */
    private List items;

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
        case 1:
            return new SearchLoader(getActivity(),
                    items, args.getString("search_keyword"));

        default:
            // Every id other than 1 creates the organization list loader.
            return new OrganizationListLoader(getActivity(),
                    includeSubOrganization ? organizationId : "0",
                    UserInfo.getInstance().getUserId(), includeSubOrganization,
                    filterIds, canSelectCompany, excludeUnassignedOrg);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The superclass runs first; after that, loader 0's list is cached for searches.
        super.onLoadFinished(loader, data);

        switch (loader.getId()) {
        case 0:
            items = (List) data;
            break;

        default:
            break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Falls back to the default title when the "title" argument is null or empty.
        if (StringUtils.isEmpty(titleText)) {
            titleText = getString(R.string.new_organization_higher_authorities);
        }
        ViewUtils.setTitle(view, titleText);
    }
}
