/*
 * Shows one conversation and sends text and images into it. onCreate binds the views, builds the
 * emoji pages, reads the newest history page and registers the receiver; onDestroy unregisters it.
 * list holds the messages oldest first. History paging, sending, receiver updates and the menu's
 * clear action all change it, and each calls notifyDataSetChanged afterwards. page counts how far
 * back history has been read and returns to 0 when the chat is cleared.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.SpeakAdapter;
import com.sybetia.pczylove.dbhelper.ChatMsgBean;
import com.sybetia.pczylove.dbhelper.SpeakDBManager;
import com.sybetia.pczylove.dialog.SpeakPopup;
import com.sybetia.pczylove.model.ChatItem;
import com.sybetia.pczylove.receiver.OpenfireMsgReceiver;
import com.sybetia.pczylove.thread.PublicTread;
import com.sybetia.pczylove.thread.SendChatFilesThread;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.MUtil;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.emoji.FaceConversionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面：与 "cusID" 的对话（"NickName" 为标题，"filename" 为对方头像，可为空）。
 * History is read from SpeakDBManager 20 rows a page, older pages by pulling the list down. A sent
 * message is stored first and then handed to OpenfireService with its row id; the service reports
 * back through "Intent_Action_Openfire_msg" (msgAction "1" sending, "2" failed, "3" received).
 * An image is uploaded with SendChatFilesThread and then sent as "[IMAGE]" + its address without
 * "http://".
 */
public class SpeakActivity extends DefaultActivity {

	/** SpeakPopup 的三个操作 */
	public interface PopClick {
		void ToOthersPage();

		void TopMsg();

		void deleteMsg();
	}

	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
	 */
	private static final int REQUEST_ALBUM = 1;
	private static final int REQUEST_CAMERA = 2;
	/** 每页表情数 */
	private static final int FACE_PAGE_SIZE = 21;

	private PullToRefreshListView pull_refresh_view;
	private ListView listView;
	private EditText et_content;
	private View btn_emoji, btn_image;
	/** ll_emoji 表情面板（vp_contains 分页显示表情），ll_more 图片面板（相册、拍照） */
	private LinearLayout ll_emoji, ll_more, ll_cb_image, ll_photo;
	private ViewPager vp_contains;

