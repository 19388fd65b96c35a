package cn.rallatra.mforce.logic.transport.data;

/**
 * Base of the server's JSON answers: every answer carries the server's result code (1 is
 * success; other values name the failure) and a message for the user.
 */
public class BaseResp {

    /** Result code of a successful answer. */
    public static final int RESULT_SUCCESS = 1;

    private int resultCode;
    private String message;

    public final int getResultCode() {
        return resultCode;
    }

    public final void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * @return the server's message, mostly why a request failed; may be null
     */
    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }
}
