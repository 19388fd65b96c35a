/*
 * Maps response action codes 5632 through 5636 onto consecutive indexes 0 to 4 for a
 * CommonNumberRequest and passes every other code to the superclass. It also holds the
 * FollowerManager it was built with.
 */
package cn.rallatra.mforce.extend.school.grade;

import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.mforce.extend.school.api.CommonNumberRequest;

final class ContactResultMapper extends CommonNumberRequest {

	final FollowerManager manager;

	private ContactResultMapper(FollowerManager manager) {
		this.manager = manager;
	}

	/**
	 * The byte argument is ignored; it only selects this package-visible constructor, which
	 * delegates to the private one.
	 */
	ContactResultMapper(FollowerManager manager, byte marker) {
		this(manager);
	}

	@Override
	protected final int getActionIndex(int action, ResponseHeader header) {
		int index;
		switch (action) {
			case 5632:
				index = 0;
				break;
			case 5633:
				index = 1;
				break;
			case 5634:
				index = 2;
				break;
			case 5635:
				index = 3;
				break;
			case 5636:
				index = 4;
				break;
			default:
				index = super.getActionIndex(action, header);
		}

		return index;
	}
}
