package com.sybetia.pczylove.chat;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.dbhelper.ChatMsgBean;
import com.sybetia.pczylove.dbhelper.SpeakDBManager;
import com.sybetia.pczylove.service.OpenfireService;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.GSApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchOfflineTest extends ChatTest {
	@Test
	public void scratch() throws Exception {
		TestServers.backend();
		JsonObject me = member("小周"), wu = member("小吴");
		XMPPConnection peer = chatAccounts(me, wu).get(0);
		// log the service out, as type 10 does
		android.content.Intent i = new android.content.Intent("com.sybetia.pczylove.service.OpenfireService");
		i.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		i.putExtra("type", 10);
		RuntimeEnvironment.getApplication().startService(i);
		runService();
		Robolectric.buildActivity(HomeActivity.class).create(); // SpeakDBManager.init
		Thread.sleep(300);
		send(peer, me, "离线一");
		send(peer, me, "离线二");
		Thread.sleep(300);
		ConnectionConfiguration c = new ConnectionConfiguration(Contents.HOST, 5222);
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		c.setSASLAuthenticationEnabled(false);
		c.setSendPresence(false);
		XMPPConnection x = new XMPPConnection(c);
		x.connect();
		x.login(id(me), "PASSWORD_PLACEHOLDER");
		OpenfireService s = Robolectric.buildService(OpenfireService.class).create().get();
		Field f = OpenfireService.class.getDeclaredField("connection");
		f.setAccessible(true);
		f.set(s, x);
		Method m = OpenfireService.class.getDeclaredMethod("getMessageList");
		m.setAccessible(true);
		m.invoke(s);
		List<ChatMsgBean> l = SpeakDBManager.getList(RuntimeEnvironment.getApplication(), id(me), id(wu), 0);
		System.out.println("SCRATCH rows " + l.size());
		for (ChatMsgBean b : l) System.out.println("SCRATCH " + b.getMsg() + " " + b.getIsCuid());
		TestServers.waitFor(() -> GSApplication.getInstance().getChatList().size() == 1);
		System.out.println("SCRATCH chat " + GSApplication.getInstance().getChatList().get(0).getMsgBody() + " " + GSApplication.getInstance().getChatList().get(0).getMsgCount());
		x.disconnect();
	}
}
