package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.data.ItemResp;

/**
 * Params of the product add request (type 3072): the product album to add, the app it belongs to
 * and the user whose store gets the answer.
 */
final class AddProductRequest {

    final ContextHolder owner;
    String appId;
    String userId;
    ItemResp itemResp;

    AddProductRequest(ContextHolder owner) {
        this.owner = owner;
    }
}
