/*
 * Rejects any arguments and trims the value through Commons Lang.
 */
package jp.sf.tatooine.gtx.filter;

import jp.sf.tatooine.gtx.Filter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Filter that removes the white space around the value.
 */
public class Trim implements Filter {

    public String invoke(String value, String[] args) {
        // Any argument is an error, and the message lists the arguments received.
        if(args.length != 0){
            throw new IllegalArgumentException("引数が合致しません。trim():" + ArrayUtils.toString(args));
        }
        // Strips characters up to space (char <= 32) from both ends, as String.trim does; null
        // stays null.
        return StringUtils.trim(value);
    }

}
