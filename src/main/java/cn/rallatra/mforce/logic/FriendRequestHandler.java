/*
 * Handles FriendRequester's requests. Replies are parsed by ResponseFactory whatever the command.
 * The codes 1024 to 1030 are translated into action indexes, and any other code is left to
 * FriendBaseHandler.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.core.request.Response;
import cn.rallatra.core.request.ResponseHeader;
import cn.rallatra.android.framework.net.http.ResponseContext;
import cn.rallatra.android.framework.net.http.ResponseData;
import cn.rallatra.mforce.logic.transport.FriendBaseHandler;
import cn.rallatra.mforce.logic.transport.response.ResponseFactory;

final class FriendRequestHandler extends FriendBaseHandler {

	@Override
	protected Response parseResponse(int command, ResponseHeader header,
			ResponseData data, ResponseContext ctx) {
		return ResponseFactory.create(data, ctx);
	}

	@Override
	protected int getActionIndex(int command, ResponseHeader header) {
		int mappedCommand;
		
		// 1028 and 1029 are swapped: 1024 to 1030 give 0, 1, 2, 3, 5, 4, 6. So fetchAll's 1028
		// yields 5 and setMemberIds' 1029 yields 4.
		switch (command) {
		case 1024:
			mappedCommand = 0;
			break;
		case 1025:
			mappedCommand = 1;
			break;
		case 1026:
			mappedCommand = 2;
			break;
		case 1027:
			mappedCommand = 3;
			break;
		case 1028:
			mappedCommand = 5;
			break;
		case 1029:
			mappedCommand = 4;
			break;
		case 1030:
			mappedCommand = 6;
			break;
		default:
			mappedCommand = super.getActionIndex(command, header);
		}

		return mappedCommand;
	}

}
