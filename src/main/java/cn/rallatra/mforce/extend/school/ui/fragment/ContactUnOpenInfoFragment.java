package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.extend.school.loader.ItemQueryLoader;
import cn.rallatra.mforce.extend.school.ui.MessageOpen;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

import java.util.List;

/**
 * The parents of a class ("organization_id", "organization_name") who haven't opened their
 * account yet. While any are listed, the title's right button leads to MessageOpen, which asks
 * them to open it.
 */
public final class ContactUnOpenInfoFragment extends ContactDetailFragment {

    /** The contact type the list shows: parents. */
    private static final String TYPE_PARENT = "13";

    private ItemQueryLoader loader;
    private Button openButton;

    public static ContactUnOpenInfoFragment newInstance(Intent data) {
        ContactUnOpenInfoFragment fragment = new ContactUnOpenInfoFragment();
        Bundle args = new Bundle();
        args.putString("contact_id", data.getStringExtra("organization_id"));
        args.putString("contact_name", data.getStringExtra("organization_name"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View view) {
        ViewUtils.setTitle(getActivity(), R.string.un_open_user_number);
        openButton = ViewUtils.setRightButton(view, this);
        openButton.setText(R.string.open_message);
        openButton.setVisibility(View.GONE);
    }

    @Override
    protected boolean usesSwitchButtons() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.contact_list;
    }

    @Override
    protected boolean isStudentListEnabled() {
        return false;
    }

    @Override
    protected CharSequence getEmptyTitle() {
        return getString(R.string.open_empty_title);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_right_btn) {
            startActivity(MessageOpen.newIntent(getActivity(), getContactId()));
        } else {
            super.onClick(view);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id != 0) {
            return super.onCreateLoader(id, args);
        }
        if (loader == null) {
            loader = new ItemQueryLoader(getActivity(), getContactId(), UserInfo.getInstance().getUserId(), TYPE_PARENT);
        } else {
            loader.onContentChanged();
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        super.onLoadFinished(loader, data);
        if (loader.getId() == 0 && openButton != null) {
            List items = (List) data;
            openButton.setVisibility(items != null && !items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
