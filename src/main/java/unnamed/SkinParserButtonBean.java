/*
 * A button of the app's skin: c its type (SkinConstants.BUTTON_TYPE_*), f the Weex page or app
 * address, g the parameters added to that address, h the title of the page it opens, m the id of
 * the app it opens.
 */
package unnamed;

import java.io.Serializable;

public class SkinParserButtonBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String c;
    public String f;
    public String g;
    public String h;
    public String m;
}
