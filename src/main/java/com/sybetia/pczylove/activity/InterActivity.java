/*
 * Shows one user's question-and-answer list for the type given in the "qatype" extra. Loading runs
 * as a chain through handler. PsychicTestThread replies with what 13, and the first Data entry of
 * that reply gives the id that starts AllTestQuThread. Its what 14 reply is split into answered
 * and unanswered questions, and showQaType draws the answered ones. The btn_inter button and each
 * item's display checkbox appear only when cuid matches the stored "CusID". Once no unanswered
 * question is left, intentOver stops the reload that onRestart would start, and the owner gets a
 * reminder dialog.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.QaPeopleRemDialog;
import com.sybetia.pczylove.thread.AllQuTypeThread;
import com.sybetia.pczylove.thread.AllTestQuThread;
import com.sybetia.pczylove.thread.InterShowThread;
import com.sybetia.pczylove.thread.PsychicTestThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.MUtil;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterActivity extends DefaultActivity {
    private LinearLayout ll_qa_type;
    private Button btn_inter;
    /**
     * array holds the last raw Data list. qaArray gets the entries whose QuTest is empty and
     * retultArray gets the rest; both are rebuilt on every what 14 reply.
     */
    private JSONArray array, qaArray = new JSONArray(), retultArray = new JSONArray();
    /**
     * id is filled from the what 13 reply and passed on as "QcID". It stays null until that reply
     * arrives, so a click before then puts a null QcID into the intent.
     */
    private String typename = "",cuid,qatype,id;
    /**
     * Becomes true once every question is answered, and from then on keeps onRestart from
     * reloading.
     */
    private boolean intentOver = false;

    private ArrayList<String> lists;
    SharedPreferencesHelper sharedPreferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inter);

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);

        addTitleView();

        initView();

        initValue();
    }

    private void initView() {
        ll_qa_type = (LinearLayout) findViewById(R.id.ll_qa_type);
        btn_inter = (Button) findViewById(R.id.btn_inter);
    }
    /**
     * Both "qatype" and "cuid" must be present in the extras, since equals is called on them
     * directly. Only qatype "101" gets a title; any other value leaves typename empty.
     */
    private void initValue() {
        Bundle bundle = getIntent().getExtras();
        qatype = bundle.getString("qatype");
        cuid = bundle.getString("cuid");

        if (qatype.equals("101"))
            typename = "访谈问答";

        setTopAll(R.drawable.image_back, typename, 0);

        // The button to answer more questions is shown only to the signed-in user viewing their
        // own list.
        if(!cuid.equals(sharedPreferencesHelper.getStringValue("CusID"))){
            btn_inter.setVisibility(View.GONE);
        }else{
            btn_inter.setVisibility(View.VISIBLE);
        }
        btn_inter.setOnClickListener(this);

        // First step of the chain; its what 13 reply supplies id for the next request.
        startThread(new PsychicTestThread(handler, sharedPreferencesHelper.getStringValue("CookCode"), qatype), this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opens the answer screen for a new question with quid "0" and the id from the what 13
            // reply. It uses the application's cuid rather than the viewed one.
            case R.id.btn_inter:
                Intent intent = new Intent(this, InterInfoActivity.class);
                intent.putExtra("cuid",GSApplication.getInstance().getCuid());
                intent.putExtra("quid","0");
                intent.putExtra("QcID",id);
                intent.putExtra("qatype",qatype);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the user comes back, for example from InterInfoActivity after answering,
        // unless every question is already answered.
        if(!intentOver){
            startThread(new AllQuTypeThread(handler, this, cuid, qatype), this);
        }
    }

    /**
     * Rebuilds the list from scratch, inflating one item per entry of retultArray, so only
     * answered questions are shown. Each item opens InterResultActivity with its question, answer
     * and date.
     */
    private void showQaType() throws JSONException {
        ll_qa_type.removeAllViews();

        JSONObject json;
        for (int i = 0; i < retultArray.length(); i++) {
            json = retultArray.getJSONObject(i);
            View item = LayoutInflater.from(this).inflate(R.layout.item_qa_inter, null);

            TextView name = (TextView) item.findViewById(R.id.tv_name);
            TextView tv_result = (TextView) item.findViewById(R.id.tv_result);
            LinearLayout ll_cb = (LinearLayout) item.findViewById(R.id.ll_cb);
            CheckBox cb_show = (CheckBox) item.findViewById(R.id.cb_show);

            if(!cuid.equals(sharedPreferencesHelper.getStringValue("CusID"))){
                ll_cb.setVisibility(View.GONE);
            }else{
                ll_cb.setVisibility(View.VISIBLE);
            }

            final String Question = json.getString("Question");
            final String QuID = json.getString("QuID");
            final String AnswerTest = json.getString("AnswerTest");
            final String AnswerDate = json.getString("AnswerDate");
            name.setText(Question);
            tv_result.setText(MUtil.getStringDyTime(AnswerDate));

            final String quid = json.getString("QuID");
            // IsDisplay "0" means shown, so the box is checked. The state is set before the
            // listener is attached, so filling the list sends no request.
            if("0".equals(json.getString("IsDisplay"))){
                cb_show.setChecked(true);
            }else{
                cb_show.setChecked(false);
            }
            cb_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int typeshow;
                    // Checked sends 0 and unchecked sends 1, matching how IsDisplay is read above.
                    // The request runs on its own thread and its reply comes back through handler.
                    if(isChecked){
                        typeshow = 0;
                    }else{
                        typeshow = 1;
                    }
                    new InterShowThread(handler, InterActivity.this, cuid, QuID, String.valueOf(typeshow)).start();
                }
            });

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InterActivity.this, InterResultActivity.class);
                    intent.putExtra("cuid", cuid);
                    intent.putExtra("quid", quid);
                    intent.putExtra("QcID", id);
                    intent.putExtra("qatype", qatype);
                    intent.putExtra("Question", Question);
                    intent.putExtra("AnswerTest", AnswerTest);
                    intent.putExtra("AnswerDate", AnswerDate);
                    startActivity(intent);
                }
            });
            ll_qa_type.addView(item);
        }
    }

    /**
     * Every reply first closes the progress dialog and then parses msg.obj as JSON. A parse
     * failure or missing key is only printed, and the screen stays as it was.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressDialogOperate.dismissProgressDialog();
            JSONObject json = null;
            try {
                json = new JSONObject(msg.obj.toString());
                switch (msg.what) {
                    case 13:
                        JSONArray jsonData = json.getJSONArray("Data");
                        id = jsonData.getJSONObject(0).getString("id");
                        startThread(new AllTestQuThread(handler, id,sharedPreferencesHelper.getStringValue("CookCode")), InterActivity.this);
                        break;
                    case 14:
                        retultArray = new JSONArray();
                        qaArray = new JSONArray();
                        array = json.getJSONArray("Data");
                        // QuTest 为空的是还未回答的题目
                        for (int i = 0; i < array.length(); i++){
                            JSONObject json1 = array.getJSONObject(i);
                            String AnswerTest =json1.getString("QuTest");
                            if(TextUtils.isEmpty(AnswerTest)){
                                qaArray.put(json1);
                            }else{
                                retultArray.put(json1);
                            }
                        }
                        showQaType();
                        // An empty qaArray means nothing is left to answer. Reloads stop and the
                        // answer button is hidden; only the owner also sees the dialog.
                        if(qaArray.length() == 0){
                            intentOver = true;
                            btn_inter.setVisibility(View.GONE);
                            if(cuid.equals(sharedPreferencesHelper.getStringValue("CusID"))){
                                new QaPeopleRemDialog(InterActivity.this,"\n你应经回答完小编所有的问题了\n一周后会有新题目\n再来呀~\n","确定","取消",remindDialog).show();
                            }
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

    /**
     * Neither button of the reminder dialog does anything beyond what the dialog itself does.
     */
    QaPeopleRemDialog.ClickListener remindDialog = new QaPeopleRemDialog.ClickListener() {
        @Override
        public void yesClick(int item) {
            switch (item) {
                default:
                    break;
            }
        }

        @Override
        public void noClick() {

        }
    };
}
