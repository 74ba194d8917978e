package jp.sf.tatooine.gtx.filter;

import jp.sf.tatooine.gtx.Filter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Filter that keeps args[1] characters of the value from position args[0].
 */
public class Mid implements Filter {

    public String invoke(String value, String[] args) {
        if(args.length != 2){
            throw new IllegalArgumentException("引数が合致しません。mid(pos, len):" + ArrayUtils.toString(args));
        }
        // A negative position counts as 0, a negative length gives empty; "abc" with (1, 2) gives
        // "bc".
        return StringUtils.mid(value, Integer.parseInt(args[0]), Integer.parseInt(args[1]));
    }

}
