/*
 * A result handed back to a Weex page: its fields by name, as the page reads them.
 */
package unnamed;

import java.util.HashMap;

public class JsonResult extends HashMap<String, Object> {
}
