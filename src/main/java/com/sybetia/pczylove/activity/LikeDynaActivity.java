/*
 * Shows the likers of one dynamic in a ListView backed directly by a JSONArray parsed from the
 * intent, and opens IndividualCenterActivity with the tapped liker's CusID as "cusID".
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.util.ImageLoaderInit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 点赞的人：列出给一条动态点赞的所有人。
 * The list comes whole in the "json" extra (the dynamic's Likes array, each {CusID, NickName,
 * Avatar}), so no request is made.
 */
public class LikeDynaActivity extends DefaultActivity {

	private ListView lv_like;
	/**
	 * Starts empty, so a failed parse leaves a list with no rows instead of a null array.
	 */
	private JSONArray likes = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic);
		addTitleView();
		setTopAll(R.drawable.back, R.string.notify_item_praised, 0);
		try {
			likes = new JSONArray(getIntent().getStringExtra("json"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		lv_like = (ListView) findViewById(R.id.lv_like);
		lv_like.setAdapter(new LikeAdapter());
		lv_like.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the liker's page, as a tap on a like avatar in the feed does.
				Intent intent = new Intent(LikeDynaActivity.this, IndividualCenterActivity.class);
				// The row position is the index into likes, since the adapter shows the array in
				// order with no header.
				intent.putExtra("cusID", likes.optJSONObject(position).optString("CusID"));
				startActivity(intent);
			}
		});
	}

	class LikeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return likes.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row's raw JSON object, or null when the index is out of range.
			return likes.opt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are refilled from likes on each call, so a missing NickName becomes
			// empty text rather than the recycled row's old name.
			if (convertView == null) {
				convertView = LayoutInflater.from(LikeDynaActivity.this).inflate(
						R.layout.adapter_like_dyna, null);
			}
			ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_name.setText(likes.optJSONObject(position).optString("NickName"));
			ImageLoader.getInstance().displayImage(likes.optJSONObject(position).optString("Avatar"),
					iv_image, ImageLoaderInit.setActivityHeadOptions());
			return convertView;
		}
	}
}