	/**
	 * cusID is the other party and myCuid the signed-in user; both key every history read and
	 * every insert.
	 */
	private String cusID, myCuid;
	/**
	 * Oldest message first, newest last. The adapter holds this same list, so it is changed in
	 * place and never replaced.
	 */
	private ArrayList<ChatMsgBean> list = new ArrayList<ChatMsgBean>();
	private SpeakAdapter adapter;
	/** 已读到的历史页 */
	private int page = 0;
	private OpenfireMsgReceiver openfireMsgReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speak);
		cusID = getIntent().getStringExtra("cusID");
		myCuid = GSApplication.getInstance().getCuid();
		addTitleView();
		setTopAll(R.drawable.back, getIntent().getStringExtra("NickName"), R.drawable.image_menu_more);
		initView();
		initFace();

		// The adapter must exist before loadPage, because loadPage calls
		// adapter.notifyDataSetChanged.
		adapter = new SpeakAdapter(this, list, GSApplication.getInstance().getAvatar(),
				getIntent().getStringExtra("filename"));
		listView.setAdapter(adapter);
		loadPage();
		// Jumps to the newest message, at the bottom.
		listView.setSelection(listView.getCount() - 1);

		openfireMsgReceiver = new OpenfireMsgReceiver(openfireMsg);
		registerReceiver(openfireMsgReceiver, new IntentFilter("Intent_Action_Openfire_msg"));
		// Sent after the receiver is registered; the receiver ignores it because it carries an
		// action.
		notifyChatting();
	}

	private void initView() {
		pull_refresh_view = (PullToRefreshListView) findViewById(R.id.pull_refresh_view);
		listView = pull_refresh_view.getRefreshableView();
		et_content = (EditText) findViewById(R.id.et_content);
		btn_emoji = findViewById(R.id.btn_emoji);
		btn_image = findViewById(R.id.btn_image);
		ll_emoji = (LinearLayout) findViewById(R.id.ll_emoji);
		vp_contains = (ViewPager) ll_emoji.findViewById(R.id.vp_contains);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_cb_image = (LinearLayout) ll_more.findViewById(R.id.ll_cb_image);
		ll_photo = (LinearLayout) ll_more.findViewById(R.id.ll_photo);
		// Both panels start closed; btn_emoji and btn_image open them.
		vp_contains.setVisibility(View.GONE);
		ll_more.setVisibility(View.GONE);

		findViewById(R.id.btn_send).setOnClickListener(this);
		btn_emoji.setOnClickListener(this);
		btn_image.setOnClickListener(this);
		ll_cb_image.setOnClickListener(this);
		ll_photo.setOnClickListener(this);

		pull_refresh_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_refresh_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with 20 rows shown and page 0, pages 0 and 1 are read again. If 35 rows
				// come back, page stays 1 and the selection moves to row 15, the row that was on
				// top before.
				int before = list.size();
				int last = page + 1;
				// Rows stored since the first page was read shift the pages, so all of them are read again.
				list.clear();
				for (int p = 0; p <= last; p++) {
					page = p;
					loadPage();
				}
				if (list.size() == before) {
					// No older page: the next pull asks for this one again.
					page--;
				}
				// Keeps the row that was on top in place, above it the older page.
				listView.setSelection(list.size() - before);
				// Completion is posted to the view's queue, so it runs after this refresh callback
				// has returned.
				pull_refresh_view.post(new Runnable() {
					@Override
					public void run() {
						pull_refresh_view.onRefreshComplete();
					}
				});
			}
		});
	}

	/** 读一页历史（新的在前），倒序后放到列表最前面 */
	private void loadPage() {
		// Each call reads only the page in the field page. Callers set page first, and the
		// onRefresh loop depends on calling it for pages in ascending order.
		List<ChatMsgBean> older = SpeakDBManager.getList(this, myCuid, cusID, page);
		// Example: a page returned as m20..m11 is turned into m11..m20 and put before m21 and
		// later, so list stays in time order.
		Collections.reverse(older);
		list.addAll(0, older);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// btn_two is the title bar's menu button; the popup reports through popClick.
		case R.id.btn_two:
			SpeakPopup popup = new SpeakPopup(this);
			popup.setPopClick(popClick);
			popup.showAsDropDown(btn_two);
			break;
		case R.id.btn_send:
			String text = et_content.getText().toString();
			// A blank or whitespace-only entry sends nothing. Other text is sent untrimmed and the
			// box is then cleared.
			if (!TextUtils.isEmpty(text.trim())) {
				sendMsg(text, ChatMsgBean.MessageType.text.toString());
				et_content.setText("");
			}
			break;
		case R.id.btn_emoji:
			ll_more.setVisibility(View.GONE);
			// Only one panel is open at a time: opening emoji closes the image panel, and a second
			// tap closes emoji.
			vp_contains.setVisibility(vp_contains.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_image:
			vp_contains.setVisibility(View.GONE);
			ll_more.setVisibility(ll_more.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.ll_cb_image: {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_ALBUM);
			break;
		}
		case R.id.ll_photo: {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Without mounted storage no output file is requested, so onActivityResult finds a
			// file only if an earlier cacheimage.jpg is still there.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Contents.imagepath + "cacheimage.jpg")));
			}
			startActivityForResult(intent, REQUEST_CAMERA);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 发送一条消息：先存入数据库，再交给 OpenfireService 发送；服务按行id更新发送状态。
	 */
	private void sendMsg(String msg, String msgType) {
		// The row id returned here is the message's unique id, both for the service and for the
		// failure match in openfireMsg.
		long id = SpeakDBManager.insertMsgList(this, msgType, msg, "", myCuid, cusID, "1", "0");
		SpeakDBManager.upDateMsg(this, cusID, msg, 0, "", String.valueOf(id)); // 正在发送
		// The new bean carries the same row id, so a later failure event can find it in list.
		list.add(new ChatMsgBean(id, msgType, msg, myCuid, cusID, "1", MUtil.getNoewStringTime(), "0", 0));
		adapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount() - 1);

		Intent intent = new Intent("com.sybetia.pczylove.service.OpenfireService");
		// Setting the package makes the service intent explicit, limited to this app.
		intent.setPackage(getPackageName());
		intent.putExtra("type", 2);
		intent.putExtra("msg", msg);
		intent.putExtra("cusID", cusID);
		intent.putExtra("msgtype", msgType);
		intent.putExtra("filename", "");
		intent.putExtra("dy", "");
		// Sent as a long; the receiver gets it back as a string and compares it with
		// String.valueOf(bean.getId()).
		intent.putExtra("msgUniqueId", id);
		startService(intent);
	}

	/** 告诉首页这个会话正在看：未读数清零 */
	private void notifyChatting() {
		// Goes out on the same action this screen listens for.
		Intent intent = new Intent("Intent_Action_Openfire_msg");
		intent.putExtra("action", OpenfireMsgReceiver.ACTION_MSG_CHATTING);
		intent.putExtra("user", cusID);
		intent.putExtra("msg", "");
		sendBroadcast(intent);
	}

	OpenfireMsgReceiver.OpneFireMsg openfireMsg = new OpenfireMsgReceiver.OpneFireMsg() {

		@Override
		public void item(String action, String data, String title, String msgType, String user,
				String filename, String dy, int msgState, String msgUniqueId, String msgAction) {
			// The app's own broadcasts carry an action; the service's never do.
			if (action != null || !cusID.equals(data)) {
				return;
			}
			if ("3".equals(msgAction)) {
				// The service has already stored the message.
				list.add(new ChatMsgBean(0, msgType, title, myCuid, cusID, "0", MUtil.getNoewStringTime(), "1", 1));
				adapter.notifyDataSetChanged();
				listView.setSelection(listView.getCount() - 1);
				// Repeated on every incoming message so this open conversation's unread count
				// stays zero.
				notifyChatting();
			} else if ("2".equals(msgAction)) {
				// Every bean whose id matches is marked failed. Events with msgAction "1" change
				// nothing on this screen.
				for (ChatMsgBean bean : list) {
					if (String.valueOf(bean.getId()).equals(msgUniqueId)) {
						bean.setSendState(2);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	PopClick popClick = new PopClick() {

		@Override
		public void ToOthersPage() {
			Intent intent = new Intent(SpeakActivity.this, IndividualCenterActivity.class);
			intent.putExtra("cusID", cusID);
			startActivity(intent);
		}

		@Override
		public void TopMsg() {
			// top_send_time is the sort key of the chat list.
			ChatItem chat = SpeakDBManager.getChatMsgItem(cusID, SpeakActivity.this);
			// getChatMsgItem gives null when the conversation has no chat-list row, and then
			// nothing is pinned.
			if (chat != null) {
				SpeakDBManager.updateChatList(SpeakActivity.this, cusID, chat.getMsgBody(), 1);
			}
		}

		@Override
		public void deleteMsg() {
			SpeakDBManager.clearMsgs(SpeakActivity.this, cusID);
			// The chat-list row is kept with an empty body after the messages are cleared.
			SpeakDBManager.updateChatList(SpeakActivity.this, cusID, "", 2);
			list.clear();
			// Reset so the next pull reads from the first page again, because the stored rows are
			// gone.
			page = 0;
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or shot does nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == REQUEST_ALBUM && data != null) {
			// The gallery answers with a content Uri; the file path is its MediaStore DATA column.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// The Uri of the chosen image is resolved to a file path through the MediaStore DATA
			// column.
			Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				cursor.close();
			}
		} else if (requestCode == REQUEST_CAMERA) {
			// The camera always writes to this one file, so each shot replaces the one before.
			path = Contents.imagepath + "cacheimage.jpg";
		}
		// Both paths are checked on disk, so a gallery entry without a local file is refused too.
		if (path == null || !new File(path).exists()) {
			Toast.makeText(this, "没有找到图片", Toast.LENGTH_LONG).show();
			return;
		}
		ll_more.setVisibility(View.GONE);
		// The upload runs on SendChatFilesThread, and its result comes back through handler.
		startThread(new SendChatFilesThread(handler, this, path, ChatMsgBean.MessageType.image.toString()), this);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed first, whatever the upload result.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case SendChatFilesThread.FLAG_UPAVATAR_SUCCESS:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					// Only a ResultCode of 1000 leads to sending. Any other code, or a JSON error,
					// falls through to the failure toast after the try.
					if (json.getInt("ResultCode") == 1000) {
						// SpeakAdapter shows "http://" + the text after "]".
						String url = json.getString("Data").replaceFirst("^http://", "");
						sendMsg(ChatMsgBean.TYPE_FLAG_IMAGE + url, ChatMsgBean.MessageType.image.toString());
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(SpeakActivity.this, "图片发送失败", Toast.LENGTH_SHORT).show();
				break;
			// The case label adds the two constants, matching the what value the thread uses for a
			// failed upload.
			case PublicTread.fail + SendChatFilesThread.FLAG_UPAVATAR_FAIL:
				Toast.makeText(SpeakActivity.this, "图片发送失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/** 表情面板：每页一格 GridView，点一个表情插入它的文字 */
	private void initFace() {
		final String[] texts = getResources().getStringArray(R.array.expressionTextArray);
		final String[] names = getResources().getStringArray(R.array.expressionNameArray);
		final ArrayList<View> pages = new ArrayList<View>();
		// Example: 50 texts give starts 0, 21 and 42, with counts 21, 21 and 8, so three pages and
		// a short last page.
		for (int start = 0; start < texts.length; start += FACE_PAGE_SIZE) {
			final int first = start;
			final int count = Math.min(FACE_PAGE_SIZE, texts.length - start);
			GridView grid = new GridView(this);
			// Seven columns by FACE_PAGE_SIZE of 21 makes three full rows a page.
			grid.setNumColumns(7);
			grid.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return count;
				}

				@Override
				public Object getItem(int position) {
					// Positions are offsets into the page; first turns them back into indexes of
					// the whole array.
					return texts[first + position];
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = LayoutInflater.from(SpeakActivity.this).inflate(R.layout.item_face, null);
					}
					ImageView iv = (ImageView) convertView.findViewById(R.id.item_iv_face);
					// texts and names are parallel arrays: the same index gives an emoji's
					// inserted text and the name of its drawable.
					iv.setImageResource(getResources().getIdentifier(names[first + position], "drawable",
							getPackageName()));
					return convertView;
				}
			});
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The emoji text goes in at the cursor. The whole field is then rebuilt with
					// emoji images, and the cursor is put back after the insert. Example: cursor 3
					// and a 4-character text leave it at 7.
					int cursor = et_content.getSelectionStart();
					et_content.getText().insert(cursor, texts[first + position]);
					et_content.setText(FaceConversionUtil.getInstace().getExpressionString(SpeakActivity.this,
							et_content.getText().toString()));
					et_content.setSelection(cursor + texts[first + position].length());
				}
			});
			pages.add(grid);
		}
		// The pages are fixed once built, so the adapter only adds and removes the prebuilt grids.
		vp_contains.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate.
		unregisterReceiver(openfireMsgReceiver);
	}
}
