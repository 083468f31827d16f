/*
 * Shows one member's profile page: the member's basic data, the partner they are looking for,
 * their newest dynamic with its pictures, and follow, unfollow and chat actions. onCreate binds
 * the views, reads cusID, FLAG_IN and position from the launching Intent, then starts the
 * background threads whose JSON replies come back through handler as Message objects. handler's
 * switch on msg.what fills the views and keeps isFriend, friendId, nickName and mList current.
 * clickListener reads that shared state to open other screens or to start the follow or unfollow
 * thread.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.DynamicNewAdapter;
import com.sybetia.pczylove.thread.AddLoveThread;
import com.sybetia.pczylove.thread.DynamicNewThread;
import com.sybetia.pczylove.thread.FriendDeleteThread;
import com.sybetia.pczylove.thread.PersonalShowThread;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.RoundImageView;
import com.sybetia.pczylove.util.SharedPreferencesHelper;
import com.sybetia.pczylove.view.XCFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人详情
 * 
 */
public class IndividualCenterActivity extends DefaultActivity {

	// 定义变量
	private ImageView iv_top;
	private TextView tv_month;
	private TextView tv_mth_mon;
	private TextView tv_nickname;
	private TextView tv_dynamic_self;
	private XCFlowLayout tv_basicdataContent;
	private TextView view1;
	/**
	 * Source flag read from the Intent extras; when it is 3, tapping the dynamic text closes this
	 * screen instead of opening SelfDynamicActivity, and the value is also handed to
	 * DynamicNewAdapter.
	 */
	private int FLAG_IN;
	private GridView listView;
	private TextView tv_innerwordContent;
	private RelativeLayout rl_basi, rl_loveexpect_content,
			rl_anotherpart_content;
	private TextView tv_conditionAge;
	private TextView tv_conditionHeight;
	private TextView tv_conditionEdu;
	private TextView tv_conditionArea;
	private TextView tv_hoperelation;
	private TextView tv_hopepoint;
	private TextView tv_hopeattitude;
	/**
	 * Avatar URL from the latest profile reply, used as the tag of both avatar views and as the
	 * only entry of mList.
	 */
	private String filetop;
	private LinearLayout ll_dynamic;
	private ImageView iv_bighead;
	private TextView tv_unitcertification;
	private ImageView iv_fireng;
	private TextView tv_add;
	private TextView tv_delete;
	private boolean focus = false;

	/**
	 * Gates setGridHeight in the dynamic reply; it starts true.
	 */
	private boolean flag1 = true;
	private String cusID;
	private LinearLayout ll_call;
	private String nickName;
	private LinearLayout ll_friend;
	private Boolean isOpen = false;
	/**
	 * Non-empty basic-data strings from the latest profile reply, in display order; cleared and
	 * rebuilt on each reply.
	 */
	private List<String> personal1 = new ArrayList<String>();
	/**
	 * Image list handed to PhotoScanActivity when the round avatar is tapped.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	SharedPreferencesHelper sharedPreferencesHelper;

	/**
	 * Drives the ll_friend click: 1 starts a follow request, any other value starts an unfollow.
	 * The IfFocused field of a profile reply sets it, as do the follow and unfollow success
	 * replies.
	 */
	private int isFriend = 1;
	/**
	 * FriendId from the profile reply, passed to FriendDeleteThread on unfollow; it stays null
	 * until a profile reply with ResultCode "1000" arrives.
	 */
	private String friendId;
	private RelativeLayout rl_oo;
	/**
	 * List position from the launching Intent, sent back as the "position1" extra in the follow
	 * and unfollow broadcasts.
	 */
	private int position;

