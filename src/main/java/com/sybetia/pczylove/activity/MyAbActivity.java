/*
 * Lists the current user's entries, taken from the "CityEvents" array of the reply, and reloads
 * them after one is added. ListAbThread is started with page Paper, which is 0 here, and four
 * empty strings. Its reply reaches hanlder, which builds a fresh MyAbAdapter each time and sets it
 * on the list.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.MyAbAdapter;
import com.sybetia.pczylove.thread.ListAbThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAbActivity extends DefaultActivity {

    private ListView listView;
    private MyAbAdapter abAdapter;
    private int Paper = 0;
    private JSONArray jsonArray;
    Handler hanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProgressDialogOperate.dismissProgressDialog();
            // Codes below 1000 carry JSON. Any higher code carries plain text, which is shown as a
            // toast.
            if (msg.what < 1000) {
                JSONObject json = null;
                try {
                    json = new JSONObject(msg.obj.toString());
                    switch (msg.what) {
                        case 21:
                            // A false result shows the server's "msg" and leaves the current list
                            // untouched.
                            if (json.getBoolean("result")) {
                                jsonArray = json.getJSONArray("CityEvents");
                                abAdapter = new MyAbAdapter(MyAbActivity.this,jsonArray);
                                listView.setAdapter(abAdapter);
                            } else {
                                Toast.makeText(MyAbActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                            }

                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(MyAbActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ab);
        addTitleView();
        setTopAll(R.drawable.image_back, R.string.my_ab, R.drawable.image_add_ab);
        initView();
        initValue();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);
    }

    private void initValue(){
        new ListAbThread(hanlder,this,GSApplication.getInstance().getCuid(),String.valueOf(Paper),"","","","").start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // Opens AddAbActivity with request code 3; the list is reloaded only when that screen
            // finishes with result code 3 as well.
            case R.id.btn_two:
                Intent intent = new Intent(this, AddAbActivity.class);
                startActivityForResult(intent,3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == 3){
            // Repeats the load from initValue; the new adapter replaces the whole old list rather
            // than adding to it.
            new ListAbThread(hanlder, this, GSApplication.getInstance().getCuid(), String.valueOf(Paper), "", "", "", "").start();
        }
    }
}
