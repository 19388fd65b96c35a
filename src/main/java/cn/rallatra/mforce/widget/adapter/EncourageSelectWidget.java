/*
 * Lets the user pick an encouragement category from a grid, then writes the picked category and
 * the selected contacts into the outgoing message when the task finishes. loadView reads the
 * filter type, preselected ids and contact id from the arguments, loads the starting contact list,
 * hooks the grid to a loader manager and asks for fresh categories for the user's role. The grid
 * reports picks through onItemSelected, and an incoming message can replace the contact list in
 * onMessage. onTaskDone checks both before filling the message.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.CategoryLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.CategoryEntry;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.view.EncourageGridView;
import cn.rallatra.mforce.ui.view.ItemSelectListener;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContainer;
import cn.rallatra.mforce.widget.core.WidgetContainer.ContainerType;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.util.ArrayList;
import java.util.List;

public class EncourageSelectWidget extends Widget implements ItemSelectListener {

	/**
	 * Last category picked in the grid. It stays null until the user picks, and onTaskDone treats
	 * null as nothing chosen.
	 */
	private CategoryEntry selector;
	private EncourageGridView gridView;
	private int userRole;

	private ArrayList<Contact> selectedUsers;
	private String[] selectedIds;
	private String filterType;
	private String contactId;
	private String hintText;

	@Override
    protected final View loadView(View contentView, LayoutInflater inflater, ViewGroup container) {
		
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.encourage_gridview, container, false);
			final WidgetContext wc = getWidgetContext();

			Bundle args = wc.getArgs();
			filterType = args.getString("filter_type");
			selectedIds = args.getStringArray("selected_ids_in");
			contactId = args.getString("contact_id");
			// Contacts for the incoming ids, ordered by the "quanPin" column.
			selectedUsers = Contact.listByIdsOrdered(wc.getContext(), selectedIds, UserInfo.getInstance().getUserId(), "quanPin");

			gridView = (EncourageGridView) contentView.findViewById(R.id.list_encourage);
			final WidgetContainer container2 = wc.getContainer();
			final ContainerType ctype = container2.getType();
			final Object owner = container2.getOwner();
			final LoaderManager lm;
			// The loader manager comes from the owning fragment, or from the owning activity only
			// when that activity is a FragmentActivity. Any other container passes null to the
			// grid.
			if (ctype == ContainerType.FRAGMENT) {
				final Fragment ownerFrag = (Fragment) owner;
				lm = ownerFrag.getLoaderManager();
			} else if (ctype == ContainerType.ACTIVITY && (owner instanceof FragmentActivity)) {
				final FragmentActivity actObj = (FragmentActivity) owner;
				lm = actObj.getSupportLoaderManager();
			} else {
				lm = null;
			}

			gridView.load(lm, wc.getAppId(), UserInfo.getInstance().getUserId(), this, true);
			// the grid lists the app's stored categories: those of the user's role come (changed
			// since the stored ones) as the news list fetches its own
			String role = UserRole.getRoleCode(wc.getContext(), UserInfo.getInstance().getUserId());
			CategoryEntry first = CategoryEntry.findFirstByComId(wc.getContext(), wc.getAppId(),
					UserInfo.getInstance().getUserId(), role);
			// With no stored category for the role, the update time passed is null.
			new CategoryLoader(wc.getContext()).load(wc.getAppId(), role, first != null ? first.getUpdateTime() : null, null);
			wc.getContext();
			UserInfo.getInstance().getUserId();
			this.userRole = UserRole.getRoleType();
			// Hint that onTaskDone shows when the task times out with no category picked.
			hintText = ActionRouter.getHint(getProperty());
		}

		return contentView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onItemSelected(CategoryEntry selector) {
		this.selector = selector;
	}

	@Override
	protected final void onMessage(WidgetDataHolder msgHolder) {
		super.onMessage(msgHolder);

		final WidgetContext wc = getWidgetContext();

		final MqttMessage entity = msgHolder.getMsgData();
		final List<ContactItem> itemList = entity.getItems();

		if (itemList != null && !itemList.isEmpty()) {

			final ArrayList<String> idList = new ArrayList<String>();
			final ArrayList<CategoryEntry> categoryList = CategoryEntry.listByAppAndUser(
					wc.getContext(), wc.getAppId(), UserInfo.getInstance().getUserId());

			// Keeps the contact ids of message items whose category id matches a category stored
			// for this app and user. For example, items with categories A and C checked against
			// stored A and B yield only the A item's contact. A stored list that holds the same id
			// twice adds that item twice.
			if (categoryList != null && !categoryList.isEmpty()) {
				for (CategoryEntry category : categoryList) {
					String cgId = category.getCgId();
					for (ContactItem item : itemList) {
						if (StringUtils.isEqual(cgId, item.getCgId())) {
							idList.add(item.getContactId());
						}
					}
				}

				if (!idList.isEmpty()) {
					final String[] ids = idList.toArray(new String[idList.size()]);
					// Replaces the contacts from loadView only when at least one id matched.
					this.selectedUsers = Contact.listByIdsUser(wc.getContext(), ids, UserInfo.getInstance().getUserId());
					if (selectedUsers != null && !selectedUsers.isEmpty()) {
						final StringBuilder sb = new StringBuilder();
						for (Contact child : selectedUsers) {
							sb.append(child.getName());
							sb.append("，");
						}
						sb.deleteCharAt(sb.length() - 1);
						sb.append("：");
					}
				}
			}
		}

	}


    @Override
    protected final boolean onTaskDone(WidgetDataHolder msgHolder, boolean isTimeout) {
    	boolean success = false;
    	
    	final WidgetContext wc = getWidgetContext();
    	// There are three outcomes. A timeout with no pick shows the hint, if one exists, and
    	// fails. A pick with at least one contact fills the message and succeeds. Any other case,
    	// such as no pick before the timeout or no contacts, fails silently.
    	if (selector == null && isTimeout) {

			if (!StringUtils.isEmpty(hintText)) {
				ActionRouter.showToast(wc, hintText);
			}

        } else {
        	if (selector != null && (selectedUsers != null && !selectedUsers.isEmpty()) ) {
				final String msgType = selector.getCgId();
				final MqttMessage entity = msgHolder.getMsgData();
				ContactFieldWriter.write(entity, msgType, selectedUsers);
				entity.setImportant("1");
				entity.setMsgType(msgType);
				success = true;
			}
		}
		return success;
	}

}
