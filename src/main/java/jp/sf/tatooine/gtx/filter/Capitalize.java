/*
 * Rejects any arguments, then has Commons Lang upper-case only the value's first character,
 * leaving the rest untouched.
 */
package jp.sf.tatooine.gtx.filter;

import jp.sf.tatooine.gtx.Filter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Filter that upper-cases the first character of the value.
 */
public class Capitalize implements Filter {

    public String invoke(String value, String[] args) {
        // Any argument is an error, and the message lists the arguments received.
        if(args.length != 0){
            throw new IllegalArgumentException("引数が合致しません。capitalize():" + ArrayUtils.toString(args));
        }
        // Null stays null and an empty string stays empty.
        return StringUtils.capitalize(value);
    }

}
