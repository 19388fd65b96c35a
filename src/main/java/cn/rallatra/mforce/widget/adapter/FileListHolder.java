/*
 * Holds the list view of an event row's link or file section; EventListAdapter stores it as that
 * section's view tag.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.widget.base.grid.FootFileMediaListView;

final class FileListHolder
{
  FootFileMediaListView fileList;
  final EventListAdapter adapter;
  
  private FileListHolder(EventListAdapter eventListAdapter) {
    adapter = eventListAdapter;
  }
  
  FileListHolder(EventListAdapter eventListAdapter, byte unused) {
    this(eventListAdapter);
  }
}
