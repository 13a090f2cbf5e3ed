/*
 * The types of the skin's buttons (SkinParserButtonBean.type).
 */
package unnamed;

public class SkinConstants {

    public static final String BUTTON_TYPE_WEEX = "weex";
    public static final String BUTTON_TYPE_APP = "app";
}
