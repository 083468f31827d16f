/*
 * Launch screen that decides where the app opens. On first launch (preference isFrist unset) it
 * shows a three-page guide pager, whose adapter is set through guideHandler, and the last page
 * leads to login. Later launches show a welcome image. If CookCode and CusID are both cached, they
 * start PersonalThread, whose reply arrives in handler as message 5. A ResultCode 1000 reply with
 * a mobile number refreshes the user in GSApplication and the cached login, then opens
 * AddUserInfoActivity or, after three seconds, HomeActivity. A failed code or empty mobile goes to
 * LoginActivity.
 */
package com.sybetia.pczylove;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.sybetia.pczylove.activity.AddUserInfoActivity;
import com.sybetia.pczylove.activity.DefaultActivity;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.LoginActivity;
import com.sybetia.pczylove.thread.PersonalThread;
import com.sybetia.pczylove.thread.PublicTread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *app首页初始化引导页
 */
public class MainActivity extends DefaultActivity {
	
	SharedPreferencesHelper sharedPreferencesHelper;
	private final static int SHOW_GUIDE_PAPER = 0x00;
	private ImageView ivWecome;
	private ViewPager guidePages;
	
	/**
	 * Sets the guide adapter on the main thread when the background thread in onCreate posts
	 * SHOW_GUIDE_PAPER.
	 */
	private Handler guideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_GUIDE_PAPER:
				guidePages.setAdapter(new GuidePageAdapter());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
			sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
			guidePages = (ViewPager) this.findViewById(R.id.guidePages);
			ivWecome = (ImageView) this.findViewById(R.id.ivWelcome);
			
			

			// isFrist is written true once the guide has been scheduled, so only the first launch
			// reaches the else branch.
			if (sharedPreferencesHelper.getBooleanValue("isFrist")) {
				guidePages.setVisibility(View.GONE);
				ivWecome.setVisibility(View.VISIBLE);
				//判断是否有缓存的登录信息
				String cookCood = sharedPreferencesHelper.getStringValue("CookCode");
				String cusId = sharedPreferencesHelper.getStringValue("CusID");
				sharedPreferencesHelper.getBooleanValue("auto");
				// Both cached values are needed to ask the server for the profile; with either
				// missing, the user goes straight to login and this screen closes.
				if (TextUtils.isEmpty(cookCood)
						|| TextUtils.isEmpty(cusId)) {
					toLoginActivity();
					finish();
				} else {
					init();
				}

			} else {
				guidePages.setVisibility(View.VISIBLE);
				ivWecome.setVisibility(View.GONE);

				// The flag is saved after the adapter message is posted, so the next launch shows
				// the welcome image instead of the guide.
				new Thread(new Runnable() {

					@Override
					public void run() {
						guideHandler.sendEmptyMessage(SHOW_GUIDE_PAPER);
						sharedPreferencesHelper.putBooleanValue("isFrist", true);
					}
				}).start();
			}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		// Clears pending messages, including the three-second delayed start of HomeActivity, so
		// neither runs after this screen is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	private void toLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	private class GuidePageAdapter extends PagerAdapter {

		public GuidePageAdapter() {
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Three pages, backed by drawables int1 to int3; position 2 is the last page.
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Drops the page's background before removing it, so the detached view no longer holds
			// its drawable.
			releaseImg((View) object);
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = new View(MainActivity.this);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			// Looks the drawable up by name: position 0 gives int1. getIdentifier returns 0 when
			// no such drawable exists, and the page is then left without a background.
			int imgId = getResources().getIdentifier(
					"int" + (position + 1) + "", "drawable",
					getPackageName());
			if (imgId > 0) {
				view.setBackgroundResource(imgId);
			}
			// Only the last guide page reacts to a tap, opening login and closing the guide.
			if (position == 2) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toLoginActivity();
						finish();
					}
				});
			}
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	private void releaseImg(View imgView) {
		if (imgView != null) {
			imgView.getBackground();
			imgView.setBackgroundDrawable(null);
			System.gc();
		}
	}

	/**
	 * Recycles the view's drawing-cache bitmap, if there is one, then asks for garbage collection.
	 */
	private void releaseView(View view) {
		if (view != null) {
			Bitmap bitmap = view.getDrawingCache();
			if (bitmap != null) {
				bitmap.recycle();
			}

			System.gc();
		}
	}

	/**
	 * Passes the cached customer id and cookie code to PersonalThread; its reply is handled below
	 * as message 5.
	 */
	protected void init() {
		new PersonalThread(handler, MainActivity.this,
				sharedPreferencesHelper.getStringValue("CusID"),
				sharedPreferencesHelper.getStringValue("CookCode"))
				.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the progress dialog first, whatever its code.
			ProgressDialogOperate.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 5:
					// msg.obj holds the reply JSON text; a parse or missing-key error is only
					// logged, leaving the welcome image on screen.
					JSONObject jsonObj = new JSONObject(msg.obj.toString());
					int resultcode = jsonObj.getInt("ResultCode");
					if (resultcode == 1000) {
						// An empty Mobile counts as no saved login and goes to the else branch
						// below, which opens login.
						if(!jsonObj.getJSONObject("Data").getString("Mobile").equals("")){
							GSApplication.getInstance().setUser(jsonObj.getJSONObject("Data"));
							GSApplication.getInstance().setCuid(jsonObj.getJSONObject("Data").getString("CusID"));
							GSApplication.getInstance().setCookCode(jsonObj.getJSONObject("Data").getString("CookCode"));
							GSApplication.getInstance().setAvatar(jsonObj.getJSONObject("Data").getString("Avatar"));
							GSApplication.getInstance().setNickName(jsonObj.getJSONObject("Data").getString("NickName"));
							
							// Caches the fresh CookCode, CusID and Mobile so the next launch can
							// sign in again through init().
							sharedPreferencesHelper
								.putStringValue("CookCode",jsonObj.getJSONObject("Data").getString("CookCode"));
							
						sharedPreferencesHelper
								.putStringValue("CusID",jsonObj.getJSONObject("Data").getString("CusID"));
						sharedPreferencesHelper.putStringValue("Mobile",jsonObj.getJSONObject("Data").getString("Mobile"));
				 
						// IfBasicSave is read as a string; Boolean.valueOf gives true only for
						// "true" in any case, so any other value sends the user to fill in basic
						// info first.
						if(!Boolean.valueOf(jsonObj.getJSONObject("Data").getString("IfBasicSave"))){
							Intent intent = new Intent(MainActivity.this,AddUserInfoActivity.class);
							startActivity(intent);
							finish();
						}else{
							// The welcome image stays 3 seconds without blocking the main thread;
							// leaving this screen first drops the pending start (onDestroy).
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(MainActivity.this,HomeActivity.class);
									startActivity(intent);
									onBackPressed();
									finish();
								}
							}, 3000);
						}
						
						}else{
							//无保存信息缓存
							toLoginActivity();
							finish();							
						}
					} else {
						Toast.makeText(MainActivity.this,
								jsonObj.getString("Message"), Toast.LENGTH_SHORT)
								.show();
						toLoginActivity();
						finish();
					}
					break;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Codes above PublicTread.fail are read as an offset from it; offset 4 opens login
			// without closing this screen, unlike the paths above.
			if(msg.what>PublicTread.fail){
				switch (msg.what-PublicTread.fail) {
				case 4:
					//跳转至登录界面
					toLoginActivity();
					break;
				}
			}
		}
	};
}
