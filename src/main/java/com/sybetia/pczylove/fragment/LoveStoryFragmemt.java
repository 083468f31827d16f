/*
 * Shows a growing list of entries for category "38", loaded one page at a time on a background
 * thread. onCreateView writes the page number into GSApplication's lovestory slot, sets up the
 * pull-to-refresh list and calls initValue. initValue shows a progress dialog and starts
 * LoveBookThread with the id, that page number and the lovebook page size; the result returns
 * through handler. The handler appends each page to jsonArray and rebinds the list; pulling up
 * from the end raises the page and fetches again. Tapping a row opens DetailsActivity with that
 * row's id.
 */
package com.sybetia.pczylove.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.DetailsActivity;
import com.sybetia.pczylove.adapter.LoveStoryAdapter;
import com.sybetia.pczylove.thread.LoveBookThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoveStoryFragmemt extends Fragment {
	private PullToRefreshListView pulllistView;
	private LoveStoryAdapter adapter;
	private ListView listView;
	private View view;
	/**
	 * Holds every row loaded so far across pages; list positions index into it.
	 */
	private JSONArray jsonArray = new JSONArray();
	/**
	 * Current page, starting at 1; mirrored as text into GSApplication, where initValue reads it.
	 */
	int pageIndex = 1;
	private RefreshListener freshListener = new RefreshListener();
	private String id = "38";

	/**
	 * Handles the thread's result on the looper of the thread that constructs this fragment.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closed before the activity check, so the dialog is dismissed even when the fragment
			// is detached.
			ProgressDialogOperate.dismissProgressDialog();
			if (getActivity() == null) {
				return;
			}
			try {
				switch (msg.what) {
				case 69:
					JSONObject json = new JSONObject(msg.obj.toString());
					// A Data value that reads as the text "null" means no further rows: the user
					// gets a toast and the refresh ends with nothing added.
					if (json.getString("Data").equals("null")) {
						Toast.makeText(getActivity(), "没有更多的活动了！",
								Toast.LENGTH_SHORT).show();
						pulllistView.onRefreshComplete();
					} else {
						JSONArray pageArray = json.getJSONArray("Data");
						// Appends each row of the page, so the list keeps the earlier pages: two
						// pages of 10 rows leave 20.
						for (int i = 0; i < pageArray.length(); i++) {
							jsonArray.put(pageArray.get(i));
						}
						System.out.println("jsonArray_book_L = "
								+ jsonArray.length());
						adapter = new LoveStoryAdapter(getActivity(), jsonArray);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						// Ends the refresh state so the next pull from the end can load again.
						pulllistView.onRefreshComplete();
					}
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Only the refresh is ended; pageIndex keeps its raised value, so the next pull
				// asks for the page after the one that failed.
				pulllistView.onRefreshComplete();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_lovestory, container, false);
		// Writes the page as decimal text before the first load, since the thread reads it from
		// GSApplication.
		GSApplication.getInstance().setPageIndex_lovestory(
				new StringBuilder(String.valueOf(pageIndex)).toString());
		initView();
		initValue();

		return view;
	}

	private void initValue() {
		ProgressDialogOperate.showProgressDialog(getActivity());
		LoveBookThread loveBookThread = new LoveBookThread(handler,
				getActivity(), id, GSApplication.getInstance()
						.getPageIndex_lovestory(), GSApplication.getInstance()
						.getPageSize_lovebook());
		loveBookThread.start();
	}

	private void initView() {

		pulllistView = (PullToRefreshListView) view
				.findViewById(R.id.lv_lovestory);
		// Only pulling from the end is enabled, so onPullUpToRefresh is the only refresh callback
		// that fires.
		pulllistView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pulllistView.setOnRefreshListener(freshListener);
		listView = pulllistView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {
					// Subtracts one because the pull-to-refresh list puts a header row at position
					// 0, so position 1 maps to jsonArray index 0.
					String bookid = jsonArray.getJSONObject(position - 1)
							.getString("id");
					Intent intent = new Intent(getActivity(),
							DetailsActivity.class);
					intent.putExtra("id", bookid);
					intent.putExtra("details_name", "爱情故事");
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The new page is stored before initValue, which reads it back from GSApplication.
			pageIndex++;
			GSApplication.getInstance().setPageIndex_lovestory(
					new StringBuilder(String.valueOf(pageIndex)).toString());
			initValue();
		}
	}

}
