package jp.sf.tatooine.gtx;

/**
 * GTX構文例外。
 */
public class GtxSyntaxException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message 誤った構文
	 */
	public GtxSyntaxException(final String message) {
		// The message is the offending text itself, such as the range string.
		super(message);
	}

	/**
	 * @param cause 原因
	 */
	public GtxSyntaxException(final Throwable cause) {
		super(cause);
	}
}
