package jp.sf.tatooine.gtx;

import java.util.HashMap;
import java.util.Map;

/**
 * 一つのスコープの変数を保持するコンテキスト。親コンテキストを持つことができます。
 */
public class GtxContext {

	/**
	 * このスコープの変数
	 */
	private final Map<String, Object> _vars = new HashMap<String, Object>();

	/**
	 * 親コンテキスト
	 */
	private GtxContext _parent = null;

	/**
	 * 変数を設定します。
	 * @param name 変数名
	 * @param value 値
	 */
	public void put(final String name, final Object value) {
		_vars.put(name, value);
	}

	/**
	 * 親コンテキストを設定します。
	 * @param parent 親コンテキスト
	 */
	public void setParent(final GtxContext parent) {
		_parent = parent;
	}

	/**
	 * このスコープから見える全ての変数を返します。自身の変数が親の変数より優先されます。
	 * @return 変数のMap
	 */
	public Map<String, Object> flatten() {
		// Builds from the root down, so each putAll lets a nearer scope override its ancestors;
		// every call returns a new map.
		Map<String, Object> map = _parent != null
				? _parent.flatten()
				: new HashMap<String, Object>();
		map.putAll(_vars);
		return map;
	}
}
