/*
 * Builds one friend row per JSON object and appends it directly to a LinearLayout instead of
 * serving an AdapterView. Nothing appears until start is called, and each call appends another
 * full set of rows. The id passed to the constructor picks which JSON field holds the other
 * person's id. Tapping a row's info area opens IndividualCenterActivity with that id, the nickname
 * and the avatar address.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.IndividualCenterActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListAdapter {

	private JSONArray jsonArray;
	private Context context;
	private Handler handler;
	private LinearLayout ll;
	private int id;

	public FriendListAdapter(JSONArray jsonArray, LinearLayout ll, Context context, Handler handler, int id) {
		super();
		this.jsonArray = jsonArray;
		this.handler = handler;
		this.ll = ll;
		this.id = id;
		this.context = context;
	}

	/**
	 * A null or empty array adds nothing. A JSONException from a missing key propagates to the
	 * caller and stops the loop, and rows already added stay in the layout.
	 */
	public void start() throws JSONException {
		if (jsonArray != null) {
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					View item = LayoutInflater.from(context).inflate(R.layout.adapter_friend_list, null);

					String cuid = null;

					// With id 1 the other person's id is read from FromID, and with id 2 from
					// ToID; any other id leaves cusID null, and that null is what the click intent
					// carries.
					if (id == 1) {
						cuid = json.getString("FromID");
					} else if (id == 2) {
						cuid = json.getString("ToID");
					}
					final String cusID = cuid;

					LinearLayout ll_info = (LinearLayout) item.findViewById(R.id.ll_info);
					TextView tv_nickname = (TextView) item.findViewById(R.id.tv_name);

					ImageView iv_image = (ImageView) item.findViewById(R.id.iv_image);
					final String filetop = json.getString("head_pic");
					final String NickName = json.getString("nickname");
					final String friendId = json.getString("FriendID");
					System.out.println("friendId = " + friendId);

					// An empty head_pic gets the launcher icon as its background, and the loader
					// is still asked to display the same empty address.
					if (filetop.equals("")) {
						iv_image.setBackgroundResource(R.drawable.ic_launcher);
					}
					iv_image.setTag(filetop);

					// Images are cached on disk but not in memory, downsampled by a power of two
					// and decoded as RGB_565, which takes two bytes per pixel instead of four.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.image_recfragment_hear) //
							.showImageForEmptyUri(R.drawable.image_recfragment_hear) //
							.showImageOnFail(R.drawable.image_recfragment_hear) //
							.cacheInMemory(false) //
							.cacheOnDisk(true) //
							.imageScaleType(ImageScaleType.IN_SAMPLE_INT) //
							.bitmapConfig(Bitmap.Config.RGB_565) //
							.build();

					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(filetop, iv_image, options);
					iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

					tv_nickname.setText(NickName);

					ll_info.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent_click = new Intent(context, IndividualCenterActivity.class);
							intent_click.putExtra("cusID", cusID);
							intent_click.putExtra("NickName", NickName);
							System.out.println("NickName = " + NickName);
							intent_click.putExtra("FileImg", filetop);
							context.startActivity(intent_click);
						}
					});

					ll.addView(item);
				}
			}
		}
	}
}
