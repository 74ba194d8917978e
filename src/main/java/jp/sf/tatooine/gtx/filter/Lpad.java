package jp.sf.tatooine.gtx.filter;

import jp.sf.tatooine.gtx.Filter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Filter that pads the value on the left to args[0] characters, with spaces or args[1].
 */
public class Lpad implements Filter {

    public String invoke(String value, String[] args) {
        if(args.length != 1 && args.length != 2){
            throw new IllegalArgumentException("引数が合致しません。lpad(size[, pad]):" + ArrayUtils.toString(args));
        }
        if(args.length == 1){
            // One argument pads with spaces. A value already size long is returned unchanged; "ab"
            // with (4, *) gives "**ab".
            return StringUtils.leftPad(value, Integer.parseInt(args[0]));
        }
        return StringUtils.leftPad(value, Integer.parseInt(args[0]), args[1]);
    }

}
