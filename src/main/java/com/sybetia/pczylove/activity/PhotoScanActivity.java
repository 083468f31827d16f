package com.sybetia.pczylove.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.view.PhotoView;

import java.util.ArrayList;

/**
 * 查看照片：全屏翻看一个人的照片。
 * Takes the addresses in the "images" extra and starts at index "id". A tap on a photo closes the
 * screen.
 */
public class PhotoScanActivity extends DefaultActivity {

	private ViewPager vPager_photo_scan;
	private ArrayList<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_scan);
		vPager_photo_scan = (ViewPager) findViewById(R.id.vPager_photo_scan);

		ArrayList<String> images = getIntent().getStringArrayListExtra("images");
		// One page per address, even when the list repeats the same avatar.
		for (String image : images) {
			View page = new PhotoView(this, image).getView();
			page.setOnClickListener(this);
			views.add(page);
		}
		vPager_photo_scan.setAdapter(new PhotoPagerAdapter());
		vPager_photo_scan.setCurrentItem(getIntent().getIntExtra("id", 0));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
