package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.logic.transport.data.GrowthHeightData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.EditHeightWeight;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.core.WidgetDataHolder;
import cn.ixdevan.sxyf.R;

/**
 * A form row for the height and weight of the page's contact ("contact_id"): a tap opens the
 * height and weight form with the record entered so far, and the row shows what it gives back. The
 * sent message carries the record as a growth record (extension type "0", the record's JSON as
 * its extension: what GrowHeightCard and the growth feed show), under the growth feed's keys of
 * the contact (ContactFeedFragment.fillContactParams): a pupil's class and the pupil, or a class
 * for both; it goes to the contact, as the title bar's submitUsers addresses it. Without a record
 * the page is not sent.
 */
public class GrowHeightItem extends BaseFormWidget {

    private static final int REQUEST_HEIGHT = 4010;

    private String heightInfo;

    @Override
    public void onClick(View v) {
        WidgetContext context = getWidgetContext();
        ActionRouter.startActivityForResult(context, EditHeightWeight.newIntent(context.getContext(), heightInfo),
                REQUEST_HEIGHT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_HEIGHT || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // a deleted record comes back without one
        heightInfo = data.getStringExtra("height_info");
        GrowthHeightData record = GrowthHeightData.parse(heightInfo);
        Context context = getWidgetContext().getContext();
        String height = record != null && record.getHeight() != 0
                ? context.getString(R.string.growth_height_format, number(record.getHeight())) : "";
        String weight = record != null && record.getWeight() != 0
                ? context.getString(R.string.growth_weight_format, number(record.getWeight())) : "";
        setValueText((height + " " + weight).trim());
    }

    /** A whole value without its fraction (120, 20.5). */
    private static String number(float value) {
        return value % 1 == 0 ? String.valueOf((int) value) : String.valueOf(value);
    }

    @Override
    protected boolean onTaskDone(WidgetDataHolder holder, boolean validate) {
        WidgetContext context = getWidgetContext();
        if (StringUtils.isEmpty(heightInfo)) {
            ActionRouter.showToast(context, R.string.growth_input_height_or_weight);
            return false;
        }
        MqttMessage message = holder.getMsgData();
        message.setExtensionType("0");
        message.setExtension(heightInfo);
        String contactId = context.getArgs() != null ? context.getArgs().getString("contact_id") : null;
        Contact contact = Contact.findWithDetails(context.getContext(), contactId, UserInfo.getInstance().getUserId());
        message.setCgId(contact != null && 12 == contact.getType() ? contact.getOrgId() : contactId);
        message.setGroupRule(contactId);
        if (contact != null) {
            ContactItem ccUser = new ContactItem();
            ContactFiller.fill(contact, ccUser, "cc", "1");
            message.setItems(new ArrayList<ContactItem>(Collections.singletonList(ccUser)));
        }
        return true;
    }
}
