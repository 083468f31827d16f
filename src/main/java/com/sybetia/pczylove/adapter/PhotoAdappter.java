/*
 * Backs a grid of local images in which a tap toggles an image's selection. Selection lives in
 * three places kept in step: each ImageItem's isSelected flag, the map of chosen paths and the
 * selectTotal counter, all seeded in the constructor from items already flagged. A tap that would
 * raise selectTotal + photoCount past MAX_COUNT sends message 0 to the handler and changes
 * nothing. Any other tap updates all three, redraws that cell and reports the count and map to the
 * callback.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.model.serizable.ImageItem;
import com.sybetia.pczylove.util.ImageLoaderInit;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册图片的多选格子。点图片选中或取消；连同已选的 photoCount 张最多 9 张，超过时发 handler what 0。
 * 每次选中或取消后回调 TextCallback：已选张数和已选图片（键、值都是图片路径）。
 */
public class PhotoAdappter extends BaseAdapter {
	private static final int MAX_COUNT = 9;

	private Context context;
	private List<ImageItem> dataList;
	private Handler handler;
	/** 打开相册前已选的张数 */
	private int photoCount;
	private int selectTotal = 0;
	/**
	 * LinkedHashMap keeps paths in the order they were picked; the constructor adds pre-selected
	 * ones in list order.
	 */
	private Map<String, String> map = new LinkedHashMap<String, String>();
	private TextCallback textcallback;

	public interface TextCallback {
		/**
		 * map is the adapter's own map, so a listener that keeps it sees later taps too.
		 */
		void onListen(int count, Map map);
	}

	public PhotoAdappter(Context context, List<ImageItem> dataList, Handler handler, int photoCount) {
		this.context = context;
		this.dataList = dataList;
		this.handler = handler;
		this.photoCount = photoCount;
		for (ImageItem item : dataList) {
			if (item.isSelected) {
				map.put(item.imagePath, item.imagePath);
				selectTotal++;
			}
		}
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
			// 选中时显示的半透明遮罩（勾在 item_image_grid 里）
			holder.text.setBackgroundColor(0x66000000);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImageItem item = dataList.get(position);
		String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
		ImageLoader.getInstance().displayImage("file://" + path, holder.iv, ImageLoaderInit.setOptions());
		// Set on every bind because a recycled cell still shows the previous item's state.
		showSelected(holder, item.isSelected);

		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isSelected) {
					item.isSelected = false;
					map.remove(item.imagePath);
					selectTotal--;
				} else if (selectTotal + photoCount < MAX_COUNT) {
					item.isSelected = true;
					map.put(item.imagePath, item.imagePath);
					selectTotal++;
				} else {
					handler.sendEmptyMessage(0);
					// A refused tap skips the redraw and the callback.
					return;
				}
				showSelected(holder, item.isSelected);
				if (textcallback != null) {
					textcallback.onListen(selectTotal, map);
				}
			}
		});
		return convertView;
	}

	private void showSelected(Holder holder, boolean selected) {
		holder.selected.setVisibility(selected ? View.VISIBLE : View.GONE);
		holder.text.setVisibility(selected ? View.VISIBLE : View.GONE);
	}

	class Holder {
		ImageView iv;
		ImageView selected;
		TextView text;
	}
}
