/*
 * Shows a list of contact messages fetched from the server. On first show, loadOnShow sends a type
 * "3007" request through a ListLoader. onResult parses the XML reply into MqttMessages, creates or
 * refreshes the adapter, and then signals completion. A tap opens the sender's contact through
 * ActionRouter, and release cancels any pending request.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoaderContext;
import cn.rallatra.mforce.utils.ResultListener;
import cn.rallatra.mforce.widget.core.WidgetContext;

import java.util.List;

public class ContactListFragment2 extends ItemViewBinder implements AdapterView.OnItemClickListener, ResultListener
{
	@Override
	protected final void setupView(ViewGroup root)
	{
		super.setupView(root);
		
		// The content view set up by the superclass must be a ListView for this cast.
		listView = (ListView)getContentView();
		listView.setOnItemClickListener(this);
	}
	
	
	@Override
	public final void onResult(ListLoader requestor, int requestCode, String requestId,
			Intent params)
	{
		// Only request codes 0 and 1 carry list data. Only code 0 marks the list as refreshed,
		// which stops loadOnShow from sending the request again.
		if (requestCode == 0 || 1 == requestCode)
		{
			if (requestCode == 0)
			{
				refreshed = true;
			}
			if(null != params)
			{
				if(params.hasExtra("msg_data"))
				{
					final String xml = params.getStringExtra("msg_data");
					// If the XML is empty or does not parse, contacts keeps its previous value,
					// which is null before the first good reply.
					if(! StringUtils.isEmpty(xml))
					{
						MqttMessage message = MqttMessage.parse(xml);
						if(null != message)
						{
							contacts = message.getMfAndroidContentMessageList();
						}
						
					}
				}
			}
		}
		
		// The adapter is built on the first result of any code and bound to the list. Later
		// results swap in the data and notify the list.
		if(null == adapter) 
		{
			WidgetContext wc = getWidgetContext();
			adapter = new ContactListAdapter3(wc.getContext(), UserInfo.getInstance().getUserId());
			adapter.setData(contacts);
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.setData(contacts);
			adapter.notifyDataSetChanged();
		}
		
		// Completion is reported on every result, including codes other than 0 and 1.
		onLoadCompleted();
	}
	
	@Override
    protected final void release()
	{
		super.release();
		
		if(null != loader)
		{
			loader.cancel();
			loader = null;
		}
		
	}
	
	@Override
	protected final boolean isRefreshEnabled() 
	{	
		return false;
	}

	@Override
	protected final boolean hasOptionsMenu() 
	{
		return false;
	}


	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int index, long id) 
	{
		// Header rows sit below the header count, so taps on them are ignored.
		if (parentView instanceof ListView
				&& index - ((ListView) parentView).getHeaderViewsCount() < 0) 
		{
			return;
		}
		
		MqttMessage message = (MqttMessage) parentView.getItemAtPosition(index);
		if(null != message)
		{
			String contactUserId = message.getFromUserId();
			
			Intent intent = new Intent();
			intent.putExtra("contact_id", contactUserId);
			// The intent carries only the sender id under "contact_id"; ActionRouter decides which
			// screen it opens.
			ActionRouter.startActivity(getWidgetContext(), intent);
		}
			
	}
	
	@Override
	protected final void loadOnShow()
	{
		super.loadOnShow();
		// Once a code-0 result has arrived, later shows do not request the list again.
		if(! refreshed)
		{
			final WidgetContext wc = getWidgetContext();
			// The loader is built once and reused, until release cancels it and drops it.
			if(null == loader)
			{
				Context context = wc.getContext();
				loader = new ListLoader(context, 
						new LoaderContext(context), this);
			}
			
			MqttMessage request = new MqttMessage();
			final String appId = wc.getAppId();
			request.setAppId(appId);
			ErrorHandler.prepare(request);
			request.setType("3007");
			
			loader.send(request, false);
		}
	}
	
	private List<MqttMessage> contacts;
	private boolean refreshed = false;
	private ContactListAdapter3 adapter;
	
	private ListLoader loader;
	private ListView listView;

}
