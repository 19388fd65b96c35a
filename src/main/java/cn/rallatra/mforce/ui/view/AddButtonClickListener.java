package cn.rallatra.mforce.ui.view;

import android.view.View;

/**
 * The list's add button: tells the controller's listener, if one is set.
 */
final class AddButtonClickListener implements View.OnClickListener {

    final ContactListController controller;

    AddButtonClickListener(ContactListController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (controller.listener != null) {
            controller.listener.onAddClick();
        }
    }
}
