/*
 * Builds the message tab as a ViewPager of two child fragments, chat list first and notifications
 * second, with tabs shown in TopView's strip. onCreateView only inflates the layout and finds the
 * pager. onActivityCreated picks up children that the child FragmentManager restored, or makes new
 * ones, and then installs the adapter. The refresh methods reach the children only through the two
 * fields set there, so they do nothing before it runs. The chat list rereads up to 20
 * conversations from SpeakDBManager and starts a GetPersonAvatars thread for names and avatars it
 * lacks, redrawing when that thread's handler message arrives.
 */
package com.sybetia.pczylove.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TopView;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.SpeakActivity;
import com.sybetia.pczylove.adapter.MarryPagerAdapter;
import com.sybetia.pczylove.adapter.MessageListAdapter;
import com.sybetia.pczylove.dbhelper.SpeakDBManager;
import com.sybetia.pczylove.model.ChatItem;
import com.sybetia.pczylove.thread.GetPersonAvatars;
import com.sybetia.pczylove.util.GSApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息页：两个标签页，私信（聊天列表）和通知（NotificationFragment）。
 * HomeActivity calls the IRefreshMessage methods from its receivers, also before this tab was
 * first shown, so both only act on pages that have their views.
 */
public class MsgBaseFragment extends PublicFragment implements HomeActivity.IRefreshMessage {

	private TopView topView;
	private ViewPager viewPager;
	private MsgListFragment msgListFragment;
	private NotificationFragment notificationFragment;

