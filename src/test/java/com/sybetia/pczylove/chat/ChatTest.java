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
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			ResolveInfo ri = app.getPackageManager().resolveService(i, 0);
			assertEquals(OpenfireService.class.getName(), ri.serviceInfo.name);
			if (service == null) {
				service = Robolectric.buildService(OpenfireService.class, i).create();
			}
			service.get().onStartCommand(i, 0, ++startId);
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

	@Test
	public void experiment() throws Exception {
		JsonObject me = member("小周"), peer = member("小吴");
		String meId = me.get("CusID").getAsString(), peerId = peer.get("CusID").getAsString();
		Application app = RuntimeEnvironment.getApplication();
		for (String id : new String[] { meId, peerId }) {
			Intent reg = new Intent("com.sybetia.pczylove.service.OpenfireService");
			reg.setPackage(app.getPackageName());
			reg.putExtra("type", 4);
			reg.putExtra("cusID", id);
			app.startService(reg);
		}
		runServices();
		Thread.sleep(3000);
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app);
		prefs.putStringValue("CookCode", me.get("CookCode").getAsString());
		prefs.putStringValue("CusID", meId);
		prefs.putStringValue("Mobile", me.get("Mobile").getAsString());
		GSApplication.getInstance().setCuid(meId);
		GSApplication.getInstance().setCookCode(me.get("CookCode").getAsString());
		service = null;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		runServices();
		Thread.sleep(2000);
		XMPPConnection p = xmpp(peerId);
		p.getChatManager().createChat(meId + "@" + p.getServiceName(), null).sendMessage("你好");
		p.getChatManager().createChat(meId + "@" + p.getServiceName(), null).sendMessage("在吗");
		TestServers.waitFor(() -> GSApplication.getInstance().getChatList().size() == 1
				&& "2".equals(GSApplication.getInstance().getChatList().get(0).getMsgCount()));
		ChatItem c = GSApplication.getInstance().getChatList().get(0);
		System.out.println("CHAT " + c.getMsgFrom() + " " + c.getMsgBody() + " " + c.getMsgCount());
	}
}
