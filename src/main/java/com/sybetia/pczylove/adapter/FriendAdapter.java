/*
 * Binds a list of News records into rows that show a contact's nickname, avatar, latest content,
 * time and an unread badge, and handles taps on those rows. getView reuses inflated rows through
 * an ItemView holder kept in the view tag. It reads the nickname and avatar address from each
 * record's JSON and loads the avatar through the shared ImageLoader. A tap opens SpeakActivity for
 * the row, and a long press posts what 10 with the row's cuid to the constructor's handler. The
 * isclik flag lets a long press cancel the click that follows it.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.SpeakActivity;
import com.sybetia.pczylove.dbhelper.News;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.MUtil;

import java.util.ArrayList;

import org.json.JSONException;

public class FriendAdapter extends BaseAdapter {

	private ArrayList<News> list;
	private LayoutInflater layoutInflater;
	private Context context;
	private Handler handler;
	/**
	 * Set false by a long press so that the click delivered on the same release is ignored; every
	 * click resets it to true.
	 */
	private boolean isclik=true;

	public FriendAdapter(Context context, ArrayList<News> list, Handler handler) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;
		// A null convertView means a fresh row, so it is inflated and its child views are cached
		// in the tag; reused rows then skip findViewById.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.adapter_friend, null);
			itemView = new ItemView();
			itemView.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			itemView.tv_isnew_num=(TextView)convertView.findViewById(R.id.tv_isnew_num);
			itemView.ll_isnew=(LinearLayout) convertView.findViewById(R.id.ll_isnew);
			itemView.iv_head=(ImageView) convertView.findViewById(R.id.iv_head);
			itemView.tv_content=(TextView) convertView.findViewById(R.id.tv_content);
			itemView.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			itemView.but=(Button) convertView.findViewById(R.id.but_delete);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		News news=list.get(position);
		// A record whose JSON lacks NickName or FileAddress throws here, and the exception is only
		// logged, so the returned row keeps whatever a reused view last showed.
		try {
			final String cuid=news.getCuid();
			final String NickName=news.getJson().getString("NickName");
			final String FileAddress=news.getJson().getString("FileAddress");
			itemView.tv_name.setText(NickName);
			itemView.iv_head.setTag(FileAddress);
			DisplayImageOptions options = ImageLoaderInit.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(FileAddress, itemView.iv_head, options);
			// The badge is hidden explicitly when there is nothing new, because a reused row may
			// still have it visible from an earlier position.
			if (news.isIsnews()) {
				itemView.ll_isnew.setVisibility(View.VISIBLE);
				itemView.tv_isnew_num.setText(String.valueOf(news.getNum()));
			}else {
				itemView.ll_isnew.setVisibility(View.GONE);
			}
			itemView.tv_content.setText(news.getContents());
			itemView.tv_time.setText(MUtil.getStringNewsTime(news.getTime()));
			// Listeners are replaced on every bind so the captured cuid, name and avatar belong to
			// this position, not to the row this view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isclik) {
						Intent intent=new Intent(context, SpeakActivity.class);
						intent.putExtra("cusID", cuid);
						intent.putExtra("NickName", NickName);
						intent.putExtra("filename", FileAddress);
						context.startActivity(intent);
					}
				isclik=true;
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
			         // Because onLongClick returns false, the press is not consumed and onClick
			         // may still fire; clearing isclik first makes that click skip opening the
			         // chat screen.
			         isclik=false;
                      Message msg=new Message();
                      msg.what=10;
                      msg.obj=cuid;
					handler.sendMessage(msg);
					return false;
				}
			});
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return convertView;
	}

	class ItemView {

		TextView tv_name, tv_isnew_num, tv_content, tv_time;
		LinearLayout ll_isnew;
		ImageView iv_head;
		Button but;

	}

}
