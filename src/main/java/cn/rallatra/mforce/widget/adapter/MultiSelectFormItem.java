package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.app.AppGlobals;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.SelectGroupsAndPersons;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Form item for picking contacts. When "multipleSelect" is false it keeps a plain id list and uses
 * the picker for request 3052. When true it keeps separate group and person id lists and uses
 * request 3060. The summary shows names in the first mode and counts in the second.
 */
public class MultiSelectFormItem extends Widget implements OnClickListener {

	/**
	 * Set only when the "cache" property is "1"; cached selections are then restored once per
	 * category.
	 */
	private boolean cacheEnabled;
	// The current category id.
	private String categoryId;
	// The source id.
	private String sourceId;
	
	/**
	 * Read from the property bag in createView. It decides which picker onClick opens and how the
	 * summary is built.
	 */
	private boolean multipleSelect;
	
	// The selected ids.
	private ArrayList<String> selectedIds;
	// The selected users
	private List<Contact> selectedUsers;
	// The selected person ids. This field is only for multi-selection mode.
	private ArrayList<String> selectedPersonIds;
	// The selected group ids. This field is only for multi-selection mode.
	private ArrayList<String> selectedGroupIds;
	
	private TextView summaryView;
	private View childContainer;

	public MultiSelectFormItem() {
	}
	
	/**
	 * Copies value, name and extra into the contact. The type falls back to 1 when the item's type
	 * is null, empty or not an integer, so "abc" gives 1 and "7" gives 7.
	 */
	private static void fillUserInfo(ContactItem item, Contact user) {
		user.setContactId(item.getValue());
		user.setName(item.getName());
		user.setExtra(item.getExtra());
		String type = item.getType();
		if (type != null && type.length() > 0) {
			try {
				user.setType(Integer.parseInt(type));
				return;
			} catch (Exception e) {
				
			}
		}
		user.setType(1);
	}
	
	/**
	 * Replaces the selected contacts with those found for the ids and refreshes the summary. In
	 * multi mode found contacts are only appended to the group or person id lists, so callers must
	 * clear those first to replace them. Null or empty ids clear the summary and contacts but
	 * leave the group and person lists and selectedIds as they are.
	 */
	private void loadSelection(String[] ids) {
		if (ids != null && ids.length > 0) {
			List<Contact> users = selectedUsers;
			if (users == null) {
				users = selectedUsers = new ArrayList<Contact>();
			} else {
				users.clear();
			}
			Context context = getWidgetContext().getContext();
			String selfId = UserInfo.getInstance().getUserId();
			int count = ids.length;
			ArrayList<String> pendingIds = new ArrayList<String>();
			for (int i = 0; i < count; i ++) {
				pendingIds.add(ids[i]);
				// Query in batches of 400 ids.
				if ((i + 1) % 400 == 0 || i == (count - 1)) {
					// Runs at every 400th id and at the last one, so 950 ids make queries of 400,
					// 400 and 150 ids.
					ArrayList<Contact> resultUsers = Contact.listByIdsUser(context, 
							pendingIds.toArray(new String[pendingIds.size()]), selfId);
					if (resultUsers != null) {
						for (Contact user : resultUsers) {
							users.add(user);
							if (multipleSelect) {
								int type = user.getType();
								// In multi mode types 2, 7, 11, 3 and 4 count as groups and every
								// other type as a person.
								if (type == 2 || type == 7 ||
										type == 11 || type == 3 
										|| type == 4) {
									if (selectedGroupIds == null) {
										selectedGroupIds = new ArrayList<String>();
									}
									selectedGroupIds.add(user.getContactId());
								} else {
									if (selectedPersonIds == null) {
										selectedPersonIds = new ArrayList<String>();
									}
									selectedPersonIds.add(user.getContactId());
								}
							}
						}
						resultUsers.clear();
					}
					pendingIds.clear();
				}
			}
			if (!multipleSelect) {
				updateSummaryFromUsers();
			} else {
				updateSummaryFromGroupsAndPersons();
			}
		} else {
			summaryView.setText("");
			if (selectedUsers != null)
				selectedUsers.clear();
		}
	}
	
	/**
	 * Joins names with commas. A null name still adds its comma, so "A", null, "B" gives "A,,B";
	 * only the final trailing comma is removed.
	 */
	private void updateSummaryFromUsers() {
		if (selectedUsers != null && !selectedUsers.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			String name;
			for (Contact user : selectedUsers) {
				name = user.getName();
				if (name != null) {
					builder.append(name);
				}
				builder.append(",");
			}
			int length = builder.length();
			if (length > 0) {
				builder.deleteCharAt(length - 1);
			}
			summaryView.setText(builder.toString());
		} else {
			summaryView.setText("");
		}
	}
	
