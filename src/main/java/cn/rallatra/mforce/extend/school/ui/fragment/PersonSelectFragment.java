/*
 * Lets the user pick people and, for person type 12, submits them as members of the organization
 * given in the organization_id argument. newInstance copies the caller's intent extras into
 * arguments. For type 12, updateOkButton and onClick change the confirm button's label and action.
 * onResponse finishes the screen once the add-members response, type 770, reports result code 1.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.core.request.Response;
import cn.rallatra.android.framework.request.RequestCallback;
import cn.rallatra.mforce.logic.AnswerCache;
import cn.rallatra.android.framework.util.StringUtils;
import cn.ixdevan.sxyf.R;

public final class PersonSelectFragment extends SelectOrgPersonFragment
{
    public static PersonSelectFragment newInstance(Intent intent)
    {
        PersonSelectFragment localPersonSelectFragment = new PersonSelectFragment();
        Bundle localBundle = new Bundle();
        // Missing extras fall back to flags 0 and person type 1; select_type is always
        // select_person.
        localBundle.putInt("get_flags", intent.getIntExtra("get_flags", 0));
        localBundle.putStringArray("selected_ids_in", intent.getStringArrayExtra("selected_ids_in"));
        localBundle.putStringArray("filter_ids", intent.getStringArrayExtra("filter_ids"));
        localBundle.putString("contact_id", intent.getStringExtra("contact_id"));
        localBundle.putString("title", intent.getStringExtra("title"));
        localBundle.putString("select_type", "select_person");
        localBundle.putInt("person_type", intent.getIntExtra("person_type", 1));
        localBundle.putString("tipTitle", intent.getStringExtra("tipTitle"));
        localBundle.putString("organization_id", intent.getStringExtra("organization_id"));
        localPersonSelectFragment.setArguments(localBundle);
        return localPersonSelectFragment;
    }

    @Override
    public void onResponse(Response response)
    {
        super.onResponse(response);
        // Once the fragment is detached, the response goes only to the parent, with no progress or
        // toast handling.
        if (isAdded())
        {
            dismissProgress();
            switch (response.getHeader().getType())
            {
                case 770:
                    // Any result code other than 1 shows a failure toast and keeps the screen
                    // open.
                    if (response.getResultCode() == 1)
                    {
                        showToast(R.string.action_successful);
                        finishWithResult(new Intent());
                        break;
                    }
                    showToast(R.string.action_failed);
                    break;
                default:
                    break;
            }
        }
    }

    protected void updateOkButton()
    {
        // Example: three selected ids show confirm_count_fmt with 3; a null or empty selection
        // shows the plain confirm text.
        if (12 == this.personType)
        {
            int i = 0;
            if (this.selectedIds != null)
            {
                i = this.selectedIds.size();
            }
            if (this.okButton != null)
            {
                if (i > 0)
                {
                    this.okButton.setText(getString(R.string.confirm_count_fmt, Integer.valueOf(i)));
                }
                else
                {
                    this.okButton.setText(R.string.confirm);
                }
            }
        }
        else
        {
            super.updateOkButton();
        }
    }

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.title_right_btn:
                if (12 == this.personType)
                {
                    // The selection is submitted when it is non-empty, or when it is empty and no
                    // tipTitle is set; otherwise tipTitle is shown as a toast.
                    if (((this.selectedIds != null) && (!this.selectedIds.isEmpty())) || (StringUtils.isEmpty(this.tipTitle)))
                    {
                        // Progress is shown only when addMembers returns true; onResponse
                        // dismisses it.
                        if (new AnswerCache(getActivity()).addMembers(this.selectedIds, this.organizationId, "1", new RequestCallback(this)))
                            showProgress(getString(R.string.submitting_data));
                        break;
                    }
                    showToast(this.tipTitle);
                }
                // For other person types the right button does nothing here, and the parent's
                // onClick is not called.
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        this.organizationId = getArguments().getString("organization_id");
        super.onCreate(savedInstanceState);
    }

    private String organizationId;
}
