/*
 * Shows a swipeable gallery of images whose paths arrive joined by '#' in the "filename" intent
 * extra. initValue splits them into files and only then attaches GuidePageAdapter, which takes its
 * page count and each page's image from that array. Each page is an ImageView built on demand in
 * instantiateItem and filled asynchronously through the Universal Image Loader singleton, using
 * options from ImageLoaderInit. When the pager drops a page, destroyItem clears its background and
 * detaches it.
 */
package com.sybetia.pczylove.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.util.ImageLoaderInit;

public class ImageShowActivity extends DefaultActivity {

	ImageView ivTest;
	private ViewPager guidePages;
	private String[] files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_show);
		initView();
		initValue();
	}

	private void initView() {
		guidePages = (ViewPager) findViewById(R.id.guidePages);
	}

	private void initValue() {
		// String.split drops trailing empty pieces, so "a.jpg#b.jpg#" yields two pages, while an
		// empty extra yields one page with an empty path.
		files = getIntent().getStringExtra("filename").split("#");
		ImageLoader.getInstance();
		// The adapter is attached only after files is set, because getCount and instantiateItem
		// index into it.
		guidePages.setAdapter(new GuidePageAdapter());
	}

	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return files.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The key returned by instantiateItem is the ImageView itself, so identity comparison
			// matches each view to its page.
			return arg0 == arg1;
		}

		public GuidePageAdapter() {
			super();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			releaseImg((View) object);
			((ViewPager)container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView img = new ImageView(ImageShowActivity.this);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			img.setLayoutParams(layoutParams);
			img.setTag(files[position]);
			img.setAdjustViewBounds(true);
			DisplayImageOptions options = ImageLoaderInit.setOptions();

			ImageLoader imageLoader = ImageLoader.getInstance();
			// displayImage starts the load and returns, so the view is added to the pager before
			// its bitmap arrives.
			imageLoader.displayImage(files[position], img, options);

			((ViewPager) container).addView(img);
			return img;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
			
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, and restoreState ignores what it is given, so pages are rebuilt
			// from files alone.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}

		@Override
		public void finishUpdate(View arg0) {
			
		}


	}

	/**
	 * Drops the view's background drawable and asks the VM for a collection; a null view is
	 * ignored.
	 */
	private void releaseImg(View view) {
		if (view != null) {
			view.getBackground();
			view.setBackgroundDrawable(null);
			System.gc();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseView(null);

	}

	private void releaseView(View view) {
		if (view != null) {
			Bitmap cacheBitmap = view.getDrawingCache();
			if (cacheBitmap != null) {
				cacheBitmap.recycle();
			}
			System.gc();
		}
	}

}
