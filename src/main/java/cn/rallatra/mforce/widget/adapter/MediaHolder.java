/*
 * Holds an event row's single-image view and image grid; EventListAdapter shows the single view
 * for one image and the grid for two or more.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.ImageView;

import cn.rallatra.mforce.widget.base.grid.FootMediaGridView;

final class MediaHolder
{
  ImageView singleImage;
  FootMediaGridView mediaGrid;
  final EventListAdapter adapter;
  
  private MediaHolder(EventListAdapter eventListAdapter)
  {
    this.adapter = eventListAdapter;
  }
  
  MediaHolder(EventListAdapter eventListAdapter, byte unused)
  {
    this(eventListAdapter);
  }
}
