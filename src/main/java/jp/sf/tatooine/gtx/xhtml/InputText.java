/*
 * Plain data holder with a single public, mutable String field named value.
 */
package jp.sf.tatooine.gtx.xhtml;

public class InputText {

    public String value;
}
