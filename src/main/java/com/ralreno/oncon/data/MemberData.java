/*
 * The member a person app is opened for.
 */
package com.ralreno.oncon.data;

public class MemberData {

    public String mobile;
    public String name;
    public String enterid;
    public String empid;
    public String enter_code;
}
