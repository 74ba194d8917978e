package jp.sf.tatooine.gtx;

/**
 * gtx:forの範囲。"N"は0からN-1まで、"B..E"はBからEまで（両端を含む）。
 */
public class LoopRange {

	private final int _begin;

	private final int _end;

	private int _step = 1;

	private LoopRange(final int begin, final int end) {
		_begin = begin;
		_end = end;
	}

	/**
	 * 範囲の文字列を解析します。
	 * @param text "N"または"B..E"
	 * @return 範囲
	 * @throws GtxSyntaxException 範囲の形式でない場合
	 */
	public static LoopRange parse(final String text) throws GtxSyntaxException {
		// Limit -1 keeps trailing empty parts, so "3.." splits in two and fails parsing instead of
		// passing as "3".
		String[] bounds = text.split("\\.\\.", -1);
		try {
			if (bounds.length == 1) {
				return new LoopRange(0, Integer.parseInt(bounds[0].trim()));
			}
			if (bounds.length == 2) {
				// +1 makes the end exclusive like the "N" form: "1..7" gives begin 1, end 8.
				return new LoopRange(Integer.parseInt(bounds[0].trim()),
						Integer.parseInt(bounds[1].trim()) + 1);
			}
		} catch (NumberFormatException e) {
			// 下で構文例外とする。
		}
		throw new GtxSyntaxException(text);
	}

	/**
	 * ステップを設定します。
	 * @param step 1以上のステップ
	 * @throws GtxSyntaxException 1未満の場合
	 */
	public void setStep(final int step) throws GtxSyntaxException {
		// A zero or negative step would never advance the loop.
		if (step < 1) {
			throw new GtxSyntaxException("step: " + step);
		}
		_step = step;
	}

	/**
	 * @return 最初の値
	 */
	public int getBegin() {
		return _begin;
	}

	/**
	 * @return 終わりの値（この値は含まない）
	 */
	public int getEnd() {
		return _end;
	}

	/**
	 * @param current 現在の値
	 * @return 次の値
	 */
	public int getNext(final int current) {
		return current + _step;
	}
}
