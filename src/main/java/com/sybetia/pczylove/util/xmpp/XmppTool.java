package com.sybetia.pczylove.util.xmpp;

import com.sybetia.pczylove.util.Contents;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * One shared XMPP connection to the chat server (Contents.HOST, port 5222), set up like
 * OpenfireService's.
 */
public class XmppTool {
	private static XMPPConnection con;

	public static synchronized XMPPConnection getConnection() throws XMPPException {
		if (con == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(Contents.HOST, 5222);
			config.setReconnectionAllowed(true);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setSASLAuthenticationEnabled(false);
			config.setCompressionEnabled(false);
			con = new XMPPConnection(config);
			con.connect();
		}
		return con;
	}

	public static synchronized void closeConnection() {
		if (con != null) {
			con.disconnect();
			con = null;
		}
	}
}
