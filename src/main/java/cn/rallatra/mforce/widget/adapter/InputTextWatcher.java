/*
 * Marks the owner input dirty on user edits, using the owner's textClean flag to ignore exactly
 * one change after each of the owner's own setText calls.
 */
package cn.rallatra.mforce.widget.adapter;

import android.text.Editable;
import android.text.TextWatcher;

final class InputTextWatcher implements TextWatcher {
	final InputTextFragment owner;

	InputTextWatcher(InputTextFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// The first change after a programmatic setText only clears textClean; every later change
		// sets textDirty, which stays true.
		if (owner.textClean) {
			owner.textClean = false;
		} else {
			owner.textDirty = true;
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
