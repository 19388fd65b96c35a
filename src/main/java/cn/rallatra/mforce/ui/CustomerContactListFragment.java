/*
 * Lists all customer contacts under a fixed title. The "return_to_index" argument decides whether
 * the left button goes home or back, and the add button opens EditCustomerContact with an empty
 * customer id. newInstanceForBehavior uses flags 16 and returns home. Taps on type-5 contacts open
 * an editable ContactInfo screen; other types go to the base handling.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.InputUtils;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.fragment.AppsFragment;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

public final class CustomerContactListFragment extends BaseTitleFragment {
    /**
     * Read from arguments in onActivityCreated; it decides the left button's text and target.
     */
    private boolean returnToIndex;

    public static CustomerContactListFragment newInstance(final int flags, final boolean returnToIndex,
            final String behaviorId) {
        final CustomerContactListFragment fragment = new CustomerContactListFragment();
        setFlags(fragment, flags);
        // setFlags ran first, so these keys land in the bundle that it created.
        final Bundle bundle = fragment.getArguments();
        bundle.putString("app_behavior_id", behaviorId);
        bundle.putBoolean("return_to_index", returnToIndex);
        return fragment;
    }

    public static CustomerContactListFragment newInstanceForBehavior(final String behaviorId) {
        return newInstance(16, true, behaviorId);
    }

    @Override
    protected final void onContactClick(final Contact contact) {
        // Type 5 always opens the info screen as editable (readOnly false).
        if (contact == null || contact.getType() != 5) {
            super.onContactClick(contact);
        } else {
            final Context context = getActivity();
            Intent info = ContactInfo.newIntent(context, contact.getType(), contact.getContactId(), contact.getName(),
                    contact.getAvatar(), false);
            startActivity(info);
        }
    }

    //----------------------------------
    //  Fragment interface
    //----------------------------------

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle bundle = getArguments();
        // Without arguments, the screen keeps returning with back.
        if (bundle != null) {
            returnToIndex = bundle.getBoolean("return_to_index", false);
        }
        final View view = getView();
        ViewUtils.setTitle(view, R.string.view_all_customer_contact_list_title);
        if (returnToIndex) {
            ViewUtils.setLeftButton(view, this).setText(R.string.home);
        } else {
            ViewUtils.setLeftButton(view, this).setText(R.string.back);
        }
        ViewUtils.setRightButton(view, this, R.drawable.ic_add);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_left_btn:
            // Hides the keyboard before leaving by either route.
            InputUtils.hideSoftInput(getActivity(), getTitleView().getWindowToken());
            if (returnToIndex) {
                AppsFragment.showHome(this);
            } else {
                getActivity().onBackPressed();
            }
            break;
        case R.id.title_right_btn:
            // The empty id means the editor is not tied to one customer; request code 0 goes to
            // the base class.
            startActivityForResult(EditCustomerContact.newIntent(getActivity(), ""), 0);
            break;
        default:
            super.onClick(view);
            break;
        }
    }
    
}