	/** handler回掉消息 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// The progress dialog is dismissed for every message, including those with what >=
			// 1000 that are otherwise ignored.
			ProgressDialogOperate.dismissProgressDialog();
			// 只处理小于1000的消息
			if (msg.what < 1000) {
				// Each handled reply carries its JSON text in msg.obj; if it does not parse, the
				// method returns and no view changes.
				String s = msg.obj.toString();
				JSONObject json = null;
				try {
					json = new JSONObject(s);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// 42 is the profile reply, 1 the follow reply, 47 the newest-dynamic reply and 110
				// the unfollow reply; any other code below 1000 is parsed and then dropped.
				switch (msg.what) {
				case 42:
					String message = null;
					String resultCode = null;
					try {
						message = json.getString("Message");
						resultCode = json.getString("ResultCode");
						// ResultCode is compared as the string "1000" here and in case 110, but
						// read with getInt in case 1.
						if (resultCode.equals("1000")) {
							JSONObject json1 = json.getJSONObject("Data");
							tv_nickname.setText(json1.getString("Nickname"));
							tv_title.setText(json1.getString("Nickname"));
							nickName = json1.getString("Nickname");
							// A suffix is appended before the emptiness check, so an empty Age
							// becomes "岁" and an empty High becomes "cm"; the filter below drops
							// those bare suffixes along with "" and "null".
							String age = json1.getString("Age") + "岁";
							String gender = json1.getString("Gender");
							String high = json1.getString("High") + "cm";
							String edu = json1.getString("Edu");
							String income = json1.getString("Income");
							String livingPlace = json1.getString("LivingPlace");
							friendId = json1.getString("FriendId");
							String constellation = json1
									.getString("Constellation");
							String zodiaSign = json1.getString("ZodiaSign");
							String livingCondition = json1
									.getString("LivingCondition");

							String[] stPersonal = { age, high, edu, income,
									livingPlace, constellation, zodiaSign,
									livingCondition };
							// Both the list and the flow layout are emptied first, so a second
							// profile reply (one follows each follow request) replaces the tags
							// instead of adding more.
							personal1.clear();
							tv_basicdataContent.removeAllViews();
							for (int i = 0; i < stPersonal.length; i++) {
								if (!stPersonal[i].equals("")
										&& !stPersonal[i].equals("null")
										&& !stPersonal[i].equals("岁")
										&& !stPersonal[i].equals("cm")) {
									personal1.add(stPersonal[i]);
								}
							}
							// -2 is WRAP_CONTENT for both width and height; each tag gets a 5px
							// margin on every side.
							ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
									-2, -2);
							lp.leftMargin = 5;
							lp.rightMargin = 5;
							lp.topMargin = 5;
							lp.bottomMargin = 5;
							for (int i = 0; i < personal1.size(); i++) {
								view1 = new TextView(
										IndividualCenterActivity.this);
								view1.setText(personal1.get(i));
								Drawable img = null;
								// The gender icon goes on the first surviving entry, which is the
								// age unless the age was dropped. For example, with Age empty it
								// lands on the height tag. Any Gender other than "男" or "女" leaves
								// img null and the tag without an icon.
								if (i == 0) {
									if (gender.equals("男")) {
										img = getResources().getDrawable(
												R.drawable.iv_male);
									} else if (gender.equals("女")) {
										img = getResources().getDrawable(
												R.drawable.iv_female);
									}
									if (img != null) {
										// setCompoundDrawables needs explicit bounds; here they
										// are half the drawable's minimum size, so a 40x40 icon
										// draws as 20x20.
										img.setBounds(0, 0,
												img.getMinimumWidth() / 2,
												img.getMinimumHeight() / 2);
										view1.setCompoundDrawables(img, null, null,
												null);
										view1.setCompoundDrawablePadding(10);
									}
								}
								view1.setTextColor(getResources().getColor(
										R.color.text_my));
								view1.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.textview_bg_blue));
								tv_basicdataContent.addView(view1, lp);
							}
							String introduce = json1.getString("Introduce");
							// When Introduce is empty or "null" the view is hidden, but it is
							// never made visible again in this method, so a later reply with text
							// still finds it GONE.
							if (introduce.equals("") || introduce.equals("null")) {
								tv_innerwordContent.setVisibility(View.GONE);
							} else {
								tv_innerwordContent.setText(introduce);
							}

							String conditionAge = json1
									.getString("ConditionAge");
							String conditionHeight = json1
									.getString("ConditionHeight");
							String conditionEdu = json1
									.getString("ConditionEdu");
							String conditionArea = json1
									.getString("ConditionArea");
							// Empty, "null" or "不限" conditions are shown as full-range defaults
							// instead of blanks.
							if (conditionAge.equals("")
									|| conditionAge.equals("null")
									|| conditionAge.equals("不限")) {
								conditionAge = "18岁-60岁";
							}
							if (conditionHeight.equals("")
									|| conditionHeight.equals("null")
									|| conditionHeight.equals("不限")) {
								conditionHeight = "150cm-250cm";
							}
							if (conditionEdu.equals("")
									|| conditionEdu.equals("null")
									|| conditionEdu.equals("不限")) {
								conditionEdu = "学历不限";
							}
							if (conditionArea.equals("")
									|| conditionArea.equals("null")
									|| conditionArea.equals("不限")) {
								conditionArea = "所在地区不限";
							}
							tv_conditionAge.setText(conditionAge);
							tv_conditionHeight.setText(conditionHeight);
							// Education levels other than the three listed get "以上" appended, so
							// "本科" is shown as "本科以上".
							if (conditionEdu.equals("博士")
									|| conditionEdu.equals("其他")
									|| conditionEdu.equals("学历不限")) {
								tv_conditionEdu.setText(conditionEdu);
							} else {
								tv_conditionEdu.setText(conditionEdu + "以上");
							}
							tv_conditionArea.setText(conditionArea);

							String hopeRelation = json1
									.getString("HopeRelation");
							String hopeAttitude = json1
									.getString("HopeAttitude");
							String hopeLife = json1.getString("HopeLife");

							// dealresult treats "", "null" and "未填" as unanswered; such fields are
							// hidden, and the others are shown and made visible again in case an
							// earlier reply hid them.
							if (dealresult(hopeRelation)) {
								tv_hoperelation.setVisibility(View.VISIBLE);
								tv_hoperelation.setText(hopeRelation);
							} else {
								tv_hoperelation.setVisibility(View.GONE);
							}
							if (dealresult(hopeAttitude)) {
								tv_hopeattitude.setVisibility(View.VISIBLE);
								tv_hopeattitude.setText(hopeAttitude);
							} else {
								tv_hopeattitude.setVisibility(View.GONE);
							}
							if (dealresult(hopeLife)) {
								tv_hopepoint.setVisibility(View.VISIBLE);
								tv_hopepoint.setText(hopeLife);
							} else {
								tv_hopepoint.setVisibility(View.GONE);
							}

							filetop = json1.getString("Avatar");

							// Every reply handled here replaces the avatar in mList, so a follow
							// request that triggers another profile reply leaves a single copy;
							// the photo viewer opens at index 0.
							mList.clear();
							mList.add(filetop);

							// Both views are tagged with the URL before loading starts; the loader
							// is skipped when the URL is empty, "null" or the fixed path under
							// Contents.BASE_URL, and then the views keep their current image.
							iv_top.setTag(filetop);
							iv_bighead.setTag(filetop);
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.showImageForEmptyUri(
											R.drawable.image_default)/** 加载路径为空时 */
									.showImageOnFail(
											R.drawable.image_default)/** 加载失败显示 */
									.cacheInMemory(true).cacheOnDisk(true)
									.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.build();
							ImageLoader imageLoader = ImageLoader.getInstance();

