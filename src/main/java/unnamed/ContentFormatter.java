/*
 * Formats a line of a message's content: the line is HTML (bold, colours, line breaks).
 */
package unnamed;

import android.text.Html;

public class ContentFormatter {

    public static CharSequence format(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }
}
