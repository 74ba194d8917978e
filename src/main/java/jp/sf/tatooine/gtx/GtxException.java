/*
 * Unchecked exception that only wraps another throwable as its cause.
 */
package jp.sf.tatooine.gtx;

/**
 * GTXの実行時例外。
 */
public class GtxException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param cause 原因
	 */
	public GtxException(final Throwable cause) {
		super(cause);
	}
}
