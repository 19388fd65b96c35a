/*
 * Runs a two-step award flow from a button. A tap opens a person picker scoped to the contact, the
 * picked ids go to a configured behavior, and that behavior's success is sent to the page as event
 * 1032. attachView fills contactId and personId from the page arguments and the widget properties,
 * and onClick and the 4006 result both read them later, so the button is bound only when both are
 * present.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.extend.school.ui.SelectOrgPerson;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

public class AwardSelectCard extends ActionWidget {
    private String contactId;
    private String personId;

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled step, or a result without an Intent, goes to the base class untouched, so
        // neither request code below ever sees null data.
        if (Activity.RESULT_OK != resultCode || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        WidgetContext widgetContext = getWidgetContext();
        switch (requestCode) {
            case 3062:
                widgetContext.sendEvent(this, 1032);
                break;
            case 4006:
                // The picker's selection (selected_ids_out) becomes selected_ids_in of the next
                // step, together with the same contact and a teacher filter; personId names the
                // behavior to start, and 3062 routes its result back to the case above.
                String[] ids = data.getStringArrayExtra("selected_ids_out");
                Bundle bundle = new Bundle();
                bundle.putString("contact_id", contactId);
                bundle.putStringArray("selected_ids_in", ids);
                bundle.putString("filter_type", "teacher");
                ActionRouter.startBehaviorForResult(widgetContext,
                        widgetContext.getAppId(),
                        null,
                        personId,
                        bundle,
                        3062);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected final void attachView(View view) {
        WidgetContext widgetContext = getWidgetContext();
        widgetContext.getContext();
        UserInfo userInfo = UserInfo.getInstance();
        userInfo.getUserId();
        // When the current role is 12 the card binds nothing and leaves the view as inflated.
        if (12 != UserRole.getCurrentRole()) {
            Bundle dataBundle = widgetContext.getArgs();
            // contactId keeps any earlier value when the key is absent; if it is empty, setup
            // stops before the button is bound.
            if (dataBundle.containsKey("contact_id")) {
                contactId = dataBundle.getString("contact_id");
            }
            if (StringUtils.isEmpty(contactId)) {
                return;
            }
            PropertyBag propertyBag = getProperty();
            personId = ActionRouter.getBehaviorId(propertyBag);
            if (StringUtils.isEmpty(personId)) {
                return;
            }
            bindButton(view, getProperty(), R.drawable.bg_new_encourage);
        }
    }

    @Override
    public void onClick(View view) {
        WidgetContext widgetContext = getWidgetContext();
        Context context = widgetContext.getContext();
        Intent intent = SelectOrgPerson.newSelectIntentByType(
                context,
                null,
                null,
                contactId,
                context.getString(R.string.school_award_title),
                12,
                context.getString(R.string.please_selected_award_person)
        );
        ActionRouter.startActivityForResult(widgetContext, intent, 4006);
    }
}
