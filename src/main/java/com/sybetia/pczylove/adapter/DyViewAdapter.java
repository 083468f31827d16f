/*
 * Not a ListView adapter: start() inflates one item_dynamic view per JSONObject in the array and
 * appends each to the given LinearLayout. Only the image, from "FileAddress", and the nickname,
 * from "NickName", are filled in. A missing key throws JSONException out of start(), and any items
 * added before it stay in the layout.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.util.ImageLoaderInit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DyViewAdapter {
	private Context context;
	private LinearLayout ll;
	private JSONArray jsonArray;
	private int type;

	public DyViewAdapter(JSONArray jsonArray, LinearLayout ll, Context context,int type) {
		this.jsonArray = jsonArray;
		this.ll = ll;
		this.type = type;
		this.context = context;
	}

	public void start() throws JSONException {

		// A null or empty array adds nothing to the layout.
		if (jsonArray != null && jsonArray.length() > 0) {
			// The layout is never cleared here, so calling start() again appends a second copy of
			// every item.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				// Inflating with a null parent drops the root's layout params; addView then gives
				// the item default LinearLayout params.
				View item = LayoutInflater.from(context).inflate(R.layout.item_dynamic, null);
				LinearLayout layout = (LinearLayout) item.findViewById(R.id.ll_head);
				ImageView iv_head = (ImageView) item.findViewById(R.id.iv_head);
				TextView tv_nickname = (TextView) item.findViewById(R.id.tv_nickname);
				TextView tv_age = (TextView) item.findViewById(R.id.tv_age);
				TextView tv_height = (TextView) item.findViewById(R.id.tv_height);
				TextView tv_content = (TextView) item.findViewById(R.id.tv_content);
				TextView tv_time = (TextView) item.findViewById(R.id.tv_time);
				TextView tv_good_num = (TextView) item.findViewById(R.id.tv_good_num);
				Button btn_rep = (Button) item.findViewById(R.id.btn_rep);
				Button btn_good = (Button) item.findViewById(R.id.btn_good);
				Button btn_delete = (Button) item.findViewById(R.id.btn_delete);

				String filetop = "";
				ImageView iv_image = (ImageView) item.findViewById(R.id.iv_image);
				filetop = json.getString("FileAddress");
				iv_image.setTag(filetop);
				// Options and the loader instance are fetched on each pass; the image request uses
				// the item's own ImageView, so each item loads its own URL.
				DisplayImageOptions options = ImageLoaderInit.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(filetop, iv_image, options);
				tv_nickname.setText(json.getString("NickName"));

				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				ll.addView(item);
			}
		}
	}

}