	/**
	 * Shows the person count, then a separator, then the group count; a part is left out when its
	 * list is null or empty. The person wording depends on whether AppConfig.version is the school
	 * version.
	 */
	private void updateSummaryFromGroupsAndPersons() {
		if ((selectedGroupIds != null && !selectedGroupIds.isEmpty()) 
				|| (selectedPersonIds != null 
				&& !selectedPersonIds.isEmpty())) {
			StringBuilder builder = new StringBuilder();
			Context context = getWidgetContext().getContext();
			if (selectedPersonIds != null && !selectedPersonIds.isEmpty()) {
				if (AppConfig.version == Versions.SCHOOL) {
					builder.append(context.getString(R.string.widget_org_list_selector_persons_count_school
							, selectedPersonIds.size()));
				} else {
					builder.append(context.getString(R.string.widget_org_list_selector_persons_count_default
							, selectedPersonIds.size()));
				}
			}
			if (selectedGroupIds != null && !selectedGroupIds.isEmpty()) {
				if (builder.length() > 0) {
					builder.append(context.getString(R.string.widget_org_list_selector_values_seperator));
				}
				builder.append(context.getString(R.string.widget_org_list_selector_groups_count
						, selectedGroupIds.size()));
			}
			summaryView.setText(builder.toString());
		} else {
			summaryView.setText("");
		}
	}
	
	/**
	 * Runs setup only on first inflation. When the widget context is not ready and not view-only,
	 * it restores the selection cached for the page's category.
	 */
	@Override
	protected final View loadView(View view, LayoutInflater inflater,
			ViewGroup container) {
		if (view == null) {
			view = inflater.inflate(R.layout.widget_form_item_multi, container, false);
			childContainer = view.findViewById(R.id.widget_child_container);
			childContainer.setOnClickListener(this);
			
			TextView keyView = (TextView) view.findViewById(R.id.widget_form_item_key);

			summaryView = (TextView) view.findViewById(R.id.widget_form_item_value);
			
			PropertyBag bag = getProperty();
			// multiple or not
			multipleSelect = ActionRouter.getBoolean(bag, "multipleSelect");
			if (multipleSelect) {
				summaryView.setGravity(Gravity.RIGHT);
			}
			
			String label = ActionRouter.getTitle(bag);
			if (label != null) {
				keyView.setText(label);
			}
			final WidgetContext wctx = getWidgetContext();
			
			// The behavior id serves as the source id in the cache lookup below.
			sourceId = wctx.getBehaviorId();
			
			// restore cached data
			if (!wctx.isReady() && !ActionRouter.isReadOnly(wctx)) {
				if (bag.has("cache")) {
					String value = bag.getString("cache");
					if ("1".equals(value)) {
						Bundle pageArgs = wctx.getArgs();
						String selectedCategoryId;
						if (pageArgs != null && pageArgs.containsKey("category_id")) {
							selectedCategoryId = pageArgs.getString("category_id");
						} else {
							selectedCategoryId = null;
						}
						if (StringUtils.isEmpty(selectedCategoryId)) {
							// A missing or empty "category_id" argument maps to category "0".
							selectedCategoryId = "0";
						}
						cacheEnabled = true;
						if (cacheEnabled) {
							// Skips the lookup when this category was already loaded by this
							// instance.
							if (!StringUtils.isEqual(selectedCategoryId, categoryId)) {
								Context context = wctx.getContext();
								categoryId = selectedCategoryId;
								String moid = wctx.getAppId();
								String userId = UserInfo.getInstance().getUserId();
								// Takes both source id and category id into consideration when query.
								String[] findIds = ContactQuery.queryIds(context, moid, userId, 5, 
										categoryId, sourceId);
								if (findIds == null) {
									// Try query without source id.
									findIds = ContactQuery.queryIds(context, moid, UserInfo.getInstance().getUserId(), 5, 
											categoryId, null);
								}
								// When neither lookup finds ids, selectedIds and the summary stay
								// as they were.
								if (findIds != null && findIds.length > 0) {
									if (selectedIds == null) {
										selectedIds = new ArrayList<String>();
									}
									selectedIds.clear();
									Collections.addAll(selectedIds, findIds);
									
									loadSelection(findIds);
								}
							}
						}
					}
				}
			}
		}
		return view;
	}
	
