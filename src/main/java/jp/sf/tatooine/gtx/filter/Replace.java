/*
 * Filter that replaces every literal occurrence of args[0] in the value with args[1].
 */
package jp.sf.tatooine.gtx.filter;

import jp.sf.tatooine.gtx.Filter;

import org.apache.commons.lang.ArrayUtils;

public class Replace implements Filter {

    public String invoke(String value, String[] args) {
        if(args.length != 2){
            throw new IllegalArgumentException("引数が合致しません。delete(str):" + ArrayUtils.toString(args));
        }
        // String.replace matches the target literally, not as a regex.
        return value.replace(args[0], args[1]);
    }

}
