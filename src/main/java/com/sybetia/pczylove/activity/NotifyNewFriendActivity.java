/*
 * Shows one of four notification lists chosen by the NotifyChildBean.INT_FLAG extra: 1 new
 * friends, 2 praises, 3 comments, 4 visitors, as the titles set in initData name them.
 * GetLikeFriendListThread fetches page pageIndex and posts its reply to handler. The handler has
 * processJsonData turn the Data array into NotifyChildBean items appended to list, then refreshes
 * the adapter. Pulling from the end of the list asks for the next page, so pages pile up in list
 * in load order.
 */
package com.sybetia.pczylove.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.NotifyChildAdapter;
import com.sybetia.pczylove.model.NotifyChildBean;
import com.sybetia.pczylove.thread.GetLikeFriendListThread;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyNewFriendActivity extends DefaultActivity {

    /**
     * Selects which list is shown; it defaults to 1 and decides both the title and which fields
     * are read from each item.
     */
    private int FLAG_INTENT = 1;

    private PullToRefreshListView refreshListView;
    ArrayList<NotifyChildBean> list;
    NotifyChildAdapter adapter;

    /**
     * One-based page number. It is incremented before each pull-to-refresh load and never reset.
     */
    private int pageIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_new_friend);

        pageIndex = 1;

        addTitleView();
        setOneBtnBg(R.drawable.back);
        initView();
        initData();
    }

    /**
     * Both methods are empty and do not call super, so nothing is saved into or restored from the
     * bundle here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Only a ResultCode of 1000 is parsed; any other code, or a parse failure, adds nothing. An
     * empty Data array shows a toast. Each case reads its own extra fields, then setCommon fills
     * the shared ones and appends the bean.
     */
    private void processJsonData(int flag, String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.getInt("ResultCode") == 1000) {
                JSONArray jsonArray = json.getJSONArray("Data");
                if (jsonArray.length() <= 0) {
                    Toast.makeText(this, getResources().getString(R.string.get_net_data_empty), Toast.LENGTH_SHORT).show();
                } else {
                    switch (FLAG_INTENT) {
                        case 1:
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NotifyChildBean bean = new NotifyChildBean();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                bean.setAge(jsonObject.getString("Age"));
                                bean.setHeight(jsonObject.getString("High"));
                                setCommon(bean, jsonObject);
                            }
                            break;
                        case 2:
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NotifyChildBean bean = new NotifyChildBean();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                bean.setRightIcon(jsonObject.getString("Dynamic_images"));
                                bean.setPraisedStr("赞了");
                                setCommon(bean, jsonObject);
                            }
                            break;
                        case 3:
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NotifyChildBean bean = new NotifyChildBean();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                bean.setRightIcon(jsonObject.getString("Dynamic_images"));
                                bean.setComment(jsonObject.getString("newCommon"));
                                setCommon(bean, jsonObject);
                            }
                            break;
                        case 4:
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NotifyChildBean bean = new NotifyChildBean();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                bean.setAge(jsonObject.getString("Age"));
                                bean.setHeight(jsonObject.getString("High"));
                                // An IfReade of 0 stores the Number count as the visitor count;
                                // any other value stores -1.
                                if(jsonObject.getInt("IfReade") == 0){
                                    bean.setVisitorCount(jsonObject.getInt("Number"));
                                }else{
                                    bean.setVisitorCount(-1);
                                }
                                setCommon(bean, jsonObject);
                            }
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the fields that every list type has and appends the bean to list. list must already
     * exist, which initData ensures before any request is sent.
     */
    private void setCommon(NotifyChildBean bean, JSONObject jsonObject)
            throws JSONException {
        bean.setLeftIcon(jsonObject.getString("Avatar"));
        bean.setTime(jsonObject.getString("MessageTime"));
        bean.setUserName(jsonObject.getString("NickName"));
        bean.setCusId(jsonObject.getString("CusId"));
        bean.setDynamicID(jsonObject.getString("DynamicID"));
        list.add(bean);
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            ProgressDialogOperate.dismissProgressDialog();
            // A MSG_FLAG_MSG_EMPTY message is neither parsed nor ends the pull refresh.
            if (msg.what != GetLikeFriendListThread.MSG_FLAG_MSG_EMPTY) {
                String jsonStr = msg.obj.toString();
                processJsonData(msg.what, jsonStr);
                // This runs even when nothing was added, so the pull indicator stops once any
                // non-empty reply is handled.
                adapter.notifyDataSetChanged();
                refreshListView.onRefreshComplete();
            }
        };
    };

    private void initData() {
        // Without the flag extra nothing is set up or loaded: list and adapter stay null and no
        // request is sent.
        if (getIntent().hasExtra(NotifyChildBean.INT_FLAG)) {
            FLAG_INTENT = getIntent().getIntExtra(NotifyChildBean.INT_FLAG, 1);
            switch (FLAG_INTENT) {
                case 1:
                    setTopTitle(R.string.notify_item_friend);
                    break;

                case 2:
                    setTopTitle(R.string.notify_item_praised);
                    break;
                case 3:
                    setTopTitle(R.string.notify_item_comments);
                    break;
                case 4:
                    setTopTitle(R.string.notify_item_visitor);
                    break;
            }

            list = new ArrayList<NotifyChildBean>();
            adapter = new NotifyChildAdapter(this, list, false, FLAG_INTENT);
            refreshListView.setAdapter(adapter);

            refreshUnread();
        }
    }

    // 加载当前页的通知列表
    private void refreshUnread() {
        startThread(new GetLikeFriendListThread(handler, this, FLAG_INTENT, pageIndex), this);
    }

    private void initView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_new_friend);
        // Only pulling up from the bottom is enabled, and that loads the next page.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // For example, the first load uses page 1; the first pull asks for page 2,
                        // and its items go after the page 1 items.
                        pageIndex++;
                        refreshUnread();
                    }
                });
    }

}
