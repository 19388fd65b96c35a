/*
 * Action button that shows the bound property with an add icon and runs the property's action when
 * clicked. It also hides itself unless the current user passes a chain of role and contact checks.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.store.ContactQuery2;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

public class AddEntityButtonItem extends ActionWidget {

	private Button button;

	@Override
	protected final void attachView(View root) {
		super.attachView(root);
		button = (Button) root;

		bindButton(button, getProperty(), R.drawable.ic_add);
		button.setOnClickListener(this);
		WidgetContext context = getWidgetContext();
        Context actualContext = context.getContext();
        final String userId = UserInfo.getInstance().getUserId();
        
    	// The first failing check hides the root: role type 13, then no related contacts of type
    	// "1" or "2", then no "2" contact for the user; the button is made visible only if none of
    	// them fail.
    	if(UserRole.getRoleType() == 13) {
    		root.setVisibility(View.GONE);
    	} else if(!Contact.hasRelatedContacts(context.getContext(), UserInfo.getInstance().getUserId(),new String[]{"1", "2"})) {
			root.setVisibility(View.GONE);
		} 
    	else if (!ContactQuery2.hasType(context.getContext(),
                UserInfo.getInstance().getUserId(), "2", UserInfo.getInstance().getUserId())) {
            root.setVisibility(View.GONE);
        } 
       
    	else {
			root.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		ActionRouter.runAction(getProperty(),
				getWidgetContext(), null);
	}
}
