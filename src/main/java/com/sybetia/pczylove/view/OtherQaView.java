/*
 * Shows another user's question-and-answer summary, for the cuid passed in, in three sections.
 * Results are fetched one type at a time: initValue requests type 0, and each what-13 reply in
 * handler is drawn before the next qatype is requested, up to 2. Types 0 and 2 add judge titles to
 * the habit and character lists through setadd(JSONArray, int); type 1 adds interview questions
 * through setadd(JSONArray). A tap on a section opens QaActivity or InterActivity only when the
 * matching text field was filled by those replies, and otherwise shows a toast.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.InterActivity;
import com.sybetia.pczylove.activity.QaActivity;
import com.sybetia.pczylove.thread.AllQuTypeThread;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherQaView implements PublicViewInterface, View.OnClickListener {

	private View view;
	private Context context;
	private LinearLayout ll_hab, ll_cha, ll_int;
	private LinearLayout ll_hab_list, ll_cha_list, ll_int_list;
	private String textcontent = "";
	private String chaTextContent = "";
	private String interview = "";
	private String cuid;
	/**
	 * Type whose reply is awaited; it only rises, from 0 to 2, so each view instance requests each
	 * type once.
	 */
	private int qatype = 0;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 13 is handled. If msg.obj does not parse as a JSON object, the outer catch
			// skips both the drawing and the request for the next type, so loading stops there.
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(msg.obj.toString());
				switch (msg.what) {
				case 13:
					try {
					// Type 1 goes to the one-argument overload, which reads Question and
					// AnswerTest instead of the judge fields.
					switch (qatype) {
					case 0:
						setadd(jsonObject.getJSONArray("Classify"), qatype);
						break;
					case 1:
						setadd(jsonObject.getJSONArray("Classify"));
						break;
					case 2:
						setadd(jsonObject.getJSONArray("Classify"), qatype);
						break;
					default:
						break;
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The next type is requested only after the current reply is handled. A
					// JSONException in setadd is caught above, so the later types are still
					// requested.
					if (qatype < 2) {
						qatype += 1;
						AllQuTypeThread thread = new AllQuTypeThread(handler,
								context, cuid, String
										.valueOf(qatype));
						thread.start();
					}

					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	public OtherQaView(Context context, String cuid) {
		this.context = context;
		this.cuid = cuid;
	}

	@Override
	public View getView() {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.view_other_qa,
					null);
			initView();
			initValue();
		}
		return view;
	}

	@Override
	public void initView() {
		ll_hab = (LinearLayout) view.findViewById(R.id.ll_hab);
		ll_cha = (LinearLayout) view.findViewById(R.id.ll_cha);
		ll_int = (LinearLayout) view.findViewById(R.id.ll_int);

		ll_hab_list = (LinearLayout) view.findViewById(R.id.ll_hab_list);
		ll_cha_list = (LinearLayout) view.findViewById(R.id.ll_cha_list);
		ll_int_list = (LinearLayout) view.findViewById(R.id.ll_int_list);
	}

	@Override
	public void initValue() {
		// All three section headers share this object's onClick, which tells them apart by view
		// id.
		ll_hab.setOnClickListener(this);
		ll_cha.setOnClickListener(this);
		ll_int.setOnClickListener(this);
		AllQuTypeThread thread = new AllQuTypeThread(handler, context,
				cuid, String.valueOf(qatype));
		thread.start();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ll_hab:
			// istv shows its own toast when no type-0 title is stored, so this branch only has to
			// start the activity.
			if (!istv()) {
				Intent intent1 = new Intent(context, QaActivity.class);
				intent1.putExtra("cusID", cuid);
				intent1.putExtra("qatype", "0");
				context.startActivity(intent1);
			}
			break;
		case R.id.ll_cha:
			// chaTextContent is set only when a type-2 entry has a non-empty Judge; until that
			// reply arrives, this branch shows the toast.
			if (!chaTextContent.equals("")) {
				Intent intent2 = new Intent(context, QaActivity.class);
				intent2.putExtra("cusID", cuid);
				intent2.putExtra("qatype", "2");
				context.startActivity(intent2);
			} else {
				Toast.makeText(context, "该用户还没有做过此类测试",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.ll_int:
			if (!interview.equals("")) {
				Intent intent3 = new Intent(context, InterActivity.class);
				intent3.putExtra("cuid", cuid);
				intent3.putExtra("qatype", "1");
				context.startActivity(intent3);
			} else {
				Toast.makeText(context, "该用户还没有做过访谈",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示问卷列表
	 * 
	 * @param jsonarray
	 *            JSONArray数据集
	 * @param item
	 *            显示列
	 * @throws JSONException
	 */
	private void setadd(JSONArray jsonarray, int item) throws JSONException {
		// Caps the rows at three: an array of 5 entries shows entries 0 to 2, an array of 2 shows
		// both, and an empty array shows none.
		int lengs = 0;
		int leng = jsonarray.length();
		if (leng <= 3) {
			lengs = leng;
		} else {
			lengs = 3;
		}
		for (int i = 0; i < lengs; i++) {
			JSONObject json = jsonarray.getJSONObject(i);
			String Judge = json.getString("Judge");
			// Entries with an empty Judge are skipped but still count toward the three, so fewer
			// than three rows can appear.
			if (!TextUtils.isEmpty(Judge)) {

				TextView tv = new TextView(context);
				tv.setText(json.getString("ClassName") + ":"
						+ json.getString("JudgeTitle"));
				switch (item) {
				case 0:
					// Titles are prepended, so for titles A then B textcontent becomes "BA"; istv
					// only checks whether it is empty.
					textcontent = json.getString("JudgeTitle") + textcontent;
					ll_hab_list.addView(tv);
					break;
				// Adds nothing; handler sends type 1 to the other overload.
				case 1:
					break;
				case 2:
					chaTextContent = json.getString("JudgeTitle")
							+ textcontent;
					ll_cha_list.addView(tv);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 显示问卷列表
	 * 
	 * @param jsonarray
	 *            JSONArray数据集
	 * @throws JSONException
	 */
	private void setadd(JSONArray jsonarray) throws JSONException {
		int lengs = 0;
		int leng = jsonarray.length();
		if (leng <= 3) {
			lengs = leng;
		} else {
			lengs = 3;
		}
		for (int i = 0; i < lengs; i++) {
			JSONObject json = jsonarray.getJSONObject(i);
			String AnswerTest = json.getString("AnswerTest");
			if (!TextUtils.isEmpty(AnswerTest)) {
				// interview keeps the last non-empty question seen, and onClick for ll_int only
				// checks that it is not empty.
				interview = json.getString("Question");
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView tv = new TextView(context);

				tv.setText(json.getString("Question"));
				tv.setLayoutParams(param);
				ll_int_list.addView(tv);

			}
		}
	}

	@Override
	public void close() {

	}

	/**
	 * 没有Text内容时提示
	 * 
	 * @return 没有内容时为true
	 */
	private boolean istv() {
		// Returns true and shows the toast when no type-0 title has been stored yet.
		if (textcontent.equals("") || TextUtils.isEmpty(textcontent)) {
			Toast.makeText(context, "该用户还没有做过此类测试", Toast.LENGTH_LONG)
					.show();
			return true;
		}
		return false;
	}

}
