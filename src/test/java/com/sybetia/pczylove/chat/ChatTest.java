package com.sybetia.pczylove.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.gson.JsonObject;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.dbhelper.SpeakDBManager;
import com.sybetia.pczylove.model.ChatItem;
import com.sybetia.pczylove.service.OpenfireService;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private static int next;
	private ServiceController<OpenfireService> service;
	private int startId;

	@Before
	public void setUp() {
		TestServers.backend();
		org.robolectric.shadows.ShadowLog.stream = System.out;
	}

	static JsonObject member(String nick) {
		String mobile = "139008" + String.format("%05d", ++next);
		JsonObject m = TestServers.register(mobile, "secret1");
		TestServers.post("api/Person/RegBasicSave2?", "CusID", m.get("CusID").getAsString(), "CookCode",
				m.get("CookCode").getAsString(), "NickName", nick, "Gender", "1", "BirthDay", "1990-05-01");
		m.addProperty("Mobile", mobile);
		return m;
	}

	/** Hands the intents the app started to one OpenfireService, as the system does. */
	void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent i;
		while ((i = shadowOf(app).getNextStoppedService()) != null) {
			System.out.println("EXP stopped");
		}
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			ResolveInfo ri = app.getPackageManager().resolveService(i, 0);
			assertEquals(OpenfireService.class.getName(), ri.serviceInfo.name);
			if (service == null) {
				service = Robolectric.buildService(OpenfireService.class, i).create();
			}
			service.get().onStartCommand(i, 0, ++startId);
		}
		if (shadowOf(app).getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
	}

	static XMPPConnection xmpp(String user) throws Exception {
		ConnectionConfiguration c = new ConnectionConfiguration(Contents.HOST, 5222);
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		c.setSASLAuthenticationEnabled(false);
		c.setCompressionEnabled(false);
		XMPPConnection x = new XMPPConnection(c);
		x.connect();
		x.login(user, "PASSWORD_PLACEHOLDER", "peer");
		return x;
	}

	void session(JsonObject me) {
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
		prefs.putStringValue("CookCode", me.get("CookCode").getAsString());
		prefs.putStringValue("CusID", me.get("CusID").getAsString());
		prefs.putStringValue("Mobile", me.get("Mobile").getAsString());
		GSApplication.getInstance().setCuid(me.get("CusID").getAsString());
		GSApplication.getInstance().setCookCode(me.get("CookCode").getAsString());
	}

	static int unread(String from) {
		for (ChatItem c : GSApplication.getInstance().getChatList()) {
			if (c.getMsgFrom().equals(from)) {
				return Integer.parseInt(c.getMsgCount());
			}
		}
		return 0;
	}

	@Test
	public void experiment() throws Exception {
		JsonObject me = member("小周"), peer = member("小吴");
		String meId = me.get("CusID").getAsString(), peerId = peer.get("CusID").getAsString();
		Application app = RuntimeEnvironment.getApplication();
		XMPPConnection p = xmpp(peerId);
		xmpp(meId).disconnect();
		session(me);
		org.robolectric.android.controller.ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		runServices();
		long t0 = System.currentTimeMillis();
		TestServers.waitFor(() -> !GSApplication.getInstance().getFriends().isEmpty());
		System.out.println("EXP login took " + (System.currentTimeMillis() - t0));
		p.getChatManager().createChat(meId + "@" + p.getServiceName(), null).sendMessage("你好");
		TestServers.waitFor(() -> unread(peerId) == 1);
		int expected = 1;
		for (int round = 0; round < 6; round++) {
			home.pause().stop().destroy();
			runServices();
			Thread.sleep(300);
			p.getChatManager().createChat(meId + "@" + p.getServiceName(), null).sendMessage("off" + round + "a");
			p.getChatManager().createChat(meId + "@" + p.getServiceName(), null).sendMessage("off" + round + "b");
			Thread.sleep(300);
			home = Robolectric.buildActivity(HomeActivity.class).setup();
			runServices();
			expected += 2;
			final int e = expected;
			long end = System.currentTimeMillis() + 12000;
			while (System.currentTimeMillis() < end && unread(peerId) < e) {
				shadowOf(android.os.Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			System.out.println("EXP round " + round + " unread " + unread(peerId) + " expected " + e);
			expected = unread(peerId);
		}
	}
}
