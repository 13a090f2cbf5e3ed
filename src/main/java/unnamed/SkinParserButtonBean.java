/*
 * A button of the app's skin: its type (SkinConstants.BUTTON_TYPE_*), the Weex page or app
 * address, the parameters added to that address, the title of the page it opens, the id of the
 * app it opens.
 */
package unnamed;

import java.io.Serializable;

public class SkinParserButtonBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String type;
    public String url;
    public String params;
    public String title;
    public String appId;
}
