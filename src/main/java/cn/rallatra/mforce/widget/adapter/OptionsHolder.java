/*
 * Holds an event row's option bar, read-count views, reply list and liked-person grid; it is
 * public and non-final, so EventListAdapter subclasses can extend it through newOptionsHolder.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.LikedPersonGrid;
import cn.rallatra.mforce.ui.view.NewOptionBar;
import cn.rallatra.mforce.ui.view.ReplyListView;

public class OptionsHolder
{
  public NewOptionBar optionBar;
  public TextView readCountText;
  public View readCountView;
  public ReplyListView replyList;
  public LikedPersonGrid likedPersons;
  public ImageView lineView;
  final EventListAdapter adapter;
  
  public OptionsHolder(EventListAdapter eventListAdapter)
  {
    this.adapter = eventListAdapter;
  }
}
