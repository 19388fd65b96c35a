/*
 * Holds the location text of an event row's position section, stored as that section's view tag.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

final class PositionHolder
{
  TextView positionText;
  final EventListAdapter adapter;
  
  private PositionHolder(EventListAdapter eventListAdapter)
  {
    this.adapter = eventListAdapter;
  }
  
  PositionHolder(EventListAdapter eventListAdapter, byte unused)
  {
    this(eventListAdapter);
  }
}
