package jp.sf.tatooine.gtx.filter;

import jp.sf.tatooine.gtx.Filter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Filter that removes one trailing newline, or the separator args[0] at the end, from the value.
 */
public class Chomp implements Filter {

    public String invoke(String value, String[] args) {
        if(args.length != 0 && args.length != 1){
            throw new IllegalArgumentException("引数が合致しません。chomp([separator]):" + ArrayUtils.toString(args));
        }
        // Without a separator, removes one trailing \n, \r or \r\n; with one, removes it only at
        // the very end.
        if(args.length == 0){
            return StringUtils.chomp(value);
        }
        return StringUtils.chomp(value, args[0]);
    }

}
