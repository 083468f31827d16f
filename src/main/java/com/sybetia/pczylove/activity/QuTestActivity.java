/*
 * Runs a multiple-choice questionnaire inside an Android activity. onCreate binds the views and
 * reads the extras, then starts PsychicTestThread, and every reply arrives through the handler
 * keyed by msg.what. Reply 13 stores the category list and shows the first category, then requests
 * its questions. Reply 14 builds one radio group per question. Each choice is recorded in ansJson.
 * The send button confirms through InterDialog and posts the answers with QuAnswerThread, and
 * reply 15 opens QaResultActivity. The ll_ch picker switches category, which clears ansJson and
 * reloads the questions.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.InterDialog;
import com.sybetia.pczylove.dialog.OnePickerDialog;
import com.sybetia.pczylove.dialog.QaPeopleRemDialog;
import com.sybetia.pczylove.thread.AllTestQuThread;
import com.sybetia.pczylove.thread.PsychicTestThread;
import com.sybetia.pczylove.thread.QuAnswerThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷测试界面
 */
public class QuTestActivity extends DefaultActivity {

    private LinearLayout ll_qa;
    private LinearLayout ll_ch;
    private Button btn_send;
    private TextView tv_qa_type_name;
    /**
     * Holds the "qatype" extra. It picks the title in initValue, goes to PsychicTestThread and is
     * passed on to the result screen.
     */
    private String qatype;
    /**
     * Category names rebuilt from qaArray on each ll_ch click, in the same order, so a picker
     * index equals a qaArray index.
     */
    private ArrayList<String> lists;
    /**
     * Emptied on every reply 13 and read only by isTested.
     */
    private JSONArray retultArray;
    /**
     * 测试题目及选项
     */
    private JSONArray anArray;
    /**
     * Screen title, either the habit-test text or the personality-test text, and it is also the
     * picker dialog's heading.
     */
    private String typename = "";
    /**
     * Raw "Data" array from reply 13, which is copied entry by entry into qaArray.
     */
    private JSONArray array;
    /**
     * Id of the current category. It tags every recorded answer and is sent to AllTestQuThread and
     * QaResultActivity.
     */
    private String qcid = "";
    /**
     * Categories offered by the picker. It starts empty, so a click on ll_ch before reply 13
     * arrives shows the "all tests done" dialog.
     */
    private JSONArray qaArray = new JSONArray();
    SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * One JSON object per answered question, keyed by quId. It is emptied whenever another
     * category's questions are requested.
     */
    private JSONArray ansJson = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up its controls, and initValue needs those
        // controls and the preference helper.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa_info);
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(QuTestActivity.this);
        addTitleView();
        initView();
        initValue();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        btn_send = (Button) findViewById(R.id.btn_send);
        ll_qa = (LinearLayout) findViewById(R.id.ll_qa);
        ll_ch = (LinearLayout) findViewById(R.id.ll_ch);
        tv_qa_type_name = (TextView) findViewById(R.id.tv_qa_type_name);
    }

    /**
     * 初始化控件参数
     */
    private void initValue() {
        Bundle bundle = this.getIntent().getExtras();
        // The extras must hold "qatype", because equals is called on it directly.
        qatype = bundle.getString("qatype");
        // Only "98" selects the habit-test title, and any other value shows the personality-test
        // title.
        if(qatype.equals("98")){
            typename = "习惯测试";
        }else{
            typename = "性格测试";
        }
        setTopAll(R.drawable.image_back, typename, 0);
        btn_send.setOnClickListener(this);
        ll_ch.setOnClickListener(this);
        // This starting value is replaced by the first category's id as soon as reply 13 is
        // handled.
        qcid = bundle.getString("qcid");
        // Requests the category list for this test type with the stored CookCode, and the answer
        // comes back as msg.what 13.
        startThread(new PsychicTestThread(handler, sharedPreferencesHelper.getStringValue("CookCode"), qatype), QuTestActivity.this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_send:
                // Submission needs a category name on screen, and an empty label only brings up a
                // reminder.
                if (tv_qa_type_name.getText().toString() == null || ("").equals(tv_qa_type_name.getText().toString())) {
                    new QaPeopleRemDialog(QuTestActivity.this, "\n请先选择\n测试题目类型\n", "确定", "取消", remindDialog).show();
                } else {
                    new InterDialog(QuTestActivity.this, inteDialog).show();
                }

                break;
            case R.id.ll_ch:
                lists = new ArrayList<>();
                try {
                    // Copies the Name of each category in array order. A malformed entry stops the
                    // copy, and the picker then offers only the names read so far.
                    for (int i = 0; i < qaArray.length(); i++) {
                        JSONObject json = qaArray.getJSONObject(i);
                        lists.add(json.getString("Name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (lists.size() == 0 || lists == null) {
                    new QaPeopleRemDialog(QuTestActivity.this, "\n哇哦~\n你已经做完全部该类测试啦\n在个人页面可以查看测试结果哦~\n", "确定", "取消并返回", remindDialog).show();
                } else {
                    // The picker writes the chosen name into tv_qa_type_name and reports the
                    // choice to qaClickListener.
                    new OnePickerDialog(QuTestActivity.this,typename, lists, qaClickListener, tv_qa_type_name).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 所有测试弹窗
     */
    QaPeopleRemDialog.ClickListener remindDialog = new QaPeopleRemDialog.ClickListener() {
        @Override
        public void yesClick(int type) {
            // Only type 2 closes the activity, and any other type just dismisses the reminder.
            switch (type) {
                case 1:
                    break;
                case 2:
                    QuTestActivity.this.finish();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void noClick() {

        }
    };

    /**
     * 继续提交测试
     */
    InterDialog.ClickListener inteDialog = new InterDialog.ClickListener() {
        @Override
        public void yesClick(int type) {
            switch (type) {
                case 1:
                    try {
                        System.out.println("ansJson--->" + ansJson.toString());
                        // An empty ansJson means no option has been picked, so nothing is sent.
                        if (ansJson.length() != 0) {
                            // The answer array is sent as URL-encoded UTF-8 JSON along with CusID
                            // and CookCode, and the reply arrives as msg.what 15.
                            startThread(new QuAnswerThread(handler, QuTestActivity.this,
                                    sharedPreferencesHelper.getStringValue("CusID"), sharedPreferencesHelper.getStringValue("CookCode"),
                                    URLEncoder.encode(ansJson.toString(), "UTF-8")), QuTestActivity.this);
                        } else {
                            Toast.makeText(QuTestActivity.this, "请答题后提交！", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // If encoding or starting the request throws, the recorded answers are
                        // dropped and the user must answer again.
                        ansJson = new JSONArray();
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }

        @Override
        public void noClick() {
        }
    };

    /**
     * 测试类型选择弹窗-确认监听器
     */
    OnePickerDialog.ClickListener qaClickListener = new OnePickerDialog.ClickListener() {
        @Override
        public void yesClick(TextView tv,String qatypename, int checkNum) {
            tv.setText(qatypename);
            try {
                // checkNum indexes qaArray directly, which works because lists was built from
                // qaArray in the same order. If the lookup fails, qcid keeps its earlier value.
                qcid = qaArray.getJSONObject(checkNum).getString("id");
                System.out.println("qcid--->" + qcid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (qcid != null) {
                // Answers from the previous category must not be sent with the new one, so they
                // are cleared before its questions load.
                ansJson = new JSONArray();
                startThread(new AllTestQuThread(handler, qcid, sharedPreferencesHelper.getStringValue("CookCode")), QuTestActivity.this);
            }

        }

        @Override
        public void noClick() {

        }
    };

    /**
     * 网络请求返回消息处理
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each reply first closes the progress dialog and then parses msg.obj as a JSON
            // object. A parse failure ends handling of that message.
            ProgressDialogOperate.dismissProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                System.out.println("jsonObject---->" + jsonObject);
                switch (msg.what) {
                    case 13://心理测试
                        retultArray = new JSONArray();
                        // qaArray is reset before "Data" is read. If Data is empty,
                        // getJSONObject(0) throws and qaArray stays empty, so the picker later
                        // reports that every test is done.
                        qaArray = new JSONArray();
                        array = jsonObject.getJSONArray("Data");
                        String Name = array.getJSONObject(0).getString("Name");
                        qcid = array.getJSONObject(0).getString("id");

                        tv_qa_type_name.setText(Name);
                        // The first category is loaded automatically, so questions appear before
                        // the user opens the picker.
                        startThread(new AllTestQuThread(handler, qcid, sharedPreferencesHelper.getStringValue("CookCode")), QuTestActivity.this);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            qaArray.put(json);
                        }
                        System.out.println("qaArray   ->" + qaArray);
                        break;
                    case 14://心理测试
                        // A "Data" value of the string "null" means the category has no questions,
                        // so the old ones are removed.
                        if (jsonObject.getString("Data").equals("null")) {
                            ll_qa.removeAllViews();
                        } else {
                            anArray = jsonObject.getJSONArray("Data");
                            addAn();
                        }
                        break;
                    case 15:
                        // optJSONObject returns null when "Data" is missing or not an object, and
                        // that case shows the server's Message instead.
                        JSONObject answer = jsonObject.optJSONObject("Data");
                        if (answer != null) {
                            String Judge = answer.getString("Judge");
                            String JudgeTitle = answer.getString("JudgeTitle");
                            Prints.i("JudgeTitle", "=============>" + JudgeTitle);
                            Intent intent = new Intent(QuTestActivity.this, QaResultActivity.class);
                            intent.putExtra("cusID", GSApplication.getInstance().getCuid());
                            intent.putExtra("qcid", qcid);
                            intent.putExtra("qatype", qatype);
                            System.out.println("qcid  qatype : "+qcid+"  " +qatype);
                            intent.putExtra("qatypename",tv_qa_type_name.getText().toString());
                            intent.putExtra("Judge", Judge);
                            intent.putExtra("JudgeTitle", JudgeTitle);
                            // The result screen gets the category, type and verdict. The test
                            // screen then finishes so the user cannot go back to it.
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(QuTestActivity.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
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
     * Goes through retultArray and compares each QcID with qcid. On the first match it shows a
     * reminder and stops, and entries that cannot be read are skipped.
     */
    private void isTested() {
        for (int i = 0; i < retultArray.length(); i++) {
            try {
                String TestedQcid = retultArray.getJSONObject(i).getString("QcID");
                if (qcid.equals(TestedQcid)) {
                    new QaPeopleRemDialog(QuTestActivity.this, "\n你已经做过此类测试题\n请选择其他未做过的类型\n进行测试\n", "确定", "取消", remindDialog).show();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加心理测试题目及选项
     */
    private void addAn() throws JSONException {
        // Clears the rows of any earlier category so that switching categories does not stack
        // question lists.
        ll_qa.removeAllViews();
        if (anArray != null) {
            for (int i = 0; i < anArray.length(); i++) {
                final JSONObject json = anArray.getJSONObject(i);
                View view = LayoutInflater.from(QuTestActivity.this).inflate(R.layout.item_qa_an, null);
                TextView tv_qa = (TextView) view.findViewById(R.id.tv_qa);
                RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
                // Questions are numbered from 1 in array order, so entry 0 shows as "1.".
                tv_qa.setText((i + 1) + "." + json.getString("Question"));
                String anSelect = json.getString("anSelect");
                final String QuID = json.getString("QuID");
                // The options come from one '#'-separated string. For example "Yes#No#Maybe" gives
                // three radio buttons.
                String[] select = anSelect.split("#");
                for (int j = 0; j < select.length; j++) {
                    RadioButton rb = new RadioButton(QuTestActivity.this);
                    // Button ids are the option index plus 1000, so the listener can recover the
                    // index. The same ids repeat in every group, but each RadioGroup tracks only
                    // its own buttons.
                    rb.setId(j + 1000);
                    RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = 10;
                    rb.setButtonDrawable(R.drawable.cb_qa);
                    rb.setPadding(40, 5, 5, 5);
                    rb.setText(select[j]);
                    Color mColor = new Color();
                    rb.setTextColor(mColor.rgb(163, 160, 160));
                    rg.addView(rb, lp);
                }
                rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        JSONObject anJson = new JSONObject();
                        // A RadioGroup reports -1 when its check is cleared, and that case is not
                        // recorded.
                        if (i > 0) {
                            try {
                                anJson.put("qcId", qcid);
                                anJson.put("quId", QuID);
                                // Converts the id back to an option index. For example id 1002,
                                // the third option, is stored as answer "2".
                                anJson.put("answer", String.valueOf((i - 1000)));
                                anJson.put("text", "");
                                // A selection replaces any earlier entry with the same quId, and
                                // is appended otherwise.
                                int k = 0;
                                // k stops either at the matching entry or at ansJson.length().
                                // With entries for quIds A and B, answering B gives k = 1, while a
                                // new quId C gives k = 2, which is the append position.
                                while (k < ansJson.length() && !QuID.equals(ansJson.getJSONObject(k).getString("quId"))) {
                                    k++;
                                }
                                ansJson.put(k, anJson);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Each row is added in question order, and its listener keeps its own QuID so that
                // answers stay tied to their questions.
                ll_qa.addView(view);
            }
        }
    }
}
