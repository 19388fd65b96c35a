/*
 * Routes member-grid actions to the fragment's onPersonGridAction, passing only the action code
 * and the item data and returning the fragment's handled flag.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.view.View;

public final class MemberGridActionForwarder implements cn.rallatra.mforce.widget.common.membergrid.MemberGridListener {
  final ClassBasicInfoFragment fragment;

  public MemberGridActionForwarder(ClassBasicInfoFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final boolean onMemberAction(cn.rallatra.mforce.widget.common.membergrid.MemberGridView view, int action,
      View gridView, Object data) {
    return fragment.onPersonGridAction(action, data);
  }
}
