/*
 * Screen for writing a text post with up to nine images, or a recommendation when a
 * ReportedSubmitItem arrives in the "recommend" extra. Images come from the "photos" extra at
 * creation or from PhotoSelectorActivity. getBitmap downsamples each one, scales it to a width of
 * 300, stores it as PNG bytes in a PhotoBean in listFile and shows a thumbnail with its own delete
 * button in ll_image. Pressing btn_two checks the text and image count, then starts one of three
 * threads with handler. handler closes the progress dialog and, for codes 1 and 9, calls
 * updatePic, which broadcasts, opens SelfDynamicActivity and finishes this screen.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.ui.PhotoSelectorActivity;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.model.PhotoBean;
import com.sybetia.pczylove.model.PhotoModel;
import com.sybetia.pczylove.model.ReportedSubmitItem;
import com.sybetia.pczylove.thread.SenddynamicThread;
import com.sybetia.pczylove.thread.SubmitMatchmakerThread;
import com.sybetia.pczylove.thread.UpdateDynamicThread;
import com.sybetia.pczylove.util.DrawableCache;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加自己的动态 ClassName: AddDynamicActivity <br/>
 */
@SuppressLint("NewApi")
public class AddDynamicActivity extends DefaultActivity {
	// 图库
	public static final int REQUEST_CODE_GALLERY_INTENT = 1;
	public static final int REQUEST_CODE_GALLERY_KITKAT_INTENT = 9999;
	/**
	 * Extra key sent to PhotoSelectorActivity with the number of images already chosen.
	 */
	private static final String PHOTO_COUNT = "PHOTO_COUNT";
	private String[] items = new String[] {"相册", "拍照" };
	private String nowfile;
	/**
	 * Maps each FileID from a successful code 7 reply to nowfile; that row's delete button removes
	 * the entry again.
	 */
	private HashMap<String, String> hashfile = new HashMap<>();
	private EditText edit;
	private TextView tv_num, tv_head;
	// 文件对象
	private ArrayList<PhotoBean> listFile = new ArrayList<PhotoBean>();
	SharedPreferencesHelper sharedPreferencesHelper;
	ReportedSubmitItem item;
	private List<PhotoModel> photoModels = new ArrayList<>();
	/**
	 * Set when the activity starts with a "photos" list; it changes the title and hint and makes
	 * at least one image required on send.
	 */
	private Boolean hasPic = false;// 是相册发表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_dynamic);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		// Extras are read before initView, because initView decodes photoModels into thumbnails.
		if (getIntent().getExtras() != null) {
			List<PhotoModel> photos = (List<PhotoModel>) getIntent().getExtras()
					.getSerializable("photos");
			if (photos != null) {
				photoModels = photos; 
				hasPic = true;
			}
			if (getIntent().getExtras().containsKey("recommend")) {
				item = getIntent().getParcelableExtra("recommend");
			}
		}

		initView();
		addTitleView();

		setTopAll(R.drawable.back, R.string.show_image, R.drawable.image_send);
		if (hasPic) {
			tv_title.setText("相册");
			edit.setHint("请添加图片描述");
		}

