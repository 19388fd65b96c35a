/*
 * Names liked persons for the liked-person grid by casting each item to ContactItem and returning
 * its name; any other item type throws ClassCastException.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.ui.view.NameProvider;

final class PersonNameProvider
  implements NameProvider
{
  final EventListAdapter adapter;
  
  private PersonNameProvider(EventListAdapter eventListAdapter) {
    adapter = eventListAdapter;
  }
  
  PersonNameProvider(EventListAdapter eventListAdapter, byte unused) {
    this(eventListAdapter);
  }
  
  @Override
  public final String getDisplayName(Object item)
  {
    return ((ContactItem)item).getName();
  }
}
