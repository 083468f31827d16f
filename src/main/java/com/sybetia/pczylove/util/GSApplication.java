/*
 * Application subclass that stores itself in a static field in onCreate, so getInstance works
 * anywhere in the process afterwards. At start it records the screen width and density, creates
 * the image folder and configures the Universal Image Loader. Everything else is in-memory session
 * state that screens set and read: ids with a SharedPreferences fallback, the profile JSON split
 * into parts, paging values as strings, the chat list and two static unread counts added up by
 * getMsgAllCount.
 */
package com.sybetia.pczylove.util;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sybetia.pczylove.model.ChatItem;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The application: sets up the image loader and the app folders, and holds the session state
 * (user ids, the cached profile, paging, chat and notification counts) and the open screens.
 */
public class GSApplication extends Application {
	/**
	 * Assigned in onCreate. getInstance returns null before then.
	 */
	private static GSApplication instance;

	/** 聊天未读数 */
	private static int chatMsgCount;
	/** 通知未读数 */
	private static int notifyMsgCount;

	/**
	 * Read once from the display metrics at start; these are not updated later.
	 */
	private int screenWidth;
	private float density;

	/**
	 * Screens register here through addActivity. Entries leave only through exit, which finishes
	 * and clears them all.
	 */
	private ArrayList<Activity> activityList = new ArrayList<Activity>();

	private String cuid;
	private String cookCode;
	private String nickName;
	private String avatar;
	private Bitmap myAvatar;
	private String uAvatar;

	/**
	 * These start as empty objects rather than null, so the getters return a usable JSONObject
	 * even before setUser.
	 */
	private JSONObject user = new JSONObject();
	private JSONObject natural = new JSONObject();
	private JSONObject community = new JSONObject();
	private JSONObject criteria = new JSONObject();
	private JSONObject expectMarry = new JSONObject();
	private JSONObject friendcondition = new JSONObject();

	private boolean isUserData;
	private boolean isMarryData;
	private boolean isChooseData;
	private boolean relationship;
	private boolean condition;
	private boolean base;

	private String activityID;
	private String fee;
	private int deletedRowCode;

	/**
	 * Paging values are kept as strings such as "1" and "8", ready to be put straight into request
	 * maps.
	 */
	private String pageIndex = "1";
	private String pageSize = "8";
	private String pageIndex_apply = "1";
	private String pageSize_apply = "8";
	private String pageIndex_dynamics = "1";
	private String pagedynamicsSize = "1";
	private String pageIndex_lovebook = "1";
	private String pageIndex_lovestory = "1";
	private String pageIndex_loveword = "1";
	private String pageSize_lovebook = "5";
	private String pageIndex_surrend = "1";

	private ArrayList<String> friends = new ArrayList<String>();
	private ArrayList<ChatItem> chatList = new ArrayList<ChatItem>();

	public static GSApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		density = dm.density;

		// mkdirs creates HOME_DIR and its image subfolder in one call and does nothing when they
		// already exist.
		new File(Contents.imagepath).mkdirs();

		// Lower thread priority keeps image loading behind the UI. Only one size of each image is
		// kept in memory, disk cache files are named by MD5, and LIFO order loads the most
		// recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public float getDensity() {
		return density;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭所有登记的界面，不结束进程 */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/** 未设置时取SharedPreferences里的CusID */
	public String getCuid() {
		// A null or empty field falls back to the saved "CusID" preference. That value is read
		// again on every call until setCuid stores a non-empty id.
		if (TextUtils.isEmpty(cuid)) {
			return SharedPreferencesHelper.getInstance(this).getStringValue("CusID");
		}
		return cuid;
	}

	public void setCuid(String cuid) {
		this.cuid = cuid;
	}

	/** 未设置时取SharedPreferences里的CookCode */
	public String getCookCode() {
		// Same fallback as getCuid, using the "CookCode" preference.
		if (TextUtils.isEmpty(cookCode)) {
			return SharedPreferencesHelper.getInstance(this).getStringValue("CookCode");
		}
		return cookCode;
	}

