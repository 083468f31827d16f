/*
 * Displays a single image loaded from the URL or path given at construction. getView inflates the
 * layout once and initView starts the asynchronous load through the shared ImageLoader.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sybetia.pczylove.R;

import org.json.JSONArray;

public class PhotoView implements OnClickListener {
	private Context context;
	private View view;
	private LinearLayout ll_list;
	private String file;
	protected JSONArray jsonArray;
	private ImageView iv_image;

	public PhotoView(Context context, String file) {
		this.context = context;
		this.file = file;
	}

	public View getView() {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_photo,
					null);
			initView();
			initValue();
		}

		return view;
	}

	public void initView() {
		
		iv_image = (ImageView) view.findViewById(R.id.iv_photo);
		
		// The image's URL is kept as its tag.
		iv_image.setTag(file);
		// Images are cached on disk and decoded downscaled by an integer factor. RGB_565 uses two
		// bytes per pixel instead of four, at the cost of alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(file, iv_image, options);
		
		// FIT_CENTER shows the whole image with its aspect ratio kept.
		iv_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	public void initValue() {

	}

	@Override
	public void onClick(View v) {

	}

}
