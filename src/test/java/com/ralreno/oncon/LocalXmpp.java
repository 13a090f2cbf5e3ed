/*
 * The host's part of the IM connection, for the tests and the start harness: it points the app's
 * IM settings at the prosody that tools/prosody-ctl.sh runs on this machine (users alice and bob),
 * and lets Smack reach a literal address. MiniDNS, which Smack installs, cannot resolve one here:
 * with no SRV records, Smack looks the host up through InetAddress.
 */
package com.ralreno.oncon;

import com.ralreno.oncon.api.SIXmppAccout;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.DNSUtil;
import org.jivesoftware.smack.util.dns.DNSResolver;
import org.jivesoftware.smack.util.dns.HostAddress;
import org.jivesoftware.smack.util.dns.SRVRecord;
import org.minidns.dnsname.DnsName;

import java.util.ArrayList;
import java.util.List;

import unnamed.SmsTemplateRequest;

public class LocalXmpp {

    public static final String HOST = System.getProperty("im.host", "127.0.0.1");
    public static final int PORT = Integer.getInteger("im.port", 5222);
    public static final String DOMAIN = "im.test";

    public static void pointAppHere() {
        SIXmppAccout.host = HOST;
        SIXmppAccout.port = PORT;
        SIXmppAccout.domain = DOMAIN;
        SmsTemplateRequest.imDomain = DOMAIN; // ImCoreManager takes the domain from here at each login
        SmsTemplateRequest.confDomain = "conference." + DOMAIN;
        SmackConfiguration.getVersion(); // Smack's start-up, which installs MiniDNS
        DNSUtil.setDNSResolver(new DNSResolver(false) {
            @Override
            protected List<SRVRecord> lookupSRVRecords0(DnsName name, List<HostAddress> failedAddresses,
                    ConnectionConfiguration.DnssecMode dnssecMode) {
                return new ArrayList<SRVRecord>();
            }
        });
    }

    /**
     * A plain Smack connection, logged in: the other party of a test.
     */
    public static XMPPTCPConnection peer(String user, String password, String resource) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(DOMAIN).setHost(HOST).setPort(PORT).setResource(resource)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(user, password).build());
        connection.connect().login();
        return connection;
    }
}
