package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.ui.view.NameExtractor;

final class PersonNameProvider
  implements NameExtractor
{
  final EventListAdapter adapter;
  
  private PersonNameProvider(EventListAdapter eventListAdapter) {
    adapter = eventListAdapter;
  }
  
  /**
   * The byte argument is ignored.
   */
  PersonNameProvider(EventListAdapter eventListAdapter, byte unused) {
    this(eventListAdapter);
  }
  
  @Override
  public final String extractName(Object obj)
  {
    // Expects a ContactItem; any other object throws ClassCastException.
    return ((ContactItem)obj).getName();
  }
}
