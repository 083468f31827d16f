/*
 * Lists notification categories with unread counts, matching the server keys Activity, Friend,
 * Like, Comment and Visit. Rows come from two parallel resource arrays. Counts are first copied
 * from the local record in SpeakDBManager and, when the view is created, also fetched through
 * GetLikeFriendListThread, whose reply is written to both the rows and the database. Tapping a row
 * updates its stored record and broadcasts a notification-clear request. Row 0 then switches
 * HomeActivity to tab 1, while rows 1 to 4 open NotifyNewFriendActivity with their index as
 * "NOTIFY".
 */
package com.sybetia.pczylove.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.NotifyNewFriendActivity;
import com.sybetia.pczylove.adapter.NotificationAdapter;
import com.sybetia.pczylove.dbhelper.SpeakDBManager;
import com.sybetia.pczylove.model.NotificationMsgBean;
import com.sybetia.pczylove.model.db.NotifyBean;
import com.sybetia.pczylove.thread.GetLikeFriendListThread;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.ResourceUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends PublicFragment implements
        HomeActivity.IRefreshMessage {

    /**
     * Hides PublicFragment.view; this fragment fills its own field.
     */
    private View view;
    private ListView listView;
    private ArrayList<NotificationMsgBean> notifyList;
    private NotificationAdapter adapter;
    /**
     * Sent after each unread-count response.
     */
    Intent msgIntent = new Intent("com.sybetia.pczylove.MESSAGE_RECEIVED_ACTION");

    /**
     * bind resource
     */
    private int notify_icon_array[];
    /**
     * Parallel to notify_icon_array: entry i of each describes row i, so the icon array must be at
     * least as long as this one.
     */
    private int notify_msg_array[];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notification_msg, null);
        listView = (ListView) view.findViewById(R.id.lv_notify_msg);
        initData();
        // true: show cached counts now and also request fresh ones from the server.
        updateData(true);
        return view;
    }

    private void initData() {
        notify_icon_array = ResourceUtil.getResourceArray(
                R.array.NotifyMsgIcon, getActivity(), notify_icon_array);
        notify_msg_array = ResourceUtil.getResourceArray(R.array.NotifyMsgArray,
                getActivity(), notify_msg_array);

        notifyList = new ArrayList<NotificationMsgBean>();
        // The row count follows the message array, but updateData and processJsonMsg address rows
        // 0 to 4 directly, so the array needs at least five entries.
        for (int i = 0; i < notify_msg_array.length; i++) {
            NotificationMsgBean bean = new NotificationMsgBean();
            bean.setTvResId(notify_msg_array[i]);
            bean.setIvResId(notify_icon_array[i]);
            notifyList.add(bean);
        }

        adapter = new NotificationAdapter(getActivity(), notifyList, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Prints.d("zeus", "itemclck");
            Intent intent = new Intent();
            switch (position) {
                case 0:
                    // Updates the stored record for this row, then re-reads the counts from it.
                    SpeakDBManager.updateNotifyItem(position);
                    updateData(false);
                    // 活动推荐
                    HomeActivity activity = ((HomeActivity) getActivity());
                    activity.getTabAdaper().showCurrentTab(1);
                    activity.getTabAdaper().switchTab(1);
                    notifyClearItem();
                    return;
                case 1:
                    // 新朋友
                    intent.putExtra("NOTIFY", 1);
                    break;
                case 2:
                    // 赞
                    intent.putExtra("NOTIFY", 2);
                    break;
                case 3:
                    // 评论
                    intent.putExtra("NOTIFY", 3);
                    break;
                case 4:
                    // 访客
                    intent.putExtra("NOTIFY", 4);
                    break;
            }
            // 跳转到所点击类型的list
            SpeakDBManager.updateNotifyItem(position);
            notifyClearItem();
            updateData(false);
            intent.setClass(getActivity(), NotifyNewFriendActivity.class);
            startActivity(intent);
        }
    };

    /**
     * update list数量
     *
     * @param isLoad 是否用http读取数据
     */
    private void updateData(final boolean isLoad) {
        // Cached counts; when no record exists the rows keep their current numbers.
        NotifyBean bean = SpeakDBManager.getNotify();
        if (notifyList != null && bean != null) {
            // Row order is activity, friend, praised, comment, visitor, the same order
            // processJsonMsg uses for its JSON keys.
            notifyList.get(0).setNum(bean.getActivityCount());
            notifyList.get(1).setNum(bean.getFriendCount());
            notifyList.get(2).setNum(bean.getPraisedCount());
            notifyList.get(3).setNum(bean.getCommentCount());
            notifyList.get(4).setNum(bean.getVisitorCount());
            notifyDataChanged();

        }

        if (isLoad) {
            // MSG_FLAG_UNREAD is passed to the thread here and matched again in the handler below.
            startThread(
                    new GetLikeFriendListThread(handler, getActivity(), GetLikeFriendListThread.MSG_FLAG_UNREAD, 1),
                    getActivity());
        }
    }

    private void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Only ResultCode 1000 changes anything. For example, Data with Activity 2 and Visit 5 sets
     * row 0 to 2 and row 4 to 5 and stores all five values via updateAll. A missing key throws
     * before updateAll, so rows set earlier change but the database does not.
     */
    protected void processJsonMsg(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.getInt("ResultCode") == 1000) {
                JSONObject jsonObject = json.getJSONObject("Data");
                notifyList.get(0).setNum(jsonObject.getInt("Activity"));
                notifyList.get(1).setNum(jsonObject.getInt("Friend"));
                notifyList.get(2).setNum(jsonObject.getInt("Like"));
                notifyList.get(3).setNum(jsonObject.getInt("Comment"));
                notifyList.get(4).setNum(jsonObject.getInt("Visit"));
                SpeakDBManager.updateAll(jsonObject.getInt("Activity"),
                        jsonObject.getInt("Friend"), jsonObject.getInt("Like"),
                        jsonObject.getInt("Comment"), jsonObject.getInt("Visit"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Closes the dialog opened by startThread before handling the result.
            ProgressDialogOperate.dismissProgressDialog();
            String jsonStr = msg.obj.toString();

            switch (msg.what) {
                case GetLikeFriendListThread.MSG_FLAG_UNREAD:
                    processJsonMsg(jsonStr);
                    // If the reply arrives after the fragment is detached, getActivity() is null
                    // and the broadcast is skipped.
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(msgIntent);
                    }
                    break;
            }
            // Runs for every message code, so the list redraws after any reply.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void refreshItemCount(String cusId) {
    }

    @Override
    protected void ClickListener(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 通知栏刷新
     */
    @Override
    public void refreshNotifyItem(String cusId) {
        // false: re-read cached counts only, with no network request.
        updateData(false);
    }

    /**
     * 推送通知栏清除
     */
    private void notifyClearItem() {
        // Sent on each row click; the "action" extra asks the receiver to delete the pushed
        // notification.
        Intent intentReceiver = new Intent("Intent_Action_Openfire_msg");
        intentReceiver.putExtra("action", "broad_notify_delete");
        getActivity().sendBroadcast(intentReceiver);
    }
}
