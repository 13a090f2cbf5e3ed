/*
 * Parses <x xmlns="jabber:x:oncon_quote"> into a StandardExtensionElement: its attributes,
 * text and child elements, which readers of the message get by element name and namespace.
 */
package com.ralreno.oncon.api.core.im.provider;

import org.jivesoftware.smack.parsing.StandardExtensionElementProvider;

public class QuoteProvider extends StandardExtensionElementProvider {
}
