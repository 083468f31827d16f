/*
 * Signs a user in either with a typed username and password or through a third-party platform
 * authorized via ShareSDK, then routes to the next screen. Click handlers start the work, either a
 * login thread or ThirdLogin.authorize. Replies come back as Messages to the shared handler, which
 * parses the JSON, saves the session values to SharedPreferencesHelper and GSApplication, and
 * picks the next activity. onCreate must run initView before initValue, because initValue attaches
 * listeners to the views found there. An intent extra reStart opens a dialog whose confirm button
 * clears the saved session.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnLoginListener;
import cn.sharesdk.onekeyshare.SignupNopage;
import cn.sharesdk.onekeyshare.UserInfo;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.UpdateDialog;
import com.sybetia.pczylove.thread.UserLoginThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends DefaultActivity {

    /**
     * What codes for third-party authorization results in handleMessage; they sit apart from the
     * reply codes 3 and 4 and from the timeout range that starts at 1000.
     */
    private static final int MSG_AUTH_CANCEL = 20;
    private static final int MSG_AUTH_ERROR = 30;
    private static final int MSG_AUTH_COMPLETE = 40;

    private EditText username, password;
    private CheckBox cb_check;
    private Boolean isCheckOn = false;
    ImageView ivLoginQQ, ivLoginWX, ivLoginSina, iv_eye_off, iv_eye_on;
    private Button bt_login ;


    private Boolean reStart = false;// 默认是无异常登陆
    /**
     * Refreshed from the stored Mobile value on each routed reply; a null or empty value sends a
     * case-3 reply to the phone binding screen.
     */
    String bindMobileNumble; // 绑定的手机号
    ThirdLogin thirdLogin;
    private SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * Runs on the looper of the thread that builds the activity, so replies touch views and toasts
     * on that thread; every message first closes the progress dialog, whatever its code.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressDialogOperate.dismissProgressDialog();
            switch (msg.what) {
                case MSG_AUTH_CANCEL: {
                    // 取消授权
                    Toast.makeText(LoginActivity.this, R.string.auth_cancel,
                            Toast.LENGTH_SHORT).show();
                }
                break;
                case MSG_AUTH_ERROR: {
                    // 授权失败
                    Toast.makeText(LoginActivity.this, R.string.auth_error,
                            Toast.LENGTH_SHORT).show();
                }
                break;
                case MSG_AUTH_COMPLETE: {
                    // 授权成功
                    Toast.makeText(LoginActivity.this, R.string.auth_complete,
                            Toast.LENGTH_SHORT).show();
                    // obj carries a two-element array: the platform name and the user data map
                    // returned by authorization.
                    Object[] objs = (Object[]) msg.obj;
                    String platform = (String) objs[0];
                    HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                    // The listener from setLoginListener returns true from onSignin, so once it is
                    // set this path always builds a SignupNopage; the progress dialog closed above
                    // is shown again while initData runs.
                    if (signupListener != null && signupListener.onSignin(platform, res)) {
                        SignupNopage signupPage = new SignupNopage(LoginActivity.this, handler);
                        signupPage.setOnLoginListener(signupListener);
                        signupPage.setPlatform(platform);
                        ProgressDialogOperate.showProgressDialog(LoginActivity.this);
                        signupPage.initData();
                    }
                }
                break;
                // Reply whose Data object is stored without any ResultCode check and then routed
                // with the phone-binding check turned on.
                case 3:
                    try {
                        ProgressDialogOperate.dismissProgressDialog();
                        JSONObject json = new JSONObject(msg.obj.toString());
                        JSONObject data = json.getJSONObject("Data");
                        // loginSuccessed must come first: it writes the Mobile value that
                        // loginOrCompleteData reads back.
                        loginSuccessed(data);
                        loginOrCompleteData(data, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        int resultCode = json.getInt("ResultCode");
                        // Only ResultCode 1000 counts as success; for example a reply with
                        // ResultCode 1001 just shows its Message text and leaves the screen open.
                        if (1000 == resultCode) {
                            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                            json = json.getJSONObject("Data");
                            json.getString("CusID");
                            loginSuccessed(json);
                            // false skips the phone-binding check and goes straight to
                            // transferLogin.
                            loginOrCompleteData(json, false);
                        } else {
                            Toast.makeText(LoginActivity.this, json.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    // 1000 及以上为超时
                    if (msg.what >= 1000) {
                        Toast.makeText(LoginActivity.this, "登录超时", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        // Chooses the next screen after a stored login. With isQQ true and no stored Mobile it
        // opens BindNumberActivity with isModify false; otherwise transferLogin decides. The login
        // screen is finished in every branch, even when transferLogin has already called
        // onBackPressed.
        private void loginOrCompleteData(JSONObject json, boolean isQQ)
                throws JSONException {

            bindMobileNumble = sharedPreferencesHelper.getStringValue("Mobile");

            if (isQQ) {
                if (bindMobileNumble == null || bindMobileNumble.equals("")) {
                    Prints.i("zeus", "hadMobile  addUser  ==   " + bindMobileNumble);

                    Intent intentFillTel = new Intent(LoginActivity.this,
                            BindNumberActivity.class);
                    intentFillTel.putExtra("isModify", false);
                    startActivity(intentFillTel);
                } else {
                    transferLogin(json);
                }
            } else {
                transferLogin(json);
            }
            finish();
        }

        // Copies the session fields from the Data object into preferences and into the
        // GSApplication singleton. A missing key throws JSONException before the later keys are
        // written; the handler catches it, so the screen stays open. The saved password is
        // whatever the password box holds at that moment, also for a third-party reply.
        private void loginSuccessed(JSONObject json) throws JSONException {
            sharedPreferencesHelper.putStringValue("CookCode",
                    json.getString("CookCode"));
            sharedPreferencesHelper.putStringValue("CusID",
                    json.getString("CusID"));
            sharedPreferencesHelper.putStringValue("Password", password.getText().toString());
            sharedPreferencesHelper.putStringValue("Mobile", json.getString("Mobile"));
            GSApplication.getInstance().setNickName(json.getString("NickName"));
            GSApplication.getInstance().setCuid(json.getString("CusID"));
            GSApplication.getInstance().setCookCode(json.getString("CookCode"));
            GSApplication.getInstance().setAvatar(json.getString("Avatar"));
        }
    };
    /**
     * Set in setLoginListener during onCreate; while it is null, an authorization-complete message
     * shows its toast and nothing more.
     */
    private OnLoginListener signupListener;
    /**
     * Static handle to the live login screen; set in onCreate and cleared in onDestroy.
     */
    public static Activity logActivity;

    // 初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        logActivity = this;
        addTitleView();

        initView();

        initValue();
    }

    @Override
    protected void onDestroy() {
        // Clear only if no newer LoginActivity has replaced the reference, so destroying an old
        // instance does not drop the new one.
        if (logActivity == this) {
            logActivity = null;
        }
        super.onDestroy();
    }

    // 初始化控件
    private void initView() {
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        ivLoginQQ = (ImageView) findViewById(R.id.image_login_qq);
        ivLoginWX = (ImageView) findViewById(R.id.image_login_wx);
        iv_eye_on = (ImageView) findViewById(R.id.iv_eye_on);
        iv_eye_off = (ImageView) findViewById(R.id.iv_eye_off);
        bt_login = (Button) findViewById(R.id.bt_login);
        // 是否有异常登陆
        Bundle extras = getIntent().getExtras();
        // No extras means a normal launch, so reStart stays false.
        if (extras != null) {
            reStart = extras.getBoolean("reStart");
        }
        if (reStart) {

            exitDialog(); // 提示在异地登录；
        }

        // Both boxes share one watcher, so the button background is recomputed from both boxes
        // whenever either one changes.
        password.addTextChangedListener(mTextWatcher);
        username.addTextChangedListener(mTextWatcher);
        ivLoginSina = (ImageView) findViewById(R.id.image_login_sina);

    }

    /**
     * 初始化值
     */
    private void initValue() {
        // Must be assigned before any handler message arrives, since loginSuccessed and
        // loginOrCompleteData read it.
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);

        ivLoginQQ.setOnClickListener(this);
        ivLoginWX.setOnClickListener(this);
        iv_eye_on.setOnClickListener(this);
        iv_eye_off.setOnClickListener(this);
        ivLoginSina.setOnClickListener(this);

        // ThirdLogin is handed the same handler that processes password-login replies.
        thirdLogin = new ThirdLogin(handler);
        setLoginListener();
        // 初始化SDK
        thirdLogin.initSDK(this);

    }

    private void setLoginListener() {
        signupListener = new OnLoginListener() {
            public boolean onSignin(String platform, HashMap<String, Object> res) {
                Prints.i("zeus", "res res" + res);
                return true;
            }

            public boolean onSignUp(UserInfo info) {
                Prints.i("zeus", "info info" + info);
                return true;

            }
        };
    }

    // 密码框显示时，光标停在最后
    private void cursorPosition() {
        // Places the caret at text.length(), the index after the last character, for example 6 for
        // a six-character password.
        CharSequence text = password.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }


    // 点击事件
    @SuppressWarnings("static-access")
    @Override
    public void onClick(View v) {

        super.onClick(v);
        // loginValidate returns false, so this return is not taken and every click reaches the
        // switch.
        if (loginValidate()) return;

        switch (v.getId()) {

            case R.id.iv_eye_off:
                iv_eye_off.setVisibility(View.GONE);
                iv_eye_on.setVisibility(View.VISIBLE);
                // HideReturnsTransformationMethod shows the text plainly; the eye icons swap so
                // the visible one offers the opposite action.
                password.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                cursorPosition();
                break;
            case R.id.iv_eye_on:
                iv_eye_on.setVisibility(View.GONE);
                iv_eye_off.setVisibility(View.VISIBLE);
                password.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                // 光标停在最后
                cursorPosition();
                break;

            // 微博登陆
            case R.id.image_login_sina:
                // Each platform is looked up by its SDK name and handed to the same authorize
                // call.
                Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                thirdLogin.authorize(sinaWeibo);
                break;
            // 微信登陆
            case R.id.image_login_wx:
                Platform wecChat = ShareSDK.getPlatform(Wechat.NAME);
                thirdLogin.authorize(wecChat);
                break;
            // qq登陆
            case R.id.image_login_qq:
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                thirdLogin.authorize(qq);
                break;
        }

    }

    private boolean loginValidate() {
        return false;
    }


    // 注册
    public void register(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    /**
     * 忘记密码
     */
    public void findpassword(View view) {
        Intent intent = new Intent(this, FindPassWordActivity.class);
        intent.putExtra("flag", "findPass");
        startActivity(intent);
    }


    // 登陆
    public void login(View view) {
        String usernamevalue = username.getText().toString();
        String passwordvalue = password.getText().toString();
        // Both fields must be non-empty, and then only one of them needs more than 5 characters.
        // So username abc with password 123456 (6 characters) starts the thread, while abc with
        // 12345 shows the length message.
        if (!TextUtils.isEmpty(usernamevalue) && !TextUtils.isEmpty(passwordvalue)) {
            if (usernamevalue.length() > 5 || passwordvalue.length() > 5) {
                startThread(new UserLoginThread(handler, this, usernamevalue, passwordvalue), this);
            } else {
                Toast.makeText(this, "用户名密码长度不正确", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, "用户名密码不能为空", Toast.LENGTH_LONG).show();
        }
    }

    private void transferLogin(JSONObject json) throws JSONException {

        // Boolean.valueOf is true only for the text true in any letter case; any other value, such
        // as 1 or an empty string, sends the user to AddUserInfoActivity.
        boolean flag = Boolean.valueOf(json
                .getString("IfBasicSave"));
        if (!flag) {
            Intent intent = new Intent(LoginActivity.this,
                    AddUserInfoActivity.class);
            startActivity(intent);

        } else {
            Intent intent = new Intent(LoginActivity.this,
                    HomeActivity.class);
            startActivity(intent);

            // Also leaves this screen after opening the home screen; the caller's finish()
            // follows.
            onBackPressed();
        }
    }


    /**
     * 提示异地登陆？
     */
    protected void exitDialog() {
        // Only the confirm button acts, by running exit(); the other button does nothing.
        UpdateDialog.ClickListener listener = new UpdateDialog.ClickListener() {
            @Override
            public void yesClick(int item) {
                exit();
            }

            @Override
            public void noClick() {

            }
        };
        UpdateDialog dialog = new UpdateDialog(this, listener, "您的账号在异地登录", "确定", "");
        dialog.show();

    }

    // 退出应用，清楚信息
    private void exit() {
        // Empties the stored CookCode and CusID and clears the platform via
        // SignupNopage.clearPlatfor; Password and Mobile stay stored.
        ExitApp();
        sharedPreferencesHelper.putStringValue("CookCode", "");
        sharedPreferencesHelper.putStringValue("CusID", "");
        SignupNopage.clearPlatfor();
    }

    /**
     * Only onTextChanged acts: the login button gets bg_btn_login11 while either box is empty and
     * bg_btn_login once both hold text.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(password.getText()) || TextUtils.isEmpty(username.getText())) {
                bt_login.setBackground(getResources().getDrawable(R.drawable.bg_btn_login11));
            } else {
                bt_login.setBackground(getResources().getDrawable(R.drawable.bg_btn_login));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
