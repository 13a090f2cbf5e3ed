/*
 * A serializable name/value pair of strings, both empty by default.
 */
package unnamed;

import java.io.Serializable;

public class StringHolder implements Serializable {

	public static final long serialVersionUID = 1L;
	public String name = "";
	public String value = "";

}
