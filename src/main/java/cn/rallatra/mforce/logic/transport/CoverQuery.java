package cn.rallatra.mforce.logic.transport;

/**
 * Params of the cover list request of {@link ApiTransport}.
 */
public interface CoverQuery {

    /**
     * @return the user whose covers are listed
     */
    String getUserId();
}
