package jp.sf.tatooine.gtx.filter;

import jp.sf.tatooine.gtx.Filter;

import jp.sf.tatooine.base.utils.NameUtils;

import org.apache.commons.lang.ArrayUtils;

/**
 * Filter that turns a class name into an underscored name ("InputText" to "input_text").
 */
public class Underscore implements Filter {

    public String invoke(String value, String[] args) {
        if(args.length != 0){
            throw new IllegalArgumentException("引数が合致しません。underscore():" + ArrayUtils.toString(args));
        }
        // "InputText" gives "input_text". Takes no arguments; any given fail before the value is
        // read.
        return NameUtils.underscore(value);
    }

}
