/*
 * Adapts a grid's item-remove event to the fragment's onMemberDeleteClick, forwarding the adapter
 * view and the removed item's view but not the position.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

public final class MemberRemoveClickForwarder implements cn.rallatra.mforce.widget.base.grid.GridListener {
  final ClassBasicInfoFragment fragment;

  public MemberRemoveClickForwarder(ClassBasicInfoFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onItemRemove(AdapterView adapter, View view, int position) {
    fragment.onMemberDeleteClick(adapter, view);
  }
}
