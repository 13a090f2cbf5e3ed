/*
 * Checks how FileNameResolver.resolveFileName picks a name from a URL, a Content-Disposition
 * header and a MIME type.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileNameResolverTest {

    @Test
    public void headerNameLosesItsDirectoryAndKeepsItsWholeSuffix() {
        // The header name wins over the URL, keeps only its last path part and keeps both
        // suffixes.
        assertEquals("report.tar.gz", FileNameResolver.resolveFileName("http://h/get?id=1",
                "attachment; filename=\"dir/report.tar.gz\"", null));
    }

    @Test
    public void urlNameIsTakenBeforeTheQuery() {
        // The percent-encoded space is decoded and the query is cut off.
        assertEquals("a b.pdf",
                FileNameResolver.resolveFileName("http://h/files/a%20b.pdf?x=1", "inline", null));
    }

    @Test
    public void nameWithoutSuffixGetsOneFromTheTextMimetype() {
        // The URL ends in a slash, so the default name gets its html suffix from the MIME type.
        assertEquals("downloadfile.html", FileNameResolver.resolveFileName("http://h/files/", null, "text/html"));
    }
}
