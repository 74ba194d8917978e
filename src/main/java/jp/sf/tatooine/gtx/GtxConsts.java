/*
 * Attribute names of the GTX namespace, kept in a holder that cannot be instantiated.
 */
package jp.sf.tatooine.gtx;

/**
 * GTXの定数。
 */
public final class GtxConsts {

	/**
	 * GTX名前空間の属性名。
	 */
	public static final String[] ATTR_NAMES = {
		"ignore", "if", "unless", "inner-text", "null", "for", "index",
		"inside", "step"
	};

	private GtxConsts() {
	}
}
