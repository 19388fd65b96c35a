/*
 * Lists sortable items loaded through LoaderManager loader id 20003, which setupView starts and
 * release destroys. onLoadFinished preloads contacts for the items' users and then creates or
 * updates the adapter. A tap opens the item. A long press on a type -15 item remembers its id and
 * toggles an options dialog. Choosing option 0 after such a long press sends a type "3002" request
 * with operation "d" for that id, and every other choice goes to the superclass.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.SortableItem;
import cn.rallatra.mforce.logic.loader.SortableItemLoader;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ContactLoader;
import cn.rallatra.mforce.ui.view.DialogActionListener;
import cn.rallatra.mforce.ui.view.DialogPresenter;
import cn.rallatra.mforce.ui.view.OptionsDialog;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ListCallback;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.utils.LoaderContext;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题项目管理列表分页
 */
@Deprecated
public class QuestionDeleteListFragment extends MessageItemBinder implements
        LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        DialogActionListener, ListCallback
{

	/**
	 * Builds the dialog once, then each call shows it if hidden or dismisses it if showing. It is
	 * synchronized on the fragment instance.
	 */
	private synchronized void toggleOptionsDialog()
	{
		if(null == optionsDialog)
		{
			final WidgetContext wc = getWidgetContext();
			OptionsDialog dialog = ActionRouter.createOptionsDialog(wc, this, true);
			// If ActionRouter returns no dialog, nothing is shown and the next call tries to build
			// one again.
			if(null != dialog)
			{
				Resources resources = wc.getContext().getResources();
				
				dialog.setTitle(resources.getString(R.string.widget_options_dialog_title));
				dialog.setItems(resources.getStringArray(R.array.widget_item_list_delete));
				DialogPresenter.prepare(dialog);
				optionsDialog = dialog.create();
				optionsDialog.setCanceledOnTouchOutside(true);
			}
		}
		
		if(null != optionsDialog)
		{
			if(! optionsDialog.isShowing())
			{
				
				optionsDialog.show();
			}
			else
			{
				optionsDialog.dismiss();
			}
		}
	}
	
	@Override
	protected final void setupView(ViewGroup root)
	{
		super.setupView(root);
		
		setOnItemClickListener((AdapterView.OnItemClickListener)this);
		setOnItemLongClickListener((AdapterView.OnItemLongClickListener)this);
		
		// The loader id must match the one destroyed in release; onCreateLoader ignores the id and
		// arguments.
		ActionRouter.initLoader(getWidgetContext(), 20003, null, this);
	}
	
	@Override
	public final boolean onOptionSelected(OptionsDialog dialog, int index)
	{
		boolean ret = true;
		switch(index)
		{
		
		case 0:
		{
			final WidgetContext wc = getWidgetContext();
			final String appId = wc.getAppId();
		
			// longPressed is set by onItemLongClick and cleared by onItemClick. Option 0 is
			// treated as delete only when the dialog came from a long press.
			if(longPressed)
			{
				MqttMessage message = new MqttMessage();
				message.setType("3002");
				message.setAppId(appId);
				message.setId(selectedId);
				message.setOperation("d");
				ErrorHandler.prepare(message);
				// One delete loader is built and reused, until release cancels it.
				if(null == deleteLoader)
				{
					
					Context context = wc.getContext();
					deleteLoader = new ListLoader(wc, 
							new LoaderContext(context), this);
				}
				deleteLoader.send(message, true);
			}
			else
			{
				ret = super.onOptionSelected(dialog, index);
			}
		}
			break;
		default:
			ret = super.onOptionSelected(dialog, index);
			
		}
		return ret;
	}
	
	@Override
	protected final void release()
	{
		// Release cancels a pending delete, dismisses the dialog, releases the adapter and
		// destroys loader 20003, then calls the superclass release last.
		if(deleteLoader != null)
		{
			deleteLoader.cancel();
			deleteLoader = null;
		}
		
		if(null != optionsDialog)
		{
			if(optionsDialog.isShowing())
				optionsDialog.dismiss();
			optionsDialog = null;
		}
		if(adapter != null)
		{
			adapter.release();
		}
		
		ActionRouter.destroyLoader(getWidgetContext(), 20003);
		super.release();
	}

	/**
	 * The reply to the delete request is not handled here.
	 */
	@Override
	public final void onLoadResult(ListLoader requestor,
			String requestId, String xml)
	{
		
	}

	@Override
	public Loader<List> onCreateLoader(int id, Bundle args)
	{
		final WidgetContext wc = getWidgetContext();
		// Items are loaded for the app id, message id and current user of the widget context.
		return new SortableItemLoader(wc.getContext(), wc.getAppId(), wc.getMsgId(), UserInfo.getInstance().getUserId());
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int index,
			long id)
	{
		// Cleared so that a later option 0 is not taken as a delete.
		longPressed = false; 
		Object item = parentView.getItemAtPosition(index);
		if(item instanceof SortableItem)
		{
			SortableItem sortable = (SortableItem)item;
			openItem(parentView, index, sortable.getId(), sortable.getName(), sortable.getType());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int index, long id)
	{
		boolean ret = false;

		Object item = parent.getItemAtPosition(index);
		if(item instanceof SortableItem)
		{
			SortableItem sortable = (SortableItem)item;
			int type = sortable.getType();
			// Only items of type -15 open the options and consume the long press. Other items
			// return false, so the press is not consumed.
			if(type == -15) 
			{
				longPressed = true;
				selectedId = sortable.getId();
				toggleOptionsDialog();
				ret = true;
			}
		}
		
		return ret;
	}

	@Override
	public void onLoadFinished(Loader loader,  Object data)
	{
		List<SortableItem> items = (List<SortableItem>)data;
		final WidgetContext wc = getWidgetContext();
		// User ids of every item, duplicates included, are handed to ContactLoader for preloading
		// before the adapter is created or updated. An empty or null result skips this step.
		if(null != items
				&& ! items.isEmpty())
		{
			ArrayList<String> userIds = new ArrayList<String>();
			
			for (Object item : items)
			{
				if(item instanceof SortableItem)
				{
					SortableItem s = (SortableItem)item;
					userIds.add(s.getUserId());
				}
			}
			ContactLoader.getInstance(wc.getContext(), UserInfo.getInstance().getUserId())
				.preload(userIds.toArray(new String[userIds.size()]));
			userIds.clear();
		}
		
		
		// The first result creates and sets the adapter, even with null items. Later results
		// replace the items, notify the list and call onListUpdated, which only this path calls.
		if(null == adapter)
		{
			adapter = new QuestionDeleteListAdapter(this, items, wc.getContext(), 
					UserInfo.getInstance().getUserId());
			setAdapter(adapter);
		}
		else
		{
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
			onListUpdated();
		}
		
	}

	/**
	 * Nothing is cleared on reset, so the adapter keeps its last items.
	 */
	@Override
	public void onLoaderReset(Loader loader)
	{
		
	}
	
	private QuestionDeleteListAdapter adapter;
	private boolean longPressed = false;
	private String selectedId;
	private Dialog optionsDialog;
	
	private ListLoader deleteLoader;
	
}
