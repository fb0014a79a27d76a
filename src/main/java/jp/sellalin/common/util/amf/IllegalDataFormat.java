/*
 * Unchecked exception for malformed or invalid data; its four constructors only hand the message
 * and cause to RuntimeException, so callers need not declare it.
 */
package jp.sellalin.common.util.amf;

/**
 * フォーマット不正などのエラー
 */
public class IllegalDataFormat extends RuntimeException {
	private static final long serialVersionUID = -1974668158640270367L;

	public IllegalDataFormat() {
        super();
    }

    public IllegalDataFormat(String message) {
        super(message);
    }

    public IllegalDataFormat(Throwable cause) {
        super(cause);
    }

    public IllegalDataFormat(String message, Throwable cause) {
        super(message, cause);
    }

}