	@Override
	protected void ClickListener(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored in the inherited view field. TopView is built on this view, so it has to be
		// inflated first.
		view = inflater.inflate(R.layout.fragment_msg_home, null);
		topView = new TopView(view);
		// The header shows the tab strip in place of a title.
		topView.setTitleVisible(View.GONE);
		topView.setPagerSlidingTabStripVisible(View.VISIBLE);
		viewPager = (ViewPager) view.findViewById(R.id.msg_home_viewPage);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both fields are reset and then matched against the restored children. After recreation
		// they therefore point at the fragments the manager actually keeps, and a new one is made
		// only for a page that was not found.
		msgListFragment = null;
		notificationFragment = null;
		List<Fragment> restored = getChildFragmentManager().getFragments();
		if (restored != null) {
			// instanceof is false for a null entry, so gaps in the list are skipped.
			for (Fragment f : restored) {
				if (f instanceof MsgListFragment) {
					msgListFragment = (MsgListFragment) f;
				} else if (f instanceof NotificationFragment) {
					notificationFragment = (NotificationFragment) f;
				}
			}
		}
		if (msgListFragment == null) {
			msgListFragment = new MsgListFragment();
		}
		if (notificationFragment == null) {
			notificationFragment = new NotificationFragment();
		}
		// Position 0 is the chat list and position 1 the notifications. R.array.msgTabs must give
		// the titles in that order and have at least two entries, because getPageTitle indexes it
		// by position.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(msgListFragment);
		fragments.add(notificationFragment);
		final String[] titles = getResources().getStringArray(R.array.msgTabs);
		viewPager.setAdapter(new MarryPagerAdapter(getChildFragmentManager(), fragments) {
			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		// Comes after setAdapter so the tabs are bound to a pager that already has its pages and
		// titles.
		topView.setViewPager(viewPager);
	}

	/** 有新消息或未读数变化：刷新聊天列表 */
	@Override
	public void refreshItemCount(String cusId) {
		// cusId is ignored and the whole list is reread. refresh itself returns early when the
		// list has no view yet.
		if (msgListFragment != null) {
			msgListFragment.refresh();
		}
	}

	/** 通知数变化：刷新通知页 */
	@Override
	public void refreshNotifyItem(String t) {
		// The field stays null until onActivityCreated, and the page has no view until the pager
		// creates it. In either case the call is dropped.
		if (notificationFragment != null && notificationFragment.getView() != null) {
			notificationFragment.refreshNotifyItem(t);
		}
	}

	/**
	 * 聊天列表：本地数据库里的会话，昵称和头像向服务器批量获取。
	 * A tap opens the chat; a long press offers pinning (top_send_time is the sort key) and
	 * deleting the conversation.
	 */
	public static class MsgListFragment extends Fragment {

		private ListView lv_msg_list;
		private MessageListAdapter adapter;
		/**
		 * This is the adapter's backing list. refresh clears and refills this same object instead
		 * of replacing it, so the adapter sees the new rows.
		 */
		private ArrayList<ChatItem> chatList = new ArrayList<ChatItem>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.activity_message_list, null);
			lv_msg_list = (ListView) v.findViewById(R.id.lv_msg_list);
			TextView msg_empty_view = (TextView) v.findViewById(R.id.msg_empty_view);
			msg_empty_view.setText(R.string.empty_chat_hint);
			lv_msg_list.setEmptyView(msg_empty_view);
			adapter = new MessageListAdapter(getActivity(), chatList, false);
			lv_msg_list.setAdapter(adapter);
			lv_msg_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes chatList directly, since the list has no header views that
					// would shift it.
					ChatItem item = chatList.get(position);
					Intent intent = new Intent(getActivity(), SpeakActivity.class);
					// The nickname and avatar can still be missing for a row whose lookup has not
					// come back yet.
					intent.putExtra("cusID", item.getMsgFrom());
					intent.putExtra("NickName", item.getNickName());
					intent.putExtra("filename", item.getAvatar());
					startActivity(intent);
				}
			});
			lv_msg_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					showMenu(chatList.get(position), view);
					// Returning true consumes the long press, so the item click does not fire as
					// well.
					return true;
				}
			});
			return v;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Rereading on every resume shows changes made while another screen, such as the chat,
			// was on top.
			refresh();
		}

		private void showMenu(final ChatItem item, View v) {
			PopupMenu pMenu = new PopupMenu(getActivity(), v);
			pMenu.inflate(R.menu.msg_list_pop_menu);
			pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					switch (menuItem.getItemId()) {
					case R.id.msg_item_top_message:
						// Pinning passes the last message body and 1 to updateChatList. The new
						// order appears with the refresh below.
						SpeakDBManager.updateChatList(getActivity(), item.getMsgFrom(), item.getMsgBody(), 1);
						break;
					case R.id.msg_item_delete_message:
						SpeakDBManager.deleteChat(getActivity(), item.getMsgFrom(), "0");
						break;
					default:
						break;
					}
					// Runs after either action so the list shows the database's new state.
					refresh();
					return false;
				}
			});
			pMenu.show();
		}

		/** 从数据库重读会话列表；已取到的昵称和头像沿用，缺的再向服务器要 */
		void refresh() {
			// refreshItemCount can call this before onCreateView, while adapter is still null.
			// getView is null then as well, so the method returns here.
			if (getView() == null) {
				return;
			}
			// Keyed by sender id, so names and avatars from the previous load carry over and only
			// people not seen before are requested.
			HashMap<String, ChatItem> known = new HashMap<String, ChatItem>();
			for (ChatItem item : chatList) {
				known.put(item.getMsgFrom(), item);
			}
			String cuid = GSApplication.getInstance().getCuid();
			chatList.clear();
			chatList.addAll(SpeakDBManager.getChatList(getActivity(), cuid, 20));
			StringBuilder missing = new StringBuilder();
			for (ChatItem item : chatList) {
				ChatItem old = known.get(item.getMsgFrom());
				// A person counts as known only when an avatar was found, and the nickname is
				// copied along with it. Example: an old list of A (with avatar) and B (without),
				// and a new list of A, B, C, gives missing = "B,C".
				if (old != null && old.getAvatar() != null) {
					item.setAvatar(old.getAvatar());
					item.setNickName(old.getNickName());
				} else {
					missing.append(missing.length() == 0 ? "" : ",").append(item.getMsgFrom());
				}
			}
			// Redraws now with the names already known, before any reply arrives.
			adapter.notifyDataSetChanged();
			if (missing.length() > 0) {
				// The thread fills in the items of the list it is given: a copy, so that a later
				// refresh can change chatList meanwhile.
				new GetPersonAvatars(handler, getActivity(), GSApplication.getInstance().getCookCode(),
						missing.toString(), cuid, new ArrayList<ChatItem>(chatList)).start();
			}
		}

		/**
		 * The no-argument Handler binds to the looper of the thread that creates the fragment,
		 * which is the main thread, so notifyDataSetChanged runs there.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 1 comes once the people found are filled in, what 2 when the request failed.
				if (msg.what == 1 && adapter != null) {
					// The thread's copy shares its ChatItem objects with chatList, so whatever it
					// filled in shows on this redraw. After a newer refresh, those objects may no
					// longer be in the list.
					adapter.notifyDataSetChanged();
				}
			}
		};
	}
}
