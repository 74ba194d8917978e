/*
 * Parses an XML template from a stream into a DOM and rewrites it in place. Text and attribute
 * values have their ${...} expressions evaluated with JEXL, optionally piped through named
 * filters, and gtx-namespace attributes (ignore, if, unless, inner-text, null, for with index,
 * inside and step) remove, refill or repeat elements. parse must run before print, which
 * serializes the document kept in _templateXml. Each element gets a child context whose parent is
 * the caller's context. Filters are looked up by the underscored simple class name under which
 * they were registered.
 */
package jp.sf.tatooine.gtx;

import com.sun.org.apache.xerces.internal.parsers.DOMParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.sf.tatooine.base.utils.NameUtils;
import jp.sf.tatooine.gtx.filter.Capitalize;
import jp.sf.tatooine.gtx.filter.Center;
import jp.sf.tatooine.gtx.filter.Chomp;
import jp.sf.tatooine.gtx.filter.Chop;
import jp.sf.tatooine.gtx.filter.Classify;
import jp.sf.tatooine.gtx.filter.Left;
import jp.sf.tatooine.gtx.filter.Lowercase;
import jp.sf.tatooine.gtx.filter.Lpad;
import jp.sf.tatooine.gtx.filter.Mid;
import jp.sf.tatooine.gtx.filter.Replace;
import jp.sf.tatooine.gtx.filter.Right;
import jp.sf.tatooine.gtx.filter.Rpad;
import jp.sf.tatooine.gtx.filter.Substring;
import jp.sf.tatooine.gtx.filter.Swapcase;
import jp.sf.tatooine.gtx.filter.Trim;
import jp.sf.tatooine.gtx.filter.Uncapitalize;
import jp.sf.tatooine.gtx.filter.Underscore;
import jp.sf.tatooine.gtx.filter.Uppercase;

import org.apache.commons.jexl.Expression;
import org.apache.commons.jexl.ExpressionFactory;
import org.apache.commons.jexl.JexlContext;
import org.apache.commons.jexl.JexlHelper;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * GTXの解析・変換クラス。
 */
public class GtxParser {

	/**
	 * Tatooineの名前空間URI。
	 */
	public static final String GTX_NS_URI =
		"http://tatooine.sourceforge.jp/ns/gtx";

	/**
	 * EL式パターン
	 */
	private static final Pattern PTN_EL = Pattern.compile("\\$\\{(.*?)\\}");

	/**
	 * Identifier syntax for filter names and gtx:index variables: a letter, underscore or $ first,
	 * then letters, digits, '_', '-', '#' or '$'.
	 */
	private static final String REGEXP_IDENTIFIER = "[a-zA-Z_$][a-zA-Z0-9_\\-#$]*";

	/**
	 * Group 1 is the name and group 3 the text inside the optional parentheses, taken greedily up
	 * to the last ')'; for "f(5, 0)" group 1 is "f" and group 3 is "5, 0".
	 */
	private static final String REGEXP_FUNC = "("
		+ REGEXP_IDENTIFIER + ")\\s*(\\((.*)\\))?";

	private static final Pattern PTN_FUNC = Pattern.compile(REGEXP_FUNC);

	private static final int POS_IDENTIFIER = 1;

	private static final int POS_PARAM_LIST = 3;

	/**
	 * コンテキスト
	 */
	private GtxContext _context = new GtxContext();

	/**
	 * フィルタをまとめたMap
	 */
	private HashMap<String, Filter> _filterMap = new HashMap<String, Filter>();

	/**
	 * テンプレートドキュメント
	 */
	private Document _templateXml = null;

	{
		// The instance initializer runs for every construction, so the built-in filters are
		// present before any caller can add more.
		initFilterMap();
	}

	/**
	 * フィルタ・マップの初期化。
	 */
	private void initFilterMap() {
		addFilter(new Capitalize());
		addFilter(new Center());
		addFilter(new Chomp());
		addFilter(new Chop());
		addFilter(new Classify());
		addFilter(new Left());
		addFilter(new Lowercase());
		addFilter(new Lpad());
		addFilter(new Mid());
		addFilter(new Replace());
		addFilter(new Right());
		addFilter(new Rpad());
		addFilter(new Substring());
		addFilter(new Swapcase());
		addFilter(new Trim());
		addFilter(new Uncapitalize());
		addFilter(new Underscore());
		addFilter(new Uppercase());
	}

