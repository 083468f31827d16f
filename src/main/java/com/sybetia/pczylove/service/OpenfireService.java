/*
 * Keeps one XMPP connection to the Openfire server at Contents.HOST and turns numbered start
 * commands into login, send, register, roster and disconnect work. Incoming live messages and
 * offline messages are stored through SpeakDBManager and rebroadcast as
 * Intent_Action_Openfire_msg. Roster snapshots go out as Intent_Action_Openfire_friend, and the
 * receivers in this package unpack both broadcasts. The connection, the islogin flag and the
 * chathash cache are shared between the worker threads. getConnect must run before chatManager can
 * be used, and isConnected drops a dead connection so that the next getConnect builds a new one.
 */
package com.sybetia.pczylove.service;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.sybetia.pczylove.activity.LoginActivity;
import com.sybetia.pczylove.dbhelper.ChatMsgBean;
import com.sybetia.pczylove.dbhelper.MyXmppHelper;
import com.sybetia.pczylove.dbhelper.SpeakDBManager;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;

/**
 * 实现和Openfire的连接和数据交互的服务
 */
public class OpenfireService extends Service {

	/**
	 * Set in getConnect from the live connection; sendMsg uses it to open chats with peers that
	 * are not yet in chathash.
	 */
	private ChatManager chatManager;
	private HashMap<String, Chat> chathash = new HashMap<String, Chat>();
	MyXmppHelper mHelper;
	private Ringtone ringtone;
	private SharedPreferencesHelper sharedPreferencesHelper;

	@Override
	public IBinder onBind(Intent arg0) {
		boolean verify = false;
		IBinder binder = null;
		// 此处可以是用自定义权限的方式验证调者合法性!
		if (verify)
			throw new SecurityException("Detecting an illegal intent call!");
		else if (binder == null)
			binder = new LocalBinder();
		return binder;
	}

	private XMPPConnection connection;

	/**
	 * Hands bound clients in the same process the service object itself, so they can call public
	 * methods such as regist or addFriend directly.
	 */
	public class LocalBinder extends Binder {
		public OpenfireService getService() {
			return OpenfireService.this;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mHelper = new MyXmppHelper(OpenfireService.this);

		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		ringtone = RingtoneManager.getRingtone(getApplicationContext(),
				notification);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);

	}

