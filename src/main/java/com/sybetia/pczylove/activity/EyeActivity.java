/*
 * Shows recommended people one image at a time and lets the user page through a batch with the
 * like and nolike buttons. A RecPeopleThread reply (what 17) on handler replaces jsonArray and
 * resets item to 0. Both buttons then advance item and call setImage, which requests a new batch
 * once item passes the end; like also posts an AddLoveThread for the person shown. When neither
 * stored HD image key is set, an EyeDialog offers to upload one's own photo: onActivityResult
 * resolves the file, keeps its path in namepath and starts UpdateImageThread, whose what-7 reply
 * saves namepath under MyHDFileImg.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.EyeDialog;
import com.sybetia.pczylove.dialog.PhotoDialog;
import com.sybetia.pczylove.dialog.QaPeopleRemDialog;
import com.sybetia.pczylove.thread.AddLoveThread;
import com.sybetia.pczylove.thread.RecPeopleThread;
import com.sybetia.pczylove.thread.UpdateImageThread;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.DrawableCache;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 看眼缘
 */
public class EyeActivity extends DefaultActivity {
	/**
	 * Obtained once in onCreate and read for CusID and CookCode whenever a thread is started.
	 */
	SharedPreferencesHelper sharedPreferencesHelper;
	private ImageView iv_image;

