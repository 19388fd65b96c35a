package cn.rallatra.mforce.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.utils.Selectable;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

/**
 * Base of the app's fragments: back-press interception (see ViewUtils.interceptBackPressed),
 * finishing the host activity with or without a result, toasts, a progress dialog and the check
 * whether a contact's page can be opened.
 */
public class BaseFragment extends Fragment implements Selectable, MessageHost {

    private ProgressDialog progressDialog;

    /**
     * Called for a back press while this fragment is shown in the host's content frame. True
     * consumes the press; the default lets the host handle it.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /** Closes the host activity. */
    public final void finish() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * True when this fragment was shown over another one of its host (it is on the host's back
     * stack) rather than as the host's own screen.
     */
    protected final boolean isFooterShown() {
        return isAdded() && getFragmentManager().getBackStackEntryCount() > 0;
    }

    /** Leaves this screen: pops it when it was shown over another fragment, else closes the host. */
    protected final void finishOperator() {
        if (isFooterShown()) {
            getFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /** Closes the host activity with RESULT_OK and the data (may be null). */
    public final void finishWithResult(Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /** Closes the host activity with RESULT_CANCELED and the data (may be null). */
    public final void cancelAndFinish(Intent data) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED, data);
            activity.finish();
        }
    }

    /** True when the host activity was started for a result. */
    protected final boolean isForResult() {
        Activity activity = getActivity();
        return activity != null && activity.getCallingActivity() != null;
    }

    /**
     * Whether the info page of this contact can be opened: only contacts of the signed-in user's
     * own contact list have one. The page opens with the type the contact is stored with.
     */
    protected final PageInfo checkContact(String contactId, int contactType) {
        Contact contact = getActivity() == null || contactId == null ? null
                : Contact.findById(getActivity(), contactId, UserInfo.getInstance().getUserId());
        return contact == null ? new PageInfo(false, contactType) : new PageInfo(true, contact.getType());
    }

    @Override
    public void showToast(int messageRes) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), messageRes, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showToast(CharSequence message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Sets up the views of the fragment's layout; fragments that have such a step call it from onViewCreated. */
    protected void initViews(View view) {
    }

    /** Ends a selection screen without a selection (RESULT_CANCELED). */
    protected final void finishSelection() {
        cancelAndFinish(null);
    }

    /** A message the user confirms with OK. */
    protected final void showAlert(int messageRes) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity()).setMessage(messageRes)
                    .setPositiveButton(R.string.ok, null).show();
        }
    }

    /** A message that stays a little longer (Toast.LENGTH_LONG). */
    public void showLongToast(int messageRes) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), messageRes, Toast.LENGTH_LONG).show();
        }
    }

    /** Shows the fragment's progress dialog with the message; one dialog is reused. */
    protected final void showProgress(CharSequence message) {
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = ViewUtils.createProgressDialog(getActivity());
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    protected final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        dismissProgress();
        super.onDestroyView();
    }

    /** A message the user confirms with OK. */
    protected final void showAlert(CharSequence message) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity()).setMessage(message)
                    .setPositiveButton(R.string.ok, null).show();
        }
    }

    /** Ends a screen whose submit went through: closes the host with RESULT_OK. */
    protected final void finishSubmit() {
        finishWithResult(new Intent());
    }

    /** A line of text above the rows of the fragment's list (R.id.list); call it before the list gets its adapter. */
    protected final void setHeaderText(CharSequence text) {
        android.widget.ListView list = getView() == null ? null : (android.widget.ListView) getView().findViewById(R.id.list);
        if (list != null) {
            android.widget.TextView header = (android.widget.TextView) getActivity().getLayoutInflater()
                    .inflate(R.layout.list_tip_line_item, list, false);
            header.setText(text);
            list.addHeaderView(header, null, false);
        }
    }
}
