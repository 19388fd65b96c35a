/*
 * Holds an event row's header views (icon, avatar, sender name, time and event description),
 * filled by EventListAdapter and bindEventTag.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class TagHolder
{
  public ImageView tagIcon;
  public TextView titleText;
  public TextView bodyText;
  public View tagRightView;
  public CircleImageView avatarIcon;
  public TextView descText;
  final EventListAdapter adapter;
  
  public TagHolder(EventListAdapter eventListAdapter)
  {
    this.adapter = eventListAdapter;
  }
}
