/*
 * Renders one notification list whose row layout is fixed by the type given to the four-argument
 * constructor: 1 new friend, 2 praised, 3 comment, 4 new visitor, going by the layouts inflated.
 * getView inflates that layout once through getConvertView, caches its views in a ViewHolder tag,
 * binds the type-specific fields, then setCommonData binds the name, time and avatar that every
 * layout has. Clicks go through MyClick, whose flag picks the action: avatar or whole-row clicks
 * open the user's profile, while content clicks start a GetDynamicByIdThread that reports back
 * through the handler, which opens the detail screen or shows a toast.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.DetailDynamicActivity;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.model.NotifyChildBean;
import com.sybetia.pczylove.thread.GetDynamicByIdThread;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.MUtil;
import com.sybetia.pczylove.view.BadgeView;

import java.util.ArrayList;

public class NotifyChildAdapter extends PCBaseAdapter<NotifyChildBean> {

	/**
	 * The loader, options and type are set only by the four-argument constructor, and getView and
	 * setCommonData rely on all three.
	 */
	private ImageLoader imageLoader;

	/**
	 * A separate field from PCBaseAdapter's protected context; MyClick and the handler read this
	 * one to start activities and show toasts.
	 */
	private Context context;
	private DisplayImageOptions options;

	/**
	 * One value for every row of this adapter, so a recycled row always carries a holder built for
	 * the same layout.
	 */
	private int type;

	public NotifyChildAdapter(Context context, ArrayList<NotifyChildBean> list,
			boolean change) {
		super(context, list, change);

	}

	public NotifyChildAdapter(Context context, ArrayList<NotifyChildBean> list,
			boolean change, int type) {
		super(context, list, change);
		imageLoader = ImageLoader.getInstance();
		this.context = context;
		options = ImageLoaderInit.setActivityHeadOptions();
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = getConvertView(convertView, type, mViewHolder,
					position);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Each branch touches only views its layout inflated; the holder's other fields stay null
		// for this type.
		switch (type) {
		case 1:
			mViewHolder.tvHeight.setText(list.get(position).getHeight() + "cm");
			mViewHolder.tvAge.setText(list.get(position).getAge() + "岁");
			mViewHolder.tvFocous.setText(list.get(position).getFocousStr());
			// Listeners are created anew on every bind so they hold the bean at the current
			// position, not the one the recycled row was first bound to.
			mViewHolder.llItemAll.setOnClickListener(new MyClick(10,
					list.get(position), null));
			break;
		case 2:
			mViewHolder.tvPraised.setText(list.get(position).getPraisedStr());
			mViewHolder.ivLeft.setOnClickListener(new MyClick(21, list
					.get(position), null));
			mViewHolder.rlItemRight.setOnClickListener(new MyClick(22, list
					.get(position), null));
			// A null or empty right icon hides the image; setting GONE explicitly keeps a recycled
			// row from showing an earlier row's picture.
			if (list.get(position).getRightIcon() != null
					&& !list.get(position).getRightIcon().equals("")) {
				mViewHolder.ivRight.setVisibility(View.VISIBLE);
				imageLoader.displayImage(list.get(position).getRightIcon(),
						mViewHolder.ivRight, options);
			} else {
				mViewHolder.ivRight.setVisibility(View.GONE);
			}
			break;
		case 3:
			mViewHolder.tvComment.setText(list.get(position).getComment());
			if (list.get(position).getRightIcon() != null
					&& !list.get(position).getRightIcon().equals("")) {
				mViewHolder.ivRight.setVisibility(View.VISIBLE);
				imageLoader.displayImage(list.get(position).getRightIcon(),
						mViewHolder.ivRight, options);
			} else {
				mViewHolder.ivRight.setVisibility(View.GONE);
			}
			mViewHolder.ivLeft.setOnClickListener(new MyClick(31, list
					.get(position), null));
			mViewHolder.rlItemRight.setOnClickListener(new MyClick(32, list
					.get(position), null));
			break;
		case 4:
			mViewHolder.tvHeight.setText(list.get(position).getHeight() + "cm");
			mViewHolder.tvAge.setText(list.get(position).getAge() + "岁");
			int tmpCount = list.get(position).getVisitorCount();
			// Both -1 and 0 mean no badge; a count of 3 shows "3".
			if (tmpCount == -1 || tmpCount == 0) {
				mViewHolder.bv.hide();
			} else {
				mViewHolder.bv.setText(tmpCount + "");
				mViewHolder.bv.show();
			}
			// The holder is passed only for this flag, so the click can hide this row's badge
			// after opening the profile.
			mViewHolder.llItemAll.setOnClickListener(new MyClick(40, list
					.get(position), mViewHolder));
			break;
		default:
			break;
		}
		setCommonData(mViewHolder, position);
		return convertView;
	}

	/**
	 * Inflates the layout for the type and fills the holder with its views; for any other type it
	 * returns the convertView it was given unchanged.
	 */
	private View getConvertView(View convertView, int type,
			ViewHolder mViewHolder, int position) {
		switch (type) {
		case 1:
			convertView = inflater.inflate(R.layout.item_notify_new_friend_list,
					null);
			mViewHolder.ivLeft = (ImageView) convertView
					.findViewById(R.id.iv_notify_left);
			mViewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tv_notify_user_name);
			mViewHolder.tvHeight = (TextView) convertView
					.findViewById(R.id.tv_notify_height);
			mViewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_notify_time);
			mViewHolder.tvAge = (TextView) convertView
					.findViewById(R.id.tv_notify_age);
			mViewHolder.tvFocous = (TextView) convertView
					.findViewById(R.id.tv_notify_focous);
			mViewHolder.llItemAll = (LinearLayout) convertView
					.findViewById(R.id.ll_new_friend);
			break;
		case 2:
			convertView = inflater.inflate(R.layout.item_notify_praised, null);
			mViewHolder.ivLeft = (ImageView) convertView
					.findViewById(R.id.iv_notify_left);
			mViewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tv_notify_user_name);
			mViewHolder.tvPraised = (TextView) convertView
					.findViewById(R.id.tv_notify_praised);
			mViewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_notify_time);
			mViewHolder.ivRight = (ImageView) convertView
					.findViewById(R.id.iv_notify_right);
			mViewHolder.rlItemRight = (RelativeLayout) convertView
					.findViewById(R.id.rl_msg_content);
			break;
		case 3:
			convertView = inflater.inflate(R.layout.item_notify_comment, null);
			mViewHolder.ivLeft = (ImageView) convertView
					.findViewById(R.id.iv_notify_left);
			mViewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tv_notify_user_name);
			mViewHolder.tvComment = (TextView) convertView
					.findViewById(R.id.tv_notify_comment);
			mViewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_notify_time);
			mViewHolder.ivRight = (ImageView) convertView
					.findViewById(R.id.iv_notify_right);
			mViewHolder.rlItemRight = (RelativeLayout) convertView
					.findViewById(R.id.rl_msg_content);
			break;
		case 4:
			convertView = inflater.inflate(
					R.layout.item_notify_new_visitor, null);
			mViewHolder.ivLeft = (ImageView) convertView
					.findViewById(R.id.iv_notify_left);
			mViewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tv_notify_user_name);
			mViewHolder.tvHeight = (TextView) convertView
					.findViewById(R.id.tv_notify_height);
			mViewHolder.tvAge = (TextView) convertView
					.findViewById(R.id.tv_notify_age);
			mViewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_notify_time);
			mViewHolder.tvVisitorCount = (TextView) convertView
					.findViewById(R.id.tv_notify_visitor_count);
			mViewHolder.llItemAll = (LinearLayout) convertView
					.findViewById(R.id.ll_new_vistor);
			// Only the visitor layout gets a badge, anchored to its visitor-count text view.
			mViewHolder.bv = new BadgeView(context, mViewHolder.tvVisitorCount);
			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * Runs after the type-specific binding and uses only fields every layout sets; the raw time
	 * string is reformatted by MUtil.getTimeHour before display.
	 */
	private void setCommonData(ViewHolder mViewHolder, int position) {
		String time = list.get(position).getTime();
		mViewHolder.tvUserName.setText(list.get(position).getUserName());
		time = MUtil.getTimeHour(time);
		mViewHolder.tvTime.setText(time);
		imageLoader.displayImage(list.get(position).getLeftIcon(),
				mViewHolder.ivLeft, options);
	}

	/**
	 * The flag's tens digit is the list type and its units digit the target: 0 the whole row, 1
	 * the avatar, 2 the content area on the right.
	 */
	class MyClick implements View.OnClickListener {
		private int mFlag;
		private NotifyChildBean mBean;
		ViewHolder holder;

		public MyClick(int mFlag, NotifyChildBean mBean, ViewHolder holder) {
			this.mFlag = mFlag;
			this.mBean = mBean;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Flags 10, 40, 21 and 31 open the profile of the bean's customer, passed as the
			// "cusID" extra.
			if (mFlag == 10 || mFlag == 40 || mFlag == 21 || mFlag == 31) {
				intent.setClass(context, IndividualCenterActivity.class);
				intent.putExtra("cusID", mBean.getCusId());
				context.startActivity(intent);
				if (mFlag == 40 && holder != null) {
					holder.bv.hide();
				}
			} else if (mFlag == 22 || mFlag == 32) {
				// The fetch runs on a new thread; its result comes back as a message to the
				// handler on the adapter's thread.
				new Thread(new GetDynamicByIdThread(handler, context,
						mBean.getDynamicID())).start();
			}
		}

	}

	/**
	 * Handler() binds to the looper of the thread that creates the adapter, so startActivity and
	 * Toast run there. GET_DYNAMIC_SUCCESS carries the dynamic data in obj and opens the detail screen with
	 * flag "0". GET_DYNAMIC_FAIL carries a message to show.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GetDynamicByIdThread.GET_DYNAMIC_SUCCESS:
				Intent intent = new Intent();
				intent.setClass(context, DetailDynamicActivity.class);
				intent.putExtra("dynas", msg.obj.toString());
				intent.putExtra("flag", "0");
				context.startActivity(intent);
				break;

			case GetDynamicByIdThread.GET_DYNAMIC_FAIL:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Holds the views of all four layouts in one class; getConvertView fills only the fields that
	 * belong to the current type.
	 */
	class ViewHolder {
		ImageView ivLeft;
		TextView tvUserName;
		TextView tvHeight;
		TextView tvTime;
		LinearLayout llItemAll;

		// new friend
		TextView tvAge;
		TextView tvFocous;

		// new visitor
		TextView tvVisitorCount;

		// praised
		TextView tvPraised;
		ImageView ivRight;
		RelativeLayout rlItemRight;

		// comment
		TextView tvComment;

		BadgeView bv;
	}

}
