package cn.rallatra.core.request;

/**
 * The answer to one request envelope: the transport code (how the network call went), the result
 * code (set by whoever processed the answer; 1 is success) and the parsed body.
 */
public class Response {

    /** Transport code: the request could not be built (no URL, wrong params); nothing was sent. */
    public static final int STATUS_INVALID_REQUEST = 1;
    /** Transport code: the network call worked and the server answered with a 2xx status. */
    public static final int STATUS_SUCCESS = 2;
    /** Transport code: the server could not be reached or the connection broke. */
    public static final int STATUS_NETWORK_ERROR = 3;
    /** Transport code: the server answered with an HTTP error status. */
    public static final int STATUS_SERVER_ERROR = 4;
    /** Transport code: the server's answer could not be read into the expected class. */
    public static final int STATUS_PARSE_ERROR = 5;
    /** Transport code: the request was cancelled before it finished. */
    public static final int STATUS_CANCELLED = 6;

    /** Result code: the answer was processed successfully. */
    public static final int RESULT_SUCCESS = 1;

    private ResponseHeader header;
    private int status;
    private int resultCode;
    private Object data;

    public Response() {
    }

    public Response(ResponseHeader header, int status, Object data) {
        this.header = header;
        this.status = status;
        this.data = data;
    }

    public ResponseHeader getHeader() {
        return header;
    }

    public void setHeader(ResponseHeader header) {
        this.header = header;
    }

    /**
     * @return the transport code: {@link #STATUS_SUCCESS} when the network call worked
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @return the parsed body, or null when there was none
     */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Response[status=" + status + ", resultCode=" + resultCode + ", header=" + header
                + "]";
    }
}
