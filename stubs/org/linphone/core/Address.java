/* Stand-in for linphone's SIP address (see Core): its user name. */
package org.linphone.core;

public class Address {

    private final String username;

    public Address(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
