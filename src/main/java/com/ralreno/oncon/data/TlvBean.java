/*
 * One tag-length-value item of a platform broadcast.
 */
package com.ralreno.oncon.data;

public class TlvBean {

    public String tag;
    public String value;
}
