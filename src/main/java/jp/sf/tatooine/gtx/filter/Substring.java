package jp.sf.tatooine.gtx.filter;

import jp.sf.tatooine.gtx.Filter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Filter that takes the part of the value from args[0] (to args[1]), as StringUtils.substring.
 */
public class Substring implements Filter {

    public String invoke(String value, String[] args) {
        if(args.length != 1 && args.length != 2){
            throw new IllegalArgumentException("引数が合致しません。substring(start[, end]):" + ArrayUtils.toString(args));
        }
        if(args.length == 1){
            // Negative indices count from the end, and out-of-range ones are clamped, not thrown:
            // "abcd" with (1, 3) gives "bc".
            return StringUtils.substring(value, Integer.parseInt(args[0]));
        }
        return StringUtils.substring(value, Integer.parseInt(args[0]), Integer.parseInt(args[1]));
    }

}
