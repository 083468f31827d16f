/*
 * Shows a sign-up form for an event and submits it. Submitting checks that phone, company and name
 * are filled in. It then either starts ActivityApplyOrderThread directly, when the fee held by
 * GSApplication parses to zero, or opens PayMergeActivity with the three values as extras. The
 * thread replies through handler, where message 74 carries JSON and a ResultCode of 1000
 * broadcasts action.popwindow and closes the screen. A separate Timer-driven countdown, kept in
 * second and drawn by viewhandler, labels the verification-code view.
 */
package com.sybetia.pczylove.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.thread.ActivityApplyOrderThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名界面
 *
 */

public class ActivityRegistered extends DefaultActivity{
	//电话号，验证码，公司，姓名
	private EditText et_company_name,et_register_name,et_registered_erificationcode,et_registered_phone;
	private TextView tv_registered_erificationcode;
	private LinearLayout ll_registered;

	//提交 
	private TextView tv_registered;
	private ImageView iv_registered_back;
	/**
	 * Set to the current instance in onCreate so other code can reach this screen statically; it
	 * points at whichever instance was created last.
	 */
	public static Activity ActivityRe;
	
    private String erificationcode;
    private String phone;
    private String orgName;
    private String registerName;
    private String validateType="2";
    
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left on the verification-code countdown; viewhandler puts it back to 60 once it
     * reaches zero.
     */
    private int second = 60;
    private boolean feeFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.active_registered);
        ActivityRe=this;
		// initView must run before deal, because deal attaches listeners to the views that
		// initView looks up.
		initView();
		deal();		
	}
	
	private void startTimer(){
		// Cancels any running countdown first so two Timers do not both decrement second.
		stopTimer();
        timer = new Timer();
        //每秒倒计时一次
        timerTask = new TimerTask(){   
            @Override   
            public void run()   
            {     
            	// Runs on the Timer's own thread, so it only changes the counter and hands the
            	// label update to viewhandler on the UI thread.
            	--second;
            	viewhandler.sendEmptyMessage(0);
            }
        };   

        // No initial delay and a 1000 ms period: starting from 60, the label reads 59秒 at once and
        // reaches zero after 60 ticks.
        timer.schedule(timerTask,0,1000);   
    }
	private void stopTimer(){
		if(timer != null){
			timer.cancel();	
			timer = null;
			second = 0;
		}
	}

	private View.OnClickListener MyOnClickListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_registered:
				//提交报名信息，免费则直接报名，否则跳转支付
				erificationcode=et_registered_erificationcode.getText().toString();
				phone=et_registered_phone.getText().toString();
				orgName=et_company_name.getText().toString();
				registerName=et_register_name.getText().toString();
				// Checks run in the order phone, company, name, and only the first empty field is
				// reported.
				if (phone.equals("")) {
					Toast.makeText(ActivityRegistered.this, "手机号不能为空", 0).show();
				}else if (orgName.equals("")) {
					Toast.makeText(ActivityRegistered.this, "公司或单位不能为空", 0).show();
				}else if (registerName.equals("")) {
					Toast.makeText(ActivityRegistered.this, "姓名不能为空", 0).show();
				}else {
					// The fee is a string from GSApplication and must parse as a double. Exactly
					// 0.0 means a free event, which is registered straight away with an empty
					// final argument.
					if (0.0==Double.parseDouble(GSApplication.getInstance().getFee())) {
						startThread(new ActivityApplyOrderThread(handler, ActivityRegistered.this, 
								GSApplication.getInstance().getCuid(), GSApplication.getInstance().getCookCode(),
								phone, orgName, registerName, GSApplication.getInstance().getActivityID(),""), ActivityRegistered.this);					
					}else
					{	
						// Paid events pass the form values to PayMergeActivity, and this screen
						// stays open underneath.
						Intent intent = new Intent(ActivityRegistered.this, PayMergeActivity.class);
						intent.putExtra("Phone", phone);
						intent.putExtra("orgName", orgName);
						intent.putExtra("registerName", registerName);
						startActivity(intent);					
					}
				}
				break;	
			case R.id.iv_registered_back:
				finish();
				break;
			}
		}
	};
	
	private void deal(){
		tv_registered.setOnClickListener(MyOnClickListener);
		iv_registered_back.setOnClickListener(MyOnClickListener);
	}
	
	private void initView(){
		et_company_name=(EditText) findViewById(R.id.et_company_name);
		et_register_name=(EditText) findViewById(R.id.et_register_name);
		
		
		et_registered_phone=(EditText) findViewById(R.id.et_registered_phone);
		
		//自动弹出软键盘
		et_registered_phone.setFocusable(true);
		et_registered_phone.setFocusableInTouchMode(true);
		et_registered_phone.requestFocus();
		// Shows the keyboard on entry and resizes the layout so the form stays visible above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	
		et_registered_erificationcode=(EditText) findViewById(R.id.et_registered_erificationcode);
		tv_registered_erificationcode=(TextView) findViewById(R.id.tv_registered_erificationcode);
		
		tv_registered=(TextView) findViewById(R.id.tv_registered);
		
		iv_registered_back = (ImageView) findViewById(R.id.iv_registered_back);

	}

    /**
     * Created with the activity on the UI thread, so the worker thread's reply can touch views
     * here.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The progress dialog is dismissed for every incoming message, whatever its what code.
            ProgressDialogOperate.dismissProgressDialog();
            switch (msg.what) {
                case 74:
                	String strJson = msg.obj.toString(); 
        			JSONObject jsonObject;
        			try {
        				jsonObject = new JSONObject(strJson);
        			
        				// 1000 is the success code; any other value shows the server's Message
        				// text. A reply missing these keys lands in the JSONException branch and
        				// shows no toast.
        				if( jsonObject.getInt("ResultCode")==1000)
        				{  
        					Toast.makeText(ActivityRegistered.this, "报名成功", 0).show();    
        					Intent intent=new Intent();
        					// Lets any receiver registered for action.popwindow react to the
        					// successful sign-up before this screen finishes.
        					intent.setAction("action.popwindow");
        					sendBroadcast(intent);
        					finish();
        				}
        				else
        				{
        					String content = jsonObject.getString("Message");
        					Toast.makeText(ActivityRegistered.this, content, 0).show();
        				}
        			} catch (JSONException e) {
        				e.printStackTrace();
        			}         
                    break;      
            }
        }

    };

    //验证码倒计时
    Handler viewhandler= new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {  
        	switch (msg.what) {
    		case 0:
    			// At zero the timer is stopped, the label offers a new request, the view is
    			// re-enabled and the counter is reset to 60 for the next run. Otherwise the view
    			// shows the remaining seconds and stays disabled.
    			if(second == 0){
    				stopTimer();
    				tv_registered_erificationcode.setText("重新获取验证码");
    				second = 60;
    				tv_registered_erificationcode.setEnabled(true);
    				
    			}else{
    				tv_registered_erificationcode.setText(second+"秒");
    				tv_registered_erificationcode.setEnabled(false);
    			}
    			break;
    		default:
    			break;
    		}
        }

    };


}
