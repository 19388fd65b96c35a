/*
 * Keeps, for one recycled event row, each section's ViewStub and the view it inflated into, so
 * EventListAdapter inflates each section at most once per row.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.ui.fragment.BaseViewHolder;
import android.view.View;
import android.view.ViewStub;

public class EventItemHolder
  extends BaseViewHolder
{
  final EventListAdapter owner;
  ViewStub tagStub;
  ViewStub contentStub;
  ViewStub mediaStub;
  ViewStub praiseStub;
  ViewStub urlStub;
  ViewStub fileStub;
  ViewStub positionStub;
  View sendFailView;
  View tagView;
  View contentView;
  View mediaView;
  View praiseView;
  View urlView;
  View fileView;
  View positionView;
  
  public EventItemHolder(EventListAdapter owner)
  {
    this.owner = owner;
  }
}
