package jp.sf.tatooine.gtx.filter;

import jp.sf.tatooine.gtx.Filter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Filter that centres the value in args[0] characters, padded with spaces or args[1].
 */
public class Center implements Filter {

    public String invoke(String value, String[] args) {
        if(args.length != 1 && args.length != 2){
            throw new IllegalArgumentException("引数が合致しません。center(size[, pad]):" + ArrayUtils.toString(args));
        }
        // One argument pads with spaces. A non-numeric size throws NumberFormatException; "ab"
        // with (4, -) gives "-ab-".
        if(args.length == 1){
            return StringUtils.center(value, Integer.parseInt(args[0]));
        }
        return StringUtils.center(value, Integer.parseInt(args[0]), args[1]);
    }

}
