/*
 * Covers the habit and personality tests, their result pages, the psychological quiz and habit
 * matching under Robolectric. Answers are stored over HTTP with Members.took and read back with
 * Members.test, so a test can check both what a screen shows and what the backend recorded.
 * Screens are reached as a user would: from the tests tab through fromQaView, from another
 * member's profile through theirHabits, or from the more page through fromMore. Each next screen
 * is started from the Intent the previous one asked for. choose taps a radio option and names
 * reads nicknames from a list adapter.
 */
package com.sybetia.pczylove.qa;

import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.logIn;
import static com.sybetia.pczylove.TestServers.member;
import static com.sybetia.pczylove.TestServers.nextStarted;
import static com.sybetia.pczylove.TestServers.pick;
import static com.sybetia.pczylove.TestServers.settle;
import static com.sybetia.pczylove.TestServers.start;
import static com.sybetia.pczylove.TestServers.text;
import static com.sybetia.pczylove.TestServers.waitFor;
import static com.sybetia.pczylove.qa.Members.fromMore;
import static com.sybetia.pczylove.qa.Members.fromQaView;
import static com.sybetia.pczylove.qa.Members.reminder;
import static com.sybetia.pczylove.qa.Members.test;
import static com.sybetia.pczylove.qa.Members.took;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.HabActivity;
import com.sybetia.pczylove.activity.QaActivity;
import com.sybetia.pczylove.activity.QaInfoActivity;
import com.sybetia.pczylove.activity.QaResultActivity;
import com.sybetia.pczylove.activity.QuTestActivity;
import com.sybetia.pczylove.activity.SpeakActivity;
import com.sybetia.pczylove.activity.TestActivity;
import com.sybetia.pczylove.activity.UserActivity;
import com.sybetia.pczylove.dialog.QaPeopleRemDialog;
import com.sybetia.pczylove.view.OtherQaView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Habit and personality tests, their results, psychological tests, matching people. */
@RunWith(RobolectricTestRunner.class)
public class QaTest {
	@Before
	public void setUp() {
		// Prepares the backend before each test; every test then creates its own members and
		// answers on top of it.
		TestServers.backend();
	}

	/** My habit tests from the tests tab, one hidden; another member sees only the shown one. */
	@Test
	public void myHabitTestsShownOrHidden() {
		JsonObject me = logIn(member("小周"));
		// took stores question-id and option pairs: category 2 gets option 0 for questions 201 and
		// 202, and category 4 gets option 2 for 401 and 402.
		took(me, "2", "201", "0", "202", "0");
		took(me, "4", "401", "2", "402", "2");
		QaActivity qa = start(QaActivity.class, fromQaView(R.id.ll_hab));
		LinearLayout rows = qa.findViewById(R.id.ll_qa_type);
		// Both taken tests are listed; row 1 is category 4, whose answers above give the result
		// title checked next.
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("习惯测试", qa.tv_title.getText().toString());
		assertEquals("消费习惯", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("享受型", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_result)).getText().toString());
		CheckBox show = rows.getChildAt(1).findViewById(R.id.cb_show);
		assertTrue(show.isChecked());
		// Tapping the checked cb_show flips the test's display flag; the backend row for category
		// 4 under quType 0 must then report IsDisplay as 1.
		TestServers.tap(show);
		waitFor(() -> test(me, "0", "4").get("IsDisplay").getAsString().equals("1"));
		// both habit tests are taken: nothing left to pick
		TestServers.tap(qa.findViewById(R.id.ll_ch));
		assertEquals("\n你已经做完\n该类型所有题目了\n小编正在为你准备更多的题目\n", reminder());

