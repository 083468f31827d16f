/*
 * Binds a recommendation feed: adapter position 0 is an auto-scrolling image banner, positions 1
 * to list.size() are dynamic posts read from list.get(position - 1), and position list.size() + 1
 * is a refresh button that starts RecPeopleThread. Each post row shows the author, up to three
 * comment or reply lines, a strip of liker avatars, an image grid and buttons for detail, chat,
 * share and like. Like, unlike and reply requests run as async tasks that report back through the
 * ICallBack held in mCallBack. Their results reach the owning screen as Messages posted to the
 * Handler given to the constructor. Binding a row rebuilds mCallBack, so results go through the
 * callback made by the most recent bind.
 */
package com.sybetia.pczylove.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.custom.ShareModel;
import cn.sharesdk.onekeyshare.custom.SharePopupWindow;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.DetailDynamicActivity;
import com.sybetia.pczylove.activity.ImageUrlView;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.LikeDynaActivity;
import com.sybetia.pczylove.activity.SpeakActivity;
import com.sybetia.pczylove.dialog.EditDialog;
import com.sybetia.pczylove.model.Dynamic;
import com.sybetia.pczylove.model.ImageH5;
import com.sybetia.pczylove.model.ReportItem;
import com.sybetia.pczylove.thread.AsyncTaskRecLike;
import com.sybetia.pczylove.thread.AsyncTaskRecUnlike;
import com.sybetia.pczylove.thread.AsyncTaskReplyRecDynamic;
import com.sybetia.pczylove.thread.RecPeopleThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecDynamicAdapter extends PCBaseAdapter<Dynamic> implements
		PlatformActionListener {

	/**
	 * Reply-to-a-reply listener: jsonString is the comment's JSON and cuid its reply index. It
	 * sends the comment's CommentID as ReplyCommentID and picks ReplyNickName from the indexed
	 * reply or from the comment itself.
	 */
	EditDialog.ClickListener mClickListener1 = new EditDialog.ClickListener() {
		@Override
		public void onClick(String content, String jsonString, String cuid) {
			try {
				JSONObject json = new JSONObject(jsonString);
				Map<String, String> map = new HashMap<String, String>();
				map.put("CookCode", GSApplication.getInstance().getCookCode());
				map.put("CusID", GSApplication.getInstance().getCuid());
				map.put("DynamicId", json.getString("DynamicID"));
				try {
					// Content is URL-encoded as UTF-8 before it goes into the request map and into
					// the task, and refreshCommentUI decodes it again when it builds the result.
					// If the encoding is unsupported, the raw text is sent.
					content = URLEncoder.encode(content, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				map.put("content", content);
				map.put("ReplyCommentID", json.getString("CommentID"));
				// cuid 为被回复的回复序号，0 表示回复评论本身
				int pos = Integer.parseInt(cuid);
				int len = json.getJSONArray("Replies").length();
				Log.i("feng", "pos=" + pos + "  len=" + len);
				// With pos 2 and three replies, ReplyNickName comes from Replies[1]. With pos 0,
				// or with no replies at all, the comment author's NickName is used.
				if (len != 0 && pos != 0) {
					map.put("ReplyNickName", json.getJSONArray("Replies")
							.getJSONObject(pos - 1).getString("NickName"));
				} else {
					map.put("ReplyNickName", json.getString("NickName"));
				}
				// mCallBack is read when the dialog is confirmed, so the result goes to whichever
				// callback the latest row bind or like tap left there.
				new AsyncTaskReplyRecDynamic(context, content, mCallBack)
						.execute(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	private String likesName = null;
	/**
	 * Handler supplied by the owning screen; it receives the like and comment result messages and
	 * is handed to RecPeopleThread by the refresh button.
	 */
	private Handler mHandler;
	private Context context;

	/**
	 * Share-button listener for one post; each row gets its own instance carrying that row's
	 * Dynamic.
	 */
	class MyClick implements OnClickListener {

		Dynamic dynamicItem;

		public MyClick(Dynamic dynamic) {
			dynamicItem = dynamic;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_dynamic_share: {

				// 初始化ReportItem对象
				ReportItem shareMenses = new ReportItem();
				shareMenses.setDynamicId(dynamicItem.getDcID());
				shareMenses.setReportedId(dynamicItem.getCusID());

				// A new popup is built on every tap and kept in mPopupWindow; the adapter itself
				// is the share result listener, so onComplete, onError and onCancel handle the
				// outcome.
				mPopupWindow = new SharePopupWindow(context, shareMenses);
				String dyId = dynamicItem.getDcID();
				mPopupWindow.setPlatformActionListener(RecDynamicAdapter.this);

				ShareModel model = new ShareModel();
				model.setText(dynamicItem.getDyContent());
				model.setTitle("");
				Bitmap bm = BitmapFactory
						.decodeResource(context.getResources(),
								R.drawable.logo);
				// getImages holds comma-separated URLs; only the first is shared, so "a.jpg,b.jpg"
				// shares "a.jpg". A null or empty value falls back to the bundled logo bitmap.
				String ivs = dynamicItem.getImages();
				if (ivs != null && !ivs.equals("")) {
					if (ivs.contains(",")) {
						model.setImageUrl(ivs.substring(0, ivs.indexOf(",")));
					} else {
						model.setImageUrl(ivs);
					}
				} else {
					model.setImageLocal(bm);
				}
				// A post with no share URL gets a fixed default link instead.
				if (dynamicItem.getShareUrl() != null) {
					model.setUrl(dynamicItem.getShareUrl());
				} else {
					model.setUrl("http://www.home.example/");
				}
				// The share parameters are set before the window is shown; it is anchored to the
				// bottom centre of the root view, 40 pixels up.
				mPopupWindow.initShareParams(model);
				mPopupWindow.showShareWindow();
				mPopupWindow.showAtLocation(v.getRootView(),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 40);
			}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Share popup from the most recent share tap; it is replaced on each tap.
	 */
	SharePopupWindow mPopupWindow;
	private EditDialog.ClickListener mClickListener;
	private Date date_c;
	private Date date_n;
	private String date_create;
	private String date_now;
	private long days;
	private SimpleDateFormat sDateFormat;
	/**
	 * Callback handed to every like, unlike and reply task; setTaskCallBack replaces it on each
	 * row bind, and the like button swaps it only for the duration of one request.
	 */
	private ICallBack mCallBack;
	/**
	 * Comments of the row currently being bound; getView overwrites this on every post row, so it
	 * holds no state between rows.
	 */
	private JSONArray jsonArray;
	private JSONArray jsonArrayReply;
	/**
	 * Likes of the row currently being bound, overwritten in the same way as jsonArray.
	 */
	private JSONArray likes = new JSONArray();
	/**
	 * Row index (without the banner offset) and like flag of the last like tap; refreshLikeUI
	 * sends them as arg1 and arg2, and refreshCommentUI sends mposition as arg1.
	 */
	private int mposition;
	private int mflag;

	/**
	 * Banner entries; the constructor replaces this list with the caller's list.
	 */
	private ArrayList<ImageH5> imageList = new ArrayList<ImageH5>();
	// 轮播图片 adapter

	private ArrayList<View> listView = new ArrayList<View>();
	/**
	 * Pager from the most recently inflated banner; the auto-scroll handler always advances this
	 * one.
	 */
	private ViewPager mPager;

	/**
	 * While true, each ANIMATION tick schedules the next one; nothing in this class sets it back
	 * to false.
	 */
	private boolean startAnimation = false;
	private static final int ANIMATION = 1000;

	/**
	 * 开始ViewPager的自动轮播
	 */
	public void StartAnimation() {
		startAnimation = true;
		// The hasMessages check keeps repeated calls, such as each banner bind and attach, from
		// queuing several ticks, which would make the pager skip pages.
		if (!handler.hasMessages(ANIMATION))
			handler.sendEmptyMessageDelayed(ANIMATION, 4000);
	}

	/**
	 * Advances the banner one page every 4000 ms. Any exception, for example while mPager is still
	 * null, is swallowed and ends the loop because the next tick is never posted.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case ANIMATION:
				try {
					mPager.setCurrentItem(mPager.getCurrentItem() + 1);
					// With a single banner image the pager still moves once, but no further tick
					// is queued.
					if (startAnimation && imageList.size() > 1) {
						handler.sendEmptyMessageDelayed(ANIMATION, 4000);
					}
				} catch (Exception e) {
				}
				break;

			}
		};
	};

	/**
	 * 设置回调
	 * 
	 * @param holder
	 */
	private void setTaskCallBack(final ViewHolder holder) {
		// Each bind rebuilds both the comment listener and mCallBack around this row's holder. The
		// refresh methods receive the holder but only post messages and show toasts.
		mClickListener = getCommentListener();
		mCallBack = new ICallBack() {
			@Override
			public void onCommentFinish(String result, String content) {
				refreshCommentUI(holder, content, result);
			}

			@Override
			public void onLikeFinish(String result) {
				try {
					refreshLikeUI(holder, result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * isShowSwitch goes to the base adapter. The banner image list is kept by reference, and the
	 * preferences helper supplies CusID and CookCode for later requests.
	 */
	public RecDynamicAdapter(Context context,
			ArrayList<ImageH5> imagelist, ArrayList<Dynamic> list,
			Handler handler, boolean isShowSwitch, int type, int mflag) {
		super(context, list, isShowSwitch);
		this.mHandler = handler;
		this.context = context;
		this.imageList = imagelist;
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			Log.i("feng-size-image", imageList.size() + "");
			// Banner page views are built only once, from imageList; later binds reuse them even
			// if imageList has changed.
			if (listView.isEmpty()) {
				for (int i = 0; i < imageList.size(); i++) {
					Log.i("feng-image", imageList.get(i).getImageUrl());
					ImageUrlView view = new ImageUrlView(context,
							imageList.get(i));
					listView.add(view.getView());
				}
			}
			// When exactly two pages exist, the second is dropped and the banner shows one page.
			if (listView.size() == 2) {
				listView.remove(1);
			}
			// The banner row is inflated anew on every bind and is never reused. It gets no tag,
			// so a post row never mistakes it for a holder.
			convertView = inflater.inflate(R.layout.banner_viewpager, null);
			mPager = (ViewPager) convertView.findViewById(R.id.vPager_image);
			final ViewPager pager = mPager;
			// The listener captures this pager so that only the newest banner can start or stop
			// scrolling. An older, replaced banner that attaches or detaches leaves the shared
			// handler alone.
			mPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					if (pager == mPager && listView.size() != 0) {
						StartAnimation();
					}
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					if (pager == mPager) {
						// Removing the queued tick on detach stops a scrolled-off banner from
						// advancing in the background; a later reattach calls StartAnimation
						// again.
						handler.removeMessages(ANIMATION);
					}
				}
			});
			Log.i("feng-size-image", listView.size() + "222");
			// With no pages the pager gets no adapter and scrolling is not started.
			if (listView.size() != 0) {
				ViewPagerAdapter adapter = new ViewPagerAdapter(listView);
				mPager.setAdapter(adapter);
				StartAnimation();
			}
			return convertView;

		} else if (position == list.size() + 1) {
			convertView = inflater.inflate(R.layout.item_btn, null);
			Button btn = (Button) convertView.findViewById(R.id.btn_refresh);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reloads the recommendations on a new thread using the current user's cuid
					// and the stored CookCode; results go to the owner's handler.
					new RecPeopleThread(mHandler, context, GSApplication
							.getInstance().getCuid(),
							sharedPreferencesHelper
									.getStringValue("CookCode")).start();

				}
			});

			return convertView;

		} else {

			final ViewHolder holder;

			// Reuse a view only if it carries a holder tag. Banner and button rows have no tag, so
			// passing one of them in leads to a fresh row inflation.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(context).inflate(
						R.layout.adapter_rec_dynamic, null);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// All child views are looked up again even for reused rows, so holder fields always
			// match the current view.
			holder.iv_image_header = (ImageView) convertView
					.findViewById(R.id.iv_image_header);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_likes_name = (TextView) convertView
					.findViewById(R.id.tv_likes_name);
			holder.tx_commnets_name1 = (TextView) convertView
					.findViewById(R.id.tx_commnets_name1);
			holder.tx_commnets_name1_1 = (TextView) convertView
					.findViewById(R.id.tx_commnets_name1_1);
			holder.tx_commnets1 = (TextView) convertView
					.findViewById(R.id.tx_commnets1);
			holder.ll_comment = (LinearLayout) convertView
					.findViewById(R.id.asdfs);
			holder.ll_image_heard = (LinearLayout) convertView
					.findViewById(R.id.ll_image_heard);
			holder.ll_likes = (LinearLayout) convertView
					.findViewById(R.id.ll_image);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_high = (TextView) convertView
					.findViewById(R.id.tv_height);
			holder.tv_edu = (TextView) convertView.findViewById(R.id.tv_edu);
			holder.tv_salary = (TextView) convertView
					.findViewById(R.id.tv_salary);
			holder.iv_unit = (ImageView) convertView.findViewById(R.id.iv_unit);
			holder.iv_official = (ImageView) convertView
					.findViewById(R.id.iv_official);
			holder.iv_match_make = (ImageView) convertView
					.findViewById(R.id.iv_match_make);

			holder.ll_personal_describe = (LinearLayout) convertView
					.findViewById(R.id.ll_personal_describe);
			holder.ll_others_describe = (LinearLayout) convertView
					.findViewById(R.id.ll_others_describe);
			holder.tv_relationship_content = (TextView) convertView
					.findViewById(R.id.tv_relationship_content);
			holder.tv_others_gender = (TextView) convertView
					.findViewById(R.id.tv_others_gender);
			holder.tv_others_age = (TextView) convertView
					.findViewById(R.id.tv_others_age);
			holder.tv_others_hight = (TextView) convertView
					.findViewById(R.id.tv_others_height);
			holder.tv_others_edu = (TextView) convertView
					.findViewById(R.id.tv_others_edu);
			holder.ll_mCommtemt = (LinearLayout) convertView
					.findViewById(R.id.ll_comment);
			holder.ll_like = (LinearLayout) convertView
					.findViewById(R.id.ll_like);
			holder.ll_share = (LinearLayout) convertView
					.findViewById(R.id.ll_dynamic_share);
			holder.ll_call = (LinearLayout) convertView
					.findViewById(R.id.ll_call);
			holder.tv_like = (TextView) convertView.findViewById(R.id.tv_like);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.grid_item);
			holder.ll_recover = (LinearLayout) convertView
					.findViewById(R.id.ll_recover);
			holder.ll_info = (LinearLayout) convertView
					.findViewById(R.id.ll_info);
			holder.ll_dynamic = (LinearLayout) convertView
					.findViewById(R.id.ll_dynamic);

			// A JSONException anywhere below stops binding midway, leaving the rest of the row as
			// it was, and the row is still tagged.
			try {
				final int listPosition = position;

				// Position 1 maps to list index 0 because position 0 is the banner.
				final Dynamic dynamicItem = list.get(listPosition - 1);
				// Old comment lines are cleared first, since reused rows would otherwise keep the
				// previous post's comments.
				holder.ll_comment.removeAllViews();
				jsonArray = dynamicItem.getCommnets();
				likes = dynamicItem.getLikes();

				// The unit badge takes priority: when it shows, the official badge is hidden
				// whatever getIsOfficial returns.
				if (dynamicItem.getIsUnit()) {
					holder.iv_unit.setVisibility(View.VISIBLE);
					holder.iv_official.setVisibility(View.GONE);
				} else {
					holder.iv_unit.setVisibility(View.GONE);
					if (!dynamicItem.getIsOfficial()) {
						holder.iv_official.setVisibility(View.GONE);
					} else {
						holder.iv_official.setVisibility(View.VISIBLE);
					}
				}
				// Matchmaker posts show the relation text and the recommended person's details in
				// place of the author's own details and post text.
				if (dynamicItem.getIsMatchmaker()) {
					holder.ll_personal_describe.setVisibility(View.GONE);
					holder.tv_relationship_content.setVisibility(View.VISIBLE);
					holder.ll_others_describe.setVisibility(View.VISIBLE);

					holder.tv_relationship_content
							.setText(context.getResources().getString(
									R.string.recomend_tips_content)
									+ dynamicItem.getRelation());
					holder.tv_others_gender.setText(dynamicItem.getSex());
					holder.tv_others_age.setText(dynamicItem.getAge() + "岁");
					holder.tv_others_hight.setText(dynamicItem.getHigh() + "cm");
					holder.tv_others_edu.setText(dynamicItem.getEdu());
					holder.tv_content.setVisibility(View.GONE);

					holder.iv_match_make.setVisibility(View.VISIBLE);

				} else {
					holder.ll_personal_describe.setVisibility(View.VISIBLE);
					holder.ll_others_describe.setVisibility(View.GONE);
					holder.tv_relationship_content.setVisibility(View.GONE);
					holder.iv_match_make.setVisibility(View.GONE);

					holder.tv_age.setText(dynamicItem.getAge() + "岁");
					holder.tv_high.setText(dynamicItem.getHigh() + "cm");
					holder.tv_edu.setText(dynamicItem.getEdu());
					holder.tv_salary.setText(dynamicItem.getSalary());
					holder.tv_content.setText(dynamicItem.getDyContent());
					holder.tv_content.setVisibility(View.VISIBLE);
				}

				// The whole comment and like area is hidden only when there are neither comments
				// nor likes.
				if (jsonArray.length() == 0 && likes.length() == 0) {
					holder.ll_recover.setVisibility(View.GONE);
				} else {
					holder.ll_recover.setVisibility(View.VISIBLE);
				}

				int tap = 0;
				int number = 0;
				@SuppressWarnings("unused")
				View view;
				// Local copy so the loops below use this row's comments even though the field is
				// shared.
				JSONArray jsonArray = this.jsonArray;
				// 统计评论和回复的总条数
				for (int i = 0; i <= jsonArray.length() - 1; i++) {
					// The do-while counts the comment once and then each reply. Three replies give
					// j = 2 and four increments, so number is comments plus all replies, used in
					// the "view all" line.
					jsonArrayReply = jsonArray.getJSONObject(i).getJSONArray(
							"Replies");
					int j = jsonArrayReply.length() - 1;
					Boolean mCom = true;
					do {
						if (mCom) {
							number++;
							mCom = false;
						} else {
							j--;
							number++;
						}
					} while (j >= 0);
				}

				showComments:
				for (int i = 0; i <= jsonArray.length() - 1; i++) {

					jsonArrayReply = jsonArray.getJSONObject(i).getJSONArray(
							"Replies");
					int j = jsonArrayReply.length() - 1;
					Boolean mCom = true;

					do {

						// tap counts lines already added. Once three lines are shown, a fourth
						// line is replaced by a single "view all N" summary and both loops end.
						// Exactly three lines in total produce no summary.
						if (tap > 2) {
							view = inflater.inflate(
									R.layout.adapter_dynamic_list_aaa, null);
							TextView tv_commit1 = (TextView) view
									.findViewById(R.id.tx_commnets);
							tv_commit1.setText("查看全部" + number + "条评论");

							view.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context,
											DetailDynamicActivity.class);

									intent.putExtra("dynas",
											dynamicItem.getJson().toString());
									intent.putExtra("position", position);
									intent.putExtra("flag", "0");
									context.startActivity(intent);

								}
							});
							holder.ll_comment.addView(view);
							break showComments;
						}

						view = inflater.inflate(
								R.layout.adapter_dynamic_list_aaa, null);
						TextView view1 = (TextView) view
								.findViewById(R.id.tx_commnets_name);

						TextView tv_commit1 = (TextView) view
								.findViewById(R.id.tx_commnets);
						String CommnetID = jsonArray.getJSONObject(i)
								.getString("CommentID");

						// The first pass for each comment shows the comment itself with the author
						// name coloured; later passes show its replies.
						if (mCom) {
							String nickName = jsonArray.getJSONObject(i)
									.getString("NickName");
							int nickName_L = nickName.length();
							String nickName_content = nickName
									+ ": "
									+ jsonArray.getJSONObject(i).getString(
											"Content");
							String CusID = jsonArray.getJSONObject(i)
									.getString("CusID");
							SpannableString ss = new SpannableString(
									nickName_content);
							ss.setSpan(new ForegroundColorSpan(context
									.getResources().getColor(R.color.bule1)),
									0, nickName_L,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tv_commit1.setText(ss);
							mCom = false;
						} else {
							// Index length - 1 - j walks the replies from index 0 upward: with two
							// replies, j = 1 gives index 0 and j = 0 gives index 1.
							String nickName = jsonArrayReply.getJSONObject(
									jsonArrayReply.length() - 1 - j).getString(
									"NickName");
							String reNickName = jsonArrayReply.getJSONObject(
									jsonArrayReply.length() - 1 - j).getString(
									"ReplyNickName");
							String CommentID = jsonArrayReply.getJSONObject(
									jsonArrayReply.length() - 1 - j).getString(
									"CommentID");
							int nickName_L = nickName.length();
							int renickName_L = reNickName.length();
							String nickName_content = nickName
									+ "回复"
									+ reNickName
									+ ": "
									+ jsonArrayReply.getJSONObject(
											jsonArrayReply.length() - 1 - j)
											.getString("Content");
							String CusID = jsonArrayReply.getJSONObject(
									jsonArrayReply.length() - 1 - j).getString(
									"CusID");
							SpannableString ss = new SpannableString(
									nickName_content);
							ss.setSpan(new ForegroundColorSpan(context
									.getResources().getColor(R.color.bule1)),
									0, nickName_L,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							// The second span skips the two-character separator between the names,
							// so it colours exactly the replied-to name.
							ss.setSpan(new ForegroundColorSpan(context
									.getResources().getColor(R.color.bule1)),
									nickName_L + 2, nickName_L + 2 + renickName_L,
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							tv_commit1.setText(ss);
							j--;
						}

						tap++;
						holder.ll_comment.addView(view);

						// The whole comment block opens the detail screen; the listener is re-set
						// for every line, with the same result each time.
						holder.ll_comment.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Prints.i("zeus", "comment-click");
								Intent intent = new Intent(context,
										DetailDynamicActivity.class);

								intent.putExtra("dynas",
										dynamicItem.getJson().toString());
								intent.putExtra("position", position);
								intent.putExtra("flag", "0");
								context.startActivity(intent);

							}
						});

					} while (j >= 0);

				}

				holder.tv_likes_name.setText("0");
				holder.tv_name.setText(dynamicItem.getNickName());

				String image_registration_head_path = dynamicItem
						.getCusAvartar();
				// An empty avatar, or the literal text "null", shows the default head. Any pending
				// load for this reused ImageView is cancelled so an earlier URL cannot overwrite
				// it.
				if (image_registration_head_path.equals("")
						|| image_registration_head_path.equals("null")) {
					ImageLoader.getInstance().cancelDisplayTask(holder.iv_image_header);
					holder.iv_image_header
							.setImageResource(R.drawable.image_registration_head);
				} else {
					// Remote avatars are disk-cached and decoded as RGB_565 with in-sample scaling
					// to keep bitmap memory low.
					holder.iv_image_header.setTag(image_registration_head_path);
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheOnDisk(true)
							.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
							.bitmapConfig(Bitmap.Config.RGB_565).build();
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(image_registration_head_path,
							holder.iv_image_header, options);
					holder.iv_image_header
							.setScaleType(ScaleType.CENTER_CROP);
				}

				holder.ll_info.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								IndividualCenterActivity.class);
						intent.putExtra("cusID", dynamicItem.getCusID());
						context.startActivity(intent);
					}
				});
				// 大拇指
				if (likes.length() == 0) {
					holder.ll_likes.setVisibility(View.GONE);

				} else {
					holder.ll_likes.setVisibility(View.VISIBLE);

					holder.ll_likes.removeAllViews();
					// tv_likes_name shows the like count; it was reset to "0" above for rows
					// without likes.
					holder.tv_likes_name.setText(likes.length() + "");
					// 得到屏幕的宽度
					DisplayMetrics dm = new DisplayMetrics();

					((Activity) context).getWindowManager()
							.getDefaultDisplay().getMetrics(dm);
					int screenWidth = dm.widthPixels;
					LinearLayout.LayoutParams para;

					View view1 = LayoutInflater.from(context).inflate(
							R.layout.item_image, null);
					ImageView temp = (ImageView) view1
							.findViewById(R.id.iv_item);
					// The item layout's height in pixels is used as the avatar tile width.
					para = (LinearLayout.LayoutParams) temp.getLayoutParams();
					Log.i("feng", para.height + "++++++++++" + screenWidth + "");
					// 计算图片大小和排列

					int w = para.height;

					// 一排有多少个
					int count = screenWidth / w - 3;

					// count = screenWidth / w - 3; with 1080 px and 90 px tiles, count is 9. The
					// loop shows min(likes, count) avatars, newest (last index) first: twelve
					// likes draw indices 11 down to 3. If count is zero or negative, no avatar is
					// drawn.
					for (int i = likes.length() - 1; i > likes.length()
							- min(likes.length(), count) - 1; i--) {
						view1 = LayoutInflater.from(context).inflate(
								R.layout.item_image, null);
						ImageView iv_item = (ImageView) view1
								.findViewById(R.id.iv_item);
						DisplayImageOptions options = ImageLoaderInit
								.setActivityHeadOptions();
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(likes.getJSONObject(i)
								.getString("Avatar"), iv_item, options);
						Log.i("feng--k", i + "");
						iv_item.setScaleType(ScaleType.CENTER_CROP);
						// The index is captured so each avatar opens the profile of its own liker.
						final int sPosition = i;
						view1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										IndividualCenterActivity.class);
								try {
									Log.i("feng--likes", dynamicItem.getLikes()
											.toString());
									Log.i("feng--position", sPosition + "");
									intent.putExtra("cusID", dynamicItem
											.getLikes()
											.getJSONObject(sPosition)
											.getString("CusID"));
									context.startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						holder.ll_likes.addView(view1);
					}
					// When more people liked the post than fit in the strip (12 > 9 above), a
					// "more" tile opening the full liker list is added.
					if (likes.length() > count) {
						view1 = LayoutInflater.from(context).inflate(
								R.layout.item_image, null);
						ImageView iv_item = (ImageView) view1
								.findViewById(R.id.iv_item);
						iv_item.setImageResource(R.drawable.image_more);
						view1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										LikeDynaActivity.class);
								intent.putExtra("json", dynamicItem.getLikes()
										.toString());
								context.startActivity(intent);
							}
						});
						holder.ll_likes.addView(view1);
					}
				}

				// flag becomes 1 when the stored CusID matches any liker's CusID; it picks the
				// liked icon and decides whether a tap likes or unlikes.
				int likedFlag = 0;
				for (int i = 0; i < likes.length(); i++) {
					if (likes.getJSONObject(i).getInt("CusID") == Integer
							.parseInt(sharedPreferencesHelper
									.getStringValue("CusID"))) {
						likedFlag = 1;
						break;
					}
				}
				final int flag = likedFlag;

				if (flag == 0) {
					holder.tv_like
							.setBackgroundResource(R.drawable.image_psychic_find);
				} else {
					holder.tv_like.setBackgroundResource(R.drawable.image_liked);
				}

				// Comma-separated image URLs fill the grid; an empty value, or the text "null",
				// hides both the grid and its container.
				String image_head_path = dynamicItem.getImages();

				if (image_head_path.equals("")
						|| image_head_path.equals("null")) {
					holder.gridView.setVisibility(View.GONE);
					holder.ll_image_heard.setVisibility(View.GONE);
				} else {

					holder.ll_image_heard.setVisibility(View.VISIBLE);
					holder.gridView.setVisibility(View.VISIBLE);
					ArrayList<String> mGrivdview = new ArrayList<String>();
					String[] images;

					if (image_head_path.contains(",")) {
						images = image_head_path.split(",");

					} else {
						images = new String[1];
						images[0] = image_head_path;
					}
					for (int i = 0; i < images.length; i++) {
						mGrivdview.add(images[i]);
					}
					// The container height is sized from the image count before the grid adapter
					// is set.
					if (holder.flag1) {
						setGridHeight(holder.flag1, holder.ll_image_heard,
								mGrivdview);
					}
					GridViewAdapter adapter = new GridViewAdapter(context,
							mGrivdview);
					holder.gridView.setAdapter(adapter);

				}

				// Done after the row's data is bound, so mCallBack now refers to this row's
				// holder.
				setTaskCallBack(holder);

				holder.ll_mCommtemt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								DetailDynamicActivity.class);

						intent.putExtra("dynas", dynamicItem.getJson()
								.toString());
						intent.putExtra("position", position);
						// Same detail screen as the other taps, but with flag "1" instead of "0".
						intent.putExtra("flag", "1");
						context.startActivity(intent);

					}
				});
				holder.ll_call.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								SpeakActivity.class);

						intent.putExtra("cusID", dynamicItem.getCusID());
						intent.putExtra("NickName", dynamicItem.getNickName());
						intent.putExtra("filename",
								dynamicItem.getCusAvartar());
						context.startActivity(intent);

					}
				});

				holder.ll_like.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each request gets its own callback, so refreshLikeUI reports the row
						// index (without the banner offset) and the action of that tap.
						mposition = position - 1;
						mflag = flag;
						final int likePosition = position - 1;
						// The task takes mCallBack when it is built, so the wrapper goes to this
						// request only. Putting the previous callback back afterwards keeps later
						// comment requests on the row-bound callback.
						final ICallBack previous = mCallBack;
						mCallBack = new ICallBack() {
							@Override
							public void onCommentFinish(String result, String content) {
								previous.onCommentFinish(result, content);
							}

							@Override
							public void onLikeFinish(String result) {
								// Written again on completion because another tap may have changed
								// the shared fields while this request was running; refreshLikeUI
								// reads them.
								mposition = likePosition;
								mflag = flag;
								previous.onLikeFinish(result);
							}
						};
						if (flag == 0) {
							doLikeAction(dynamicItem);
						} else {
							doUnlikeAction(dynamicItem);
						}
						mCallBack = previous;

					}
				});
				// A new listener carrying this row's Dynamic, so a reused row never shares the
				// previous post.
				holder.ll_share.setOnClickListener(new MyClick(dynamicItem));
				holder.ll_dynamic.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								DetailDynamicActivity.class);

						intent.putExtra("dynas", dynamicItem.getJson()
								.toString());
						intent.putExtra("position", position);
						intent.putExtra("flag", "0");
						context.startActivity(intent);

					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Tagging marks the view as a reusable post row for the next bind.
			convertView.setTag(holder);

		}

		return convertView;
	}

	/**
	 * Smaller of two ints, used to cap the number of liker avatars.
	 */
	private int min(int a, int b) {
		return a <= b ? a : b;
	}

	/**
	 * Top-level comment listener: qcid becomes DynamicId, ReplyCommentID is "0" and ReplyNickName
	 * is the current user's own nickname.
	 */
	private EditDialog.ClickListener getCommentListener() {
		EditDialog.ClickListener mClickListener = new EditDialog.ClickListener() {
			@Override
			public void onClick(String content, String qcid, String cuid) {

				Map<String, String> map = new HashMap<String, String>();
				map.put("CookCode", GSApplication.getInstance().getCookCode());
				map.put("CusID", GSApplication.getInstance().getCuid());
				map.put("DynamicId", qcid);
				try {
					content = URLEncoder.encode(content, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				map.put("content", (content));
				map.put("ReplyCommentID", "0");
				map.put("ReplyNickName", GSApplication.getInstance()
						.getNickName());

				new AsyncTaskReplyRecDynamic(context, content, mCallBack)
						.execute(map);
			}
		};
		return mClickListener;
	}

	/**
	 * Opens the bottom-aligned editor for a top-level comment; the post's DcID and author CusID
	 * come back as the listener's second and third arguments.
	 */
	private void btnCommentDo(Dynamic jsonArrayPosition, EditDialog.ClickListener mClickListener) {
		EditDialog editDialog = new EditDialog(context, mClickListener, jsonArrayPosition.getDcID(),
				jsonArrayPosition.getCusID());
		editDialog.getWindow().setGravity(Gravity.CENTER | Gravity.BOTTOM);
		editDialog.show();
	}

	/**
	 * Opens the editor for a reply; the comment JSON and the reply index as text come back to
	 * mClickListener1 as jsonString and cuid.
	 */
	private void btnCommentDo1(JSONObject json, int pos, EditDialog.ClickListener mClickListener1) {
		EditDialog editDialog = new EditDialog(context, mClickListener1,
				json.toString(), pos + "");
		editDialog.getWindow().setGravity(Gravity.CENTER | Gravity.BOTTOM);
		editDialog.show();
	}

	/**
	 * Like and unlike send the same map: CookCode from the application, CusID from preferences and
	 * the post's DcID. The task reports through mCallBack as it stands at this call.
	 */
	private void doLikeAction(Dynamic jsonArrayPosition) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CookCode", GSApplication.getInstance().getCookCode());
		map.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
		map.put("DynamicId", jsonArrayPosition.getDcID());
		new AsyncTaskRecLike(context, mCallBack).execute(map);
	}

	private void doUnlikeAction(Dynamic jsonArrayPosition) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CookCode", GSApplication.getInstance().getCookCode());
		map.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
		map.put("DynamicId", jsonArrayPosition.getDcID());
		new AsyncTaskRecUnlike(context, mCallBack).execute(map);
	}

	/**
	 * A null or empty result is treated as a network problem. ResultCode 1000 posts message 104
	 * with arg1 = mposition and obj = the returned Data with the decoded reply text added; any
	 * other code shows a failure toast.
	 */
	private void refreshCommentUI(ViewHolder holder, String content,
			String result) {
		try {
			if (result != null && !result.equals("")) {
				JSONObject json = new JSONObject(result);
				if (json.getInt("ResultCode") == 1000) {
					Message msg = new Message();
					msg.what = 104;
					msg.arg1 = mposition;
					JSONObject jsonData = json.getJSONObject("Data");
					try {
						jsonData.put("Content",
								URLDecoder.decode(content, "utf-8"));
						// If decoding fails, obj stays null but the message is still sent.
						msg.obj = jsonData.toString();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					mHandler.sendMessage(msg);

				} else {
					Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, "请检查您的网络设置", Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * ResultCode 1000 posts message 52 carrying the row index in arg1 and the like flag in arg2 (0
	 * for a like, 1 for an unlike). Both branches then toast the server's Message. JSON errors are
	 * caught here and never reach the caller.
	 */
	private void refreshLikeUI(ViewHolder x, String result)
			throws JSONException {
		try {

			JSONObject json = new JSONObject(result);
			if (json.getInt("ResultCode") == 1000) {
				Message msg = new Message();
				msg.what = 52;
				msg.arg1 = mposition;
				msg.arg2 = mflag;
				mHandler.sendMessage(msg);

				Toast.makeText(context, json.getString("Message"),
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(context, json.getString("Message"),
						Toast.LENGTH_SHORT).show();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sizes the image container from the count of images and the screen width.
	 */
	private void setGridHeight(Boolean flag1,
			LinearLayout ll_image_heard, ArrayList<String> mGrivdview) {
		LinearLayout.LayoutParams para;
		para = (LinearLayout.LayoutParams) ll_image_heard.getLayoutParams();
		int len = mGrivdview.size();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;

		// With one image on a 1080 px screen the container becomes 540 px high and 1620 px wide
		// (three times the height).
		if (len == 1) {
			int w = screenWidth / 2;
			int h = w;

			para = new LinearLayout.LayoutParams(w * 3, h);
			ll_image_heard.setLayoutParams(para);

		} else {

			// Rows = ceil(len / 3): five images give 1 remainder 2, so two rows.
			int ii = len / 3;
			int kk = len % 3;
			if (kk != 0) {
				ii++;
			}

			screenWidth = dm.widthPixels;

			// Each row is screenWidth * 10 / 35 high: 1080 gives 308 px, and two rows give 616 px.
			int w = screenWidth * 10 / 35;
			int h = w;

			para = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, h * ii);
			ll_image_heard.setLayoutParams(para);
		}

		flag1 = false;
	}

	/**
	 * Result hooks for the async tasks: the reply task calls onCommentFinish with the raw result
	 * and the encoded content it sent, and the like and unlike tasks call onLikeFinish.
	 */
	public interface ICallBack {
		void onCommentFinish(String result, String content);

		void onLikeFinish(String result);
	}

	/**
	 * Views of one post row, kept as the row's tag; getView refills every field on each bind.
	 */
	class ViewHolder {
		ImageView iv_image_header;
		ImageView listView_123;
		TextView tv_name;
		TextView tv_age;
		TextView tv_salary;
		TextView tv_high;
		TextView tv_edu;
		TextView tv_content;
		TextView tv_like;

		LinearLayout ll_comment;
		LinearLayout ll_mCommtemt;
		LinearLayout ll_like;

		LinearLayout ll_image_heard;
		LinearLayout ll_likes;

		TextView tv_likes_name;

		GridView gridView;
		TextView tx_commnets_name;
		TextView tx_commnets_name1;
		TextView tx_commnets_name1_1;

		TextView tx_commnets1;
		TextView tx_commnets;

		LinearLayout ll_share;
		LinearLayout ll_call;

		/**
		 * Checked before sizing the image container; it starts as true.
		 */
		Boolean flag1 = true;

		ImageView iv_unit;
		ImageView iv_official;
		ImageView iv_match_make;
		LinearLayout ll_personal_describe;
		LinearLayout ll_others_describe;
		TextView tv_relationship_content;
		TextView tv_others_gender;
		TextView tv_others_age;
		TextView tv_others_hight;
		TextView tv_others_edu;
		LinearLayout ll_recover;
		LinearLayout ll_info;
		LinearLayout ll_dynamic;
	}

	/**
	 * Share outcomes from the popup are only logged; cancel does nothing.
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> data) {
		Prints.i("zeus", "plat " + platform + "map " + data.toString());
	}

	@Override
	public void onError(Platform platform, int action, Throwable error) {
		Prints.i("zeus", "EEEEplat " + platform + "map " + error.toString());
	}

	@Override
	public void onCancel(Platform platform, int action) {

	}

	protected static final int FLAG_ACTIVITY_NEW_TAS = 0;
	/**
	 * Source of the stored CusID and CookCode used by like requests, the liked check and the
	 * refresh button.
	 */
	SharedPreferencesHelper sharedPreferencesHelper;

}