	/**
	 * フィルタを追加します。
	 * @param filter フィルタ
	 */
	public final void addFilter(final Filter filter) {
		// A later filter whose class name maps to the same key replaces the earlier one.
		_filterMap.put(NameUtils.underscore(filter.getClass().getSimpleName()),
				filter);
	}

	/**
	 * コンテキストを設定します。
	 * @param context コンテキスト
	 */
	public final void setContext(final GtxContext context) {
		// With a null context, parse skips linking it as the parent of the per-call context.
		_context = context;
	}

	/**
	 * コンテキストを取得します。
	 * @return コンテキスト
	 */
	public final GtxContext getContext() {
		return _context;
	}

	/**
	 * GTXの入力ストリームを解析・変換します。
	 *
	 * @param stream GTXの入力ストリーム
	 * @throws IOException 入出力例外
	 * @throws SAXException XML解析例外
	 * @throws GtxSyntaxException GTX構文例外
	 */
	public final void parse(final InputStream stream) throws IOException,
			SAXException, GtxSyntaxException {
		// A fresh context per call, so variables set during one parse do not stay in the
		// parser-wide context.
		parse(stream, new GtxContext());
	}

	/**
	 * GTXの入力ストリームを解析・変換します。
	 * @param stream ストリーム
	 * @param context コンテキスト
	 * @throws IOException 入出力例外
	 * @throws SAXException XML解析例外
	 * @throws GtxSyntaxException GTX構文例外
	 */
	public final void parse(final InputStream stream,
			final GtxContext context) throws IOException, SAXException,
			GtxSyntaxException {
		DOMParser parser = new DOMParser();
		// 外部一般実体は展開しない。
		parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// 外部パラメータ実体は展開せず、外部DTDも読み込まない。
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		parser.parse(new InputSource(stream));
		// Kept for print; a later parse replaces it, and all directive processing mutates this
		// document.
		_templateXml = parser.getDocument();
		Node rootNode = _templateXml.getDocumentElement();
		if (_context != null) {
			// The caller's context is modified: its parent becomes the parser-wide context.
			context.setParent(_context);
		}
		parseNode(context, rootNode);
	}

	/**
	 * 変換結果をストリームに出力します。
	 * @param out 出力ストリーム
	 */
	public void print(final OutputStream out) {
		try {
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer = transFactory.newTransformer();
			StreamResult sr = new StreamResult(out);
			DOMSource source = new DOMSource(_templateXml);
			transformer.transform(source, sr);
		} catch (TransformerException e) {
			// print declares no checked exceptions, so transformation failures leave as
			// GtxException.
			throw new GtxException(e);
		}
	}

