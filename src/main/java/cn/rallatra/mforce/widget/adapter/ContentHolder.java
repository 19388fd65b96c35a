/*
 * Holds the text view of an event row's content section; EventListAdapter stores it as that
 * section's view tag.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

final class ContentHolder
{
  TextView contentText;
  final EventListAdapter adapter;
  
  private ContentHolder(EventListAdapter eventListAdapter)
  {
    this.adapter = eventListAdapter;
  }
  
  ContentHolder(EventListAdapter eventListAdapter, byte unused)
  {
    this(eventListAdapter);
  }
}
