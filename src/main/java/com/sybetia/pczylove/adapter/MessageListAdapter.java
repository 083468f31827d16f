/*
 * Shows chat conversations from a list of ChatItem, one row per item with avatar, nickname, last
 * message body, time and an unread-count badge. The list and the inflater come from the
 * PCBaseAdapter superclass. getView inflates or reuses a row through its ViewHolder and then fills
 * it in setViewData. Each inflated row gets its own BadgeView attached to the frame around the
 * avatar, so badge state travels with the recycled view.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.model.ChatItem;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.MUtil;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.view.BadgeView;

import java.util.ArrayList;

public class MessageListAdapter extends PCBaseAdapter<ChatItem> {
	private Context mContext;
	/**
	 * Holds the list size taken once in the constructor; later changes to the list do not update
	 * it.
	 */
	private int LIST_SIZE;

	public MessageListAdapter(Context context, ArrayList<ChatItem> list, boolean change) {
		super(context, list, change);
		this.mContext = context;
		LIST_SIZE = list.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_msg_list, null);
			holder.iv_msg_list_item = (ImageView) convertView.findViewById(R.id.iv_msg_list_item);
			holder.ll_msg_head_border = (FrameLayout) convertView.findViewById(R.id.ll_msg_head_border);
			holder.tv_right_msg_list_item = (TextView) convertView.findViewById(R.id.tv_right_msg_list_item);
			holder.tv_top_msg_list_item = (TextView) convertView.findViewById(R.id.tv_top_msg_list_item);
			holder.tv_bottom_msg_list_item = (TextView) convertView.findViewById(R.id.tv_bottom_msg_list_item);
			// Created once per inflated row and kept in the holder, so rebinding only changes the
			// badge's text and visibility instead of attaching another badge.
			holder.bvBottomTab = new BadgeView(mContext, holder.ll_msg_head_border);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setViewData(holder, position);
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Logs the list size after each refresh.
		Prints.i("zeus", "adapter***notify" + list.size());
	}

	/**
	 * 设置itemView的相应数据
	 * 
	 * @param holder
	 * @param position
	 */
	private void setViewData(ViewHolder holder, int position) {

		String time = list.get(position).getMsgTime();
		time = MUtil.getTimeHour(time);
		holder.tv_right_msg_list_item.setText(time); // 添加时间

		String nickName = list.get(position).getNickName(); // 添加标题
		holder.tv_top_msg_list_item.setText(nickName);

		holder.tv_bottom_msg_list_item.setText(list.get(position).getMsgBody());

		String msgCount = list.get(position).getMsgCount();
		msgCount.equals("0");

		String filetop = list.get(position).getAvatar();
		// The avatar URL is kept as the image view's tag, and the same drawable is passed for all
		// three image options.
		holder.iv_msg_list_item.setTag(filetop);
		DisplayImageOptions options = ImageLoaderInit.customOptions(R.drawable.image_recfragment_hear,
				R.drawable.image_recfragment_hear, R.drawable.image_recfragment_hear);

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(filetop, holder.iv_msg_list_item, options);

		Prints.i("zeus", "count=  " + msgCount);
		// msgCount must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException out of getView. A count of "5" shows 5, while "120" shows 99+.
		if (Integer.valueOf(msgCount) <= 99) {
			holder.bvBottomTab.setText(msgCount);
		} else
			holder.bvBottomTab.setText("99+");
		// Exactly "0" hides the badge, and any other count shows it again, which a reused row
		// needs if it was hidden before.
		if (msgCount.equals("0"))
			holder.bvBottomTab.hide();
		else
			holder.bvBottomTab.show();
	}

	private class ViewHolder {
		ImageView iv_msg_list_item;
		FrameLayout ll_msg_head_border;
		TextView tv_right_msg_list_item;
		TextView tv_top_msg_list_item;
		TextView tv_bottom_msg_list_item;
		BadgeView bvBottomTab;
	}
}