		// Runs after setTopAll and the hasPic branch, so in recommend mode this title and these
		// button labels replace theirs.
		if (item != null) {
			tv_title.setText(getString(R.string.recomended_str));
			btn_two.setBackground(null);
			btn_two.setText(getString(R.string.activie_release));
			btn_two.setTextColor(getResources().getColor(R.color.text_my_gray));
			btn_two.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) btn_one
					.getLayoutParams();
			linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			btn_one.setLayoutParams(linearParams);
			btn_one.setBackground(null);
			btn_one.setText(getString(R.string.previous));
			btn_one.setTextColor(getResources().getColor(R.color.text_my_gray));
			btn_one.setVisibility(View.VISIBLE);
			edit.setHint("给TA写几句推荐语吧");
			tv_head.setVisibility(View.VISIBLE);
		}
		btn_two.setBackground(null);
		// btn_two is styled in every mode, but "发表" is set only outside recommend mode, so the
		// activie_release label stays there.
		if (item == null) {
			btn_two.setText("发表");
		}
		btn_two.setTextColor(getResources().getColor(R.color.text_my_gray));
		btn_two.setVisibility(View.VISIBLE);
	}

	private Button bt_add_image;

	private LinearLayout ll_image;

	/**
	 * 初始化UI
	 */
	private void initView() {
		edit = (EditText) findViewById(R.id.edit);
		tv_head = (TextView) findViewById(R.id.tv_head);
		tv_num = (TextView) findViewById(R.id.tv_num);
		// The counter starts at the current length, e.g. "0/150".
		tv_num.setText(new StringBuilder(String.valueOf(edit.length()))
				.append("/150").toString());
		bt_add_image = (Button) findViewById(R.id.bt_add_image);
		edit.addTextChangedListener(mTextWatcher);
		ll_image = (LinearLayout)findViewById(R.id.ll_image);
		// Each photo passed in goes through getBitmap, so it gets a delete button and counts
		// toward the limit of nine.
		for(PhotoModel picModel:photoModels){
			getBitmap(picModel.getOriginalPath());
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;// 监听前的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// The counter and the length limit below read the length from this reference, not from
			// their own arguments.
			temp = s;
		}

		/**
		 * 当内容发生改变时
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			tv_num.setText(new StringBuilder(String.valueOf(temp.length()))
					.append("/150").toString());
			// The send button turns pink while there is text and gray when the field is empty.
			if (TextUtils.isEmpty(edit.getText())) {
				btn_two.setTextColor(getResources().getColor(R.color.text_my_gray));
			} else {
				btn_two.setTextColor(getResources().getColor(R.color.lightpink1));
			}
		}

		public void afterTextChanged(Editable s) {
			editStart = edit.getSelectionStart();
			editEnd = edit.getSelectionEnd();
			// At 151 characters, one character before the cursor is deleted, the text is set again
			// and the cursor put back at editStart; e.g. typing the 151st character at the end
			// deletes the range 150 to 151.
			if (temp.length() >= 151) {
				Toast.makeText(AddDynamicActivity.this, "不能超过150个字！",
						Toast.LENGTH_LONG).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				edit.setText(s);
				edit.setSelection(tempSelection);
			}
		}
	};

	// 处理发送动态和动态照片线程返回数据
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 关闭加载视图
			ProgressDialogOperate.dismissProgressDialog();

			// Codes below 1000 carry a JSON string from a thread; higher codes carry a plain
			// message, shown as a toast.
			if (msg.what < 1000) {
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					switch (msg.what) {
                    // Codes 1 and 9 are handled the same way by updatePic.
                    case 1:
                        updatePic(json);
                        break;
					case 7:
						// On success, builds a 200-size thumbnail of nowfile from DrawableCache;
						// its delete button removes both the map entry and the row.
						if (json.getBoolean("result")) {
							final String imageid = json.getString("FileID");
							hashfile.put(imageid, nowfile);
							final View view = LayoutInflater.from(
									AddDynamicActivity.this).inflate(
									R.layout.item_dy_image, null);
							Button delete = (Button) view
									.findViewById(R.id.btn_delete);
							ImageView image = (ImageView) view
									.findViewById(R.id.iv_image);
							image.setImageDrawable(DrawableCache.getInstance()
									.getDrawableSh(nowfile, 200));
							delete.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									hashfile.remove(imageid);
									ll_image.removeView(view);
								}
							});
							ll_image.addView(view);
						}
						break;
                    case 9:
                    	updatePic(json);
                        break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// 显示返回的提示信息
				Toast.makeText(AddDynamicActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}

		}

	};
	
	/**
	 * 发表动态
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_two: {
			// 上传的文件ID
			String imageid = "";
			// 遍历动态图片
			Iterator<String> iter = hashfile.keySet().iterator();
			while (iter.hasNext()) {
				String keyname = iter.next();
				imageid += "#" + keyname;
			}
			// 去掉开头的#字符
			if (!TextUtils.isEmpty(imageid)) {
				imageid = imageid.substring(1);
			}
			String editvalue = edit.getText().toString();
			// The checks run in this order, and the first one that fails shows a toast; break then
			// leaves the case without sending. This limit is 200, although the text watcher stops
			// at 150.
			if (editvalue.length() > 200) {
				Toast.makeText(AddDynamicActivity.this, "不能超过200个字",
						Toast.LENGTH_SHORT).show();
				break;
			}if(editvalue.length()==0){
				Toast.makeText(AddDynamicActivity.this, "动态内容不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			} if(listFile.size()>9){
				Toast.makeText(AddDynamicActivity.this, "动态图不能超过9张",
						Toast.LENGTH_SHORT).show();
				break;
			}if(hasPic&&listFile.size()==0){
				Toast.makeText(AddDynamicActivity.this, "没图你说个蛋",
						Toast.LENGTH_SHORT).show();
				break;
			}if(item!=null&&listFile.size()==0){
				Toast.makeText(AddDynamicActivity.this, "无图无真相",
						Toast.LENGTH_SHORT).show();
				break;
			}if((TextUtils.isEmpty(editvalue)&&listFile.size()==0)||editvalue.trim().equals("")){
				Toast.makeText(AddDynamicActivity.this, "请添加内容",
						Toast.LENGTH_LONG).show();
				break;
			}
			else {
				// With no images, only the text is sent; with images in recommend mode, the text
				// becomes the item's brief; otherwise the text and images go out together.
				if(listFile.size()==0){
				startThread(new SenddynamicThread(handler, this, GSApplication
						.getInstance().getCookCode(), GSApplication
						.getInstance().getCuid(), edit.getText().toString()),
						this);
				}else if (item != null) {

						item.setmBrief(editvalue);
						
                        startThread(new SubmitMatchmakerThread(handler,
                                this, item, listFile), this);	
				}else {
					startThread(new UpdateDynamicThread(handler,
                            this, GSApplication.getInstance().getCookCode(), GSApplication.getInstance().getCuid(),edit.getText().toString(), listFile), this);
				}
			}
			break;
		}
		}
	}

	/**
	 * 添加动态图
	 * 
	 * @param view
	 */
	public void addImage(View view) {
		Intent intent = new Intent(this, PhotoSelectorActivity.class);
		// Passes the count so the selector knows how many images are already chosen.
		intent.putExtra(PHOTO_COUNT, listFile.size());
		startActivityForResult(intent, REQUEST_CODE_GALLERY_INTENT);
	}


	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any result code other than 0 (RESULT_CANCELED) is handled; the chosen list comes under
		// "photo", not the "photos" key read in onCreate.
		if (resultCode != 0) {
			switch (requestCode) {
			case REQUEST_CODE_GALLERY_INTENT:
				if (data != null&&data.getExtras()!=null) {
					List<PhotoModel> photos = (List<PhotoModel>) data.getExtras()
							.getSerializable("photo");
					System.out.println("size"+photos.size());
					for(PhotoModel picModel:photos){
						getBitmap(picModel.getOriginalPath());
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
	 * 控制添加按钮的展示和隐藏
	 * 
	 * @param picCount
	 */
	private void showOrHideAdd(int picCount) {
		// At nine or more images the add button turns INVISIBLE, which keeps its space in the
		// layout.
		if (picCount >= 9) {
			bt_add_image.setVisibility(View.INVISIBLE);
		} else {
			bt_add_image.setVisibility(View.VISIBLE);
		}
	}

	private void getBitmap(String picPath) {
		// 根据图片的filepath获取到一个bitmap对象
		try {
			// Decodes in two passes: the first reads only the size, then a sample size is chosen
			// so the image holds about 65536 pixels. For 4000x3000, sqrt(12000000/65536) is about
			// 13.5, which rounds up to 14.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picPath, options);
			options.inSampleSize = computeInitialSampleSize(options, -1, 1024 * 64);
			options.inJustDecodeBounds = false;
			Bitmap photo = BitmapFactory.decodeFile(picPath, options);
			System.out.println("图片大小之前"+photo.getWidth()+"--"+photo.getHeight());
			// The decoded image is then scaled down to a width of 300 if it is wider.
			photo = compressionBigBitmap(photo);
			System.out.println("图片大小之后"+photo.getWidth()+"--"+photo.getHeight());
			final View view = LayoutInflater.from(this).inflate(
					R.layout.item_dy_image, null);
			Button delete = (Button) view.findViewById(R.id.btn_delete);
			ImageView image = (ImageView) view.findViewById(R.id.iv_image);
			image.setImageBitmap(photo);
			PhotoBean bean = new PhotoBean();
			bean.setFileName(picPath);
			getByteFromBitmap(photo);
			// The stored bytes are a PNG of the reduced bitmap, not the file on disk.
			bean.setFileByte(getByteFromBitmap(photo));
			final PhotoBean bealTemp = bean;
			// The delete button removes this exact bean, so the row and its data leave together
			// and the add button can come back.
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ll_image.removeView(view);
					listFile.remove(bealTemp);
					showOrHideAdd(listFile.size());
				}
			});
			ll_image.addView(view);
			listFile.add(bean);
			showOrHideAdd(listFile.size());
		} catch (Exception e) {
			Prints.i("zeus","picPath-e   "+e.toString());
			e.printStackTrace();
		}
		
	}
	/**
	 * lowerBound is ceil(sqrt(w*h/maxNumOfPixels)), and upperBound is 128 when there is no minimum
	 * side. With the arguments used here (-1, 65536), either branch returns lowerBound; e.g. a
	 * 200x200 image gives ceil(sqrt(0.61)) = 1, so it is not reduced.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
	        int minSideLength, int maxNumOfPixels) {
	    double w = options.outWidth;
	    double h = options.outHeight;

	    int lowerBound = (maxNumOfPixels == -1) ? 1 :
	            (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));

	    int upperBound = (minSideLength == -1) ? 128 :
	            (int) Math.min(Math.floor(w / minSideLength),
	                    Math.floor(h / minSideLength));

	    if (upperBound < lowerBound) {
	        // return the larger one when there is no overlapping zone.
	        return lowerBound;
	    }

	    if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
	        return 1;
	    } else if (minSideLength == -1) {
	        return lowerBound;
	    } else {
	        return upperBound;
	    }
	}
	private byte[] getByteFromBitmap(Bitmap photo) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	private Bitmap compressionBigBitmap(Bitmap bitmat2) {
		// Wider images are scaled evenly to a width of 300; e.g. 857x643 becomes 300x225. Narrower
		// ones are returned unchanged.
		if (bitmat2.getWidth() > 300) {
			float scaleValue = 300.0f / bitmat2.getWidth();
			Matrix matrix = new Matrix();
			matrix.postScale(scaleValue, scaleValue);
			Bitmap destBitmap = Bitmap
					.createBitmap(bitmat2, 0, 0, bitmat2.getWidth(),
							bitmat2.getHeight(), matrix, true);
			Prints.i("feng", "" + destBitmap.getWidth() + "-"
					+ destBitmap.getHeight());
			return destBitmap;
		}
		return bitmat2;
	}
   private void updatePic(JSONObject json) throws JSONException {

	   
		// This broadcast goes out whatever the result; only ResultCode 1000 also sends the refresh
		// broadcast.
		Intent intent = new Intent("Intent_Action_View_Change");
		intent.putExtra("view_change", 13);
		intent.putExtra("view_change_msg", "");
		sendBroadcast(intent);
        if (json.getInt("ResultCode") == 1000) {
            Toast.makeText(AddDynamicActivity.this, "保存成功", Toast.LENGTH_SHORT)
                .show();
            Intent intent11 = new Intent();
            intent11.setAction("action.refreshIndividualCenter");
            sendBroadcast(intent11);
            
        } else {
            Toast.makeText(AddDynamicActivity.this, "保存失败", Toast.LENGTH_SHORT)
                .show();
        }
        // After either toast, the screen always opens the user's own posts, with the CusID from
        // preferences. It sets RESULT_OK only in recommend mode, then finishes.
        Intent intent11 = new Intent(this,
               SelfDynamicActivity.class);
        intent11.putExtra("cusID", sharedPreferencesHelper.getStringValue("CusID"));
        intent11.putExtra("nima", "0");
        intent11.putExtra("FLAG_IN", 6);
        startActivity(intent11);
        if( item != null )
            setResult(RESULT_OK);
        finish();
    
    }

	interface ITakePhoto {
		void onFinishSelect(ArrayList<String> paths);
	}

}