	/**
	 * Node解析の入り口メソッド。<br>
	 * <ul>
	 * <li>Text Nodeの場合、EL式の解析をする。
	 * <li>PI Nodeの場合、値を標準出力に出力する。
	 * <li>要素Nodeの場合、要素Nodeの変換をする。
	 * </ul>
	 * @param currentNode 対象Node
	 * @throws GtxSyntaxException
	 */
	private void parseNode(final GtxContext context, final Node currentNode)
		throws GtxSyntaxException {
		// Other node types, including CDATA sections and comments, are left untouched.
		if (currentNode.getNodeType() == Node.TEXT_NODE) {
			String value = evaluateEL(context, currentNode.getNodeValue());
			// EL式評価後の値をセットする。
			currentNode.setNodeValue(value);
		} else if (currentNode.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
			// The processing instruction itself stays in the document; only its data is echoed.
			System.out.print(currentNode.getNodeValue());
		} else if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
			parseElementNode(context, currentNode);
		}
	}

	/**
	 * 要素Nodeの変換メソッド。
	 * @param currentNode 対象Node
	 * @throws GtxSyntaxException
	 */
	private void parseElementNode(final GtxContext context, final Node currentNode)
		throws GtxSyntaxException {
		// 要素ノード専用のコンテキスト及び属性ノード専用のコンテキストを
		// スコープ対象の親とする。
		GtxContext nsContext = new GtxContext();
		// A per-element context keeps the loop index and variables assigned in expressions from
		// reaching sibling elements.
		nsContext.setParent(context);

		NamedNodeMap attrs = currentNode.getAttributes();
		// Directives run in a fixed order (ignore, if, unless, inner-text, null, for), each
		// evaluated and then removed from the element.
		Node attr = attrs.getNamedItemNS(GTX_NS_URI, "ignore");
		// ignore で属性処理を打ち切った場合も、子ノードは処理する。
		directives: {
			if (attr != null) {
				attr.setNodeValue(evaluateEL(nsContext, attr.getNodeValue()));
				// Boolean.valueOf is true only for "true" in any case; an undefined variable
				// evaluates to "null" and therefore counts as false.
				if (Boolean.valueOf(attr.getNodeValue())) {
					removeAllGtxAttr(attrs);
					// Leaving the block also skips EL evaluation of the remaining attributes, but
					// the children are still processed below.
					break directives;
				}
				attrs.removeNamedItemNS(GTX_NS_URI, "ignore");
			}

			attr = attrs.getNamedItemNS(GTX_NS_URI, "if");
			if (attr != null) {
				attr.setNodeValue(evaluateEL(nsContext, attr.getNodeValue()));
				if (!Boolean.valueOf(attr.getNodeValue())) {
					Node parentNode = currentNode.getParentNode();
					// The element and its children are dropped unprocessed; an expression yielding
					// "null" removes the element too.
					parentNode.removeChild(currentNode);
					return;
				}
				attrs.removeNamedItemNS(GTX_NS_URI, "if");
			}

			attr = attrs.getNamedItemNS(GTX_NS_URI, "unless");
			if (attr != null) {
				attr.setNodeValue(evaluateEL(nsContext, attr.getNodeValue()));
				if (Boolean.valueOf(attr.getNodeValue())) {
					Node parentNode = currentNode.getParentNode();
					// Mirror of if: a true value removes the element and stops all further work on
					// it.
					parentNode.removeChild(currentNode);
					return;
				}
				attrs.removeNamedItemNS(GTX_NS_URI, "unless");
			}

			attr = attrs.getNamedItemNS(GTX_NS_URI, "inner-text");
			if (attr != null) {
				attr.setNodeValue(evaluateEL(nsContext, attr.getNodeValue()));
				String innerText = attr.getNodeValue();
				if (innerText != null) {
					NodeList list = currentNode.getChildNodes();
					while (list.getLength() > 0) {
						currentNode.removeChild(list.item(0));
					}
					// The new text node is visited by the child loop below, so any ${...} text in
					// the result is evaluated a second time.
					currentNode.appendChild(_templateXml.createTextNode(innerText));
				}
				attrs.removeNamedItemNS(GTX_NS_URI, "inner-text");
			}

			attr = attrs.getNamedItemNS(GTX_NS_URI, "null");
			if (attr != null) {
				// Evaluated only for its side effects, such as variables assigned in the
				// expression being written back to nsContext.
				attr.setNodeValue(evaluateEL(nsContext, attr.getNodeValue()));
				attrs.removeNamedItemNS(GTX_NS_URI, "null");
			}

			attr = attrs.getNamedItemNS(GTX_NS_URI, "for");
			if (attr != null) {
				boolean inside = false;

				//属性（index）の値をループ変数名としてコンテキストに登録する。
				Node indexNode = attrs.getNamedItemNS(GTX_NS_URI, "index");
				String index = null;
				if (indexNode != null) {
					indexNode.setNodeValue(evaluateEL(nsContext, indexNode.getNodeValue()));
					index = indexNode.getNodeValue();
					if (index != null) {
						index = index.trim();
						// The trimmed name must be an identifier: " i " becomes "i" and passes,
						// while "1x" throws.
						if (!index.matches(REGEXP_IDENTIFIER)) {
							// コンテキスト変数の命名規約に基づく。
							throw new GtxSyntaxException(index);
						}
					}
					attrs.removeNamedItemNS(GTX_NS_URI, "index");
				}

				Node insideNode = attrs.getNamedItemNS(GTX_NS_URI, "inside");
				if (insideNode != null) {
					attrs.removeNamedItemNS(GTX_NS_URI, "inside");
					insideNode.setNodeValue(evaluateEL(nsContext, insideNode.getNodeValue()));
					inside = Boolean.valueOf(insideNode.getNodeValue());
				}

				attr.setNodeValue(evaluateEL(nsContext, attr.getNodeValue()));

				// ループ処理
				LoopRange range = LoopRange.parse(attr.getNodeValue());
				Node stepNode = attrs.getNamedItemNS(GTX_NS_URI, "step");
				if (stepNode != null) {
					attrs.removeNamedItemNS(GTX_NS_URI, "step");
					stepNode.setNodeValue(evaluateEL(nsContext, stepNode.getNodeValue()));
					// A step that is not an integer throws NumberFormatException, which is not
					// wrapped as a GtxSyntaxException.
					range.setStep(Integer.parseInt(stepNode.getNodeValue()));
				}

				// Captured before the element is detached, so the copies land exactly where the
				// element was.
				Node refNode = currentNode.getNextSibling();
				Node parentNode = currentNode.getParentNode();

				//属性は削除する。
				attrs.removeNamedItemNS(GTX_NS_URI, "for");
				// With inside true the element is kept and its children are repeated once per
				// iteration; otherwise the whole element is repeated.
				if (inside) {
					// 循環の内容部分を書き出すテンプレート
					Node templateNode = currentNode.cloneNode(true);
					// 要素ノードの子ノード群を削除（＝自身の内容部分を削除）
					NodeList childNodes = currentNode.getChildNodes();
					// The child list is live and shrinks on each removal, so the count is fixed
					// first and item(0) is removed each time.
					int removeCnt = childNodes.getLength();
					for (int i = 0; i < removeCnt; i++) {
						currentNode.removeChild(childNodes.item(0));
					}
					// 内容部分を処理
					NodeList newChildNodes = templateNode.getChildNodes();
					for (int i = range.getBegin(); i < range.getEnd(); i = range
							.getNext(i)) {
						if (index != null) {
							// Set before the children are copied, so ${index} inside them sees the
							// current value.
							nsContext.put(index, i);
						}

						// 子ノード毎に処理する。
						for (int j = 0; j < newChildNodes.getLength(); j++) {
							// Each pass clones from the untouched template, so every iteration
							// starts from unevaluated text.
							Node newChildNode = newChildNodes.item(j).cloneNode(
									true);
							currentNode.appendChild(newChildNode);

							//コピーされたNodeに対して変換処理
							parseNode(nsContext, newChildNode);
						}
					}
				} else {
					// 循環の要素部分を書き出すテンプレート
					Node templateNode = currentNode.cloneNode(true);
					// 要素ノード（自身）の削除
					parentNode.removeChild(currentNode);
					// 要素部分を処理
					for (int i = range.getBegin(); i < range.getEnd(); i = range
							.getNext(i)) {
						if (index != null) {
							nsContext.put(index, i);
						}

						// Chosen before inserting: with children ws, elem, ws2, the first pass
						// gives ws, copy1, ws', ws2 and the second ws, copy1, ws', copy2, ws'',
						// ws2, so each copy is followed by the indentation that preceded it.
						Node spacer = refNode != null
								? refNode.getPreviousSibling()
								: parentNode.getLastChild();
						//子Nodeを指定してNodeをコピー
						Node newNode = templateNode.cloneNode(true);
						// A null refNode makes insertBefore append at the end of the parent.
						parentNode.insertBefore(newNode, refNode);
						if (spacer != null
								&& spacer.getNodeType() == Node.TEXT_NODE
								&& spacer.getNodeValue().trim().length() == 0) {
							parentNode.insertBefore(spacer.cloneNode(false),refNode);
						}

						//コピーされたNodeに対して変換処理
						parseNode(nsContext, newNode);
					}
				}

				// 属性内の変換処理
				for (int i = 0; i < attrs.getLength(); i++) {
					// nsContext still holds the last index value here; in the repeated-element
					// case this node is already detached from the document.
					String value = attrs.item(i).getNodeValue();
					attrs.item(i).setNodeValue(evaluateEL(nsContext, value));
				}

				// Skips the child loop, because the children were already handled through the
				// copies.
				return;
			}

			// 属性内の変換
			for (int i = 0; i < attrs.getLength(); i++) {
				// Each attribute, gtx ones included, has its ${...} parts evaluated in the
				// element's own context.
				String value = attrs.item(i).getNodeValue();
				attrs.item(i).setNodeValue(evaluateEL(nsContext, value));
			}
		}

		// 子ノード処理
		// Each child's next sibling is taken before the child is parsed: a child with a false if,
		// a true unless or a for removes itself, and a for inserts its already parsed copies
		// before that sibling, so none is skipped or parsed twice.
		Node childNode = currentNode.getFirstChild();
		while (childNode != null) {
			Node nextNode = childNode.getNextSibling();
			parseNode(nsContext, childNode);
			childNode = nextNode;
		}
	}

	/**
	 * 式言語の解析メソッド。<br>
	 * コンテキストに変数が保存されている場合は、変数の置換をする。
	 *
	 * @param text 対象文字列
	 * @return 変更されたテキスト
	 * @throws GtxSyntaxException
	 */
	String evaluateEL(final GtxContext context, final String text)
		throws GtxSyntaxException {
		// The non-greedy pattern stops at the first '}', so "${a}${b}" yields two matches and
		// braces cannot nest.
		StringBuffer buf = new StringBuffer();

		try {
			Matcher m = PTN_EL.matcher(text);
			while (m.find()) {
				String el = m.group(1);
				// Every colon splits: "${x : a : b(1,2)}" gives expression "x" and filters "a"
				// then "b(1,2)", so the expression itself cannot contain ':'.
				String[] array = el.split(":");
				String result = null;
				// The array is empty only when el is all colons, as in "${:}"; result stays null
				// and the replacement step then fails, surfacing as GtxSyntaxException.
				if (array.length != 0) {

					Expression e = ExpressionFactory.createExpression(array[0]
							.trim());
					JexlContext jexlContext = JexlHelper.createContext();

					jexlContext.setVars(context.flatten());
					// コンテキスト評価
					Object o = e.evaluate(jexlContext);
					// A null value becomes the text "null", with filters skipped and no variables
					// written back.
					if (o != null) {
						result = o.toString();
						// フィルタ評価
						for (int i = 1; i < array.length; i++) {
							String filter = array[i].trim();
							// Trailing empty segments vanish in split, so "${x:}" is accepted, but
							// "${x: :f}" throws.
							if (StringUtils.isEmpty(filter)) {
								throw new GtxSyntaxException(text);
							}
							result = evaluateFilter(result, filter);
						}
						// JEXLContextの変数をコンテキストに反映
						Map<String, Object> map = jexlContext.getVars();
						// Every variable is copied back, both new assignments and values read from
						// parent contexts via flatten.
						for (Map.Entry<String, Object> entry : map.entrySet()) {
							context.put(entry.getKey(), entry.getValue());
						}
					} else {
						result = "null";
					}
				}
				// quoteReplacement makes any '$' or '\' in the result literal.
				m.appendReplacement(buf, Matcher.quoteReplacement(result));
			}
			m.appendTail(buf);
		} catch (Exception e) {
			// Any failure, including a GtxSyntaxException thrown above, is wrapped in a new
			// GtxSyntaxException.
			throw new GtxSyntaxException(e);
		}
		return buf.toString();
	}

	/**
	 * フィルタ解析メソッド。
	 * @param value 置換する値
	 * @param filter フィルター
	 * @return フィルタ適用後の値
	 * @throws GtxSyntaxException
	 */
	String evaluateFilter(final String value, final String filter)
		throws GtxSyntaxException {
		try {
			// フィルタメソッド解析（名称、パラメータリスト）
			Matcher m = PTN_FUNC.matcher(filter);
			// The whole filter text must match; "f()" gives group 3 as an empty string, which
			// becomes one empty parameter.
			if (!m.matches()) {
				throw new GtxSyntaxException(filter);
			}

			String id = m.group(POS_IDENTIFIER);

			String[] params = new String[] {};
			if (m.group(POS_PARAM_LIST) != null) {
				// Splitting uses commas with no quoting, so a parameter cannot itself contain a
				// comma.
				params = m.group(POS_PARAM_LIST).split(",");
				for (int i = 0; i < params.length; i++) {
					// 一律、前後の空白文字列は削除
					params[i] = params[i].trim();
				}
			}

			// レジストリから検索して、フィルタ適用
			if (!_filterMap.containsKey(id)) {
				// Thrown inside the try, so it reaches the caller wrapped in another
				// GtxSyntaxException.
				throw new GtxSyntaxException("Unknown Filter name. : " + id);
			}
			Filter filterObj = _filterMap.get(id);
			return filterObj.invoke(value, params);
		} catch (Exception e) {
			throw new GtxSyntaxException(e);
		}
	}

	/**
	 * gtxに関する属性を全て削除
	 * @param attrs 属性のマップ
	 */
	private void removeAllGtxAttr(final NamedNodeMap attrs) {
		// Only names listed in GtxConsts.ATTR_NAMES are removed; other gtx-namespace attributes
		// stay.
		for (String name : GtxConsts.ATTR_NAMES) {
			if (attrs.getNamedItemNS(GTX_NS_URI, name) != null) {
				attrs.removeNamedItemNS(GTX_NS_URI, name);
			}
		}
	}

}
