package jp.sf.tatooine.gtx.filter;

import jp.sf.tatooine.gtx.Filter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Filter that keeps the first args[0] characters of the value.
 */
public class Left implements Filter {

    public String invoke(String value, String[] args) {
        if(args.length != 1){
            throw new IllegalArgumentException("引数が合致しません。left(len):" + ArrayUtils.toString(args));
        }
        // A length beyond the value returns it whole; a negative length gives an empty string.
        return StringUtils.left(value, Integer.parseInt(args[0]));
    }

}
