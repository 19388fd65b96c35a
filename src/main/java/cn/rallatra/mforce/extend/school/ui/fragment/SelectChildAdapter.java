/*
 * A list adapter for the child-selection screen that ticks each class row's checkbox from its
 * owning fragment's selectedChildren map, looked up by the row contact's id. Both public bindView
 * overrides cast their arguments and pass them to one private method, which lets the parent bind
 * the row first and then overwrites the checkbox.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import android.content.Context;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.ui.fragment.ChoiceAdapter;
import cn.rallatra.mforce.ui.fragment.ChoiceViewHolder;

final class SelectChildAdapter extends ChoiceAdapter {

	/**
	 * The map is read through this reference on every bind, so notifyDataSetChanged shows any
	 * change the fragment made to it.
	 */
	final SelectChildFragment owner;

	public SelectChildAdapter(SelectChildFragment owner, Context context, boolean allowMultipleChoice) {
		super(context, allowMultipleChoice);
		this.owner = owner;
	}

	private void bindView(ChoiceViewHolder holder, Contact c, int position) {
		super.bindView(holder, c, position);
		final String orgId = c.getContactId();
		// Any entry for the class counts as checked, whatever its list holds.
		if (owner.selectedChildren != null && owner.selectedChildren.containsKey(orgId)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
	}

	@Override
	public final void bindView(ViewHolder holder, Object data, int position) {
		bindView((ChoiceViewHolder) holder, (Contact) data, position);
	}

	@Override
	public final void bindView(ChoiceViewHolder holder, Object data, int position) {
		bindView(holder, (Contact) data, position);
	}
}
