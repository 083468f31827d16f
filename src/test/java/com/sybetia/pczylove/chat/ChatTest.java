package com.sybetia.pczylove.chat;

import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.LoginActivity;
import com.sybetia.pczylove.activity.SpeakActivity;
import com.sybetia.pczylove.dbhelper.ChatMsgBean;
import com.sybetia.pczylove.dbhelper.SpeakDBManager;
import com.sybetia.pczylove.model.ChatItem;
import com.sybetia.pczylove.service.OpenfireService;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.PCMsgTextUtil;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Chat through OpenfireService and the XMPP server of stubs/xmpp (started by .ci/run), the chat screen and the
 * conversation list on the message tab; a login elsewhere signs the member out. The other side of a chat is a plain
 * Smack client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/** The password OpenfireService registers and logs in every account with. */
	private static final String XMPP_PASSWORD = "PASSWORD_PLACEHOLDER";
	private static FileLock server;

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<XMPPConnection> clients = new ArrayList<XMPPConnection>();
	private ServiceController<OpenfireService> service;
	private ActivityController<HomeActivity> home;

	/**
	 * The chat accounts are named by CusID, and every run's backend numbers its members alike: two runs on one XMPP
	 * server at once delete and displace each other's sessions. So a run has the server to itself until its JVM ends
	 * (sessions the service left can outlive this class); another run waits for it.
	 */
	@BeforeClass
	public static void haveTheServer() throws Exception {
		FileChannel f = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "xmpp-" + Contents.HOST
				+ ".lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
		long end = System.currentTimeMillis() + 300000;
		while ((server = f.tryLock()) == null) {
			assertTrue("another run keeps the XMPP server", System.currentTimeMillis() < end);
			Thread.sleep(500);
		}
	}

	@Before
	public void setUp() {
		TestServers.backend();
	}

	@After
	public void tearDown() {
		if (home != null) {
			home.pause().stop().destroy(); // sends type 10 (disconnect) and stops the service
			runService();
		}
		for (XMPPConnection c : clients) {
			c.disconnect();
		}
	}

	/** A member of the backend with a nickname; CusID is also the chat account's name. */
	static JsonObject member(String nick) {
		return TestServers.member(TestServers.phone(), "NickName", nick, "Gender", "1", "BirthDay", "1990-05-01");
	}

	/** What the system does with the service intents the app sent: one OpenfireService until it is stopped. */
	void runService() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			assertEquals(OpenfireService.class.getName(), app.getPackageManager().resolveService(i, 0).serviceInfo.name);
			if (service == null) {
				service = Robolectric.buildService(OpenfireService.class, i).create();
			}
			service.get().onStartCommand(i, 0, 1);
		}
		if (shadowOf(app).getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
	}

	/** A plain client of the other side (resource "peer", so it never displaces the app's session). */
	static XMPPConnection xmpp(String user) throws XMPPException {
		return xmpp(user, "peer");
	}

	/** A client logged in as user with this resource (the app's is Smack's default, "Smack"). */
	static XMPPConnection xmpp(String user, String resource) throws XMPPException {
		ConnectionConfiguration c = new ConnectionConfiguration(Contents.HOST, 5222);
		c.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		c.setSASLAuthenticationEnabled(false);
		XMPPConnection x = new XMPPConnection(c);
		x.connect();
		try {
			x.login(user, XMPP_PASSWORD, resource);
		} catch (XMPPException e) {
			x.disconnect();
			throw e;
		}
		return x;
	}

	/** The type 4 intent of AddUserTwoActivity (registration): the service registers the account. */
	void registerOnXmpp(String cusId) {
		Intent intent = new Intent("com.sybetia.pczylove.service.OpenfireService");
		intent.setPackage(app.getPackageName());
		intent.putExtra("type", 4);
		intent.putExtra("cusID", cusId);
		app.startService(intent);
		runService();
	}

	/** An account an earlier run left on the server goes, with what was stored for it. */
	static void dropAccount(String user) {
		try {
			XMPPConnection old = xmpp(user);
			old.getAccountManager().deleteAccount();
			old.disconnect();
		} catch (XMPPException none) {
			// not there
		}
	}

	/**
	 * My chat account and the others', registered by OpenfireService as at registration (which then logs me in); the
	 * others' clients are returned.
	 */
	List<XMPPConnection> chatAccounts(JsonObject me, JsonObject... others) throws Exception {
		TestServers.logIn(me);
		dropAccount(id(me));
		registerOnXmpp(id(me));
		// registered, the service logs me in and reads my roster
		TestServers.waitFor(() -> !GSApplication.getInstance().getFriends().isEmpty());
		List<XMPPConnection> peers = new ArrayList<XMPPConnection>();
		for (JsonObject o : others) {
			dropAccount(id(o));
			registerOnXmpp(id(o));
			XMPPConnection x = null;
			for (long end = System.currentTimeMillis() + 10000; x == null;) {
				try {
					x = xmpp(id(o));
				} catch (XMPPException notYet) {
					assertTrue("no account " + id(o), System.currentTimeMillis() < end);
					Thread.sleep(100);
				}
			}
			clients.add(x);
			peers.add(x);
		}
		return peers;
	}

	static void send(XMPPConnection from, JsonObject to, String text) throws XMPPException {
		from.getChatManager().createChat(id(to) + "@" + from.getServiceName(), null).sendMessage(text);
	}

	/** HomeActivity as after login (it starts the service with type 1), on the message tab. */
	HomeActivity openMessageTab() {
		shadowOf(app).clearBroadcastIntents();
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		runService();
		TestServers.tap(home.get().findViewById(R.id.rl_msg));
		TestServers.waitFor(() -> tab(2) != null && tab(2).isVisible());
		// the notices page asks the backend for its counts, and says so when they are in: that first
		TestServers.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> HomeActivity.MESSAGE_RECEIVED_ACTION.equals(i.getAction())));
		return home.get();
	}

	Fragment tab(int i) {
		return home.get().getSupportFragmentManager().findFragmentByTag("TAB" + i);
	}

	ListView chatList() {
		return tab(2).getView().findViewById(R.id.lv_msg_list);
	}

	/** A row of a list as its adapter draws it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The text of the BadgeView put over target ("" when hidden). */
	static String badge(View target) {
		TextView b = (TextView) ((ViewGroup) target.getParent()).getChildAt(1);
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
	}

	static String chatRow(ListView list, int position) {
		View row = row(list, position);
		return text(row, R.id.tv_top_msg_list_item) + "|" + text(row, R.id.tv_bottom_msg_list_item) + "|"
				+ badge(row.findViewById(R.id.ll_msg_head_border));
	}

	/** The chat with nick, opened from its row in the conversation list of the message tab. */
	SpeakActivity speak(JsonObject with, String nick) {
		ListView list = chatList();
		TestServers.waitFor(() -> positionOf(list, nick) >= 0 && list.getChildCount() == list.getCount());
		int i = positionOf(list, nick);
		list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
		Intent chat = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(id(with), chat.getStringExtra("cusID"));
		return Robolectric.buildActivity(SpeakActivity.class, chat).setup().get();
	}

	static int positionOf(ListView list, String nick) {
		for (int i = 0; i < list.getCount(); i++) {
			if (nick.equals(((ChatItem) list.getItemAtPosition(i)).getNickName())) {
				return i;
			}
		}
		return -1;
	}

	/** What a row shows: the texts of its TextViews and the ids of its images, where all groups up to it are visible. */
	static List<String> seen(View v) {
		List<String> l = new ArrayList<String>();
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).length() > 0) {
				l.add(((TextView) v).getText().toString());
			} else if (v instanceof ImageView) {
				l.add(v.getResources().getResourceEntryName(v.getId()));
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				l.addAll(seen(((ViewGroup) v).getChildAt(i)));
			}
		}
		return l;
	}

	static ListView bubbles(Activity speak) {
		return ((PullToRefreshListView) speak.findViewById(R.id.pull_refresh_view)).getRefreshableView();
	}

	static List<ChatMsgBean> shown(Activity speak) {
		ListView list = bubbles(speak);
		List<ChatMsgBean> l = new ArrayList<ChatMsgBean>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			l.add((ChatMsgBean) list.getItemAtPosition(i));
		}
		return l;
	}

	/** Chat row i as the adapter draws it, into the row view given (one the list had drawn before) or a new one. */
	static View bubble(Activity speak, int i, View reused) {
		ListView list = bubbles(speak);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, reused, list);
	}

	static void type(Activity speak, String text) {
		((EditText) speak.findViewById(R.id.et_content)).setText(text);
		TestServers.tap(speak.findViewById(R.id.btn_send));
	}

	/** The send states SpeakDBManager keeps of the chat, oldest first. */
	static String states(JsonObject me, JsonObject with) {
		StringBuilder s = new StringBuilder();
		for (ChatMsgBean b : SpeakDBManager.getList(RuntimeEnvironment.getApplication(), id(me), id(with), 0)) {
			s.insert(0, b.getSendState());
		}
		return s.toString();
	}

	static String received(PacketCollector collector) {
		Message m = (Message) collector.nextResult(10000);
		return m == null ? null : m.getBody();
	}

	@Test
	public void serviceLogsInAndReceivesLiveAndOfflineMessages() throws Exception {
		JsonObject me = member("小周"), wu = member("小吴");
		XMPPConnection peer = chatAccounts(me, wu).get(0);
		HomeActivity activity = openMessageTab();
		View msgTab = activity.findViewById(R.id.ll_msg);

		send(peer, me, "你好");
		send(peer, me, "在吗");
		ListView list = chatList();
		TestServers.waitFor(() -> list.getCount() == 1 && chatRow(list, 0).equals("小吴|在吗|2"));
		// the tab's count also has the notices' (the seed's events)
		int notices = 0;
		for (Map.Entry<String, JsonElement> e : TestServers.as(me, "api/Message/GetAllUnreadMsg?").getAsJsonObject("Data")
				.entrySet()) {
			notices += e.getValue().getAsInt();
		}
		int all = notices;
		TestServers.waitFor(() -> badge(msgTab).equals(String.valueOf(2 + all)));

		// the app is closed (type 10 disconnects); two messages come meanwhile
		home.pause().stop().destroy();
		runService();
		Thread.sleep(300);
		send(peer, me, "晚安");
		send(peer, me, "明天见");
		// the next start logs in again and gets them
		activity = openMessageTab();
		ListView again = chatList();
		TestServers.waitFor(() -> again.getCount() == 1 && chatRow(again, 0).equals("小吴|明天见|4"));
		View tab = activity.findViewById(R.id.ll_msg);
		TestServers.waitFor(() -> badge(tab).equals(String.valueOf(4 + all)));
	}

	@Test
	public void chatSendsAndReceivesTextEmojiAndImage() throws Exception {
		JsonObject me = member("小周"), wu = member("小吴");
		XMPPConnection peer = chatAccounts(me, wu).get(0);
		PacketCollector inbox = peer.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		openMessageTab();
		send(peer, me, "你好");
		SpeakActivity speak = speak(wu, "小吴");
		assertEquals("小吴", ((TextView) speak.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(1, shown(speak).size());

		// nothing to send: no bubble, no message, no word from the code
		type(speak, "  ");
		assertEquals(1, shown(speak).size());
		assertNull(shadowOf(app).peekNextStartedService());

		type(speak, "晚上好");
		assertEquals("10", states(me, wu)); // sending, until the service has sent it
		runService();
		assertEquals("晚上好", received(inbox));
		TestServers.waitFor(() -> states(me, wu).equals("11"));

		TestServers.tap(speak.findViewById(R.id.btn_emoji));
		View faces = speak.findViewById(R.id.vp_contains);
		assertEquals(View.VISIBLE, faces.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the pages out
		GridView firstPage = (GridView) ((ViewGroup) faces).getChildAt(0);
		firstPage.performItemClick(firstPage.getChildAt(0), 0, 0);
		EditText input = speak.findViewById(R.id.et_content);
		String face = app.getResources().getStringArray(R.array.expressionTextArray)[0];
		assertEquals(face, input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, face.length(), ImageSpan.class).length);
		TestServers.tap(speak.findViewById(R.id.btn_send));
		runService();
		assertEquals(face, received(inbox));

		// a photo from the camera is uploaded, then sent as its address
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File shot = new File(Contents.imagepath + "cacheimage.jpg");
		shot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		TestServers.tap(speak.findViewById(R.id.btn_image));
		TestServers.tap(speak.findViewById(R.id.ll_photo));
		shadowOf(speak).receiveResult(shadowOf(speak).getNextStartedActivity(), Activity.RESULT_OK, null);
		TestServers.waitFor(() -> shown(speak).size() == 4);
		runService();
		String image = received(inbox);
		assertTrue(image, image.startsWith("[IMAGE]" + Contents.HOST + ":"));
		HttpURLConnection get = (HttpURLConnection) new URL("http://" + image.substring(7)).openConnection();
		assertEquals(200, get.getResponseCode());
		TestServers.waitFor(() -> states(me, wu).equals("1111"));

		send(peer, me, "收到");
		TestServers.waitFor(() -> shown(speak).size() == 5);
		send(peer, me, image);
		TestServers.waitFor(() -> shown(speak).size() == 6);
		assertEquals(ChatMsgBean.MessageType.image.toString(), shown(speak).get(5).getType());
		// each row shows its side only, also a row the list draws again for another message
		View row = bubble(speak, 0, null);
		assertEquals(Arrays.asList(text(row, R.id.tv_msg_time_tips), "iv_you_head", "你好"), seen(row));
		assertEquals(Arrays.asList("iv_my_head", face), seen(row = bubble(speak, 2, row)));
		assertEquals(1, ((Spanned) ((TextView) row.findViewById(R.id.tv_my_msg)).getText())
				.getSpans(0, face.length(), ImageSpan.class).length);
		assertEquals(Arrays.asList("iv_you_head", "收到"), seen(row = bubble(speak, 4, row)));
		assertEquals(Arrays.asList("iv_my_head", "iv_me_image"), seen(row = bubble(speak, 3, row)));
		assertEquals(Arrays.asList("iv_you_head", "iv_you_image"), seen(row = bubble(speak, 5, row)));
		assertEquals(Arrays.asList("iv_my_head", "晚上好"), seen(bubble(speak, 1, row)));
	}

	@Test
	public void messageThatCannotGoOutIsMarkedFailed() throws Exception {
		JsonObject me = member("小周"), wu = member("小吴");
		XMPPConnection peer = chatAccounts(me, wu).get(0);
		openMessageTab();
		send(peer, me, "你好");
		TestServers.waitFor(() -> chatList().getCount() == 1);
		// the app is closed, and meanwhile my chat account goes: the next login fails
		home.pause().stop().destroy();
		runService();
		dropAccount(id(me));
		openMessageTab();
		SpeakActivity speak = speak(wu, "小吴");
		type(speak, "在吗");
		runService();
		TestServers.waitFor(() -> states(me, wu).equals("12") && shown(speak).get(1).getSendState() == 2);
		type(speak, "晚安");
		runService();
		TestServers.waitFor(() -> states(me, wu).equals("122") && shown(speak).get(2).getSendState() == 2);
	}

	@Test
	public void deleteOrCopyOneOfMyMessages() throws Exception {
		JsonObject me = member("小周"), wu = member("小吴");
		XMPPConnection peer = chatAccounts(me, wu).get(0);
		openMessageTab();
		send(peer, me, "你好");
		SpeakActivity speak = speak(wu, "小吴");
		for (String t : new String[] { "第一条", "第二条", "第三条" }) {
			type(speak, t);
		}
		runService();
		TestServers.waitFor(() -> states(me, wu).equals("1111"));

		bubble(speak, 2, null).findViewById(R.id.linear_main).performLongClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_copy_msg));
		assertEquals("第二条", PCMsgTextUtil.getClipContent(app));

		// deleting the last one: the conversation shows the one before it
		bubble(speak, 3, null).findViewById(R.id.linear_main).performLongClick();
		menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_delete_msg));
		assertEquals(3, shown(speak).size());
		assertEquals("111", states(me, wu));
		assertEquals("第二条", SpeakDBManager.getChatMsgItem(id(wu), app).getMsgBody());
	}

	@Test
	public void pinOrDeleteConversationAndOpenTheOthersPage() throws Exception {
		JsonObject me = member("小周"), wu = member("小吴"), zheng = member("小郑");
		List<XMPPConnection> peers = chatAccounts(me, wu, zheng);
		openMessageTab();
		ListView list = chatList();
		send(peers.get(0), me, "你好");
		TestServers.waitFor(() -> list.getCount() == 1);
		Thread.sleep(1100); // the list is ordered by time to the second
		send(peers.get(1), me, "在吗");
		TestServers.waitFor(() -> list.getCount() == 2 && chatRow(list, 0).startsWith("小郑|在吗"));

		SpeakActivity speak = speak(wu, "小吴");
		assertEquals("你好", shown(speak).get(0).getMsg());
		Thread.sleep(1100);
		TestServers.tap(speak.findViewById(R.id.btn_two));
		TestServers.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_top_message));
		TestServers.tap(speak.findViewById(R.id.btn_two));
		TestServers.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_others_page));
		Intent page = shadowOf(speak).getNextStartedActivity();
		assertEquals(IndividualCenterActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(id(wu), page.getStringExtra("cusID"));
		TestServers.tap(speak.findViewById(R.id.btn_two));
		TestServers.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete_msg));
		assertEquals(0, shown(speak).size());
		assertEquals("", states(me, wu));

		// the pinned conversation comes first, its messages gone
		home.pause().resume();
		TestServers.waitFor(() -> chatRow(list, 0).startsWith("小吴||"));
		// the list's own menu deletes a conversation
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener()
				.onMenuItemClick(menu.getMenu().findItem(R.id.msg_item_delete_message));
		assertEquals(1, list.getCount());
		assertEquals("小吴", text(row(list, 0), R.id.tv_top_msg_list_item));
	}

	@Test
	public void conversationListShowsEachPersonWithAvatarAndOpensTheChat() throws Exception {
		JsonObject me = member("小周"), wu = member("小吴"), zheng = member("小郑");
		List<XMPPConnection> peers = chatAccounts(me, wu, zheng);
		openMessageTab();
		ListView list = chatList();
		assertEquals("暂无消息", ((TextView) list.getEmptyView()).getText().toString());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());

		send(peers.get(0), me, "你好");
		TestServers.waitFor(() -> list.getCount() == 1);
		Thread.sleep(1100);
		send(peers.get(1), me, "在吗");
		send(peers.get(1), me, "周末有空吗");
		TestServers.waitFor(() -> list.getCount() == 2 && chatRow(list, 0).equals("小郑|周末有空吗|2")
				&& chatRow(list, 1).equals("小吴|你好|1"));
		ChatItem first = (ChatItem) list.getItemAtPosition(0);
		assertEquals(Contents.BASE_URL + "Content/images/1.png", first.getAvatar());
		assertEquals(first.getAvatar(), row(list, 0).findViewById(R.id.iv_msg_list_item).getTag());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent chat = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(SpeakActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(id(zheng), chat.getStringExtra("cusID"));
		assertEquals("小郑", chat.getStringExtra("NickName"));
		SpeakActivity speak = Robolectric.buildActivity(SpeakActivity.class, chat).setup().get();
		assertEquals(2, shown(speak).size());
		// read: the count goes
		TestServers.waitFor(() -> chatRow(list, 0).equals("小郑|周末有空吗|"));
	}

	@Test
	public void loginOnAnotherPhoneSignsMeOutWithANotice() throws Exception {
		JsonObject me = member("小周");
		chatAccounts(me);
		// my account logs in on another phone: the same resource as the app's, Smack's default
		XMPPConnection other = xmpp(id(me), "Smack");
		clients.add(other);
		TestServers.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent notice = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), notice.getComponent().getClassName());
		Robolectric.buildActivity(LoginActivity.class, notice).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您的账号在异地登录", ((TextView) dialog.findViewById(R.id.tv_dilog_content)).getText().toString());
		Thread.sleep(2500); // the service's wait before it connects again
		assertTrue(other.isConnected()); // it leaves the other phone its session

		TestServers.tap(dialog.findViewById(R.id.btn_positive));
		runService();
		assertNull(service); // disconnected (type 10) and stopped
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app);
		assertEquals("", prefs.getStringValue("CusID") + prefs.getStringValue("CookCode"));
	}
}
