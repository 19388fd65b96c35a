/*
 * Footer selector that decides whether a shared message goes to a whole class or to a person, and
 * writes that choice into the message when the task finishes. loadView reads the contact id and
 * fixes the range to class when the contact's type is 11; otherwise role type 13 can toggle the
 * range by tapping. updateRangeView repaints the title, name and icon after each change.
 * onTaskDone then sets the category, subtype and grouping from the contact id before handing on to
 * the base.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;

public class ShareRangeSelector extends Widget implements View.OnClickListener {

	/**
	 * True for class range. It starts false unless the contact type is 11.
	 */
	private boolean classRange;

	private TextView titleView;
	private TextView nameView;
	private ImageView iconView;

	/**
	 * Set together with classRange for type 11 contacts, so their range can't be toggled.
	 */
	private boolean fixedRange;
	private String contactId;


    @Override
    protected final View loadView(View contentView, LayoutInflater inflater, ViewGroup container) {

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.foot_range_selector, container, false);
            WidgetContext wc = getWidgetContext();
            final Bundle args = wc.getArgs();
            contactId = args.getString("contact_id");

			int range = Contact.getTypeOrInvalid(wc.getContext(), contactId, UserInfo.getInstance().getUserId());
			if (11 == range) {
				fixedRange = true;
				classRange = true;
			}

            if (!fixedRange) {
                // 区间配置
                wc.getContext();
                UserInfo.getInstance().getUserId();

                // For any other role the view gets no listener, so the range stays at person.
                if (13 == UserRole.getRoleType()) {
                    View rangeView = contentView.findViewById(R.id.rang_view);
                    rangeView.setOnClickListener(this);
                }
            }

            titleView = (TextView) contentView.findViewById(R.id.rang_title);
            nameView = (TextView) contentView.findViewById(R.id.rang_name);
            iconView = (ImageView) contentView.findViewById(R.id.rang_icon);
            updateRangeView();
        }

        return contentView;
    }

	/**
	 * Text colour, name and icon all follow classRange, which keeps the three in step.
	 */
	private void updateRangeView() {
		Context context = getWidgetContext().getContext();

		int txtColor;
		if (classRange) {
			txtColor = context.getResources().getColor(R.color.widget_range_class_color);
		} else {
			txtColor = context.getResources().getColor(R.color.widget_rang_person_color);
		}
		titleView.setTextColor(txtColor);
		nameView.setTextColor(txtColor);

		if (classRange) {
			nameView.setText(context.getString(R.string.widget_share_rang_class));
			iconView.setImageResource(R.drawable.ic_share_class);
		} else {
			nameView.setText(context.getString(R.string.widget_share_rang_person));
			iconView.setImageResource(R.drawable.ic_share_person);
		}
    }

    @Override
    protected final boolean onTaskDone(WidgetDataHolder userData, boolean timeout) {
        final MqttMessage entity = userData.getMsgData();

        // For a toggleable range, the category is the contact's org id, the grouping is the
        // contact, and subtype "15" is set only for class range. For a fixed range, the contact id
        // is both category and grouping, and the subtype is always "15".
        if (!fixedRange) {
            WidgetContext wc = getWidgetContext();
            Context context = wc.getContext();
            final String orgId = Contact.getOrgIdById(context, contactId, UserInfo.getInstance().getUserId());
			entity.setCategoryId(orgId);

			if (classRange) {
				entity.setSubType("15");
			}
			entity.setGrouping(contactId);
		} else {
			entity.setCategoryId(contactId);
			entity.setGrouping(contactId);
			entity.setSubType("15");
		}
		return super.onTaskDone(userData, timeout);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rang_view:
			classRange = !classRange;
			updateRangeView();
			break;

		default:
			break;
		}

	}
	
    
}
