/*
 * Binds a list of SurrendList profiles to recommendation rows, each showing an avatar, nickname,
 * age, height, education and unit and matchmaker badges. getView reuses rows through a ViewHolder
 * kept in the view tag. It wraps all binding in a try block that prints any exception and returns
 * the row as it stands. Each row's buttons start an AddLoveThread with the shared handler and the
 * local user's ids from GSApplication, open SpeakActivity to chat, or open
 * IndividualCenterActivity with the profile's id, nickname, avatar, age text and current focus
 * state.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.SpeakActivity;
import com.sybetia.pczylove.model.SurrendList;
import com.sybetia.pczylove.thread.AddLoveThread;
import com.sybetia.pczylove.util.GSApplication;

import java.util.ArrayList;

public class SurrendAdapter extends BaseAdapter {

	private ArrayList<SurrendList> arrayList;
	private Context context;
	/**
	 * Passed to every AddLoveThread started from a like button, so the thread's results go to
	 * whoever owns this handler.
	 */
	private Handler handler;

	public SurrendAdapter(Context activity, ArrayList<SurrendList> arrayList, Handler handler) {
		super();
		this.arrayList = arrayList;
		this.context = activity;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated and its views looked up once; a recycled row brings its ViewHolder
		// back through the tag, so every field below is set again on each bind.
		if (convertView == null) {
			System.out.println("convertView == null");
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_rec_people, null);
			holder.ll_info = (LinearLayout) convertView.findViewById(R.id.ll_info);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_msg1 = (TextView) convertView.findViewById(R.id.tv_msg1);
			holder.tv_msg2 = (TextView) convertView.findViewById(R.id.tv_msg2);
			holder.tv_msg3 = (TextView) convertView.findViewById(R.id.tv_msg3);
			holder.btn_like = (Button) convertView.findViewById(R.id.btn_like);
			holder.btn_call = (Button) convertView.findViewById(R.id.btn_call);
			holder.iv_unit = (ImageView) convertView.findViewById(R.id.iv_unit);
			holder.iv_rec = (ImageView) convertView.findViewById(R.id.iv_match_make);
			convertView.setTag(holder);
		} else {
			System.out.println("convertView == nu_null");
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			final SurrendList json = arrayList.get(position);
			final String filetop = json.getAvatar();
			final String NickName = json.getNickName();
			holder.iv_image.setTag(filetop);

			// Options are built on every bind: images are cached on disk only, subsampled by an
			// integer factor (IN_SAMPLE_INT) and decoded as RGB_565, which takes two bytes per
			// pixel instead of four.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_recfragment_hear)
					.showImageForEmptyUri(R.drawable.image_recfragment_hear).showImageOnFail(R.drawable.image_recfragment_hear)
					.cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
					.build();

			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(filetop, holder.iv_image, options);

			holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// A null from getFocused, getIsUnit or getIfMatchmaker is treated as not set.
			final Boolean focused = json.getFocused();
			if (Boolean.TRUE.equals(focused)) {
				holder.btn_like.setBackgroundResource(R.drawable.image_already_added);
			} else {
				holder.btn_like.setBackgroundResource(R.drawable.image_add_friend);
			}

			if (Boolean.TRUE.equals(json.getIsUnit())) {
				holder.iv_unit.setVisibility(View.VISIBLE);
			} else {
				holder.iv_unit.setVisibility(View.GONE);
			}

			// The matchmaker badge compares against the string "1"; null or any other value hides
			// it.
			if ("1".equals(json.getIfMatchmaker())) {
				holder.iv_rec.setVisibility(View.VISIBLE);
			} else {
				holder.iv_rec.setVisibility(View.GONE);
			}

			holder.tv_name.setText(NickName);

			final String cuid = json.getCusId();
			final String CuAge = json.getAge();
			final String Educationa = json.getEdu();
			json.getCity();
			final String CnHeight = json.getHigh();
			json.getLocal();
			json.getSalary();
			String msg1 = "";
			String msg2 = "";
			String msg3 = "";
			// Each line is filled only when its field is non-empty, e.g. age "25" gives "25岁 " and
			// height "170" gives "170cm "; an empty or null field leaves the line as "", so a
			// recycled row's old text is overwritten.
			if (TextUtils.isEmpty(CuAge)) {

			} else {
				msg1 += CuAge + "岁 ";
			}
			if (TextUtils.isEmpty(CnHeight)) {

			} else {
				msg2 += CnHeight + "cm ";
			}
			if (TextUtils.isEmpty(Educationa)) {

			} else {
				msg3 += Educationa + "  ";
			}
			holder.tv_msg1.setText(msg1);
			holder.tv_msg2.setText(msg2);
			holder.tv_msg3.setText(msg3);

			holder.btn_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The like request runs on its own thread. The model is marked focused right
					// away, but the button image changes to already-added only when the row is
					// bound again.
					new AddLoveThread(handler, context, GSApplication.getInstance().getCuid(), GSApplication.getInstance()
							.getCookCode(), cuid, "test").start();
					json.setFocused(true);
				}
			});

			holder.btn_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SpeakActivity.class);
					intent.putExtra("cusID", cuid);
					intent.putExtra("NickName", NickName);
					intent.putExtra("filename", filetop);
					context.startActivity(intent);
				}
			});
			// Only the age text goes out as "basic". The focus extra below is read from the model
			// at click time.
			final String basic = msg1;

			holder.ll_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, IndividualCenterActivity.class);
					intent.putExtra("cusID", cuid);
					intent.putExtra("NickName", NickName);
					intent.putExtra("FileImg", filetop);
					intent.putExtra("basic", basic);
					intent.putExtra("focus", json.getFocused());
					context.startActivity(intent);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Holder for one row's child views; only the two buttons are public.
	 */
	public class ViewHolder {
		LinearLayout ll_info;
		ImageView iv_image;
		TextView tv_name;
		TextView tv_msg1;
		TextView tv_msg2;
		TextView tv_msg3;
		public Button btn_like;
		public Button btn_call;
		ImageView iv_unit;
		ImageView iv_rec;
	}

}
