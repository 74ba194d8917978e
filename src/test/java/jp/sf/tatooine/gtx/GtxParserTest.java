package jp.sf.tatooine.gtx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.xml.sax.SAXException;

/**
 * GtxParserのテスト。テンプレートは名前空間を宣言した&lt;r&gt;要素で包みます。
 */
public class GtxParserTest {

	/**
	 * Also locates the end of the printed <r> start tag, so this declaration must come last there.
	 */
	private static final String NS = " xmlns:gtx=\"" + GtxParser.GTX_NS_URI + "\"";

	/** body中の変数（名前と値の組）で変換し、&lt;r&gt;の内容を返します。 */
	private static String render(final GtxParser parser, final String body,
			final String... vars) throws Exception {
		GtxContext context = new GtxContext();
		for (int i = 0; i < vars.length; i += 2) {
			context.put(vars[i], vars[i + 1]);
		}
		parser.parse(new ByteArrayInputStream(("<r" + NS + ">" + body + "</r>")
				.getBytes(StandardCharsets.UTF_8)), context);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		parser.print(out);
		String xml = out.toString("UTF-8");
		return xml.substring(xml.indexOf(NS + ">") + NS.length() + 1,
				xml.lastIndexOf("</r>"));
	}

	private static String render(final String body, final String... vars)
			throws Exception {
		return render(new GtxParser(), body, vars);
	}

	@Test
	public void evaluatesTextAndAttributes() throws Exception {
		// Unset variables print null; an assignment stores and prints: x = 5, then x * 2 gives 10.
		assertEquals("<a href=\"/u/7\">Ann null</a><b>5:10</b>",
				render("<a href=\"/u/${id}\">${name} ${missing}</a>"
						+ "<b>${x = 5}:${x * 2}</b>", "id", "7", "name", "Ann"));
	}

	@Test
	public void parserContextSuppliesDefaults() throws Exception {
		GtxParser parser = new GtxParser();
		GtxContext defaults = new GtxContext();
		defaults.put("a", "A");
		defaults.put("b", "B");
		parser.setContext(defaults);
		// The per-call b overrides the parser's default B, while a falls back to the default.
		assertEquals("<p>A b</p>", render(parser, "<p>${a} ${b}</p>", "b", "b"));
	}

	@Test
	public void builtInFilters() throws Exception {
		// Filters run left to right: ' abc ' becomes abc, then ab, then AB.
		assertEquals("<p>Abc|aBC|ABC|abc|AbC|x|ab|a|ab-|cd|bc|bcd|bc|"
				+ "**ab|ab  |-ab-|InputText|input_text|a+b|AB</p>",
				render("<p>${s : capitalize}|${'ABC' : uncapitalize}|${s : uppercase}"
						+ "|${'ABC' : lowercase}|${'aBc' : swapcase}|${' x ' : trim}|${s : chop}"
						+ "|${s : chomp(bc)}|${n : chomp}|${'abcd' : right(2)}|${s : mid(1, 2)}"
						+ "|${'abcd' : substring(1)}|${'abcd' : substring(1, 3)}|${'ab' : lpad(4, *)}"
						+ "|${'ab' : rpad(4)}|${'ab' : center(4, -)}|${'input_text' : classify}"
						+ "|${'InputText' : underscore}|${'a-b' : replace(-, +)}"
						+ "|${' abc ' : trim : left(2) : uppercase}</p>", "s", "abc", "n", "ab-\n"));
	}

	/** 利用者のフィルタ。 */
	public static class MyReverse implements Filter {
		public String invoke(final String value, final String[] args) {
			return new StringBuilder(value).reverse().toString();
		}
	}

	/** 組み込みのuppercaseを置き換えるフィルタ。 */
	public static class Uppercase implements Filter {
		public String invoke(final String value, final String[] args) {
			return "<" + value + ">";
		}
	}

