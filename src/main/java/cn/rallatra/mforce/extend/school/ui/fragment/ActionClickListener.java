/*
 * Click handler that runs the contact action named by key. It passes the owning fragment's
 * messageFormat filled in with the argument through String.format, and reads the fragment's
 * context and format at click time.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.view.View;

import cn.rallatra.android.framework.util.ContactActions;

final class ActionClickListener implements View.OnClickListener {
    final ContactActionFragment owner;
    final String key;
    final String argument;

    ActionClickListener(ContactActionFragment fragment, String key, String argument) {
        this.owner = fragment;
        this.key = key;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        ContactActions.perform(this.owner.context, this.key, String.format(this.owner.messageFormat, new Object[]{this.argument}));
    }
}
