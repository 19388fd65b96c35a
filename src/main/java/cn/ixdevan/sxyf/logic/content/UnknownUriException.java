package cn.ixdevan.sxyf.logic.content;

/**
 * Thrown by MFProvider for a URI that none of its patterns matches.
 */
public class UnknownUriException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;

    public UnknownUriException(String message) {
        super(message);
    }
}
