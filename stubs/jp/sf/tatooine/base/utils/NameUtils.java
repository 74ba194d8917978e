/*
 * Stand-in for NameUtils of the maker's base library, which no package registry serves: only the
 * members that this project calls, written from their callers.
 */
package jp.sf.tatooine.base.utils;

import org.apache.commons.lang.StringUtils;

/**
 * 名前の形式の変換。
 */
public final class NameUtils {

	private NameUtils() {
	}

	/**
	 * "InputText"を"input_text"に変換します。
	 * @param name クラス名形式の名前
	 * @return 小文字をアンダースコアでつないだ名前
	 */
	public static String underscore(final String name) {
		return name.replaceAll("([A-Z]+)([A-Z][a-z])", "$1_$2")
				.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
	}

	/**
	 * "input_text"を"InputText"に変換します。
	 * @param name アンダースコアでつないだ名前
	 * @return クラス名形式の名前
	 */
	public static String classify(final String name) {
		StringBuilder buf = new StringBuilder();
		for (String word : StringUtils.split(name, '_')) {
			buf.append(StringUtils.capitalize(word));
		}
		return buf.toString();
	}
}
