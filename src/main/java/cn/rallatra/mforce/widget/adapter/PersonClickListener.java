/*
 * Message listener for reply lists, built by EventListAdapter with the logged-in user's id; it
 * keeps the adapter, the context and that user's ContactLoader.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.ui.ContactLoader;
import cn.rallatra.mforce.ui.view.MessageListener;

final class PersonClickListener
  implements MessageListener<AppMessage>
{
  final EventListAdapter adapter;
  private Context context;
  private ContactLoader contacts;
  
  public PersonClickListener(EventListAdapter eventListAdapter, String userId, Context context)
  {
    this.adapter = eventListAdapter;
    this.context = context;
    this.contacts = ContactLoader.getInstance(context, userId);
  }
}