							// 加载头像
							if (!filetop.equals("") && !filetop.equals("null")
									&& !filetop.equals(Contents.BASE_URL + "Content/images/1.png")) {
								imageLoader.displayImage(filetop, iv_top,
										options);
								imageLoader.displayImage(filetop, iv_bighead,
										options);
							}
							// The scale type is set whether or not a load was started.
							iv_top.setScaleType(ImageView.ScaleType.CENTER_CROP);
							iv_bighead.setScaleType(ImageView.ScaleType.CENTER_CROP);

							// The server's follow state decides which of add and delete is shown,
							// and sets isFriend to match, so the next ll_friend click sends the
							// opposite request.
							focus = json1.getBoolean("IfFocused");
							if (focus) {
								iv_fireng.setImageDrawable(getResources()
										.getDrawable(R.drawable.iv_deleter));
								tv_add.setVisibility(View.GONE);
								tv_delete.setVisibility(View.VISIBLE);
								isFriend = 2;
							} else {
								iv_fireng.setImageDrawable(getResources()
										.getDrawable(R.drawable.iv_add));
								tv_add.setVisibility(View.VISIBLE);
								tv_delete.setVisibility(View.GONE);
								isFriend = 1;
							}

							boolean unitConfirm = json1
									.getBoolean("UnitConfirm");
							if (unitConfirm) {
								tv_unitcertification.setVisibility(View.VISIBLE);
								tv_unitcertification.setText("单位认证");
							} else {
								tv_unitcertification.setVisibility(View.GONE);
							}
							// Compares against the current user id from GSApplication, while
							// initValues compares against the "CusID" stored in
							// SharedPreferencesHelper; on one's own profile both checks hide the
							// action controls.
							if (cusID.equals(GSApplication.getInstance()
									.getCuid())) {

								rl_oo.setVisibility(View.GONE);
							} else {
								rl_oo.setVisibility(View.VISIBLE);
							}

						} else {
							// On any other ResultCode only the server's Message is toasted and the
							// views keep their earlier content.
							Toast.makeText(IndividualCenterActivity.this,
									message, Toast.LENGTH_SHORT).show();

						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				case 1:
					try {
						if (json.getInt("ResultCode") == 1000) {
							Toast.makeText(IndividualCenterActivity.this,
									json.getString("Message"),
									Toast.LENGTH_SHORT).show();
							tv_add.setVisibility(View.GONE);
							tv_delete.setVisibility(View.VISIBLE);
							iv_fireng.setImageDrawable(getResources()
									.getDrawable(R.drawable.iv_deleter));

							// Notifies receivers registered for these actions: the first carries
							// position under "position1" and the second carries no extras.
							Intent intent = new Intent("action.MyFragment");
							intent.putExtra("position1", position);
							sendBroadcast(intent);
							// 发广播
							Intent intent1 = new Intent(
									"action.refreshResult");
							sendBroadcast(intent1);

							// A successful follow switches the next click to unfollow.
							isFriend = 2;
						} else {
							Toast.makeText(IndividualCenterActivity.this,
									"关注失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e3) {
						e3.printStackTrace();
					}
					break;
				case 47:
					try {
						JSONObject jsonReturn = json.getJSONObject("Data");
						String st = jsonReturn.getString("DyContent");
						String date = jsonReturn.getString("CreateTime");
						// CreateTime is split on '-': the third part goes to tv_month as is, and a
						// month with a leading zero loses it, so "05" becomes "5" and is shown as
						// "5月". The dynamic text is only set inside this branch, so a "null" date
						// also leaves it unset.
						if (!date.equals("null")) {
							String[] mData = date.split("-");
							tv_month.setText(mData[2]);
							if (mData[1].substring(0, 1).equals("0")) {
								mData[1] = mData[1].substring(1, 2);
							}
							tv_mth_mon
									.setText(new StringBuilder(mData[1])
											.append("月").toString());
							if (!st.equals("null")) {
								tv_dynamic_self.setText(st);
							}
						}
						// The listener is attached even when no dynamic text was set.
						tv_dynamic_self
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (FLAG_IN == 3) {
											finish();
										} else {
											Intent intent = new Intent(
													IndividualCenterActivity.this,
													SelfDynamicActivity.class);
											intent.putExtra("cusID", cusID);
											intent.putExtra("nima", "0");
											intent.putExtra("FLAG_IN", 6);
											startActivity(intent);
										}

									}
								});
						// This local filetop holds the comma-separated Images value and shadows
						// the avatar field, which is left unchanged.
						String filetop = jsonReturn.getString("Images");
						if (!filetop.equals("") && !filetop.equals("null")) {
							listView.setVisibility(View.VISIBLE);
							String[] images;
							// "a,b,c" yields three entries; a value with no comma becomes a
							// one-element array.
							if (filetop.contains(",")) {
								images = filetop.split(",");
							} else {
								images = new String[] { filetop };
							}
							// 按图片数量设置高度
							if (flag1) {
								// Sizes the container before the adapter is set, so the grid
								// occupies rows for all images.
								setGridHeight(flag1, ll_dynamic, images);
							}
							// A new adapter is built on every dynamic reply, replacing any earlier
							// one.
							DynamicNewAdapter adapter = new DynamicNewAdapter(
									IndividualCenterActivity.this, images,
									cusID, FLAG_IN);
							listView.setAdapter(adapter);

						} else {
							listView.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 110:
					try {
						String ResultCode = json.getString("ResultCode");

						if (ResultCode.equals("1000")) {
							Toast.makeText(IndividualCenterActivity.this,
									json.getString("Message"),
									Toast.LENGTH_SHORT).show();
							iv_fireng.setImageDrawable(getResources()
									.getDrawable(R.drawable.iv_add));
							tv_add.setVisibility(View.VISIBLE);
							tv_delete.setVisibility(View.GONE);
							// Unlike the follow case, "action.MyFragment" is sent without extras
							// and the position goes on "action.MyFragment1".
							Intent intent = new Intent("action.MyFragment");
							sendBroadcast(intent);
							Intent intent4 = new Intent(
									"action.MyFragment1");
							intent4.putExtra("position1", position);
							sendBroadcast(intent4);
							// 发广播刷新
							Intent intent3 = new Intent(
									"action.refreshResult");
							sendBroadcast(intent3);

							// A successful unfollow switches the next click back to follow.
							isFriend = 1;

						} else {
							Toast.makeText(IndividualCenterActivity.this,
									json.getString("Message"),
									Toast.LENGTH_SHORT).show();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		}

		// Returns false for "", "null" and "未填", the values treated as unanswered; any other
		// string counts as an answer.
		private boolean dealresult(String s) {
			if (s.equals("") || s.equals("null") || s.equals("未填")) {
				return false;
			}
			return true;
		}
	};
	/**
	 * One listener is shared by the avatar, the three detail rows, chat and follow, and it
	 * branches on the clicked view's id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_top:
				Intent intent2 = new Intent(IndividualCenterActivity.this,
						PhotoScanActivity.class);
				// mList holds only the current avatar URL, and index 0 opens it.
				intent2.putStringArrayListExtra("images", mList);
				intent2.putExtra("id", 0);// 默认是0,头像
				startActivity(intent2);
				break;
			case R.id.rl_anotherpart_content:
				Intent intent1 = new Intent(IndividualCenterActivity.this,
						SelectAnotherpartActivity.class);
				intent1.putExtra("flag", "1");
				intent1.putExtra("cusID", cusID);
				startActivity(intent1);
				break;
			case R.id.rl_loveexpect_content:
				Intent intent = new Intent(IndividualCenterActivity.this,
						ExpectMarryActivity.class);
				intent.putExtra("flag", "1");
				intent.putExtra("cusID", cusID);
				startActivity(intent);
				break;
			case R.id.rl_basi:
				Intent intent3 = new Intent(IndividualCenterActivity.this,
						BasicDataActivity.class);
				intent3.putExtra("flag", "1");
				intent3.putExtra("cusID", cusID);
				startActivity(intent3);
				break;

			case R.id.ll_friend:
				// 关注
				if (isFriend == 1) {

					// Follow sends the stored CusID and CookCode with the viewed cusID, then
					// starts a fresh profile load so the handler redraws follow state from the
					// server. Otherwise FriendDeleteThread gets GSApplication's CookCode and Cuid
					// plus friendId from the last profile reply.
					startThread(new AddLoveThread(handler,
							IndividualCenterActivity.this, sharedPreferencesHelper
									.getStringValue("CusID"),
							sharedPreferencesHelper.getStringValue("CookCode"),
							cusID, "test"), IndividualCenterActivity.this);

					// Both threads are started together, so the follow reply and the new profile
					// reply can reach the handler in either order.
					startThread(
							new PersonalShowThread(handler,
									IndividualCenterActivity.this, GSApplication
											.getInstance().getCookCode(),
									cusID), IndividualCenterActivity.this);

				} else {
					// 取消关注
					startThread(
							new FriendDeleteThread(handler,
									IndividualCenterActivity.this,
									GSApplication.getInstance().getCookCode(),
									GSApplication.getInstance().getCuid(),
									friendId, 9527, 1),
							IndividualCenterActivity.this);
				}
				break;
			// Passes nickName, which stays null until a profile reply has arrived.
			case R.id.ll_call:
				Intent intent4 = new Intent(IndividualCenterActivity.this,
						SpeakActivity.class);
				intent4.putExtra("cusID", cusID);
				intent4.putExtra("NickName", nickName);
				startActivity(intent4);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 根据图片数量设置GridView的高
	 * 
	 * @param flag1
	 *            默认true
	 * @param ll_dynamic
	 *            动态布局
	 * @param images
	 *            图片数组
	 */
	protected void setGridHeight(boolean flag1, LinearLayout ll_dynamic,
			String[] images) {
		// One image gets a fixed box that is half the screen width tall and three halves of it
		// wide, so on a 1080px screen w = 540 and the box is 1620x540.
		int len = images.length;
		DisplayMetrics dm = new DisplayMetrics();
		IndividualCenterActivity.this.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int x = dm.widthPixels;
		// Several images are laid out three per row, with rows rounded up: 5 images give 5/3 = 1
		// with a remainder of 2, so 2 rows.
		if (len == 1) {
			int w = x / 2;
			LinearLayout.LayoutParams para = new android.widget.LinearLayout.LayoutParams(
					w * 3, w);
			ll_dynamic.setLayoutParams(para);
		} else {
			int ii = len / 3;
			int kk = len % 3;
			if (kk != 0) {
				ii = ii + 1;
			}
			// Each row is 10/34 of the screen width tall, in integer math: 1080*10/34 = 317, so 2
			// rows set the height to 634px at full width.
			int w = (x * 10 / 34);
			LinearLayout.LayoutParams para = new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, w * ii);
			ll_dynamic.setLayoutParams(para);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_individual);
		// The preferences helper must exist before initValues and the follow click read "CusID"
		// and "CookCode" from it.
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(IndividualCenterActivity.this);
		// addTitleView runs before initViews, which uses the inherited tv_title and btn_one.
		addTitleView();
		initViews();
		// initValues hides tv_add and tv_delete, so it must run after initViews has bound them.
		initValues();
		// Besides attaching listeners, this starts the two loads, so it comes last, after cusID is
		// read and every view the handler writes to is bound.
		setListeners();
	}

	private void initViews() {
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_dynamic_self = (TextView) findViewById(R.id.tv_dynamic_self);
		tv_month = (TextView) findViewById(R.id.tv_mth);
		tv_mth_mon = (TextView) findViewById(R.id.tv_mth_mon);
		tv_basicdataContent = (XCFlowLayout) findViewById(R.id.tv_basicdata_content);
		tv_innerwordContent = (TextView) findViewById(R.id.tv_innerWord_content);
		tv_conditionAge = (TextView) findViewById(R.id.tv_conditionAge);
		tv_conditionHeight = (TextView) findViewById(R.id.tv_conditionHeight);
		tv_conditionEdu = (TextView) findViewById(R.id.tv_conditionEdu);
		tv_conditionArea = (TextView) findViewById(R.id.tv_conditionArea);
		rl_basi = (RelativeLayout) findViewById(R.id.rl_basi);
		rl_loveexpect_content = (RelativeLayout) findViewById(R.id.rl_loveexpect_content);
		rl_anotherpart_content = (RelativeLayout) findViewById(R.id.rl_anotherpart_content);

		tv_hoperelation = (TextView) findViewById(R.id.tv_hoperelation1);
		tv_hopepoint = (TextView) findViewById(R.id.tv_hopepoint1);
		tv_hopeattitude = (TextView) findViewById(R.id.tv_hopeattitude1);

		ll_dynamic = (LinearLayout) findViewById(R.id.ll_dynamic_self);
		iv_bighead = (ImageView) findViewById(R.id.iv_bighead1);

		tv_unitcertification = (TextView) findViewById(R.id.tv_unitcertification);
		iv_fireng = (ImageView) findViewById(R.id.iv_fireng);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_friend = (LinearLayout) findViewById(R.id.ll_friend);

		rl_oo = (RelativeLayout) findViewById(R.id.rl_oo);

		try {
			// Alpha 120 of 255 draws the large background avatar at about 47% opacity.
			iv_bighead.setAlpha(120);
		} catch (Exception e) {

		}
		listView = (GridView) findViewById(R.id.lv_active_details);

		// The round avatar is stored as a plain ImageView; only it and the back button get
		// listeners here, and the rest are attached in setListeners.
		iv_top = (RoundImageView) findViewById(R.id.iv_top);
		iv_top.setOnClickListener(clickListener);
		tv_title.setVisibility(View.VISIBLE);
		btn_one.setBackgroundResource(R.drawable.back);
		btn_one.setVisibility(View.VISIBLE);
		btn_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initValues() {
		Bundle bundle = this.getIntent().getExtras();
		// The caller must supply "cusID"; a missing "FLAG_IN" or "position" reads as 0.
		cusID = bundle.getString("cusID");
		FLAG_IN = bundle.getInt("FLAG_IN");// 来源标识
		position = bundle.getInt("position");// 用于刷新我关注的

		// On one's own profile both follow labels are hidden from the start, before any reply
		// arrives.
		if (cusID.equals(sharedPreferencesHelper.getStringValue("CusID"))) {
			tv_add.setVisibility(View.GONE);
			tv_delete.setVisibility(View.GONE);
		}
	}

	private void setListeners() {

		// The profile and newest-dynamic loads run independently, and the handler processes
		// whichever reply arrives first.
		startThread(
				new PersonalShowThread(handler, IndividualCenterActivity.this,
						GSApplication.getInstance().getCookCode(), cusID),
				IndividualCenterActivity.this);
		startThread(
				new DynamicNewThread(handler, IndividualCenterActivity.this,
						cusID, GSApplication.getInstance().getCookCode()),
				IndividualCenterActivity.this);

		// The detail rows, chat and follow all go through the shared clickListener.
		rl_anotherpart_content.setOnClickListener(clickListener);

		rl_basi.setOnClickListener(clickListener);

		rl_loveexpect_content.setOnClickListener(clickListener);

		ll_call.setOnClickListener(clickListener);

		ll_friend.setOnClickListener(clickListener);

	}

}