	public void setCookCode(String cookCode) {
		this.cookCode = cookCode;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public Bitmap getMyAvatar() {
		return myAvatar;
	}

	public String getuAvatar() {
		return uAvatar;
	}

	/**
	 * The profile reply either holds the parts "natural", "community" and "criteria" or is one
	 * flat object; a part that is missing is read from the user object itself.
	 */
	public void setUser(JSONObject user) {
		// Example: given {"natural":{...},"community":{...}} with no criteria key, natural and
		// community are those parts and criteria is the whole user object. With a flat object, all
		// three parts are the user object itself.
		this.user = user;
		natural = part(user, "natural");
		community = part(user, "community");
		criteria = part(user, "criteria");
	}

	private static JSONObject part(JSONObject user, String name) {
		// optJSONObject returns null both when the key is missing and when its value is not an
		// object, and either case falls back to user.
		JSONObject part = user.optJSONObject(name);
		return part != null ? part : user;
	}

	/**
	 * Returns the whole object passed to setUser, not one of its parts.
	 */
	public JSONObject getUser_2() {
		return user;
	}

	public JSONObject getNatural() {
		return natural;
	}

	public JSONObject getCommunity() {
		return community;
	}

	public JSONObject getCriteria() {
		return criteria;
	}

	public void setExpectMarry(JSONObject expectMarry) {
		this.expectMarry = expectMarry;
	}

	public JSONObject getFriendcondition() {
		return friendcondition;
	}

	public void setFriendcondition(JSONObject friendcondition) {
		this.friendcondition = friendcondition;
	}

	public void setIsUserData(boolean isUserData) {
		this.isUserData = isUserData;
	}

	public void setIsMarryData(boolean isMarryData) {
		this.isMarryData = isMarryData;
	}

	public void setIsChooseData(boolean isChooseData) {
		this.isChooseData = isChooseData;
	}

	public void setRelationship(boolean relationship) {
		this.relationship = relationship;
	}

	public void setCondition(boolean condition) {
		this.condition = condition;
	}

	public void setBase(boolean base) {
		this.base = base;
	}

	public String getActivityID() {
		return activityID;
	}

	public void setActivityID(String activityID) {
		this.activityID = activityID;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public int getDeletedRowCode() {
		return deletedRowCode;
	}

	public void setDeletedRowCode(int deletedRowCode) {
		this.deletedRowCode = deletedRowCode;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getPageSize() {
		return pageSize;
	}

	public String getPageIndex_apply() {
		return pageIndex_apply;
	}

	public void setPageIndex_apply(String pageIndex_apply) {
		this.pageIndex_apply = pageIndex_apply;
	}

	public String getPageSize_apply() {
		return pageSize_apply;
	}

	public void setPageIndex_dynamics(String pageIndex_dynamics) {
		this.pageIndex_dynamics = pageIndex_dynamics;
	}

	public void setPagedynamicsSize(String pagedynamicsSize) {
		this.pagedynamicsSize = pagedynamicsSize;
	}

	public String getPageIndex_lovebook() {
		return pageIndex_lovebook;
	}

	public void setPageIndex_lovebook(String pageIndex_lovebook) {
		this.pageIndex_lovebook = pageIndex_lovebook;
	}

	public String getPageIndex_lovestory() {
		return pageIndex_lovestory;
	}

	public void setPageIndex_lovestory(String pageIndex_lovestory) {
		this.pageIndex_lovestory = pageIndex_lovestory;
	}

	public String getPageIndex_loveword() {
		return pageIndex_loveword;
	}

	public void setPageIndex_loveword(String pageIndex_loveword) {
		this.pageIndex_loveword = pageIndex_loveword;
	}

	public String getPageSize_lovebook() {
		return pageSize_lovebook;
	}

	public String getPageIndex_surrend() {
		return pageIndex_surrend;
	}

	public void setPageIndex_surrend(String pageIndex_surrend) {
		this.pageIndex_surrend = pageIndex_surrend;
	}

	public ArrayList<String> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<String> friends) {
		this.friends = friends;
	}

	public ArrayList<ChatItem> getChatList() {
		return chatList;
	}

	/** 聊天列表及其未读总数 */
	public void setChatList(ArrayList<ChatItem> chatList, int count) {
		// Stores the given list reference itself. The count is taken as given and is not computed
		// from the items' MsgCount values.
		this.chatList = chatList;
		chatMsgCount = count;
	}

	/** 通知未读数 */
	public static void setNotifyMsgCount(int count) {
		// Static, like chatMsgCount, so it can be set without going through getInstance.
		notifyMsgCount = count;
	}

	/** 聊天与通知的未读总数 */
	public static int getMsgAllCount() {
		// Both counts start at 0 and change only through their setters. For example, 3 chat and 2
		// notification unread give 5.
		return chatMsgCount + notifyMsgCount;
	}
}
