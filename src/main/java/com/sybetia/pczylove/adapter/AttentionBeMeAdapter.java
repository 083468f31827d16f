/*
 * Lists followed users inside swipeable SlideView rows, each showing a nickname and an avatar.
 * Tapping the avatar opens IndividualCenterActivity, and the holder area asks for confirmation
 * before unfollowing. Confirming shows a progress dialog and starts a FriendDeleteThread with the
 * stored CookCode and CusID, the friend ID, the row position and the caller's Handler. The adapter
 * listens to every row's slides and remembers the last opened row so that opening another row
 * closes it.
 */
package com.sybetia.pczylove.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.model.AttentionList;
import com.sybetia.pczylove.thread.FriendDeleteThread;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;
import com.sybetia.pczylove.view.SlideView;

import java.util.ArrayList;

public class AttentionBeMeAdapter extends BaseAdapter implements SlideView.OnSlideListener {
	private Context context;
	private Handler handler;
	private ArrayList<AttentionList> arrayList;
	SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * The row most recently reported as slid open; onSlide shrinks it when a different row slides.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	public AttentionBeMeAdapter(Context context, ArrayList<AttentionList> arrayList, Handler handler) {
		this.context = context;
		this.arrayList = arrayList;
		this.handler = handler;
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
	}

	@Override
	public int getCount() { // 获取adapter里面元素个数
		// A null list is replaced by an empty one and kept, so the count is 0 rather than a
		// NullPointerException, and later calls use that list.
		if (arrayList == null) {
			arrayList = new ArrayList<AttentionList>();
		}
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) { // 获取相应位置数据
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) { // 获取相应id
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast holds because getView only ever returns SlideView rows, so any recycled view is
		// one.
		SlideView slideView = (SlideView) convertView;
		ViewHolder holder;
		if (slideView == null) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_friend_list, null);
			slideView = new SlideView(context);
			slideView.setContentView(itemView);
			holder = new ViewHolder(slideView);
			// Registering the adapter as listener on every row lets onSlide see each slide in the
			// list.
			slideView.setOnSlideListener(this);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}
		try {
			AttentionList json = arrayList.get(position);
			// The item keeps a reference to its current row view, and shrink() closes a recycled
			// row that was left open while showing another position.
			json.slideView = slideView;
			json.slideView.shrink();

			// Final copies let the listeners below capture this row's values at bind time.
			final String cuid = json.getToID();
			final String NickName = json.getNickname();
			final String friendId = json.getFriendID();
			final String filetop = json.getHead_pic();

			holder.tv_name.setText(NickName);
			holder.iv_image.setTag(filetop);
			DisplayImageOptions options = ImageLoaderInit.setActivityHeadOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(filetop, holder.iv_image, options);
			holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			holder.iv_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, IndividualCenterActivity.class);
					intent.putExtra("cusID", cuid);
					intent.putExtra("NickName", NickName);
					intent.putExtra("FileImg", filetop);
					// The "focus" extra is always true here, as every row in this list is a
					// followed user.
					intent.putExtra("focus", true);
					context.startActivity(intent);
				}
			});

			holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position captured here is the index at bind time, which is passed on to
					// FriendDeleteThread.
					onCreateDialog(friendId, position);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return slideView;
	}

	protected void onCreateDialog(final String friendId, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// setCancelable(false) means the dialog closes only through one of its two buttons.
		builder.setMessage("确定取消关注吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The progress dialog is shown before the thread starts; this class never
				// dismisses it.
				ProgressDialogOperate.showProgressDialog(context);
				new FriendDeleteThread(handler, context, sharedPreferencesHelper.getStringValue("CookCode"),
						sharedPreferencesHelper.getStringValue("CusID"), friendId, position, 0).start();
			}
		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	class ViewHolder {
		private LinearLayout ll_info;
		private ImageView iv_image;
		private TextView tv_time, tv_name;
		public ViewGroup deleteHolder;

		public ViewHolder(SlideView slideView) {
			ll_info = (LinearLayout) slideView.findViewById(R.id.ll_info);
			iv_image = (ImageView) slideView.findViewById(R.id.iv_image);
			tv_name = (TextView) slideView.findViewById(R.id.tv_name);
			tv_time = (TextView) slideView.findViewById(R.id.tv_time);
			deleteHolder = (ViewGroup) slideView.findViewById(R.id.holder);
		}
	}

	@Override
	public void onSlide(View view, int status) {
		// only one item may stay slid open at a time
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			// Comparison is by reference, so a slide on the row that is already open never shrinks
			// that row.
			mLastSlideViewWithStatusOn.shrink();
		}

		// Only SLIDE_STATUS_ON records the view. Any other status keeps the previously recorded view,
		// which a slide on a different row will shrink.
		if (status == SlideView.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}
}
