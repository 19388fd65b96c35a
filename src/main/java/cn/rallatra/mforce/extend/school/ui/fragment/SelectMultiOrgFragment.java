/*
 * Keeps all of SelectMultiFragment's selection behaviour but hands the result back through
 * SelectMultiOrg instead of SelectMultiClass.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.rallatra.mforce.extend.school.ui.SelectMultiOrg;

public final class SelectMultiOrgFragment extends SelectMultiFragment
{
  public static SelectMultiOrgFragment newOrgInstance(Intent intent)
  {
    // Copies the same four extras as SelectMultiFragment.newInstance.
    SelectMultiOrgFragment fragment = new SelectMultiOrgFragment();
    Bundle args = new Bundle();
    args.putInt("get_flags", intent.getIntExtra("get_flags", 0));
    args.putStringArray("selected_ids_in", intent.getStringArrayExtra("selected_ids_in"));
    args.putStringArray("filter_ids", intent.getStringArrayExtra("filter_ids"));
    args.putString("title", intent.getStringExtra("title"));
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected final void submitSelection()
  {
    // selectedIds must be non-null; when no result was requested, the ids reach the activity only
    // if it is a SelectMultiOrg.
    String[] ids = (String[])this.selectedIds.toArray(new String[this.selectedIds.size()]);
    if (isForResult())
    {
      finishWithResult(SelectMultiOrg.resultIntent(ids));
    }
    else
    {
      FragmentActivity activity = getActivity();
      if ((activity instanceof SelectMultiOrg))
        ((SelectMultiOrg)activity).returnResult(ids);
    }
  }
}
