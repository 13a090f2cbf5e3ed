/*
 * The SMS invitation template: its text and the link sent with it.
 */
package com.ralreno.oncon.data;

public class SMSTemplateData {

    public String text;
    public String href;
}
