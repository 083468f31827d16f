/*
 * Tests UserActivity, the member page, reached the way a user reaches it: the member starts a
 * same-city event, the list's first row opens that event, and the organiser's head opens the page.
 * setUp logs in a male viewer and caches his own profile in GSApplication, so the page has the
 * viewer's data to compare with the member's. The tests read the page's info area, switch its menu
 * between data, dynamics and Q&A, and press like, checking both the screen and the backend.
 */
package com.sybetia.pczylove.profile;

import static com.sybetia.pczylove.TestServers.cook;
import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.next;
import static com.sybetia.pczylove.TestServers.settle;
import static com.sybetia.pczylove.TestServers.tap;
import static com.sybetia.pczylove.TestServers.text;
import static com.sybetia.pczylove.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.AbInfoActivity;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.MyAbActivity;
import com.sybetia.pczylove.activity.UserActivity;
import com.sybetia.pczylove.util.GSApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A member's page (UserActivity) as an event's organiser head opens it. */
@RunWith(RobolectricTestRunner.class)
public class MemberPageTest {
	/**
	 * The logged-in viewer; the like check reads this member's attention list.
	 */
	private JsonObject me;

	@Before
	public void setUp() throws Exception {
		TestServers.backend();
		// Gender "1" for the viewer; a member made with "2" is offered a like below, one made with
		// "1" is not.
		me = TestServers.logIn(member("看客", "1"));
		// the cached own profile, as MainActivity keeps it after checking the saved session
		GSApplication.getInstance().setUser(new JSONObject(TestServers.as(me, "api/Person/LoginValidate?")
				.getAsJsonObject("Data").toString()));
	}

	private static JsonObject member(String nick, String gender) {
		// Each member saves nickname, sex, birthday and height in the profile step, so the basic
		// data block has values to show.
		return TestServers.member(TestServers.phone(), "NickName", nick, "Gender", gender, "BirthDay", "1992-03-01", "High",
				"165");
	}

