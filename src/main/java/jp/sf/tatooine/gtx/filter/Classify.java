package jp.sf.tatooine.gtx.filter;

import jp.sf.tatooine.gtx.Filter;

import jp.sf.tatooine.base.utils.NameUtils;

import org.apache.commons.lang.ArrayUtils;

/**
 * Filter that turns an underscored name into a class name ("input_text" to "InputText").
 */
public class Classify implements Filter {

    public String invoke(String value, String[] args) {
        if(args.length != 0){
            throw new IllegalArgumentException("引数が合致しません。classify():" + ArrayUtils.toString(args));
        }
        // Arguments are checked before the value is touched, so a wrong call fails even on null.
        return NameUtils.classify(value);
    }

}