	/**
	 * Dispatches on the int extra "type". A missing type reads as 0 and, like any unlisted code,
	 * does nothing. Codes 1, 2, 4, 5, 6 and 9 hand their work to a new thread, so this method
	 * returns without waiting for the network.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				switch (bundle.getInt("type")) {
				case 1: // 登陆
					login();
					break;
				case 2: // 发送消息
					sendMsg(bundle.getString("msg"), bundle.getString("cusID"),
							bundle.getString("msgtype"),
							bundle.getString("filename"),
							bundle.getString("dy"), bundle.getLong("msgUniqueId"));
					Prints.i("zeus", "uId"+bundle.getLong("msgUniqueId"));
					break;
				case 4: // 注册
					regist(bundle.getString("cusID"), "PASSWORD_PLACEHOLDER");
					break;
				case 5: // 获取好友列表
					getFriendList();
					break;
				case 6: // 添加好友
					addFriend(bundle.getString("cusID"));
					break;
				case 8: // 关闭服务
					GSApplication.getInstance().exit();
					break;
				case 9: // 删除好友
					removeUser(bundle.getString("cusID"));
					break;
				case 10: // 断开连接
					// Nulling the field makes the next isConnected call report false, so later
					// commands reconnect through getConnect.
					if (connection != null) {
						connection.disconnect();
					}
					connection = null;
					break;
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 登陆Openfire
	 */
	private void login() {
		// Runs off the main thread because connect and login block on the network.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!isConnected()) {
					getConnect();
				}
				// getFriendList starts its own thread, so the roster fetch runs alongside the
				// offline-message pull below.
				getFriendList();// 获取好友列表
				getMessageList();// 获取离线消息列表
			}
		}).start();

	}

	/**
	 * 获取离线消息列表
	 */
	private void getMessageList() {
		OfflineMessageManager offlineManager = new OfflineMessageManager(
				connection);
		try {
			Iterator<org.jivesoftware.smack.packet.Message> it = offlineManager
					.getMessages();
			System.out.println("离线消息数量: " + offlineManager.getMessageCount());
			Map<String, ArrayList<org.jivesoftware.smack.packet.Message>> offlineMsgs = new HashMap<String, ArrayList<org.jivesoftware.smack.packet.Message>>();
			while (it.hasNext()) {
				org.jivesoftware.smack.packet.Message message = it.next();
				System.out.println("收到离线消息, Received from 【" + message.getFrom()
						+ "】 message: " + message.getBody());
				// Strips the resource: 300@srv/phone becomes the bare 300@srv, so all messages
				// from one sender share a key.
				String fromUser = message.getFrom().split("/")[0];

				// Each per-sender list keeps the server's order; the order between senders follows
				// the HashMap and is not fixed.
				if (offlineMsgs.containsKey(fromUser)) {
					offlineMsgs.get(fromUser).add(message);
				} else {
					ArrayList<org.jivesoftware.smack.packet.Message> temp = new ArrayList<org.jivesoftware.smack.packet.Message>();
					temp.add(message);
					offlineMsgs.put(fromUser, temp);
				}
			}

			Set<String> keys = offlineMsgs.keySet();
			Iterator<String> offIt = keys.iterator();
			while (offIt.hasNext()) {
				String key = offIt.next();
				ArrayList<org.jivesoftware.smack.packet.Message> list = offlineMsgs
						.get(key);
				// Handed on as processMessage hands on a live message: stored, then broadcast.
				String cuid = key.substring(0, key.indexOf("@"));
				// key is a bare JID, so the id before @ is the same value the live listener
				// computes; e.g. 300@srv gives 300.
				for (org.jivesoftware.smack.packet.Message message : list) {
					String msgType = ChatMsgBean.getMsgType(message.getBody());
					SpeakDBManager.insertMsgList(OpenfireService.this, msgType, message.getBody(), "",
							GSApplication.getInstance().getCuid(), cuid, "0", "1");
					// iscuid "1", state 1 and msgAction "3" mark the message as incoming, the same
					// as for a live message.
					sendCall(cuid, message.getBody(), msgType, "1", "", "1", 1, "", "3");
				}
			}
			// Messages are removed from the server only after every one has been stored and
			// broadcast; an exception before this line leaves them on the server for the next
			// login.
			offlineManager.deleteMessages();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 连接Openfire
	 */
	private void getConnect() {
		// Builds a new connection on port 5222 with security, SASL authentication and compression
		// turned off. Any failure is only printed, so callers check connection afterwards or catch
		// their own errors.
		try {
			ConnectionConfiguration connConfig = new ConnectionConfiguration(
					Contents.HOST, 5222);
			connConfig.setReconnectionAllowed(true);
			connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			connConfig.setSASLAuthenticationEnabled(false);
			connConfig.setCompressionEnabled(false);

			connection = new XMPPConnection(connConfig);
			connection.connect();

			// Logs in only when a CusID is stored and islogin is false. The connection listeners
			// clear islogin, so a connection built after a close logs in again.
			if (!TextUtils.isEmpty(sharedPreferencesHelper
					.getStringValue("CusID")) && !islogin) {
				connection.login(
						sharedPreferencesHelper.getStringValue("CusID"),
						"PASSWORD_PLACEHOLDER");
				print("cuid  " + sharedPreferencesHelper.getStringValue("CusID"));
				islogin = true;
			}
			// Listeners are attached to each new connection object, since getConnect replaces the
			// field on every call.
			connection.addConnectionListener(connectionListener);
			chatManager = connection.getChatManager();
			chatManager.addChatListener(TextChatManagerListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送消息
	 */
	private void sendMsg(final String msg, final String user,
			final String msgtype, final String filename, final String title, final long msgUniqueId) {

		new Thread(new Runnable() {
			public void run() {
				try {
					Prints.i("zeus", "uId11"+msgUniqueId);
					// Broadcasts state 1 with msgAction "1" before anything else, so the UI can
					// show the message as sending. msgUniqueId travels as a string both in the
					// broadcast and in the database updates.
					sendCall(user, msg, msgtype, filename, title, "0", 1, msgUniqueId+"", "1");//通知发送中
					
					
					// While offline, the stored message is first marked state 2 and then a
					// reconnect is tried; a successful send below overwrites that with state 1.
					if (!isConnected()) {
						print("loss connected");
						SpeakDBManager.upDateMsg(OpenfireService.this, user,
								msg, 2, "",msgUniqueId+"");
						getConnect();
					}

					Chat chat;
					synchronized (chathash) {
						chat = chathash.get(user);
					}
					if (chat != null) {
						print("chat" + chat.toString() + "msg  "
								+ msg.toString());
						chat.sendMessage(msg);
					} else {
						// Reuses the domain and resource of this client's own JID: own
						// 100@srv/Smack and user 200 give 200@srv/Smack. The chat listener also
						// fires for this new chat and caches it under 200.
						String names = connection.getUser();
						chat = chatManager
								.createChat(
										user
												+ names.substring(names
														.indexOf("@"), names
														.length()), null);
						chat.sendMessage(msg);
					
					}
					SpeakDBManager.upDateMsg(OpenfireService.this, user, msg,
							1, "",msgUniqueId+"");
					print("type " + msgtype + " msg " + msg);
				
				} catch (Exception e) {
					// Any failure, including a null connection or chatManager, marks the row 2 and
					// broadcasts state 2 with msgAction "2".
					SpeakDBManager.upDateMsg(OpenfireService.this, user, msg,
							2, "",msgUniqueId+"");
					Prints.i("zeus", "uId22"+msgUniqueId);
					sendCall(user, msg, msgtype, filename, title, "0", 2, msgUniqueId+"", "2");//通知发送失败

					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * A single Intent reused by friendChange; each call overwrites its "friends" extra.
	 */
	private Intent openfireFriend = new Intent("Intent_Action_Openfire_friend");
	/**
	 * Set after a successful login in getConnect and cleared when the connection closes; it also
	 * ends the retry loop in connectionClosedOnError.
	 */
	private boolean islogin = false;

	/**
	 * 接受Openfire消息的监听
	 */
	ChatManagerListener TextChatManagerListener = new ChatManagerListener() {

		// Fires for chats opened by peers and for chats opened by sendMsg alike. The chat is
		// cached under the participant's id before @, replacing any earlier chat for that id.
		@Override
		public void chatCreated(Chat chat, boolean arg1) {
			synchronized (chathash) {
				chathash.put(
						chat.getParticipant().substring(0,
								chat.getParticipant().indexOf("@")), chat);
			}

			chat.addMessageListener(new MessageListener() {

				@Override
				public void processMessage(Chat arg0,
						org.jivesoftware.smack.packet.Message arg1) {
					String from = arg1.getFrom();
					String msg = arg1.getBody();
					print("from=" + from + "  body=" + msg);
					String msgType = ChatMsgBean.MessageType.text.toString();

					if (msg != null && msg.length() > 0) {

						msgType = ChatMsgBean.getMsgType(msg);
						String cuid = from.substring(0,from.indexOf("@"));
						// A sender missing from the cached friend list is added to the roster; the
						// message is stored and broadcast either way.
						if(!GSApplication.getInstance().getFriends().contains(cuid)){
							print("notFriend");
							addFriend(cuid);
						}else{
							print("isFriend");
						}
						try {
							SpeakDBManager.insertMsgList(OpenfireService.this,
									msgType, msg, "", GSApplication
											.getInstance().getCuid(),cuid, "0", "1");
							// Same broadcast shape as for offline messages: the peer id as user,
							// filename "1", iscuid "1", state 1 and msgAction "3".
							sendCall(cuid, msg, msgType, "1", "", "1", 1, "", "3"); 
							Prints.i("zeus", "gotMsg in service");
						} catch (Exception e) {
							e.printStackTrace();

						}
					} else {
						print("body-length" + "  empty  msg");
					}
				}
			});
		}

	};

	/**
	 * 判断是否是连接上了
	 * 
	 * @return
	 */
	private boolean isConnected() {
		// A connection object that is no longer connected is closed and dropped here. A false
		// result therefore always leaves connection null, and callers can rebuild it with
		// getConnect.
		boolean connected = false;
		if (connection != null) {
			if (connection.isConnected())
				connected = true;
			else {
				connection.disconnect();
				connection = null;
			}
		}
		return connected;
	}

	/**
	 * 注册接口
	 * 
	 * @param cuid
	 *            用户名
	 */
	public void regist(final String cuid, final String pwd) {
		// Uses a separate short-lived connection, closed in finally, so registration never touches
		// the main connection field.
		new Thread() {

			public void run() {
				
				ConnectionConfiguration connConfig = new ConnectionConfiguration(
						Contents.HOST, 5222);
				connConfig.setReconnectionAllowed(true);
				connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				connConfig.setSASLAuthenticationEnabled(false);
				connConfig.setCompressionEnabled(false);
				
				XMPPConnection XMPPconnection = new XMPPConnection(connConfig);
				try {
					XMPPconnection.connect();
					// In-band registration IQ of type SET, addressed to the server. The collector
					// is created before sending, so the reply, matched by packet ID and IQ type,
					// cannot slip past it.
					Registration ison = new Registration();
					ison.setType(IQ.Type.SET);
					ison.setTo(XMPPconnection.getServiceName());
					Map<String, String> attributes = new HashMap<String, String>();
					attributes.put("username", cuid);
					attributes.put("password", pwd);

					attributes.put("android", "created by android");
					ison.setAttributes(attributes);
					PacketFilter filter = new AndFilter(new PacketIDFilter(
							ison.getPacketID()), new PacketTypeFilter(IQ.class));
					PacketCollector collector = XMPPconnection
							.createPacketCollector(filter);
					XMPPconnection.sendPacket(ison);
					// Waits up to Smack's reply timeout. Only a RESULT reply leads to login, which
					// signs in with the CusID stored in preferences rather than with the cuid
					// registered here.
					IQ result = (IQ) collector
							.nextResult(SmackConfiguration
									.getPacketReplyTimeout());
					collector.cancel();
					if (result.getType() == IQ.Type.RESULT) {
						login();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					XMPPconnection.disconnect();
				}
			}
		}.start();
	}

	/**
	 * 获取好友列表
	 * 
	 */
	public void getFriendList() {
		// Connects first if needed, and returns without broadcasting when that fails.
		new Thread() {
			public void run() {
				if (!isConnected()) {
					getConnect();
				}
				if (connection == null) {
					return;
				}
				Roster roster = connection.getRoster();
				ArrayList<String> list = new ArrayList<String>();
				Collection<RosterEntry> entries = roster.getEntries();
				for (RosterEntry rosterEnter : entries) {
					String name = rosterEnter.getUser();
					// Each roster entry is reduced to the id before @, e.g. 200@srv becomes 200,
					// matching the keys used elsewhere.
					if (name.contains("@")) {
						name = name.substring(0, name.indexOf("@"));

					}
					list.add(name);
					if (rosterEnter.getType().name().equals("both")) {
					}
				}
				// An empty roster is replaced by one placeholder entry, so listeners always
				// receive a non-empty list; that entry also sits in the cached friend list.
				if (list.size() == 0) {
					list.add("暂无好友");
				}

				
				// The chat listener checks this cached copy before auto-adding a sender.
				GSApplication.getInstance().setFriends(list);
				friendChange(list);

			};
		}.start();

	}

	/**
	 * 添加好友到Openfire的好友列表
	 * 
	 * 
	 */
	public void addFriend(final String ecuid) {
		// The roster entry is created with ecuid exactly as given, in the group "friends". A user
		// search against the search. subdomain follows, and then the roster is fetched again,
		// which rebroadcasts the friend list. Any failure, including having no connection, is
		// printed and the refetch is skipped.
		new Thread() {
			public void run() {
				super.run();
				try {
					if (!isConnected()) {
						getConnect();
					}
					connection.getRoster().createEntry(ecuid, null,
							new String[] { "friends" });
					UserSearchManager search = new UserSearchManager(connection);
					Form searchForm = search.getSearchForm("search."
							+ connection.getServiceName());
					Form answerForm = searchForm.createAnswerForm();
					answerForm.setAnswer("Username", true);
					answerForm.setAnswer("search", ecuid); 
					ReportedData data = search.getSearchResults(
							answerForm,
							"search." + connection.getServiceName());
					Iterator<ReportedData.Row> it = data.getRows();

					ReportedData.Row row = null;
					while (it.hasNext()) {
						row = it.next();
						row.getValues("Username").next().toString();
					
					}
					getFriendList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 删除指定好友 联系人
	 */
	public void removeUser(final String userName) {
		// Resolves the entry by full JID: 200 becomes 200@srv, while a name that already holds @
		// is used as is. If that lookup finds nothing, the raw name is tried once more before the
		// entry is removed and the roster is refreshed.
		new Thread() {
			public void run() {
				if (!isConnected()) {
					getConnect();
				}
				if (connection == null) {
					return;
				}
				final Roster roster = connection.getRoster();
				try {
					RosterEntry entry;
					System.out.println("removeUser===" + userName);
					if (userName.contains("@")) {
						entry = roster.getEntry(userName);
					} else {
						entry = roster.getEntry(userName + "@"
								+ connection.getServiceName());
					}
					if (entry == null) {
						entry = roster.getEntry(userName);
					}
					roster.removeEntry(entry);
					getFriendList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 连接监听器
	 * **/
	ConnectionListener connectionListener = new ConnectionListener() {

		@Override
		public void reconnectionSuccessful() {
			print("reconnectionSuccessful");

		}

		@Override
		public void reconnectionFailed(Exception arg0) {
			print("reconnectionFailed");
		}

		@Override
		public void reconnectingIn(int arg0) {
			print("reconnectingIn");
		}

		@Override
		public void connectionClosedOnError(Exception arg0) {
			// Only the exact message "stream:error (conflict)" counts as the account being signed
			// in elsewhere; in that case the login screen opens with reStart true and no reconnect
			// follows.
			print("connectionClosedOnError");
			// 账号在异地登录：不再重连，由登录页提示并退出
			boolean conflict = "stream:error (conflict)".equals(arg0.getMessage());
			if (conflict) {
				Intent intent = new Intent(OpenfireService.this, LoginActivity.class);
				intent.putExtra("reStart", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			print("error-msg " + arg0.getMessage());
			// State is reset first: islogin false forces a fresh login in getConnect, and clearing
			// chathash stops sendMsg from reusing chats bound to the dead connection.
			islogin = false;
			connection.disconnect();
			connection = null;
			synchronized (chathash) {
				chathash.clear();
			}
			// Without a conflict, this loop blocks the calling thread. While Wi-Fi is active it
			// calls getConnect every 2 seconds until a login there sets islogin.
			while (!islogin && !conflict) {
				if (HttpUtils.isWiFiActive(OpenfireService.this)) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					getConnect();
				}
			}

		}

		@Override
		public void connectionClosed() {
			// A normal close only clears islogin, so the next getConnect logs in again; the
			// connection field is left for isConnected to drop.
			islogin = false;
			print(" connectionClosed");
		}
	};

	private void print(String print) {
		Prints.i("xmpp-tag", print);
	}

	/**
	 * Packs one message event into Intent_Action_Openfire_msg, and OpenfireMsgReceiver reads the
	 * same keys back. State 1 means sending or received and state 2 means failed; msgAction "1",
	 * "2" and "3" mark sending, failed and incoming.
	 */
	private void sendCall(String user, String body, String msgtype,
			String filename, String title, String iscuid, int msgstate, String msgUniqueId,String msgAction) {
		Intent intentOpenfire = new Intent("Intent_Action_Openfire_msg");
		intentOpenfire.putExtra("user", user);
		intentOpenfire.putExtra("msg", body);
		intentOpenfire.putExtra("msgtype", msgtype);
		intentOpenfire.putExtra("filename", filename);
		intentOpenfire.putExtra("dy", title);
		intentOpenfire.putExtra("iscuid", iscuid);
		intentOpenfire.putExtra("msgstate", msgstate);
		intentOpenfire.putExtra("msgUniqueId", msgUniqueId);
		intentOpenfire.putExtra("msgAction", msgAction);
		sendBroadcast(intentOpenfire);
	}

	private void friendChange(ArrayList<String> list) {
		openfireFriend.putExtra("friends", list);
		sendBroadcast(openfireFriend);
	}

	@Override
	public void onDestroy() {
		if (connection != null) {
			connection.disconnect();
		}
		connection = null;
		super.onDestroy();
	}
}
