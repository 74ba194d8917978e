/*
 * Rejects any arguments and lower-cases only the first character, so "InputText" becomes
 * "inputText".
 */
package jp.sf.tatooine.gtx.filter;

import jp.sf.tatooine.gtx.Filter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Filter that lower-cases the first character of the value.
 */
public class Uncapitalize implements Filter {

    public String invoke(String value, String[] args) {
        // Any argument is an error, and the message lists the arguments received.
        if(args.length != 0){
            throw new IllegalArgumentException("引数が合致しません。uncapitalize():" + ArrayUtils.toString(args));
        }
        // Null and empty input come back unchanged.
        return StringUtils.uncapitalize(value);
    }

}