		// Logging in as a second member switches the session, and theirHabits opens the first
		// member's list as someone else sees it.
		logIn(member("小吴"));
		QaActivity theirs = theirHabits(me);
		LinearLayout shown = theirs.findViewById(R.id.ll_qa_type);
		waitFor(() -> shown.getChildCount() > 0);
		// Waiting for a first row is not enough: settle lets any further rows arrive before
		// checking that exactly one test is listed.
		settle();
		assertEquals(1, shown.getChildCount());
		assertEquals("生活习惯", ((TextView) shown.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		// Another member's list hides the display checkboxes and the top type bar.
		assertEquals(View.GONE, shown.getChildAt(0).findViewById(R.id.ll_cb).getVisibility());
		assertEquals(View.GONE, theirs.findViewById(R.id.ll_top_type).getVisibility());
	}

	/** The habit tests of another member, opened from their profile's tests part (OtherQaView). */
	private static QaActivity theirHabits(JsonObject other) {
		Activity host = Members.host();
		// Builds the profile's tests part for the other member's id and shows it in a bare host
		// activity so taps reach it.
		OtherQaView others = new OtherQaView(host, id(other));
		Members.show(host, others.getView());
		LinearLayout habits = others.getView().findViewById(R.id.ll_hab_list);
		// ll_hab is tapped only after the profile's habit list has rows.
		waitFor(() -> habits.getChildCount() > 0);
		TestServers.tap(others.getView().findViewById(R.id.ll_hab));
		return start(QaActivity.class, nextStarted(host));
	}

	/** Pick an untaken habit test, answer it and get the result; my own result page just closes. */
	@Test
	public void takeAHabitTest() {
		JsonObject me = logIn(member("小郑"));
		QaActivity qa = start(QaActivity.class, fromQaView(R.id.ll_hab));
		// settle lets the screen load which tests are untaken before the chooser is used.
		settle();
		// For a member with no tests yet, chooser entry 1 is category 4, as the qcid extra
		// confirms.
		pick(qa.findViewById(R.id.ll_ch), 1);
		Intent open = nextStarted(qa);
		assertEquals("4", open.getStringExtra("qcid"));
		QaInfoActivity info = start(QaInfoActivity.class, open);
		LinearLayout questions = info.findViewById(R.id.ll_qa);
		waitFor(() -> questions.getChildCount() == 2);
		assertEquals("消费习惯", text(info, R.id.tv_qa_type_name));
		assertEquals("1.发工资后你会", ((TextView) questions.getChildAt(0).findViewById(R.id.tv_qa)).getText().toString());
		// These are the same answers category 4 got in myHabitTestsShownOrHidden, so the same
		// result title is expected.
		choose(questions, 0, 2);
		choose(questions, 1, 2);
		TestServers.tap(info.findViewById(R.id.btn_send));
		// Confirming submits the answers; the screen finishes and passes the computed JudgeTitle
		// on to the result page.
		TestServers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.frist_btn));
		Intent result = nextStarted(info);
		assertTrue(info.isFinishing());
		assertEquals("享受型", result.getStringExtra("JudgeTitle"));
		// The result stored on the backend must match the one the screen passed on.
		assertEquals("享受型", test(me, "0", "4").get("JudgeTitle").getAsString());

