package jp.sf.tatooine.gtx.filter;

import jp.sf.tatooine.gtx.Filter;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Filter that swaps the case of every character of the value.
 */
public class Swapcase implements Filter {

    public String invoke(String value, String[] args) {
        if(args.length != 0){
            throw new IllegalArgumentException("引数が合致しません。swapcase():" + ArrayUtils.toString(args));
        }
        // Every letter flips case: "aBc" gives "AbC". A null value stays null.
        return StringUtils.swapCase(value);
    }

}