	@Test
	public void addFilterRegistersByUnderscoredName() throws Exception {
		GtxParser parser = new GtxParser();
		parser.addFilter(new MyReverse());
		parser.addFilter(new Uppercase());
		// MyReverse registers as my_reverse; the added Uppercase replaces the built-in, and its
		// brackets are escaped.
		assertEquals("<p>cba &lt;abc&gt;</p>",
				render(parser, "<p>${s : my_reverse} ${s : uppercase}</p>", "s", "abc"));
	}

	@Test
	public void ifAndUnlessKeepOrDrop() throws Exception {
		// 落とした要素の子は評価しない（nullのnoを呼ぶと失敗する）。
		assertEquals("<a>1</a><d>4</d>", render("<a gtx:if=\"${t}\">1</a>"
				+ "<b gtx:if=\"false\">${no.size()}</b><c gtx:unless=\"${t}\">${no.size()}</c>"
				+ "<d gtx:unless=\"false\">4</d>", "t", "true"));
	}

	@Test
	public void ignoreLeavesAttributesLiteral() throws Exception {
		// gtx:ignore outweighs gtx:if and keeps k literal, but ${v} in text is still evaluated.
		assertEquals("<a k=\"${v}\">V</a><b k=\"V\"/>",
				render("<a gtx:ignore=\"true\" gtx:if=\"false\" k=\"${v}\">${v}</a>"
						+ "<b gtx:ignore=\"false\" k=\"${v}\"/>", "v", "V"));
	}

	@Test
	public void innerTextReplacesContent() throws Exception {
		assertEquals("<a>V</a>",
				render("<a gtx:inner-text=\"${v : uppercase}\">old<b/></a>", "v", "v"));
	}

	@Test
	public void nullAssignsForDescendantsOnly() throws Exception {
		// y set by gtx:null is seen inside a only; c prints null.
		assertEquals("<a><b>q</b></a><c>null</c>",
				render("<a gtx:null=\"${y = 'q'}\"><b>${y}</b></a><c>${y}</c>"));
	}

	@Test
	public void forRepeatsElementOrContent() throws Exception {
		// "1..7" with step 3 includes the end, giving 1, 4, 7; inside repeats only the content.
		assertEquals("<a>0</a><a>1</a><b>[1][4][7]</b>",
				render("<a gtx:for=\"2\" gtx:index=\"i\">${i}</a><b gtx:for=\"1..7\""
						+ " gtx:step=\"3\" gtx:index=\"j\" gtx:inside=\"true\">[${j}]</b>"));
	}

	@Test
	public void siblingsOfRemovedElementsAreParsedOnce() throws Exception {
		assertEquals("<b>2</b><d>4</d>", render("<a gtx:if=\"false\"/><b>${1+1}</b>"
				+ "<c gtx:for=\"0\"/><d>${2+2}</d>"));
		// A variable's text is not evaluated again, so the value ${1+1} prints literally.
		assertEquals("<x>${1+1}</x><x>${1+1}</x><x>${1+1}</x>",
				render("<x gtx:for=\"3\">${s}</x>", "s", "${1+1}"));
	}

	@Test
	public void processingInstructionGoesToStandardOutput() throws Exception {
		PrintStream original = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String result;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			result = render("<?greet hello?>");
		} finally {
			System.setOut(original);
		}
		// The data goes to standard output, and the instruction stays in the result.
		assertEquals("hello", out.toString("UTF-8"));
		assertEquals("<?greet hello?>", result);
	}

	@Test
	public void errorsAreReported() throws Exception {
		// Filter, index, range and step errors must all surface as GtxSyntaxException.
		String[] bad = {"${v : nosuch}", "${v :: trim}", "${v : left}",
			"${v : replace(a)}", "<a gtx:for=\"2\" gtx:index=\"1i\"/>",
			"<a gtx:for=\"x..3\"/>", "<a gtx:for=\"3\" gtx:step=\"0\"/>"};
		for (String body : bad) {
			assertThrows(body, GtxSyntaxException.class, () -> render(body, "v", "v"));
		}
		// Malformed XML comes out as SAXException instead.
		assertThrows(SAXException.class, () -> render("<a>"));
	}
}
