package jp.sf.tatooine.gtx.filter;

import jp.sf.tatooine.gtx.Filter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Filter that pads the value on the right to args[0] characters, with spaces or args[1].
 */
public class Rpad implements Filter {

    public String invoke(String value, String[] args) {
        if(args.length != 1 && args.length != 2){
            throw new IllegalArgumentException("引数が合致しません。rpad(size[, pad]):" + ArrayUtils.toString(args));
        }
        if(args.length == 1){
            // One argument pads with spaces: "ab" with 4 gives "ab  ". A value already size long
            // or more is returned unchanged.
            return StringUtils.rightPad(value, Integer.parseInt(args[0]));
        }
        return StringUtils.rightPad(value, Integer.parseInt(args[0]), args[1]);
    }

}
