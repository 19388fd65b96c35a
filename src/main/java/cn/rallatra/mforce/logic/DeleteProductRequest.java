package cn.rallatra.mforce.logic;

/**
 * Params of the product delete request (type 3073): the product album and the user whose store
 * gets the answer.
 */
final class DeleteProductRequest {

    final ContextHolder owner;
    String itemId;
    String userId;

    DeleteProductRequest(ContextHolder owner) {
        this.owner = owner;
    }
}
