/*
 * Shows a grid of images for the user to pick from and returns the chosen file paths to the
 * caller. The caller passes the image list, an album object and an optional PHOTO_COUNT limit as
 * intent extras. The adapter tracks the selection and reports it through a TextCallback, which
 * rebuilds paths each time. The done button sends paths back under the key paths with RESULT_OK,
 * while cancel finishes without setting a result.
 */
package com.sybetia.pczylove.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.PhotoAdappter;
import com.sybetia.pczylove.model.serizable.ImageItem;
import com.sybetia.pczylove.model.serizable.PhotoAibum;
import com.sybetia.pczylove.util.album.AlbumHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 这个是用于进行用户上传图片的选择
 */

public class PhotoActivity extends Activity implements View.OnClickListener {

	// 显示手机里的所有图片的列表控件
	private GridView albumGv;
	/**
	 * Cancel control. Finishing from it sets no result, so the caller receives RESULT_CANCELED.
	 */
	private TextView tv_photo_cancel;
	// 当前的相册
	private PhotoAibum aibum;
	// 完成按钮
	private Button btComplete;
	// 当前已经选择的图片数
	private int chooseNum = 0;
	private LayoutInflater inflater; 
	// 用来导入图片列表的适配器
	private PhotoAdappter adapter;

	AlbumHelper helper;
	/**
	 * Limit handed to the adapter. It stays 0 when the caller passes no PHOTO_COUNT extra.
	 */
	int PHOTO_COUNT = 0;
	List<ImageItem> dataList;
	/**
	 * Paths of the selected images. They are replaced in full on each adapter callback and
	 * returned by the done button.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * The adapter is given this handler. Code 0 shows the nine-image limit toast, and other codes
	 * are ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(PhotoActivity.this, "最多选择9张图片", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum_gridview);
		if (getIntent().hasExtra("PHOTO_COUNT")) {
			PHOTO_COUNT = getIntent().getIntExtra("PHOTO_COUNT", 0);
		}
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// 获取传输过来的数据信息
		aibum = (PhotoAibum) getIntent().getExtras().get("aibum");
		// Read before initView, because the adapter is built from this list there.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");

		initView();
		// 统计当前已选中的照片数
		for (int i = 0; i < aibum.getBitList().size(); i++) {
			// chooseNum counts the selections already marked in the album's list, not in dataList.
			if (aibum.getBitList().get(i).isSelect()) {
				chooseNum++;
			}
		}
		// 设置GridView的Item的点击事件
		albumGv.setOnItemClickListener(gvItemClickListener);
		btComplete.setOnClickListener(this);
		tv_photo_cancel.setOnClickListener(this);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		tv_photo_cancel = (TextView) findViewById(R.id.tv_photo_cancel);
		btComplete = (Button) findViewById(R.id.bt);
		albumGv = (GridView) findViewById(R.id.album_photo_gridview);
		albumGv.setSelector(new ColorDrawable(0)); // 设置GridView的selector为透明

		// 初始化与数据绑定
		adapter = new PhotoAdappter(this, dataList, mHandler,PHOTO_COUNT);
		adapter.setTextCallback(new PhotoAdappter.TextCallback() {
			// The count argument is not used. paths is cleared and refilled from the map's values,
			// so it matches the adapter's current selection, in the map's own iteration order.
			public void onListen(int count,Map map) {
				Iterator iter = map.keySet().iterator();
				paths.clear();
				while (iter.hasNext()) {
					String key = iter.next().toString();
					String val = map.get(key).toString();
					paths.add(val);
				}
			}
		});
		albumGv.setAdapter(adapter);
	}

	/**
	 * 点击图片后刷新图片列表
	 */
	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The click only redraws the grid. paths is updated through the adapter callback, not
			// here.
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_photo_cancel:// 退出
			finish();
			break;

		case R.id.bt:// 完成
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// paths is sent as it stands, so an empty list comes back if nothing was chosen.
			bundle.putStringArrayList("paths", paths);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
