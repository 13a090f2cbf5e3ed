/*
 * The app's skin, as parsed and cached (ObjectStore, key SkinCacheKeys.SKIN_PARSER): the colours
 * of the title bar, as Color.parseColor reads them ("#2B7BE5"); empty keeps the app's own.
 */
package unnamed;

import java.io.Serializable;

public class SkinParserBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String titleBgColor;
    public String titleTextColor;
}
