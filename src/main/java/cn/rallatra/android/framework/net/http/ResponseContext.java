package cn.rallatra.android.framework.net.http;

/**
 * Knows how to read the body of an answer into the object its caller expects.
 */
public abstract class ResponseContext {

    /**
     * @return the body read into an object, or null for an empty body
     * @throws Exception when the body does not have the expected form
     */
    public abstract Object parse(ResponseData data) throws Exception;
}
