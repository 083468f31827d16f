/*
 * Binds a list of SurrendList members to rows of item_rec_people, reusing rows through a
 * ViewHolder kept as each row's tag. Each row loads the avatar with Universal Image Loader and
 * shows the nickname plus age, height and education text. It shows the matchmaker badge and hides
 * the follow and chat buttons on the row whose id matches the stored "CusID". Tapping follow
 * starts AddLoveThread with the shared handler and marks the item focused. Tapping chat opens
 * SpeakActivity, and tapping the row opens IndividualCenterActivity.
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
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.ArrayList;

/**
 * 小组成员adapter
 * 
 * 
 */
public class UnitMemberAdapter extends BaseAdapter {
	/**
	 * Kept as passed, not copied; getCount and getItem read it directly, so it must not be null.
	 */
	private ArrayList<SurrendList> arrayList;
	private Context context;
	/**
	 * Passed unchanged to every AddLoveThread started from a follow button.
	 */
	private Handler handler;
	/**
	 * Read in getView to compare each member's id with the stored "CusID".
	 */
	SharedPreferencesHelper sharedPreferencesHelper;

	public UnitMemberAdapter(Context context, ArrayList<SurrendList> arrayList,Handler handler) {
		this.arrayList = arrayList;
		this.context = context;
		this.handler=handler;
		sharedPreferencesHelper=SharedPreferencesHelper.getInstance(context);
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
		// The position doubles as the id, so an id follows the slot, not the member, if the list
		// is reordered.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row takes the holder
		// from its tag, which is why setTag must follow the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_rec_people, null);
			holder.ll_people=(LinearLayout) convertView.findViewById(R.id.ll_people);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_msg1 = (TextView) convertView.findViewById(R.id.tv_msg1);// 年龄
			holder.tv_msg2 = (TextView) convertView.findViewById(R.id.tv_msg2);// 身高
			holder.tv_msg3 = (TextView) convertView.findViewById(R.id.tv_msg3);// 学历
			holder.btn_like = (Button) convertView.findViewById(R.id.btn_like);
			holder.btn_call = (Button) convertView.findViewById(R.id.btn_call);
			holder.iv_match_mak=(ImageView) convertView.findViewById(R.id.iv_match_make);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			final SurrendList json = arrayList.get(position);
			final String filetop=json.getAvatar();
			final String cuid=json.getCusId();
			final String NickName=json.getNickName();
			holder.iv_image.setTag(filetop);
			ImageLoader imageLoader = ImageLoader.getInstance();
			// Built per row: a color while loading, the same heart drawable for an empty URI or a
			// failure, disk-only caching, integer subsampling and RGB_565 pixels, which use half
			// the memory of ARGB_8888.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.color.bg)
			.showImageForEmptyUri(R.drawable.image_recfragment_hear)
			.showImageOnFail(R.drawable.image_recfragment_hear)
			.cacheInMemory(false).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
			imageLoader.displayImage(filetop, holder.iv_image, options);
			holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			// Reset to visible because a recycled row may have hidden them for the current user.
			holder.btn_call.setVisibility(View.VISIBLE);
			holder.btn_like.setVisibility(View.VISIBLE);
			
			final Boolean focused=json.getFocused();
			// A null focused value is treated as not focused.
			if(Boolean.TRUE.equals(focused)){
				holder.btn_like.setBackgroundResource(R.drawable.image_already_added);
			}else{
				holder.btn_like.setBackgroundResource(R.drawable.image_add_friend);
			}

			// Hides follow and chat on the user's own row; a null member id throws here and lands
			// in the catch below.
			if(json.getCusId().equals(sharedPreferencesHelper.getStringValue("CusID"))){
				holder.btn_like.setVisibility(View.GONE);
				holder.btn_call.setVisibility(View.GONE);
			}
			// Only the exact string "0" hides the badge; null or any other value shows it.
			if("0".equals(json.getIfMatchmaker())){
				holder.iv_match_mak.setVisibility(View.GONE);
			}else{
				holder.iv_match_mak.setVisibility(View.VISIBLE);
			}
			holder.tv_name.setText(NickName);
			String CuAge=json.getAge();
			String Educationa=json.getEdu();
			json.getCity();
			String CnHeight=json.getHigh();
			json.getLocal();
			String AnnualIncomeall=json.getSalary();
			String msg1 = "";// 年龄
			String msg2 = "";// 身高
			String msg3 = "";// 学历
			// Each part gets its unit and a trailing space only when non-empty, e.g. age "25"
			// gives "25岁 ", height "170" gives "170cm ", and an empty education gives "".
			if (!TextUtils.isEmpty(CnHeight)) {
				msg2 = CnHeight + "cm ";
			}
			if (!TextUtils.isEmpty(CuAge)) {
				msg1 = CuAge + "岁 ";
			}
			if (!TextUtils.isEmpty(Educationa)) {
				msg3 = Educationa + "  ";
			}
			
			// Only the age text goes to the detail screen as "basic".
			final String basic = msg1;
			holder.tv_msg1.setText(msg1);
			holder.tv_msg2.setText(msg2);
			holder.tv_msg3.setText(msg3);
			if (!TextUtils.isEmpty(AnnualIncomeall)) {
			}
			// Listeners are replaced on every bind so that a recycled row never acts for its
			// previous member.
			holder.btn_like.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new AddLoveThread(handler,context,GSApplication
							.getInstance().getCuid(),GSApplication
							.getInstance().getCookCode(), cuid, "test").start();
					// Set as soon as the thread starts, without waiting for its result; the button
					// image changes only when the row is next bound.
					json.setFocused(true);	
				}
			});
			holder.btn_call.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent(context, SpeakActivity.class);
					intent.putExtra("cusID", cuid);
					intent.putExtra("NickName", NickName);
					intent.putExtra("filename", filetop);
					context.startActivity(intent);
				}
			});
			holder.ll_people.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent(context, IndividualCenterActivity.class);
					intent.putExtra("cusID", cuid);
					intent.putExtra("NickName", NickName);
					intent.putExtra("FileImg", filetop);
					intent.putExtra("basic", basic);
					// Captured at bind time and possibly null, so a follow tap after binding is
					// not seen here until the row is bound again.
					intent.putExtra("focus", focused);
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
			// The row is still returned, with whatever was bound before the exception.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the child views looked up once per inflated row.
	 */
	public class ViewHolder {
		ImageView iv_image;
		TextView tv_name;// 昵称
		TextView tv_msg1;// 年龄
		TextView tv_msg2;// 身高
		TextView tv_msg3;// 学历
		LinearLayout ll_people;//点击查看详情
		public Button btn_call, btn_like;
		ImageView iv_match_mak;
	}
}
