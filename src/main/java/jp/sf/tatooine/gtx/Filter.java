package jp.sf.tatooine.gtx;

/**
 * EL式の値に適用するフィルタ。
 */
public interface Filter {

	/**
	 * フィルタを適用します。
	 * @param value 対象の値
	 * @param args 前後の空白を除いた引数
	 * @return フィルタ適用後の値
	 */
	String invoke(String value, String[] args);
}
