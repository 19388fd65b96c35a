/*
 * Handles the replies and command codes for ContactRequester's requests. Every reply is turned
 * into a Response by ResponseFactory, whatever the command. The codes 2048 to 2052 are translated
 * into action indexes, and any other code is left to ContactBaseHandler.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.mforce.logic.transport.ContactBaseHandler;
import cn.rallatra.mforce.logic.transport.response.ResponseFactory;

final class ContactRequestHandler extends ContactBaseHandler {
	@Override
	protected Response parseResponse(int command, ResponseHeader header,
			ResponseData data, ResponseContext ctx) {
		// The command and header are not used here, so parsing depends only on the data and
		// context.
		return ResponseFactory.create(data, ctx);
	}

	@Override
	protected int getActionIndex(int command, ResponseHeader header) {
		int mappedCommand;
		
		// The mapping is not in order: 2048 to 2052 give 1, 2, 4, 3, 5, so 2050 (sendRecord)
		// yields 4 and 2051 (sendRemove) yields 3.
		switch (command) {
		case 2048:
			mappedCommand = 1;
			break;
		case 2049:
			mappedCommand = 2;
			break;
		case 2050:
			mappedCommand = 4;
			break;
		case 2051:
			mappedCommand = 3;
			break;
		case 2052:
			mappedCommand = 5;
			break;
		default:
			mappedCommand = super.getActionIndex(command, header);
		}

		return mappedCommand;
	}
}
