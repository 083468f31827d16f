/*
 * Robolectric tests that drive member-profile screens against the test backend: each test
 * registers and logs in its own accounts, seeds data with backend posts, starts a screen, and uses
 * waitFor to poll until asynchronous loads land. It then acts through taps, picks and text edits,
 * and checks both the views and what the backend returns afterwards. Profile-section screens are
 * opened in one of two ways. fromProfile opens another member's profile and returns the Intent
 * that the tapped section starts, which gives a read-only view. A "flag" extra of "0" opens the
 * logged-in member's own editable copy.
 */
package com.sybetia.pczylove.profile;

import static com.sybetia.pczylove.TestServers.cook;
import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.pick;
import static com.sybetia.pczylove.TestServers.post;
import static com.sybetia.pczylove.TestServers.start;
import static com.sybetia.pczylove.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.BasicDataActivity;
import com.sybetia.pczylove.activity.ComIdentyActivity;
import com.sybetia.pczylove.activity.ExpectMarryActivity;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.ImageRecActivity;
import com.sybetia.pczylove.activity.ImageShowActivity;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.IntroduceActivity;
import com.sybetia.pczylove.activity.SelectAnotherpartActivity;
import com.sybetia.pczylove.activity.SelfDynamicActivity;
import com.sybetia.pczylove.activity.UnitMemberActivity;
import com.sybetia.pczylove.activity.UserActivity;
import com.sybetia.pczylove.activity.WorkUnitActivity;
import com.sybetia.pczylove.activity.album.PhotoActivity;
import com.sybetia.pczylove.dialog.WorkUnitDialog;
import com.sybetia.pczylove.model.serizable.ImageItem;
import com.sybetia.pczylove.model.serizable.PhotoAibum;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.GSApplication;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Member data pages, work units and the photo picker. Phones 139004nnnnn. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	@Before
	public void setUp() {
		// Runs before every test; every register, logIn and post call below depends on it.
		TestServers.backend();
	}

	// --- Basic data -------------------------------------------------------------------------

	@Test
	public void memberBasicDataFromProfileIsReadOnly() {
		// Only phone(1) logs in, and member below only registers, so the session stays with the
		// viewer and not with the member being viewed.
		login(phone(1));
		// member passes raw codes. The assertions below expect Edu "4" to show as 本科 and Weight
		// "0" to show as an empty value.
		String other = member(phone(2), "NickName", "小雨", "High", "165", "Edu", "4", "Weight", "0");
		BasicDataActivity basic = start(BasicDataActivity.class, fromProfile(other, R.id.rl_basi));
		LinearLayout rows = basic.findViewById(R.id.ll_basic_data);
		// The rows are built after an asynchronous load, so the assertions wait until at least one
		// child exists.
		waitFor(() -> rows.getChildCount() > 0);
		assertEquals("小雨", value(rows, "昵称"));
		assertEquals("165cm", value(rows, "身高"));
		assertEquals("本科", value(rows, "学历"));
		assertEquals("", value(rows, "体重"));
		// When the page is opened from someone else's profile, the rows' iv_flag and the btn_two
		// save button are hidden.
		assertEquals(View.GONE, row(rows, "昵称").findViewById(R.id.iv_flag).getVisibility());
		assertEquals(View.GONE, basic.btn_two.getVisibility());
	}

	@Test
	public void editMyBasicDataAndSave() {
		String[] me = login(phone(3));
		// With flag "0" and no CusID extra, the screen loads the data of the account in the
		// session.
		BasicDataActivity basic = start(BasicDataActivity.class, new Intent().putExtra("flag", "0"));
		LinearLayout rows = basic.findViewById(R.id.ll_basic_data);
		waitFor(() -> rows.getChildCount() > 0);
		// The gender row stays without iv_flag even in edit mode.
		assertEquals(View.GONE, row(rows, "性别").findViewById(R.id.iv_flag).getVisibility());
		TestServers.tap(row(rows, "昵称"));
		// Tapping the nickname row opens an edit dialog, which is the most recent dialog shown.
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.edit)).setText("阿明,小林:二");
		TestServers.tap(edit.findViewById(R.id.two_btn));
		// pick chooses option 25 on the height row, which the next assertion expects to render as
		// 175cm.
		pick(row(rows, "身高"), 25);
		assertEquals("175cm", value(rows, "身高"));
		TestServers.tap(basic.btn_two);
		// The screen finishes only after the save reply comes back, so the test polls isFinishing
		// before reading the toast.
		waitFor(() -> basic.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The saved values are read back through PersonalAll with the same CusID and CookCode the
		// screen used.
		JsonObject saved = post("api/Person/PersonalAll?", "CusID", me[0], "CookCode", me[1]).getAsJsonObject("Data");
		assertEquals("阿明 小林 二", saved.get("NickName").getAsString()); // the backend keeps a comma or colon as a space
		assertEquals("175", saved.get("High").getAsString());
	}

	// --- Marriage expectations --------------------------------------------------------------

	@Test
	public void memberMarriageExpectationsFromProfile() {
		// The member being viewed logs in first so their CookCode can seed MarryHopeSave. The
		// later login then moves the session to the viewer.
		String[] other = login(phone(5));
		post("api/Person/MarryHopeSave?", "CusID", other[0], "CookCode", other[1], "Child", "想要孩子", "Pet", "无所谓");
		login(phone(6));
		ExpectMarryActivity expect = start(ExpectMarryActivity.class, fromProfile(other[0], R.id.rl_loveexpect_content));
		TextView kid = expect.findViewById(R.id.tv_kid);
		// The child value arriving in tv_kid marks the end of the load.
		waitFor(() -> "想要孩子".contentEquals(kid.getText()));
		assertEquals("婚姻期望", expect.tv_title.getText().toString());
		assertEquals("无所谓", ((TextView) expect.findViewById(R.id.tv_pet)).getText().toString());
		assertEquals(View.GONE, expect.btn_two.getVisibility());
	}

	@Test
	public void editMyMarriageExpectationsAndSave() {
		String[] me = login(phone(7));
		ExpectMarryActivity expect = start(ExpectMarryActivity.class, new Intent().putExtra("flag", "0"));
		// The rows get their click listeners only once the load has finished, so picking before
		// that would do nothing.
		waitFor(() -> expect.findViewById(R.id.ll_kid).hasOnClickListeners());
		pick(expect.findViewById(R.id.ll_kid), 2);
		// Pet option 1 is stored as 不喜欢, as the read-back below checks.
		pick(expect.findViewById(R.id.ll_pet), 1);
		assertEquals("视情况而定", ((TextView) expect.findViewById(R.id.tv_kid)).getText().toString());
		TestServers.tap(expect.btn_two);
		waitFor(() -> expect.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JsonObject hope = post("api/Person/MarryHopeGet?", "CusID", me[0], "CookCode", me[1]).getAsJsonObject("Data");
		assertEquals("视情况而定", hope.get("Child").getAsString());
		assertEquals("不喜欢", hope.get("Pet").getAsString());
	}

	// --- Partner criteria -------------------------------------------------------------------

	@Test
	public void memberPartnerCriteriaFromProfile() {
		// HighTo "0" with HighFrom "160" is expected to render as an open range, 160cm以上, and Edu
		// "4" as 本科以上.
		String[] other = login(phone(8));
		post("api/Person/FriendConditionSave", "CusID", other[0], "CookCode", other[1], "AgeFrom", "25", "AgeTo", "30",
				"HighFrom", "160", "HighTo", "0", "Edu", "4");
		login(phone(9));
		SelectAnotherpartActivity criteria = start(SelectAnotherpartActivity.class,
				fromProfile(other[0], R.id.rl_anotherpart_content));
		TextView age = criteria.findViewById(R.id.tv_age);
		waitFor(() -> "25岁-30岁".contentEquals(age.getText()));
		assertEquals("160cm以上", ((TextView) criteria.findViewById(R.id.tv_high)).getText().toString());
		assertEquals("本科以上", ((TextView) criteria.findViewById(R.id.tv_edu)).getText().toString());
		assertEquals(View.GONE, criteria.btn_two.getVisibility());
	}

	@Test
	public void editMyPartnerCriteriaAndSave() {
		String[] me = login(phone(10));
		SelectAnotherpartActivity criteria = start(SelectAnotherpartActivity.class, new Intent().putExtra("flag", "0"));
		TextView mar = criteria.findViewById(R.id.tv_mar);
		// The default 不限 appearing in tv_mar shows the criteria have loaded.
		waitFor(() -> "不限".contentEquals(mar.getText()));
		// Education option 3 is saved as Edu 4, and marriage option 1 as MarryType 1, per the
		// read-back below.
		pick(criteria.findViewById(R.id.ll_education), 3);
		pick(criteria.findViewById(R.id.ll_marnum), 1);
		assertEquals("本科以上", ((TextView) criteria.findViewById(R.id.tv_edu)).getText().toString());
		assertEquals("未婚", mar.getText().toString());
		TestServers.tap(criteria.btn_two);
		waitFor(() -> criteria.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		JsonObject cond = post("api/Person/FriendConditionGet?", "CusID", me[0], "CookCode", me[1]).getAsJsonObject("Data");
		assertEquals(4, cond.get("Edu").getAsInt());
		assertEquals(1, cond.get("MarryType").getAsInt());
	}

	// --- Inner monologue --------------------------------------------------------------------

	@Test
	public void editMyInnerMonologue() {
		String[] me = login(phone(11));
		// Seeds an existing monologue so the screen starts with text and a non-zero counter.
		post("api/Person/IntroduceSave?", "CusID", me[0], "CookCode", me[1], "Content", "旧的独白");
		IntroduceActivity intro = start(IntroduceActivity.class, new Intent());
		EditText text = intro.findViewById(R.id.et_introduce);
		waitFor(() -> text.getText().toString().equals("旧的独白"));
		// The counter is current length over a 150 limit; 旧的独白 has 4 characters, giving 4/150.
		assertEquals("4/150", ((TextView) intro.findViewById(R.id.tv_num)).getText().toString());
		// Whitespace-only text is refused with a toast and no request is sent, so no waitFor is
		// needed.
		text.setText("   ");
		TestServers.tap(intro.btn_two);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// Fills exactly to the limit and puts the cursor at the end. Appending one more character
		// then triggers the over-limit toast, and the length stays at 150.
		text.setText("x".repeat(150));
		text.setSelection(150);
		text.append("y");
		assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
		assertEquals(150, text.getText().length());
		text.setText("喜欢爬山, 也喜欢读书");
		TestServers.tap(intro.btn_two);
		waitFor(() -> intro.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The introduction comes back exactly as typed, comma included, unlike the nickname in
		// editMyBasicDataAndSave.
		assertEquals("喜欢爬山, 也喜欢读书",
				post("api/Person/IntroduceGet?", "CusID", me[0], "CookCode", me[1]).get("Data").getAsString());
	}

	// --- A member's dynamics ----------------------------------------------------------------

	@Test
	public void memberDynamicsFromProfile() {
		String[] other = login(phone(12));
		// The nickname is set first; two dynamics follow so the profile can show the newer one.
		post("api/Person/PersonalBasicSave?", "CusID", other[0], "CookCode", other[1], "NickName", "小林");
		post("api/Dynamic/SaveDynamic?", "CookCode", other[1], "Content", "第一条动态");
		post("api/Dynamic/SaveDynamic?", "CookCode", other[1], "Content", "第二条动态");
		login(phone(13));
		IndividualCenterActivity center = start(IndividualCenterActivity.class, new Intent().putExtra("cusID", other[0]));
		TextView latest = center.findViewById(R.id.tv_dynamic_self);
		// The text and the click listener are both set asynchronously, so the test waits for both
		// before tapping.
		waitFor(() -> latest.getText().toString().equals("第二条动态") && latest.hasOnClickListeners());
		TestServers.tap(latest);
		Intent next = shadowOf(center).getNextStartedActivity();
		assertEquals(SelfDynamicActivity.class.getName(), next.getComponent().getClassName());
		// The profile passes FLAG_IN 6 to the dynamics list it starts.
		assertEquals(6, next.getIntExtra("FLAG_IN", 0));
		SelfDynamicActivity dynamics = start(SelfDynamicActivity.class, next);
		ListView list = ((PullToRefreshListView) dynamics.findViewById(R.id.lv_dynamic)).getRefreshableView();
		// The adapter count includes pull-to-refresh header and footer views, so these are
		// subtracted to count only the two dynamics.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		assertEquals("个人动态", dynamics.tv_title.getText().toString());
	}

	// --- Legacy profile page and pictures ----------------------------------------------

	@Test
	public void legacyProfilePageAndLike() throws Exception {
		String other = member(phone(14), "NickName", "阿芳", "Gender", "2");
		String[] me = login(phone(15));
		// Gives the viewer gender 1, opposite to the other member's gender 2.
		post("api/Person/PersonalBasicSave?", "CusID", me[0], "CookCode", me[1], "Gender", "1");
		// the cached own profile, as MainActivity keeps it after checking the saved session
		GSApplication.getInstance().setUser(new org.json.JSONObject(
				post("api/Person/LoginValidate?", "CusID", me[0], "CookCode", me[1]).getAsJsonObject("Data").toString()));
		UserActivity user = start(UserActivity.class, new Intent().putExtra("cusID", other));
		// The title switches to the member's nickname once the profile has loaded.
		waitFor(() -> "阿芳".contentEquals(user.tv_title.getText()));
		TextView like = user.findViewById(R.id.tv_like);
		assertEquals("喜欢TA", like.getText().toString());
		assertEquals(View.VISIBLE, user.findViewById(R.id.linear_user).getVisibility());
		TestServers.tap(user.findViewById(R.id.iv_top));
		Intent photo = shadowOf(user).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), photo.getComponent().getClassName());
		// The top image opens the full-screen viewer with an absolute address under BASE_URL.
		assertTrue(photo.getStringExtra("filename").startsWith(Contents.BASE_URL));
		TestServers.tap(user.findViewById(R.id.btn_love));
		// The like request is asynchronous, so the test polls the follow list until the nickname
		// appears.
		waitFor(() -> post("api/Friend/GetMyAttention?", "CusID", me[0], "CookCode", me[1]).toString()
				.contains("阿芳"));
		// A fresh screen has to read the liked state from the backend, which shows 已喜欢.
		UserActivity again = start(UserActivity.class, new Intent().putExtra("cusID", other));
		TextView liked = again.findViewById(R.id.tv_like);
		waitFor(() -> "已喜欢".contentEquals(liked.getText()));
	}

	@Test
	public void picturesFullScreen() {
		String first = Contents.BASE_URL + "Content/images/a.png", second = Contents.BASE_URL + "Content/images/b.png";
		// Several addresses go in one "#"-joined extra; the pager makes one page per part, here 2.
		ImageShowActivity show = start(ImageShowActivity.class, new Intent().putExtra("filename", first + "#" + second));
		ViewPager pages = show.findViewById(R.id.guidePages);
		assertEquals(2, pages.getAdapter().getCount());
		pages.setCurrentItem(1, false);
		// Pages are tagged with their address, and the second page's view exists only after the
		// pager moves to it.
		waitFor(() -> pages.findViewWithTag(second) != null);
	}

	// --- Units and their certified members -----------------------------------------------

	@Test
	public void browseUnitsOnHomeSecondTab() {
		login(phone(16));
		// HomeActivity is built directly through Robolectric; tab 1 holds the unit list.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager tabs = home.findViewById(R.id.viewPage);
		tabs.setCurrentItem(1, false);
		// The tab's list is inflated lazily after the switch, so its view is awaited before it is
		// used.
		waitFor(() -> home.findViewById(R.id.lv_activie) != null);
		PullToRefreshListView units = home.findViewById(R.id.lv_activie);
		ListView list = units.getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 3);
		// Skipping the header views gives adapter position of the first unit row.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("市第一医院", ((TextView) first.findViewById(R.id.unitName)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.authenMaleCount)).getText().toString().startsWith("男"));
		// pullUp requests the next page; this toast reports that there are no more units.
		pullUp(units);
		waitFor(() -> "没有更多单位了！".equals(ShadowToast.getTextOfLatestToast()));
		list.performItemClick(first, list.getHeaderViewsCount(), 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(UnitMemberActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("市第一医院", next.getStringExtra("name"));
		// The unit row passes its name and UnitId "1" as extras.
		assertEquals("1", next.getStringExtra("UnitId"));
	}

	@Test
	public void unitCertifiedMembers() {
		// Both accounts certify with unit 3. Only the first sets a nickname and height, so the
		// viewer keeps the default name.
		String[] a = login(phone(17));
		post("api/Person/PersonalBasicSave?", "CusID", a[0], "CookCode", a[1], "NickName", "单位甲", "High", "170");
		post("api/Unit/UnitAuthen?", "CookCode", a[1], "UnitID", "3");
		String[] me = login(phone(18));
		post("api/Unit/UnitAuthen?", "CookCode", me[1], "UnitID", "3");
		UnitMemberActivity members = start(UnitMemberActivity.class,
				new Intent().putExtra("name", "高新区管委会").putExtra("UnitId", "3"));
		assertEquals("高新区管委会", ((TextView) members.findViewById(R.id.tv_title)).getText().toString());
		ListView list = ((PullToRefreshListView) members.findViewById(R.id.lv_surrend)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 2);
		View other = null, mine = null;
		int at = 0;
		// Every position except footers is scanned. Header views have no tv_name, which is why
		// each name is checked for null.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.tv_name);
			if (name != null && name.getText().toString().equals("单位甲")) {
				other = row;
				at = i;
			} else if (name != null && name.getText().toString().equals("用户" + me[2].substring(7))) {
				mine = row;
			}
		}
		// Height renders with a trailing space after cm.
		assertEquals("170cm ", ((TextView) other.findViewById(R.id.tv_msg2)).getText().toString());
		assertEquals(View.VISIBLE, other.findViewById(R.id.btn_like).getVisibility());
		// Members get no like button on their own row.
		assertEquals(View.GONE, mine.findViewById(R.id.btn_like).getVisibility());
		pullUp(members.findViewById(R.id.lv_surrend));
		waitFor(() -> "无更多！".equals(ShadowToast.getTextOfLatestToast()));
		// the other member's row as the list shows it, scrolled to
		list.setSelection(at);
		shadowOf(Looper.getMainLooper()).idle();
		TestServers.tap(list.getChildAt(at - list.getFirstVisiblePosition()).findViewById(R.id.ll_people));
		Intent next = shadowOf(members).getNextStartedActivity();
		assertEquals(IndividualCenterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(a[0], next.getStringExtra("cusID"));
	}

	// --- Work unit ---------------------------------------------------------------------

	@Test
	public void verifyMyWorkUnit() {
		String[] me = login(phone(19));
		WorkUnitActivity unit = start(WorkUnitActivity.class, new Intent());
		AutoCompleteTextView company = unit.findViewById(R.id.tv_workunit);
		// The autocomplete adapter is set only after the unit list has loaded.
		waitFor(() -> company.getAdapter() != null);
		assertTrue(company.getAdapter().getCount() >= 3);
		// An unknown company is refused before the number and name fields are checked.
		company.setText("不存在的公司");
		TestServers.tap(unit.findViewById(R.id.btn));
		assertEquals("抱歉，我们尚未与贵企业建立企业验证的合作关系。把我们推荐给你的公司HR吧，或者在下面留言，我们会尽量争取合作",
				ShadowToast.getTextOfLatestToast());
		// A known company with an empty number and name gets 请填写完整.
		company.setText("市实验中学");
		TestServers.tap(unit.findViewById(R.id.btn));
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		((EditText) unit.findViewById(R.id.et_num)).setText("T2024");
		((EditText) unit.findViewById(R.id.et_name)).setText("王老师");
		TestServers.tap(unit.findViewById(R.id.btn));
		// A successful check shows a WorkUnitDialog, and the backend then reports the unit under
		// this account.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WorkUnitDialog);
		assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
		assertEquals("市实验中学", post("api/Unit/GetUnitModel?", "CookCode", me[1]).getAsJsonObject("Data")
				.get("Name").getAsString());
		// The dialog's first button closes the screen.
		TestServers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.frist_btn));
		assertTrue(unit.isFinishing());
	}

	@Test
	public void companyIdentityForm() {
		// This form is tested without any login; the spinner is expected to list exactly the
		// company_name resource array.
		ComIdentyActivity form = start(ComIdentyActivity.class, new Intent());
		Spinner companies = form.findViewById(R.id.sp_company);
		String[] names = form.getResources().getStringArray(R.array.company_name);
		assertEquals(names.length, companies.getAdapter().getCount());
		companies.setSelection(1);
		assertEquals(names[1], companies.getSelectedItem());
	}

	// --- Web page, album ----------------------------------------------------------------

	@Test
	public void webPage() {
		String url = Contents.BASE_URL + "H5/userpolicy";
		ImageRecActivity page = start(ImageRecActivity.class, new Intent().putExtra("url", url));
		WebView web = page.findViewById(R.id.wb_details_article);
		// The WebView loads the "url" extra unchanged, with JavaScript enabled.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		TestServers.tap(page.findViewById(R.id.iv_details_back));
		assertTrue(page.isFinishing());
	}

	@Test
	public void chooseAlbumPhotosUpToNine() {
		// Three album entries with made-up paths are passed through the Intent.
		ArrayList<ImageItem> images = new ArrayList<ImageItem>();
		for (int i = 0; i < 3; i++) {
			ImageItem item = new ImageItem();
			item.imagePath = "/sdcard/DCIM/p" + i + ".jpg";
			images.add(item);
		}
		Intent intent = new Intent().putExtra("aibum", new PhotoAibum()).putExtra("imagelist", images)
				.putExtra("PHOTO_COUNT", 7);
		PhotoActivity album = start(PhotoActivity.class, intent);
		GridView grid = album.findViewById(R.id.album_photo_gridview);
		assertEquals(3, grid.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			TestServers.tap(grid.getChildAt(i).findViewById(R.id.image));
		}
		waitFor(() -> "最多选择9张图片".equals(ShadowToast.getTextOfLatestToast()));
		// The second pick stays marked and the refused third one does not.
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.isselected).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.isselected).getVisibility());
		TestServers.tap(album.findViewById(R.id.bt));
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		Bundle result = shadowOf(album).getResultIntent().getExtras();
		// The result carries only the paths picked on this screen, two of them.
		assertEquals(2, result.getStringArrayList("paths").size());
		assertTrue(result.getStringArrayList("paths").contains("/sdcard/DCIM/p1.jpg"));
	}

	// --- helpers --------------------------------------------------------------------------------

	private static String phone(int n) {
		// %05d pads n to five digits: phone(3) gives "13900400003", so each test number gets its
		// own account.
		return String.format("139004%05d", n);
	}

	/** Registers and keeps the session as LoginActivity does; returns {CusID, CookCode, mobile}. */
	private static String[] login(String mobile) {
		// The CusID and CookCode come from the logIn reply; the mobile is kept for the
		// default-nickname check.
		JsonObject data = TestServers.logIn(TestServers.register(mobile, "pw123456"));
		return new String[] { id(data), cook(data), mobile };
	}

	/** Another member who saved these basic data from their own device; returns the CusID. */
	private static String member(String mobile, String... keysAndValues) {
		JsonObject data = TestServers.register(mobile, "pw123456");
		// Prepends "CookCode" and the new account's cook value to the pairs, so post receives one
		// flat key/value list; ("NickName","小雨") becomes ("CookCode", cook, "NickName","小雨").
		String[] form = new String[keysAndValues.length + 2];
		form[0] = "CookCode";
		form[1] = cook(data);
		System.arraycopy(keysAndValues, 0, form, 2, keysAndValues.length);
		post("api/Person/PersonalBasicSave?", form);
		return id(data);
	}

	/** Opens the member's profile page, taps the given section and returns the screen it starts. */
	private static Intent fromProfile(String cusID, int section) {
		// The returned Intent is only recorded by the shadow, not started; the caller starts it
		// with the screen class it expects.
		IndividualCenterActivity center = start(IndividualCenterActivity.class, new Intent().putExtra("cusID", cusID));
		TestServers.tap(center.findViewById(section));
		return shadowOf(center).getNextStartedActivity();
	}

	/** Scrolls to the end of the list, drags it up from its bottom edge and lets go: asks for the next page. */
	private static void pullUp(View list) {
		((PullToRefreshListView) list).getRefreshableView().scrollListBy(100000);
		long t = SystemClock.uptimeMillis();
		// The drag starts 5 px above the bottom edge and moves up 600 px in 20 px steps over 700
		// ms before release.
		int x = list.getWidth() / 2, y = list.getHeight() - 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int dy = 20; dy <= 600; dy += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	private static View row(ViewGroup rows, String label) {
		// Matches the tv_name text exactly and assumes every child has a tv_name; throws
		// AssertionError when no row matches.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView name = rows.getChildAt(i).findViewById(R.id.tv_name);
			if (label.equals(name.getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + label);
	}

	private static String value(ViewGroup rows, String label) {
		return ((TextView) row(rows, label).findViewById(R.id.tv_value)).getText().toString();
	}
}
