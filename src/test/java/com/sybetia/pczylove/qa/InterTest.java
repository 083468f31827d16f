/*
 * Exercises the interview Q&A screens under Robolectric against the test backend. Each test first
 * stores answers over HTTP by posting to api/Find/SavePsychtest. It then walks the screens by
 * tapping views and starting each next activity from the Intent the previous one asked for. The
 * first follows the logged-in member from the question list through answering to the result page
 * and back. The second opens another member's interview from OtherQaView and expects a reminder
 * for a question the viewer already answered.
 */
package com.sybetia.pczylove.qa;

import static com.sybetia.pczylove.TestServers.cook;
import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.logIn;
import static com.sybetia.pczylove.TestServers.member;
import static com.sybetia.pczylove.TestServers.nextStarted;
import static com.sybetia.pczylove.TestServers.settle;
import static com.sybetia.pczylove.TestServers.start;
import static com.sybetia.pczylove.TestServers.text;
import static com.sybetia.pczylove.TestServers.waitFor;
import static com.sybetia.pczylove.qa.Members.fromQaView;
import static com.sybetia.pczylove.qa.Members.reminder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.InterActivity;
import com.sybetia.pczylove.activity.InterInfoActivity;
import com.sybetia.pczylove.activity.InterResultActivity;
import com.sybetia.pczylove.dialog.InterDialog;
import com.sybetia.pczylove.view.OtherQaView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The interview Q&A. */
@RunWith(RobolectricTestRunner.class)
public class InterTest {
	@Before
	public void setUp() {
		TestServers.backend();
	}

	/** From the tests tab: my earlier answer is listed, I answer the next question, then all are answered. */
	@Test
	public void answerTheInterviewAndSeeAnswers() throws Exception {
		// logIn makes this member the app's session; the post below uses the same member's id and
		// CookCode, so the answer is stored as theirs.
		JsonObject me = logIn(member("小杨"));
		// Each answer entry names the question category, question id, option and free text, and
		// the list is URL-encoded before it is sent as a request value.
		String earlier = "[{\"qcId\":\"3\",\"quId\":\"301\",\"answer\":\"0\",\"text\":\"温柔体贴的人\"}]";
		TestServers.post("api/Find/SavePsychtest?", "cusId", id(me), "CookCode", cook(me), "answerJson",
				URLEncoder.encode(earlier, StandardCharsets.UTF_8));
		// Keeps the ActivityController rather than only the activity, so the list can later be
		// driven through pause, stop and restart to load again.
		ActivityController<InterActivity> list = Robolectric.buildActivity(InterActivity.class, fromQaView(R.id.ll_qu)).setup();
		InterActivity inter = list.get();
		LinearLayout rows = inter.findViewById(R.id.ll_qa_type);
		// Only the earlier answer is listed, and its checkbox area is visible because this is the
		// member's own list.
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("你理想中的另一半是什么样的？", question(rows, 0));
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.ll_cb).getVisibility());

		TestServers.tap(inter.findViewById(R.id.btn_inter));
		InterInfoActivity info = start(InterInfoActivity.class, nextStarted(inter));
		waitFor(() -> text(info, R.id.tv_qution).equals("你怎样度过一个完美的周末？"));
		// nothing typed: nothing to confirm
		TestServers.tap(info.findViewById(R.id.btn_send));
		assertFalse(ShadowDialog.getLatestDialog() instanceof InterDialog);
		((EditText) info.findViewById(R.id.et_content)).setText("爬山，然后看一场电影");
		TestServers.tap(info.findViewById(R.id.btn_send));
		// frist_btn is the confirm button of the dialog that send opened; confirming saves the
		// answer and starts the result page.
		TestServers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.frist_btn));
		InterResultActivity result = start(InterResultActivity.class, nextStarted(info));
		assertEquals("你怎样度过一个完美的周末？", text(result, R.id.tv_qa_name));
		assertEquals("爬山，然后看一场电影", text(result, R.id.tv_qa_content));
		assertEquals(View.VISIBLE, result.findViewById(R.id.btn_text_ing).getVisibility());

		// back on the list: both answers, none left
		list.pause().stop().restart().start().resume();
		waitFor(() -> rows.getChildCount() == 2);
		// With every question answered, btn_inter is hidden and the reminder dialog says so.
		assertEquals(View.GONE, inter.findViewById(R.id.btn_inter).getVisibility());
		assertEquals("\n你应经回答完小编所有的问题了\n一周后会有新题目\n再来呀~\n", reminder());
		// Row 0 is the earlier answer, whose result page hides btn_text_ing, unlike the page shown
		// right after answering.
		TestServers.tap(rows.getChildAt(0));
		InterResultActivity first = start(InterResultActivity.class, nextStarted(inter));
		assertEquals("温柔体贴的人", text(first, R.id.tv_qa_content));
		assertEquals(View.GONE, first.findViewById(R.id.btn_text_ing).getVisibility());
	}

	/** On another member's interview page, "测ta" on a listed answer opens that question of the interview. */
	@Test
	public void testThemOnTheirAnswer() throws Exception {
		// The same encoded answer is saved for both members, so the viewer has already answered
		// the question they will be offered.
		String answer = URLEncoder.encode("[{\"qcId\":\"3\",\"quId\":\"301\",\"answer\":\"0\",\"text\":\"善良的人\"}]",
				StandardCharsets.UTF_8);
		JsonObject other = member("小林");
		TestServers.post("api/Find/SavePsychtest?", "cusId", id(other), "CookCode", cook(other), "answerJson", answer);
		JsonObject me = logIn(member("小叶"));
		TestServers.post("api/Find/SavePsychtest?", "cusId", id(me), "CookCode", cook(me), "answerJson", answer);
		// OtherQaView is not held by any screen, so a bare activity hosts it and gives the taps a
		// window.
		Activity host = Members.host();
		OtherQaView profile = new OtherQaView(host, id(other));
		Members.show(host, profile.getView());
		LinearLayout listed = profile.getView().findViewById(R.id.ll_int_list);
		// ll_int is tapped only after the profile's interview list has rows.
		waitFor(() -> listed.getChildCount() > 0);
		TestServers.tap(profile.getView().findViewById(R.id.ll_int));
		InterActivity theirs = start(InterActivity.class, nextStarted(host));
		LinearLayout rows = theirs.findViewById(R.id.ll_qa_type);
		waitFor(() -> rows.getChildCount() == 1);
		TestServers.tap(rows.getChildAt(0));
		InterResultActivity result = start(InterResultActivity.class, nextStarted(theirs));
		// btn_text on another member's result starts InterInfoActivity for the same question.
		TestServers.tap(result.findViewById(R.id.btn_text));
		start(InterInfoActivity.class, nextStarted(result));
		// settle lets the screen's request finish, so the reminder dialog exists before its text
		// is read.
		settle();
		assertEquals("\n你已经做过此访谈\n点击返回按钮回到测试列表\n", reminder());
	}

	private static String question(LinearLayout rows, int i) {
		return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
	}
}