	/**
	 * Handles results from both pickers; anything other than RESULT_OK goes to the superclass.
	 */
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Single picker: "selected_ids_out" replaces selectedIds. With a null intent
			// selectedIds becomes empty while the shown contacts and summary stay unchanged.
			case 3052:
				if (selectedIds == null) {
					selectedIds = new ArrayList<String>();
				}
				selectedIds.clear();
				if (data != null) {
					final String[] selectedIdsOut = data
							.getStringArrayExtra("selected_ids_out");
					if (selectedIdsOut != null && selectedIdsOut.length > 0) {
						Collections.addAll(selectedIds, selectedIdsOut);
					} 
					loadSelection(selectedIdsOut);
				} 
				break;
			// Group ids come first, then person ids: 2 groups and 3 persons give 5 ids with
			// persons at offsets 2 to 4. The lists are cleared before loadSelection because it
			// only appends; with no ids it clears the summary and contacts.
			case 3060:
				int groupCount, personCount;
				String[] selectedGroupIdsOut = data.getStringArrayExtra("group_ids");
				String[] selectedPersonIdsOut = data.getStringArrayExtra("person_ids");
				groupCount = (selectedGroupIdsOut != null ? selectedGroupIdsOut.length : 0);
				personCount = (selectedPersonIdsOut != null ? selectedPersonIdsOut.length : 0);
				String[] findIds = null;
				if (groupCount > 0 || personCount > 0) {
					findIds = new String[groupCount + personCount];
					if (groupCount > 0) {
						System.arraycopy(selectedGroupIdsOut, 0, findIds, 0, groupCount);
					}
					if (personCount > 0) {
						System.arraycopy(selectedPersonIdsOut, 0, findIds, groupCount, personCount);
					}
				}
				if (selectedGroupIds != null) {
					selectedGroupIds.clear();
				}
				if (selectedPersonIds != null) {
					selectedPersonIds.clear();
				}
				loadSelection(findIds);
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Restores the selection from the message's "cc" items, with the key compared ignoring case.
	 * Items with status "0" or "d" are skipped, and a message with no items changes nothing.
	 */
	@Override
	protected final void onMessage(WidgetDataHolder message) {
	    MqttMessage msgData = message.getMsgData();
	    
	    if (msgData != null) {
	        
	        List<ContactItem> contactItems = msgData.getItems();
	        
	        if (contactItems == null || contactItems.isEmpty()) {
	        	return;
	        }
	        
	        // Single mode keeps only items of types 2, 7, 11, 3 and 4. The selection is replaced
	        // only when at least one such item is found.
	        if (!multipleSelect) {
		        
        		ArrayList<String> contactIds = null;
        		ArrayList<Contact> users = null;
        		
		        String typePerson = String.valueOf(2);
		        String typeTeacher = String.valueOf(7);
		        String typeStudent = String.valueOf(11);
		        String typeClassGroup = String.valueOf(3);
		        String typeClassMember = String.valueOf(4);
		        
		        for ( ContactItem item : contactItems ) {
		        	String status = item.getStatus();
		        	if ("0".equals(status) || "d".equals(status)) {
		        		continue;
		        	}
		        	String key = item.getKey();
		        	if (StringUtils.equalsIgnoreCase("cc", key)) {
		        		String itemType = item.getType();
	        			if (typePerson.equals(itemType) 
	        			 || typeTeacher.equals(itemType) 
	        			 || typeStudent.equals(itemType) 
	        			 || typeClassGroup.equals(itemType)
	        			 || typeClassMember.equals(itemType)) {
		        			String value = item.getValue();
		        			if (contactIds == null) {
		        				contactIds = new ArrayList<String>();
		        			}
		        			contactIds.add(value);
		        			
		        			Contact newUser = new Contact();
		        			fillUserInfo(item, newUser);
		        			if (users == null) {
		        				users = new ArrayList<Contact>();
		        			}
		        			users.add(newUser);
	        			}
		        	}
		        }
		        if (contactIds != null && !contactIds.isEmpty()) {
		        	selectedIds = contactIds;
		        	selectedUsers = users;
		        	updateSummaryFromUsers();
		        }
	        } else {
        		// Multi mode keeps every "cc" item: types 2, 7, 11, 3 and 4 go to group ids, the
        		// rest to person ids. All three fields are replaced even when nothing matched,
        		// leaving them null.
        		ArrayList<Contact> users = null;
        		
        		ArrayList<String> groupIds = null;
        		ArrayList<String> personIds = null;
		        
		        String typePerson = String.valueOf(2);
		        String typeTeacher = String.valueOf(7);
		        String typeStudent = String.valueOf(11);
		        String typeClassGroup = String.valueOf(3);
		        String typeClassMember = String.valueOf(4);
		        
		        for ( ContactItem item : contactItems ) {
		            String status = item.getStatus();
		            if ("0".equals(status) || "d".equals(status)) {
		        		continue;
		        	}
		        	String key = item.getKey();
		        	if (StringUtils.equalsIgnoreCase("cc", key)) {
		        		ArrayList<String> targetList;
		        		String itemType = item.getType();
	        			if (typePerson.equals(itemType) 
	        			 || typeTeacher.equals(itemType) 
	        			 || typeStudent.equals(itemType) 
	        			 || typeClassGroup.equals(itemType)
	        			 || typeClassMember.equals(itemType)) {
	        				if (groupIds == null) {
	        					groupIds = new ArrayList<String>();
	        				}
	        				targetList = groupIds;
	        			} else {
	        				if (personIds == null) {
	        					personIds = new ArrayList<String>();
	        				}
	        				targetList = personIds;
	        			}
	        			String value = item.getValue();
	        			targetList.add(value);
	        			
	        			Contact newUser = new Contact();
	        			fillUserInfo(item, newUser);
	        			if (users == null) {
	        				users = new ArrayList<Contact>();
	        			}
	        			users.add(newUser);
	        				
		        	}
		        }
		        selectedUsers = users;
		      	selectedPersonIds = personIds;
		      	selectedGroupIds = groupIds;
		      	updateSummaryFromGroupsAndPersons();
	        }
	        
	    }
        
	}

