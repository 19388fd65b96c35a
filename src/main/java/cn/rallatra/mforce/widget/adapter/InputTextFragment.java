/*
 * Free-text input that fills the outgoing message content and, depending on properties and args,
 * its grouping, target and type. loadView builds the view once, adds an optional length filter and
 * hint and the InputTextWatcher, then loads the initial text and the contact from the args.
 * textClean and textDirty are shared with InputTextWatcher: each programmatic setText sets
 * textClean first, so only user edits set textDirty, which isDetachable reports. onTaskDone copies
 * the text and the grouping rules into the message.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.TextLengthFilter;
import cn.rallatra.mforce.widget.common.replyexplain.EditTextView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class InputTextFragment extends Widget {
	/**
	 * Grouping from the "grouping" arg, used only when groupingToApp is false.
	 */
	private String grouping;

	private boolean groupingToApp = false;
	private String contactId;

	private EditTextView inputView;
	/**
	 * Set by the watcher on a user edit and never reset here, so once true the widget stays
	 * detachable.
	 */
	boolean textDirty = false;
	/**
	 * One-shot flag consumed by the next afterTextChanged.
	 */
	boolean textClean = false;

	private String hint;
	private TextLengthFilter filterHelper;

	private String contactName;
	private boolean syncClassPic = false;

	@Override
	protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.widget_no_bar_input_text, container, false);
			inputView = (EditTextView) convertView.findViewById(R.id.widget_input_text);
			PropertyBag bag = getProperty();

			hint = ActionRouter.getHint(bag);

			String maxLengthStr = ActionRouter.getMaxLength(bag);
			syncClassPic = ActionRouter.getBoolean(bag, "isSyncClassPic");
			if (!StringUtils.isEmpty(maxLengthStr)) {
				// An unparsable length such as "abc" leaves the maximum at Integer.MAX_VALUE while
				// the filter is still installed.
				int maxLength = Integer.MAX_VALUE;
				try {
					maxLength = Integer.parseInt(maxLengthStr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// The filter object is created once and reused if loadView builds a new view
				// again.
				if (filterHelper == null) {
					filterHelper = new TextLengthFilter(getWidgetContext().getContext());
				}
				// append the length filter to the existing filters
				InputFilter[] filters = inputView.getFilters();
				// The new array is one slot longer, existing filters keep their order and the
				// length filter goes last, e.g. two existing filters give three, with it at index
				// 2.
				InputFilter[] newFilters = new InputFilter[filters != null ? filters.length + 1 : 1];
				if (filters != null && filters.length > 0) {
					System.arraycopy(filters, 0, newFilters, 0, filters.length);
				}
				newFilters[newFilters.length - 1] = filterHelper;
				inputView.setFilters(newFilters);
				filterHelper.setMaxLength(maxLength);
			}
			if (!StringUtils.isEmpty(hint)) {
				inputView.setHint(hint);
			}

			// Only set when the key is present; otherwise it stays false.
			if (bag.has("groupingToAppId")) {
				groupingToApp = ActionRouter.getBoolean(bag, "groupingToAppId");
			}

			// The listener is added before the initial text is set. Setting KEY_TEXT below
			// therefore fires afterTextChanged, so textClean is set first to keep the widget clean.
			inputView.addTextChangedListener(new InputTextWatcher(this));
			WidgetContext context = getWidgetContext();
			Bundle args = context.getArgs();
			if (args != null) {
				if (args.containsKey(SelectItemAdapter.KEY_TEXT)) {
					String initText = args.getString(SelectItemAdapter.KEY_TEXT);
					textClean = true;
					inputView.setText(initText != null ? initText : "");
				}
				if (args.containsKey("contact_id")) {
					contactId = args.getString("contact_id");
					if(!StringUtils.isEmpty(contactId)){
						Contact contact = Contact.findWithDetails(context.getContext(), contactId, UserInfo.getInstance().getUserId());
						// A contact of type 12 is targeted by its org id, any other or missing
						// contact by the id itself.
						if(null != contact && 12 == contact.getType()){
							contactName = contact.getOrgId();
						}else{
							contactName = contactId;
						}
					}
				}

				if (args.containsKey("grouping")) {
					grouping = args.getString("grouping");
				}
			}
		}
		return convertView;
	}

	@Override
	protected final void onMessage(WidgetDataHolder dataHolder) {
		super.onMessage(dataHolder);
		MqttMessage msg = dataHolder.getMsgData();
		String text = msg.getContent();
		// Loading message content is marked clean the same way, so it does not make the widget
		// dirty.
		textClean = true;
		inputView.setText(text != null ? text : "");
	}

	@Override
	protected final boolean isDetachable() {
		return textDirty;
	}

	@Override
	protected final View getDividerTarget() {
		return getView();
	}

	@Override
	protected final boolean onTaskDone(WidgetDataHolder dataHolder, boolean isSending) {
		WidgetContext context = getWidgetContext();
		String content = inputView.getEditText().getText().toString();
		MqttMessage msg = dataHolder.getMsgData();
		msg.setContent(content);
		// groupingToApp wins over the grouping arg, which is used only when non-empty.
		if (groupingToApp) {
			msg.setGrouping(context.getAppId());
		} else if (!StringUtils.isEmpty(grouping)) {
			msg.setGrouping(grouping);
		}

		// With isSyncClassPic and a contact id, grouping is overwritten with contactId after the
		// choices above, and target and type "15" are set.
		if (syncClassPic && !StringUtils.isEmpty(contactId)) {
			msg.setTargetId(contactName);
			msg.setGrouping(contactId);
			msg.setType("15");
		}
		return true;
	}

	@Override
	protected final boolean isCustomBackHandled() {
		// Back is always reported as handled by this widget.
		return true;
	}

}
