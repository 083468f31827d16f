// Stand-in for the photo picker library's PhotoSelectorActivity (outside code, which no registry
// serves), written for this app's use of it: it lists the device's images, lets the user check up
// to 9 minus the "PHOTO_COUNT" extra, and hands them on as the app's PhotoModel list. Started for
// a result, it returns them under "photo"; started plainly, it opens AddDynamicActivity with them
// under "photos". Its screen is built in code and uses no resource of the app.
package com.photoselector.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sybetia.pczylove.activity.AddDynamicActivity;
import com.sybetia.pczylove.model.PhotoModel;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoSelectorActivity extends Activity {
	private static final int MAX_PHOTOS = 9;
	private static final int COLUMNS = 3;
	private static final int REQUEST_READ_IMAGES = 1;

	private final ArrayList<String> paths = new ArrayList<String>();
	private final ArrayList<String> chosen = new ArrayList<String>();
	private final LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(60);
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int max;
	private int cellSize;
	private Button confirm;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = MAX_PHOTOS - getIntent().getIntExtra("PHOTO_COUNT", 0);
		cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;

		GridView grid = new GridView(this);
		grid.setNumColumns(COLUMNS);
		adapter = new PhotoAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(paths.get(position));
			}
		});

		confirm = new Button(this);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		updateConfirm();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(readPermission()) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { readPermission() }, REQUEST_READ_IMAGES);
		} else {
			loadImages();
		}
	}

	private static String readPermission() {
		return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_READ_IMAGES && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		}
	}

	/** The device's images, newest first, as file paths (the app decodes them from the path). */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null) {
						paths.add(path);
					}
				}
			} finally {
				cursor.close();
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void toggle(String path) {
		if (chosen.contains(path)) {
			chosen.remove(path);
		} else if (chosen.size() >= max) {
			Toast.makeText(this, "最多选择" + MAX_PHOTOS + "张图片", Toast.LENGTH_SHORT).show();
			return;
		} else {
			chosen.add(path);
		}
		adapter.notifyDataSetChanged();
		updateConfirm();
	}

	private void updateConfirm() {
		confirm.setText("完成 (" + chosen.size() + "/" + Math.max(max, 0) + ")");
	}

	/** With nothing checked this only closes, as a cancel. */
	private void confirm() {
		if (!chosen.isEmpty()) {
			ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
			for (String path : chosen) {
				photos.add(new PhotoModel(path));
			}
			if (getCallingActivity() != null) {
				Intent data = new Intent();
				data.putExtra("photo", photos);
				setResult(RESULT_OK, data);
			} else {
				Intent intent = new Intent(this, AddDynamicActivity.class);
				intent.putExtra("photos", photos);
				startActivity(intent);
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		decoder.shutdownNow();
		super.onDestroy();
	}

	private void showThumb(final ImageView view, final String path) {
		view.setTag(path);
		Bitmap cached = thumbs.get(path);
		view.setImageBitmap(cached);
		if (cached != null) {
			return;
		}
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeThumb(path);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						thumbs.put(path, bitmap);
						if (path.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap decodeThumb(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= cellSize
				&& options.outHeight / (sample * 2) >= cellSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(PhotoSelectorActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
				ImageView image = new ImageView(PhotoSelectorActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(image, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// The cell takes the click, so the box only shows the state.
				CheckBox box = new CheckBox(PhotoSelectorActivity.this);
				box.setClickable(false);
				box.setFocusable(false);
				cell.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			String path = paths.get(position);
			showThumb((ImageView) cell.getChildAt(0), path);
			((CheckBox) cell.getChildAt(1)).setChecked(chosen.contains(path));
			return cell;
		}
	}
}