	@Override
	protected final View getDividerTarget() {
		return childContainer;
	}
	
	/**
	 * After a success with nothing selected, shows the required hint and returns false. Otherwise
	 * the contacts are written under "cc". After a success in multi mode, "cc" items of type 1, 13
	 * or 12 are marked.
	 */
	@Override
	protected final boolean onTaskDone(WidgetDataHolder data, boolean success) {
		if (success && (selectedUsers == null || selectedUsers.isEmpty())) {
			ActionRouter.showRequiredHint(getProperty(), getWidgetContext());
			return false;
		}
		MqttMessage msgData = data.getMsgData();
		ContactFieldWriter.write(msgData, "cc", selectedUsers );
		if (success && multipleSelect) {
			List<ContactItem> items = msgData.getItems();
			if (items != null && !items.isEmpty()) {
				String typeNormal = String.valueOf(1);
				String typeNormal2 = String.valueOf(13);
				String typeOrganization =  String.valueOf(12);
				for (ContactItem item : items) {
					String key = item.getKey();
					if ("cc".equals(key)) {
						String itemType = item.getType();
		    			if (typeNormal.equals(itemType) || typeNormal2.equals(itemType) || 
		    					typeOrganization.equals(itemType)) {
		    				item.setMarked(true);
		    			}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Opens the picker for the current mode with the current selection as preselection, or null
	 * when it is empty. Request codes 3052 and 3060 must match the cases in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		WidgetContext wctx;
		Intent intent;
		switch (v.getId()) {
		case R.id.widget_child_container:
			if (!multipleSelect) {
				wctx = getWidgetContext();
				String[] selectedIdsArray = null;
				if (selectedIds != null && !selectedIds.isEmpty()) {
					selectedIdsArray = selectedIds.toArray(new String[selectedIds.size()]);
				}
				intent = AppGlobals.contactPickerFactory
						.createSelectIntent(wctx.getContext(), selectedIdsArray, null);
				ActionRouter.startActivityForResult(wctx, intent,
						3052);
				break;
			}
			wctx  = getWidgetContext();
			String[] selectedGroupIdsArray = null;
			if (selectedGroupIds != null && !selectedGroupIds.isEmpty()) {
				selectedGroupIdsArray = selectedGroupIds.toArray(new String[selectedGroupIds.size()]);
			}
			String[] selectedPersonIdsArray = null;
			if (selectedPersonIds != null && !selectedPersonIds.isEmpty()) {
				selectedPersonIdsArray = selectedPersonIds.toArray(new String[selectedPersonIds.size()]);
			}
			intent = SelectGroupsAndPersons.createIntent(wctx.getContext(),
					selectedGroupIdsArray, selectedPersonIdsArray);
			ActionRouter.startActivityForResult(wctx, intent, 
					3060);
			break;
		}
	}

}
