package com.sybetia.pczylove.qa;

import static com.sybetia.pczylove.TestServers.cook;
import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.logIn;
import static com.sybetia.pczylove.TestServers.member;
import static com.sybetia.pczylove.TestServers.nextStarted;
import static com.sybetia.pczylove.TestServers.start;
import static com.sybetia.pczylove.TestServers.text;
import static com.sybetia.pczylove.TestServers.waitFor;
import static com.sybetia.pczylove.qa.Members.fromQaView;
import static com.sybetia.pczylove.qa.Members.reminder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
		JsonObject me = logIn(member("小杨"));
		String earlier = "[{\"qcId\":\"3\",\"quId\":\"301\",\"answer\":\"0\",\"text\":\"温柔体贴的人\"}]";
		TestServers.post("api/Find/SavePsychtest?", "cusId", id(me), "CookCode", cook(me), "answerJson",
				URLEncoder.encode(earlier, StandardCharsets.UTF_8));
		ActivityController<InterActivity> list = Robolectric.buildActivity(InterActivity.class, fromQaView(R.id.ll_qu)).setup();
		InterActivity inter = list.get();
		LinearLayout rows = inter.findViewById(R.id.ll_qa_type);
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
		TestServers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.frist_btn));
		InterResultActivity result = start(InterResultActivity.class, nextStarted(info));
		assertEquals("你怎样度过一个完美的周末？", text(result, R.id.tv_qa_name));
		assertEquals("爬山，然后看一场电影", text(result, R.id.tv_qa_content));
		assertEquals(View.VISIBLE, result.findViewById(R.id.btn_text_ing).getVisibility());

		// back on the list: both answers, none left
		list.pause().stop().restart().start().resume();
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals(View.GONE, inter.findViewById(R.id.btn_inter).getVisibility());
		assertEquals("\n你应经回答完小编所有的问题了\n一周后会有新题目\n再来呀~\n", reminder());
		TestServers.tap(rows.getChildAt(0));
		InterResultActivity first = start(InterResultActivity.class, nextStarted(inter));
		assertEquals("温柔体贴的人", text(first, R.id.tv_qa_content));
		assertEquals(View.GONE, first.findViewById(R.id.btn_text_ing).getVisibility());
	}

	private static String question(LinearLayout rows, int i) {
		return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
	}
}
