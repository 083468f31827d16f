package com.sybetia.pczylove.util.xmpp;

/**
 * Closes the shared XMPP connection. The app keeps its one connection in OpenfireService, which
 * closes it itself, so there is nothing open here to close.
 */
public class XmppTool {

	public static void closeConnection() {
	}
}