	/**
	 * Incremented each time setImage asks for a further batch.
	 */
	private int paper = 0;
	/**
	 * Current batch taken from the reply's "recommended" array; null until the first what-17
	 * reply, which like and nolike check before reading it.
	 */
	private JSONArray jsonArray;
	/**
	 * Index of the entry on screen within jsonArray; every new batch resets it to 0.
	 */
	private int item = 0;
	/**
	 * Local path of the photo picked or taken; set in onActivityResult before upload, and copied
	 * to preferences only when the server reports success.
	 */
	private String namepath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eye);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		addTitleView();
		setTopAll(R.drawable.image_back, R.string.eye, R.drawable.change);

		initView();
		// initView must run first, because the reply of the thread started here reaches setImage,
		// which draws into iv_image.
		initValue();
	}

	private void initView() {
		iv_image = (ImageView) findViewById(R.id.iv_image);

	}

	private void initValue() {
		String HDFileImg = SharedPreferencesHelper.getInstance(this).getStringValue("HDFileImg");
		String myImag = SharedPreferencesHelper.getInstance(this).getStringValue("MyHDFileImg");
		// The upload prompt appears only when both keys are empty; a value under either key skips
		// it.
		if (TextUtils.isEmpty(HDFileImg)) {
			if (TextUtils.isEmpty(myImag)) {
				new EyeDialog(EyeActivity.this, eyeClickListener).show();

			}
		} else {
			Prints.i("有高清图");
		}
		// The first batch is requested whether or not the dialog is shown; its what-17 reply fills
		// jsonArray.
		startThread(new RecPeopleThread(handler, this, sharedPreferencesHelper.getStringValue("CusID"), GSApplication.getInstance().getCookCode()),
				this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shown on every resume, including the return from the gallery or camera.
		Toast.makeText(this, "点击喜欢TA或不喜欢可以翻页", Toast.LENGTH_LONG).show();
	}

	public void like(View view) {
		if (jsonArray == null) {
			return;
		}
		try {
			// jsonArray is assigned only in the what-17 branch of handler, so nothing happens
			// until a batch has arrived.
			if (jsonArray.length() > 0) {

				// The CusID is read from the entry at item before item advances, so the like goes
				// to the person currently shown.
				startThread(new AddLoveThread(handler, this, sharedPreferencesHelper.getStringValue("CusID"), sharedPreferencesHelper
						.getStringValue("CookCode"), jsonArray.getJSONObject(item).getString("CusID"), "test"), this);

				item++;
				setImage();

			} else {
				// An empty batch shows the end-of-day notice and clears the image instead of
				// paging.
				new QaPeopleRemDialog(EyeActivity.this, "\n今天的有缘人就这多\n12小时后有新推荐\n", "确定", "取消", remindDialog).show();
				iv_image.setImageBitmap(null);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	public void nolike(View view) {
		if (jsonArray == null) {
			return;
		}
		if (jsonArray.length() > 0) {
			item++;
			setImage();
		} else {
			new QaPeopleRemDialog(EyeActivity.this, "\n今天的有缘人就这多\n12小时后有新推荐\n", "确定", "取消", remindDialog).show();
			iv_image.setImageBitmap(null);
		}

	}

	/**
	 * Receives the replies of all three threads on the main thread. The loading dialog is
	 * dismissed first, and msg.obj is parsed as a JSON object before the switch, so a reply that
	 * does not parse ends in the catch with no state changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 隐藏loading
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject json;
			try {
				json = new JSONObject(msg.obj.toString());
				switch (msg.what) {
				// 上传图片
				case 7:
					// Only a true result stores namepath; any other result leaves MyHDFileImg
					// unchanged and shows nothing.
					if (json.getBoolean("result")) {
						SharedPreferencesHelper.getInstance(EyeActivity.this).putStringValue("MyHDFileImg", namepath);
						Toast.makeText(EyeActivity.this, "上传成功", Toast.LENGTH_LONG).show();
					}
					break;

				case 17:// 推荐
					// item is reset before the new batch is stored, so setImage starts at its
					// first entry.
					item = 0;
					jsonArray = json.getJSONArray("recommended");
					setImage();
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		};
	};

	/**
	 * Picks one of three cases. An empty batch at item 0 shows the notice; item at or past the end
	 * of a non-empty batch requests a new batch, whose reply resets item; otherwise the entry at
	 * item is drawn. Example with 3 entries: item 1 draws entry 1, item 3 starts a
	 * RecPeopleThread.
	 */
	private void setImage() {

		if (item == 0 && jsonArray.length() == 0) {
			new QaPeopleRemDialog(EyeActivity.this, "\n今天的有缘人就这多\n12小时后有新推荐\n", "确定", "取消", remindDialog).show();
		} else if (item >= jsonArray.length() && jsonArray.length() != 0) {
			paper++;
			startThread(new RecPeopleThread(handler, this, sharedPreferencesHelper.getStringValue("CusID"), GSApplication.getInstance().getCookCode()),
					this);
		}

		else if (item <= jsonArray.length() && jsonArray.length() > 0) {

			try {
				JSONObject json = jsonArray.getJSONObject(item);
				String HDFileAddress = json.getString("HDFileAddress");
				String FileAddress = json.getString("FileAddress");
				String islike = json.getString("IsLike");
				System.out.println(islike);
				// Entries flagged "0" are skipped by advancing item and recursing. With entries 0
				// and 1 both flagged, item moves 0, 1, 2 before anything is drawn, and this outer
				// call draws nothing, since both branches below require "1".
				if (islike.equals("0")) {
					item++;
					setImage();
				}
				DrawableCache.getInstance().clearCache();

				// The HD address is preferred; FileAddress is used only when HDFileAddress is
				// empty, and only that case tags the view.
				if (TextUtils.isEmpty(HDFileAddress)) {
					if (islike.equals("1")) {
						DisplayImageOptions options = ImageLoaderInit.setOptions();
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(FileAddress, iv_image, options);

						iv_image.setTag(FileAddress);
					}
				} else {
					if (islike.equals("1")) {
						DisplayImageOptions options = ImageLoaderInit.setOptions();
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(HDFileAddress, iv_image, options);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the entry at item and skips "0" entries through setImage. Callers must keep item below
	 * jsonArray.length(), or getJSONObject throws a JSONException, which is caught here.
	 */
	private void showPhoto() {
		if (jsonArray.length() > 0) {

			try {
				JSONObject json = jsonArray.getJSONObject(item);
				String HDFileAddress = json.getString("HDFileAddress");
				String FileAddress = json.getString("FileAddress");
				String islike = json.getString("IsLike");
				System.out.println(islike);
				if (islike.equals("0")) {
					item++;
					setImage();
				}

				DrawableCache.getInstance().clearCache();

				if (TextUtils.isEmpty(HDFileAddress)) {
					if (islike.equals("1")) {
						DisplayImageOptions options = ImageLoaderInit.setOptions();
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(HDFileAddress, iv_image, options);

					}
				} else {
					if (islike.equals("1")) {
						DisplayImageOptions options = ImageLoaderInit.setOptions();
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(HDFileAddress, iv_image, options);
						iv_image.setTag(HDFileAddress);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Button indices 1 and 2 both close the activity; any other index does nothing.
	 */
	QaPeopleRemDialog.ClickListener remindDialog = new QaPeopleRemDialog.ClickListener() {

		@Override
		public void yesClick(int item) {
			switch (item) {
			case 1:
				finish();
				break;
			case 2:
				finish();
				break;
			default:

				break;
			}
		}

		@Override
		public void noClick() {

		}

	};

	/**
	 * Index 1 opens PhotoDialog to choose a photo source; index 2 only repeats the paging hint.
	 */
	EyeDialog.ClickListener eyeClickListener = new EyeDialog.ClickListener() {

		@Override
		public void yesClick(int item) {
			switch (item) {
			case 1:
				new PhotoDialog(EyeActivity.this, photoClickListener).show();

				break;

			case 2:
				Toast.makeText(EyeActivity.this, "点击喜欢TA或不喜欢可以翻页", Toast.LENGTH_LONG).show();
				break;
			default:

				break;
			}

		}

		@Override
		public void noClick() {

		}

	};

	/**
	 * Request codes 1 (gallery) and 2 (camera) match the cases in onActivityResult.
	 */
	PhotoDialog.ClickListener photoClickListener = new PhotoDialog.ClickListener() {

		@Override
		public void yesClick(int item) {
			switch (item) {
			case 1:
				// 选择本地相册图片，并传到服务器
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("image/*"); // 设置文件类型
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);

				startActivityForResult(intentFromGallery, 1);

				Toast.makeText(EyeActivity.this, "点击喜欢TA或不喜欢可以翻页", Toast.LENGTH_LONG).show();
				break;

			case 2:
				// 拍照的头像，传到服务器
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 判断存储卡是否可用，存储照片文件
				if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					// The camera writes to the fixed cacheimage.jpg only while external storage is
					// mounted; onActivityResult reads the same path.
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Contents.imagepath + "cacheimage.jpg")));
				}

				startActivityForResult(intentFromCapture, 2);
				Toast.makeText(EyeActivity.this, "点击喜欢TA或不喜欢可以翻页", Toast.LENGTH_LONG).show();
				break;

			default:
				Toast.makeText(EyeActivity.this, "点击喜欢TA或不喜欢可以翻页", Toast.LENGTH_LONG).show();
				break;
			}
		}

		@Override
		public void noClick() {

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results skip both cases; super is called for every result.
		if (resultCode != RESULT_CANCELED) {
			Uri uri;
			switch (requestCode) {

			case 1: {

				// The gallery's content URI is turned into a file path through the MediaStore DATA
				// column, and the file must exist before namepath is set and the upload starts.
				uri = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picPath = cursor.getString(columnIndex);
					cursor.close();
					File file = new File(picPath);
					if (file.exists()) {
						namepath = picPath;

						startPhotoZoomFail(Uri.fromFile(file));
					}

				}

			}
				break;

			case 2: {

				if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					// The camera result ignores the returned intent and checks the fixed file, so
					// a missing file means no photo was taken.
					File tempFile = new File(Contents.imagepath + "cacheimage.jpg");
					if (tempFile.exists()) {
						namepath = tempFile.getPath();
						startPhotoZoomFail(Uri.fromFile(tempFile));
					} else {
						Toast.makeText(EyeActivity.this, "没有拍照", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(EyeActivity.this, "没有拍照", Toast.LENGTH_LONG).show();
				}

			}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads the file at the uri's path with type "2" for the current CusID; no cropping happens
	 * here, and the reply arrives as what 7.
	 */
	public void startPhotoZoomFail(Uri uri) {

		startThread(new UpdateImageThread(handler, this, sharedPreferencesHelper.getStringValue("CusID"), uri.getPath(), "2"), this);
	}

}