	/**
	 * Reads one field of a JSON object as text.
	 */
	private static String s(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	/** The member starts a same-city event; its list row, then the organiser's head on the event, open the page. */
	private static UserActivity open(JsonObject member) {
		// Each call adds a newer event, so row 0 of the list is this member's; its title is the
		// nickname plus "的茶会".
		TestServers.post("api/Legacy/AddAb?", "CusID", id(member), "CeLocation", "广东省深圳市", "Title",
				s(member, "NickName") + "的茶会", "StartDate", "2030-06-01", "EndDate", "2030-06-02", "CeCategory", "其他");
		MyAbActivity list = Robolectric.buildActivity(MyAbActivity.class).setup().get();
		ListView events = list.findViewById(R.id.listView);
		// Waits for a laid-out row rather than just an adapter, because getChildAt(0) needs a
		// drawn row.
		waitFor(() -> events.getChildCount() > 0);
		tap(events.getChildAt(0));
		AbInfoActivity event = next(list, AbInfoActivity.class);
		tap(event.findViewById(R.id.iv_head));
		UserActivity page = next(event, UserActivity.class);
		// The title shows the nickname only once the page's data has arrived, so the page is
		// returned only after that.
		waitFor(() -> s(member, "NickName").contentEquals(page.tv_title.getText()));
		return page;
	}

	@Test
	public void pageShowsTheMembersData() {
		UserActivity page = open(member("阿芳", "2"));
		LinearLayout info = page.findViewById(R.id.ll_user_info);
		LinearLayout basic = info.findViewById(R.id.ll_basic);
		// The basic block's first row is the nickname: label 昵称 and the member's value.
		assertEquals("昵称", text(basic.getChildAt(0), R.id.tv_name));
		assertEquals("阿芳", text(basic.getChildAt(0), R.id.tv_value));
		// The viewer is a man and this member a woman, so linear_user is shown.
		assertEquals(View.VISIBLE, page.findViewById(R.id.linear_user).getVisibility());

		// a member of my own sex is offered no like
		UserActivity same = open(member("阿强", "1"));
		assertEquals(View.GONE, same.findViewById(R.id.linear_user).getVisibility());
		assertEquals("阿强", text(((LinearLayout) same.findViewById(R.id.ll_basic)).getChildAt(0), R.id.tv_value));
	}

	@Test
	public void menuSwitchesToDynamicsAndQa() {
		JsonObject lan = member("阿兰", "2");
		TestServers.post("api/Dynamic/SaveDynamic?", "CookCode", cook(lan), "Content", "周末去爬山");
		JsonObject answer = new JsonObject();
		// Q&A answers are a JSON object keyed by answer id, nested under "answer" and sent as
		// text; these answers show on the Q&A tab as the single habit line asserted below.
		answer.add("answer", JsonParser.parseString("{\"201\":\"0\",\"202\":\"0\"}"));
		TestServers.post("api/Legacy/Answer?", "CusID", id(lan), "QcID", "2", "answer", answer.toString());
		UserActivity page = open(lan);
		LinearLayout info = page.findViewById(R.id.ll_user_info);

		tap(page.findViewById(R.id.ll_item_dy));
		LinearLayout dynamics = info.findViewById(R.id.ll_dynamic);
		waitFor(() -> dynamics.getChildCount() == 1);
		assertEquals("周末去爬山", text(dynamics.getChildAt(0), R.id.tv_content));
		// Each menu item replaces the info area's content, so the basic block is gone while
		// dynamics are shown.
		assertNull(info.findViewById(R.id.ll_basic));

		tap(page.findViewById(R.id.ll_item_qa));
		LinearLayout habits = info.findViewById(R.id.ll_hab_list);
		waitFor(() -> habits.getChildCount() == 1);
		assertEquals("生活习惯:规律型", ((TextView) habits.getChildAt(0)).getText().toString());
		// Switching to Q&A likewise removes the dynamics list.
		assertNull(info.findViewById(R.id.ll_dynamic));
		settle();

		// 个人中心 opens my own centre and goes back to the member's data
		tap(page.findViewById(R.id.ll_item_data));
		// ll_item_data opens the viewer's own centre, not the member's: cusID is the viewer's id.
		assertEquals(id(me), next(page, IndividualCenterActivity.class).getIntent().getStringExtra("cusID"));
		// At the same time the info area returns to a single child, the member's basic data.
		assertEquals(1, info.getChildCount());
		assertEquals("阿兰", text(((LinearLayout) info.findViewById(R.id.ll_basic)).getChildAt(0), R.id.tv_value));
	}

	@Test
	public void likeShowsToastAndChangesLabel() {
		UserActivity page = open(member("阿梅", "2"));
		TextView label = page.findViewById(R.id.tv_like);
		assertEquals("喜欢TA", label.getText().toString());
		tap(page.findViewById(R.id.btn_love));
		waitFor(() -> "已喜欢".contentEquals(label.getText()));
		assertEquals("添加喜欢成功", ShadowToast.getTextOfLatestToast());
		// The like is stored: the viewer's attention list now has this member first.
		assertEquals("阿梅", TestServers.post("api/Friend/GetMyAttention?", "CookCode", cook(me))
				.getAsJsonArray("Data").get(0).getAsJsonObject().get("NickName").getAsString());

		// a reply that stores nothing (a session the server no longer knows) leaves the label and shows no toast
		UserActivity other = open(member("阿雪", "2"));
		GSApplication.getInstance().setCookCode("ck-expired");
		// Clears earlier toasts so the null check below sees only what this tap produced.
		ShadowToast.reset();
		tap(other.findViewById(R.id.btn_love));
		settle();
		// The label keeps "喜欢TA" because the reply stored nothing.
		assertEquals("喜欢TA", ((TextView) other.findViewById(R.id.tv_like)).getText().toString());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
