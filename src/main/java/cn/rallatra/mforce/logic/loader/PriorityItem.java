/*
 * A Contact carrying an extra integer priority, which is zero until setPriority is called.
 */
package cn.rallatra.mforce.logic.loader;

import cn.rallatra.mforce.logic.store.Contact;

public final class PriorityItem extends Contact{
	private int priority;

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final int getPriority() {
		return priority;
	}

}
