/*
 * Lists the contacts that a FilteredItemQueryLoader returns for an organization id and name taken
 * from the launching intent, with type 13 and the current user. The list has no switch buttons,
 * student list or load-more. A title-bar open button is created only when the user has a
 * permission or a non-zero cached count. When loader 0 finishes, the button stays hidden if the
 * list has items and appears if it is empty. Tapping it starts MessageOpen for the organization.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.extend.school.loader.FilteredItemQueryLoader;
import cn.rallatra.mforce.extend.school.ui.MessageOpen;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.model.UserPermission;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.List;

public final class UnopenedContactFragment extends ContactDetailFragment {

    private FilteredItemQueryLoader loader;
    private Button openButton;
    
    public static UnopenedContactFragment newInstance(Intent data) {
        UnopenedContactFragment fragment = new UnopenedContactFragment();
        Bundle args = new Bundle();
        // The intent's organization_id and organization_name become the contact_id and
        // contact_name arguments.
        args.putString("contact_id", data.getStringExtra("organization_id"));
        args.putString("contact_name", data.getStringExtra("organization_name"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final void initViews(View view) {
        ViewUtils.setTitle(this.getActivity(), R.string.open_user_number);
        // The button is created only when updateCountText is true. Otherwise openButton stays
        // null, which onLoadFinished checks.
        if (this.updateCountText()) {
            this.openButton = ViewUtils.setRightButton(view, this);
            this.openButton.setText(this.getString(R.string.open_message));
            this.openButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected final boolean usesSwitchButtons() {
        return false;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.contact_list;
    }

    @Override
    protected final boolean isStudentListEnabled() {
        return false;
    }

    @Override
    protected final CharSequence getEmptyTitle() {
        return this.getString(R.string.un_open_empty_title);
    }

    @Override
    protected final int getEmptyIconResId() {
        return 0;
    }

    @Override
    protected final boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * Returns true when the user holds a permission or the cached count for this contact id and
     * user is non-zero. A null contactId is looked up as an empty string. It sets no text.
     */
    private boolean updateCountText() {
        String userId = UserInfo.getInstance().getUserId();
        final int count = AnswerCache.getPermission(this.getActivity(),
                this.contactId != null ? this.contactId : "", userId, false);
        return (UserPermission.hasPermission(this.getActivity(), userId) || count != 0);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_right_btn:
            // Opens MessageOpen for this contact id. Other clicks fall back to the base handler.
            startActivity(MessageOpen.newIntent(this.getActivity(), this.getContactId()));
            break;
        default:
            super.onClick(view);
            break;
        }
    }
    
    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch(id) {
        case 0:
            // The loader is built once and kept in a field. A later request for id 0 calls
            // onContentChanged on that same loader instead of building a new one.
            if(this.loader == null) {
                this.loader = new FilteredItemQueryLoader(this.getActivity(), 
                        this.getContactId(), 
                        UserInfo.getInstance().getUserId(), 
                        String.valueOf(13), 
                        this.getContactName());
            } else {
                this.loader.onContentChanged();
            }
            loader = this.loader;
            break;
        default:
            // Other loader ids are left to ContactDetailFragment.
            loader = super.onCreateLoader(id, args);
            break;
        }
        return loader;
    }
    
    @SuppressWarnings("rawtypes")
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        super.onLoadFinished(loader, data);
        switch(loader.getId()) {
        case 0:
            List items = (List) data;
            // This is guarded by openButton existing and by the same check that decides whether
            // initViews created it.
            if (this.openButton != null && this.updateCountText()) {
                // Example: three items keep the button hidden, while an empty or null result shows
                // it.
                if(items != null && !items.isEmpty()) {
                    this.openButton.setVisibility(View.GONE);
                } else {
                    this.openButton.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
    }
}
