/*
 * Shows the chosen people as one label line and writes them, with a target and grouping, into the
 * outgoing message. loadView reads the args once, loads the selected contacts sorted by the
 * "quanPin" key and builds the label from their names; it also resolves contactName from
 * contact_id. onMessage rebuilds the list from the message items: in visible mode from items keyed
 * "evaluation", in hidden mode from items keyed by a category id of the app. It then sends event
 * 1037 with the text. awardPersons and awardText are set there and read by onTaskDone,
 * isCustomBackHandled and onPickRequested, and onTaskDone refuses to send with nobody chosen.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.CategoryEntry;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.util.ArrayList;
import java.util.List;

public class AwardPersonFragment extends LabelWidget {
	
	private String[] selectedIds;
	private ArrayList<Contact> awardPersons;
	private String contactId;
	private String filterType;
	/**
	 * A later lookup that finds no contacts keeps the previous text, because awardText is only
	 * reassigned when the list is non-empty.
	 */
	private String awardText;
	private String contactName;
	private boolean hiddenToUser;

	@Override
	protected final boolean isDetachable() {
		return true;
	}

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
		// Setup runs only when no view is being reused, so the args are read once per built view.
		if (convertView == null) {
			WidgetContext context = getWidgetContext();
			Bundle args = context.getArgs();
			this.filterType = args.getString("filter_type");
			this.selectedIds = args.getStringArray("selected_ids_in");
			this.contactId = args.getString("contact_id");

			awardPersons = Contact.listByIdsOrdered(context.getContext(), selectedIds, UserInfo.getInstance().getUserId(), "quanPin");
			if (awardPersons != null && !awardPersons.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (Contact person : awardPersons) {
					// Each name is followed by a full-width comma and the last one is removed
					// below, e.g. names A and B give "A，B，", then "A，B". That string is then
					// formatted into R.string.widget_student.
					sb.append(person.getName()).append("，");
				}
				// The list is non-empty here, so at least one separator exists to delete.
				sb.deleteCharAt(sb.length() - 1);
				awardText = context.getContext().getString(R.string.widget_student, sb.toString());
			}

			convertView = super.loadView(convertView, inflater, container);

			setListParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			setItem(awardText != null ? awardText : "");
			// This flag, read from the "hidderToUser" property, selects which items onMessage
			// matches and whether onTaskDone writes "evaluation" fields.
			hiddenToUser = ActionRouter.getBoolean(getProperty(), "hidderToUser");
			this.contactId = args.getString("contact_id");
			if(!StringUtils.isEmpty(contactId)){
				Contact contact = Contact.findWithDetails(context.getContext(), contactId, UserInfo.getInstance().getUserId());
				// A contact of type 12 is targeted by its org id, and any other contact, or one
				// not found, by the contact id itself; contactName stays null when contact_id is
				// empty.
				if(null != contact && 12 == contact.getType()){
					contactName = contact.getOrgId();
				}else{
					contactName = contactId;
				}
			}
		}
		return convertView;
	}

	@Override
	protected final void onMessage(WidgetDataHolder dataHolder) {
		WidgetContext context = getWidgetContext();
		MqttMessage msg = dataHolder.getMsgData();
		List<ContactItem> items = msg.getItems();
		
		// In visible mode only items whose key is "evaluation" name a person.
		if(!hiddenToUser){
			if(items == null || items.isEmpty()){
				return;
			}
			List<String> idList = new ArrayList<String>();
			for(ContactItem contactItem : items){
				if("evaluation".equals(contactItem.getKey())){
					idList.add(contactItem.getValue());
				}
			}
			if(!idList.isEmpty()){
				awardPersons = Contact.listByIdsUser(context.getContext(), 
						idList.toArray(new String[idList.size()]), UserInfo.getInstance().getUserId());
				if (awardPersons != null && !awardPersons.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (Contact person : awardPersons) {
						sb.append(person.getName()).append("，");
					}
					sb.deleteCharAt(sb.length() - 1);
					// Unlike the load-time text, this one is not put into widget_student and ends
					// with a full-width colon, e.g. "A，B：".
					awardText = sb.append("：").toString();
				}

				setItem(awardText != null ? awardText : "");
				// Event 1037 carries awardText, which is still null if no lookup has ever found
				// anyone.
				context.sendEvent(this, 1037, awardText);
			}
			return;
		}
		
		if(items == null || items.isEmpty()){
			return;
		}
		List<String> idList = new ArrayList<String>();
		// In hidden mode an item counts when its key equals the category id of any entry for this
		// app and user; its value is added once per matching entry.
		ArrayList<CategoryEntry> values = CategoryEntry.listByAppAndUser(
				context.getContext(), context.getAppId(), UserInfo.getInstance().getUserId());
		// With no category entries nothing changes and no event is sent.
		if(values != null && !values.isEmpty()){
			for (CategoryEntry entry : values) {
				String cgId = entry.getCgId();
				for (ContactItem contactItem : items) {
					if(StringUtils.isEqual(cgId, contactItem.getKey())){
						idList.add(contactItem.getValue());
					}
				}
			}
			if(!idList.isEmpty()){
				awardPersons = Contact.listByIdsUser(context.getContext(), 
						idList.toArray(new String[idList.size()]), UserInfo.getInstance().getUserId());
				if (awardPersons != null && !awardPersons.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (Contact person : awardPersons) {
						sb.append(person.getName()).append("，");
					}
					sb.deleteCharAt(sb.length() - 1);
					awardText = sb.append("：").toString();
				}

				setItem(awardText != null ? awardText : "");
				context.sendEvent(this, 1037, awardText);
			}
		}
	}

	@Override
	protected final boolean onTaskDone(WidgetDataHolder dataHolder, boolean isSending) {
		WidgetContext context = getWidgetContext();
		// Only sending is blocked on an empty list; with isSending false the message is still
		// filled.
		if (isSending && (awardPersons == null || awardPersons.isEmpty())) {
			ActionRouter.showToast(context, R.string.please_selected_award_person);
			return false;
		}
		MqttMessage msg = dataHolder.getMsgData();
		if(!hiddenToUser){
			// In hidden mode the people are not written as "evaluation" fields; only the content
			// text carries them.
			ContactFieldWriter.write(msg, "evaluation", awardPersons);
		}
		if (!StringUtils.isEmpty(awardText)) {
			msg.setContent(awardText);
		}
		// Both values are null when no contact_id arg was given.
		msg.setTargetId(contactName);
		msg.setGrouping(contactId);
		msg.setType("15");
		msg.setLevel("5");
		return true;
	}

	@Override
	protected final boolean isCustomBackHandled() {
		// Back is handled by this widget only while at least one person is chosen.
		return awardPersons != null && !awardPersons.isEmpty();
	}

	@Override
	protected final void onPickRequested() {
		WidgetContext context = getWidgetContext();
		context.sendEvent(this, 1037, awardText);
	}

}