		QaResultActivity page = start(QaResultActivity.class, result);
		assertEquals("消费习惯 :", text(page, R.id.tv_qa_type));
		assertEquals("舍得花钱，注重当下的感受。", text(page, R.id.tv_judge));
		// On the member's own result btn_text is hidden, and btn_text_ing only closes the page.
		assertEquals(View.GONE, page.findViewById(R.id.btn_text).getVisibility());
		TestServers.tap(page.findViewById(R.id.btn_text_ing));
		assertTrue(page.isFinishing());
	}

	/** QaInfoActivity opened on a test already taken: it says so and sends nothing until a type is picked. */
	@Test
	public void takenTestIsRefused() {
		JsonObject me = logIn(member("小冯"));
		// Category 2 is already taken, so opening its test page directly must be refused.
		took(me, "2", "201", "1", "202", "1");
		QaInfoActivity info = start(QaInfoActivity.class,
				new Intent().putExtra("qatype", "0").putExtra("qcid", "2"));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof QaPeopleRemDialog);
		assertEquals("\n你已经做过此类测试题\n请选择其他未做过的类型\n进行测试\n", reminder());
		// After the refusal no category is chosen, so send asks for a type instead of submitting.
		TestServers.tap(info.findViewById(R.id.btn_send));
		assertEquals("\n请先选择\n测试题目类型\n", reminder());
	}

	/**
	 * Another member's result offers the same test to me; that psychological test refuses an empty answer
	 * sheet, then another category is answered.
	 */
	@Test
	public void anotherMembersResultOffersTheTest() {
		JsonObject other = member("小陈");
		// The other member answers category 2 with option 0 twice, and their single listed row
		// shows that result.
		took(other, "2", "201", "0", "202", "0");
		JsonObject me = logIn(member("小褚"));
		QaActivity qa = theirHabits(other);
		LinearLayout rows = qa.findViewById(R.id.ll_qa_type);
		waitFor(() -> rows.getChildCount() == 1);
		TestServers.tap(rows.getChildAt(0));
		QaResultActivity page = start(QaResultActivity.class, nextStarted(qa));
		assertEquals("生活习惯 :", text(page, R.id.tv_qa_type));
		assertEquals("规律型", text(page, R.id.tv_judge_title));
		assertEquals("生活规律，注重健康。", text(page, R.id.tv_judge));
		// Another member's result hides btn_text_ing and offers btn_text, which starts
		// QuTestActivity for the same qatype and qcid.
		assertEquals(View.GONE, page.findViewById(R.id.btn_text_ing).getVisibility());
		TestServers.tap(page.findViewById(R.id.btn_text));
		Intent test = nextStarted(page);
		assertEquals(QuTestActivity.class.getName(), test.getComponent().getClassName());
		assertEquals("0", test.getStringExtra("qatype"));
		assertEquals("2", test.getStringExtra("qcid"));

		QuTestActivity quiz = start(QuTestActivity.class, test);
		LinearLayout questions = quiz.findViewById(R.id.ll_qa);
		waitFor(() -> questions.getChildCount() == 2);
		assertEquals("生活习惯", text(quiz, R.id.tv_qa_type_name));
		// Sending with no option chosen gets past the confirm dialog but is rejected with a toast.
		TestServers.tap(quiz.findViewById(R.id.btn_send));
		TestServers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.frist_btn));
		assertEquals("请答题后提交！", ShadowToast.getTextOfLatestToast());

		answerTheSecondCategory(quiz, questions);
		// This result is the member's own, so btn_text_ing is visible, and the backend stores it
		// under category 4.
		QaResultActivity mine = start(QaResultActivity.class, nextStarted(quiz));
		assertEquals("消费习惯 :", text(mine, R.id.tv_qa_type));
		assertEquals("节俭型", text(mine, R.id.tv_judge_title));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_text_ing).getVisibility());
		assertEquals("节俭型", test(me, "0", "4").get("JudgeTitle").getAsString());
	}

	/** Picks the second category in the chooser, answers its two questions and sends them. */
	private static void answerTheSecondCategory(QuTestActivity quiz, LinearLayout questions) {
		// Chooser entry 1 swaps the question rows to category 4; the wait checks that the first
		// question's text changed, because the row count is 2 either way.
		pick(quiz.findViewById(R.id.ll_ch), 1);
		waitFor(() -> "1.发工资后你会".equals(
				((TextView) questions.getChildAt(0).findViewById(R.id.tv_qa)).getText().toString()));
		// Options 0 and 1 give the result title expected in anotherMembersResultOffersTheTest.
		choose(questions, 0, 0);
		choose(questions, 1, 1);
		TestServers.tap(quiz.findViewById(R.id.btn_send));
		TestServers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.frist_btn));
	}

	/** An answer given before picking another category is not sent with that category's answers. */
	@Test
	public void answersOfAnEarlierCategoryAreNotSent() {
		JsonObject me = logIn(member("小卫"));
		// Opens QuTestActivity on category 2, as another member's result would.
		QuTestActivity quiz = start(QuTestActivity.class, new Intent().putExtra("qatype", "0").putExtra("qcid", "2"));
		LinearLayout questions = quiz.findViewById(R.id.ll_qa);
		waitFor(() -> questions.getChildCount() == 2);
		// Answers question 0 of category 2 and then leaves that category without sending.
		choose(questions, 0, 0);
		answerTheSecondCategory(quiz, questions);
		// Takes the result screen's Intent off the queue; its contents are not checked here.
		nextStarted(quiz);
		// An empty JudgeTitle for category 2 shows that the answer chosen before switching was not
		// stored.
		assertEquals("", test(me, "0", "2").get("JudgeTitle").getAsString());
	}

	/** People with my result in a habit test, by level. */
	@Test
	public void peopleWhoMatchMyHabit() throws Exception {
		// Three members answer category 2 differently: a and b should be listed with this member's
		// level, c only once level entry 1 is picked.
		JsonObject a = member("阿甲"), b = member("阿乙"), c = member("阿丙");
		took(a, "2", "201", "0", "202", "0");
		took(b, "2", "201", "1", "202", "0");
		took(c, "2", "201", "2", "202", "2");
		took(logIn(member("小沈")), "2", "201", "0", "202", "1");
		// fromMore taps btn_hab on the more page, checks that it starts HabActivity and starts it.
		HabActivity hab = fromMore(R.id.btn_hab, HabActivity.class);
		settle();
		// The first visit asks for a habit type; the dialog is dismissed through frist_btn before
		// a type is picked.
		assertEquals("\n请选择一种习惯类型\n寻找与你匹配的TA\n", reminder());
		TestServers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.frist_btn));
		ListView people = hab.findViewById(R.id.listview);
		pick(hab.findViewById(R.id.ll_type), 0);
		assertEquals("生活习惯", text(hab, R.id.tv_type));
		assertEquals("规律型", text(hab, R.id.tv_level));
		// names needs only the adapter, but the taps below need laid-out rows, so there is a
		// second wait for child views.
		waitFor(() -> people.getAdapter() != null);
		assertTrue(names(people).containsAll(List.of("阿甲", "阿乙")));
		assertFalse(names(people).contains("阿丙"));
		waitFor(() -> people.getChildCount() > 0);
		// btn_call and ll_info on the same row must target one member: the chat and profile
		// Intents carry the same cusID.
		TestServers.tap(people.getChildAt(0).findViewById(R.id.btn_call));
		Intent chat = nextStarted(hab);
		assertEquals(SpeakActivity.class.getName(), chat.getComponent().getClassName());
		TestServers.tap(people.getChildAt(0).findViewById(R.id.ll_info));
		Intent profile = nextStarted(hab);
		assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(chat.getStringExtra("cusID"), profile.getStringExtra("cusID"));
		// Picking level entry 1 loads that level's members, which include c but not a.
		pick(hab.findViewById(R.id.ll_level), 1);
		waitFor(() -> names(people).contains("阿丙"));
		assertFalse(names(people).contains("阿甲"));
	}

	/** An untaken type sends me to its test, and Back from the result returns to matching. */
	@Test
	public void untakenTypeLeadsToTestAndBack() {
		logIn(member("小韩"));
		HabActivity hab = fromMore(R.id.btn_hab, HabActivity.class);
		settle();
		// Type entry 1 is one this member has not taken, so the dialog offers its test, and
		// confirming finishes HabActivity.
		pick(hab.findViewById(R.id.ll_type), 1);
		assertEquals("\n你还没做过该项测试\n去完成该类型一项的测试\n尝试寻找与你匹配的那个TA\n", reminder());
		TestServers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.frist_btn));
		Intent open = nextStarted(hab);
		assertTrue(hab.isFinishing());
		QaInfoActivity info = start(QaInfoActivity.class, open);
		LinearLayout questions = info.findViewById(R.id.ll_qa);
		waitFor(() -> questions.getChildCount() == 2);
		// Only question 0 is answered; the page still submits and starts the result page.
		choose(questions, 0, 1);
		TestServers.tap(info.findViewById(R.id.btn_send));
		TestServers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.frist_btn));
		QaResultActivity page = start(QaResultActivity.class, nextStarted(info));
		// btn_one on a result reached from matching starts HabActivity again.
		TestServers.tap(page.findViewById(R.id.btn_one));
		assertEquals(HabActivity.class.getName(), nextStarted(page).getComponent().getClassName());
	}

	/** The Back key on a result reached from matching opens the matching screen once. */
	@Test
	public void backKeyOnAMatchingResultOpensMatchingOnce() {
		JsonObject me = logIn(member("小蒋"));
		// joinType 1 marks the result page as reached from matching, so Back must start
		// HabActivity.
		QaResultActivity page = start(QaResultActivity.class, new Intent().putExtra("cusID", id(me))
				.putExtra("qatype", "0").putExtra("qcid", "2").putExtra("joinType", "1"));
		// A full down-and-up pair is sent like a real key press; the null check after it proves
		// that only one HabActivity start was queued.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(HabActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	/** The test page opens (its layout has nothing to show). */
	@Test
	public void testPageOpens() {
		TestActivity page = start(TestActivity.class, new Intent());
		ViewGroup content = page.findViewById(android.R.id.content);
		assertFalse(page.isFinishing());
		assertEquals(1, content.getChildCount());
		// The content frame holds only the inflated root, and that root has no children.
		assertEquals(0, ((ViewGroup) content.getChildAt(0)).getChildCount());
	}

	/** Taps option `option` of question `question`. */
	private static void choose(LinearLayout questions, int question, int option) {
		// The option index is the child position inside the question row's RadioGroup rg.
		RadioGroup group = questions.getChildAt(question).findViewById(R.id.rg);
		TestServers.tap(group.getChildAt(option));
	}

	private static List<String> names(ListView people) {
		List<String> out = new ArrayList<>();
		// A list whose adapter is not set yet gives an empty result instead of failing, so waits
		// can call this early.
		if (people.getAdapter() != null) {
			for (int i = 0; i < people.getAdapter().getCount(); i++) {
				// Items are org.json objects read by NickName; optString gives an empty string
				// when the field is absent.
				out.add(((JSONObject) people.getAdapter().getItem(i)).optString("NickName"));
			}
		}
		return out;
	}
}
