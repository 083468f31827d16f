/*
 * Collects the first half of the profile into jsonObject, one key per field, as each control
 * changes: Gender from the radio group, BirthDay and Edu from the dialogs, and NickName when next
 * is pressed. The avatar takes a separate path: a gallery pick is resized, shown and uploaded at
 * once by UpdateAvatarThread, and it is never put into the JSON. Every thread reply comes back to
 * the one handler keyed by message what, which first dismisses any progress dialog.
 */
package com.sybetia.pczylove.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.DateDialog;
import com.sybetia.pczylove.dialog.PickerPalDialog;
import com.sybetia.pczylove.model.PhotoBean;
import com.sybetia.pczylove.thread.CheckNickNameThread;
import com.sybetia.pczylove.thread.UpdateAvatarThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.album.Bimp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息第一部分：头像、昵称、出生日期、性别、学历。
 * Opened after register or login while the profile is not filled in. "下一步" checks the nickname
 * with the server and opens AddUserTwoActivity with the entries as the "json" extra; step two
 * saves both parts and finishes this screen through addUserInfoFirst.
 */
public class AddUserInfoActivity extends DefaultActivity {

	/** 性别，true为男；身高选择框据此默认170cm或160cm */
	public static boolean SEX;
	/** 第一步的界面，第二步保存成功后关闭它 */
	public static Activity addUserInfoFirst;

	/**
	 * Request code matched in onActivityResult, so results for other requests are ignored.
	 */
	private static final int REQUEST_PHOTO = 1;

	private RelativeLayout rl_self_photo;
	private ImageView iv_head;
	private EditText et_nickname;
	private LinearLayout ll_birthdate, ll_educationa;
	private TextView tv_birthdate, tv_educationa;
	private RadioGroup rg_gender;

	/** 第一步的资料 */
	private JSONObject jsonObject = new JSONObject();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user_info);
		// The static reference is overwritten by each new instance and is not cleared here when
		// this screen ends.
		addUserInfoFirst = this;
		addTitleView();
		setTopAll(R.drawable.back, R.string.userinfo1, 0);
		btn_two.setText(R.string.next);
		btn_two.setVisibility(View.VISIBLE);
		initView();
	}

	private void initView() {
		rl_self_photo = (RelativeLayout) findViewById(R.id.rl_self_photo);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		ll_birthdate = (LinearLayout) findViewById(R.id.ll_birthdate);
		tv_birthdate = (TextView) findViewById(R.id.tv_birthdate);
		ll_educationa = (LinearLayout) findViewById(R.id.ll_educationa);
		tv_educationa = (TextView) findViewById(R.id.tv_educationa);
		rg_gender = (RadioGroup) findViewById(R.id.rg_gender);

		rl_self_photo.setOnClickListener(this);
		ll_birthdate.setOnClickListener(this);
		ll_educationa.setOnClickListener(this);
		rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// SEX is true only for the male button; any other checked id, female included,
				// counts as female for the default height in step two.
				SEX = checkedId == R.id.radioMale;
				try {
					jsonObject.put("Gender", SEX ? "男" : "女");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_self_photo:
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_PHOTO);
			break;
		case R.id.ll_birthdate:
			// The key "BirthDay" comes back in dateClickListener.yesClick, which stores the date
			// under it.
			new DateDialog(this, "出生日期", "BirthDay", dateClickListener, tv_birthdate, -5, -65).show();
			break;
		case R.id.ll_educationa:
			// Likewise "Edu" is handed back to clickListener as the key for the education code.
			new PickerPalDialog(this, "学历", "Edu", clickListener, tv_educationa).show();
			break;
		case R.id.btn_two:
			next();
			break;
		default:
			break;
		}
	}

	private void next() {
		String nickName = et_nickname.getText().toString().trim();
		// Birth date and education are judged by the text their dialogs wrote, not by jsonObject,
		// and -1 from the radio group means no gender has been picked yet.
		if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(tv_birthdate.getText())
				|| rg_gender.getCheckedRadioButtonId() == -1
				|| TextUtils.isEmpty(tv_educationa.getText())) {
			Toast.makeText(this, "请完整的填写信息", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Written on each press, so the JSON carries the nickname that is about to be checked.
			jsonObject.put("NickName", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// CheckNickNameThread sends nothing when its request fails, so it is started without the
		// progress dialog, which would otherwise stay up; "下一步" can simply be pressed again.
		new CheckNickNameThread(handler, this, nickName).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or a missing intent leaves the avatar as it was.
		if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null) {
			return;
		}
		// The gallery answers with a content Uri; the file path is its MediaStore DATA column.
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if (cursor == null) {
			Toast.makeText(this, "没有找到图片", Toast.LENGTH_LONG).show();
			return;
		}
		cursor.moveToFirst();
		String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
		cursor.close();
		try {
			// Any failure in loading, shrinking or encoding the picked image lands in the catch
			// below and shows the not-found toast without an upload.
			Bitmap bitmap = Bimp.revitionImageSize(picturePath);
			iv_head.setImageBitmap(bitmap);
			PhotoBean photo = new PhotoBean();
			photo.setFileName(picturePath);
			photo.setFileByte(Bimp.getByteFromBitmap(bitmap));
			// The upload sends getCookCode() and getCuid() from the application as they stand; its
			// reply arrives as what 54 on success or 1054 on failure.
			startThread(new UpdateAvatarThread(handler, this, GSApplication.getInstance().getCookCode(),
					GSApplication.getInstance().getCuid(), photo), this);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "没有找到图片", Toast.LENGTH_LONG).show();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message whatever its what, so no case below has to close the
			// progress dialog itself.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			// Reply to CheckNickNameThread; msg.obj holds the server's JSON text.
			case 77:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					// ResultCode 1000: the nickname is free.
					if (json.getInt("ResultCode") == 1000) {
						Intent intent = new Intent(AddUserInfoActivity.this, AddUserTwoActivity.class);
						// Step two gets a snapshot of the JSON text, so later edits here reach it
						// only if next is pressed again.
						intent.putExtra("json", jsonObject.toString());
						startActivity(intent);
					} else {
						Toast.makeText(AddUserInfoActivity.this, json.getString("Message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 54:
				Toast.makeText(AddUserInfoActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
				break;
			case 1054:
				Toast.makeText(AddUserInfoActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	DateDialog.ClickListener dateClickListener = new DateDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String year, String month, String date, String key) {
			// E.g. year "1990", month "05" and date "03" give "1990-05-03"; the parts are joined
			// as the dialog hands them over, with no padding added here.
			String birthdate = year + "-" + month + "-" + date;
			textview.setText(birthdate);
			try {
				jsonObject.put(key, birthdate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void noClick() {
		}
	};

	PickerPalDialog.ClickListener clickListener = new PickerPalDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String text, int item, String key) {
			try {
				// The same codes as step two: 1 and 2, then 4 on (3 is skipped).
				jsonObject.put(key, String.valueOf(item >= 2 ? item + 2 : item + 1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			textview.setText(text);
		}

		@Override
		public void noClick() {
		}
	};
}
