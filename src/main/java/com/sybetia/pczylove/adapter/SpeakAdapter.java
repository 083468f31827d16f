/*
 * Binds a list of ChatMsgBean messages to the rows of a conversation screen. Each message goes on
 * the received side or the sent side depending on getIsCuid, and shows either as an image loaded
 * from a URL or as text with emoji spans. getView reuses inflated rows through an ItemView holder
 * kept in the view tag. It adds a time header before the first row and before any row for which
 * MUtil.ifTime5Minute reports true against the previous row. Long-pressing a sent text message
 * opens a popup menu whose delete action changes the database and the shared list, then updates or
 * deletes the conversation entry.
 */
package com.sybetia.pczylove.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.ImageShowActivity;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.dbhelper.ChatMsgBean;
import com.sybetia.pczylove.dbhelper.SpeakDBManager;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.MUtil;
import com.sybetia.pczylove.util.PCMsgTextUtil;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.emoji.FaceConversionUtil;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SpeakAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private String myAvatar;
    private String uAvatar;
    /**
     * Prefix put in front of the image path taken from a message body to form the URL given to
     * ImageLoader.
     */
    private String httpHead = "http://";
    /**
     * Scratch field written just before each ClickListener is created; the listener copies it at
     * construction, so each listener keeps the URL of its own row.
     */
    private String imgUrl;
    /**
     * The same list object the caller passed in; the delete action in moActionSelected removes
     * from it directly, so the caller's list changes as well.
     */
    private ArrayList<ChatMsgBean> list;
    /**
     * One set of display options shared by every image load in this adapter, with the same
     * placeholder drawable for loading, empty URI and failure.
     */
    DisplayImageOptions options = ImageLoaderInit.customOptions(R.drawable.image_recfragment_hear, R.drawable.image_recfragment_hear,
            R.drawable.image_recfragment_hear);
    ImageLoader imageLoader = ImageLoader.getInstance();

    public SpeakAdapter(Context context, ArrayList<ChatMsgBean> list, String myAvatar, String uAvatar) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.myAvatar = myAvatar;
        this.uAvatar = uAvatar;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift after a message is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemView itemView = null;
        // Child views are looked up only for a newly inflated row; a recycled row brings its
        // ItemView back through the tag, so each branch below sets visibility on the views it
        // uses, because a recycled row may still show another message's state.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_speak, null);
            itemView = new ItemView();
            itemView.ll_you = (RelativeLayout) convertView.findViewById(R.id.ll_you);
            itemView.iv_you_head = (ImageView) convertView.findViewById(R.id.iv_you_head);
            itemView.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
            itemView.iv_you_image = (ImageView) convertView.findViewById(R.id.iv_you_image);
            itemView.linear_main = (LinearLayout) convertView.findViewById(R.id.linear_main);

            itemView.iv_me_image = (ImageView) convertView.findViewById(R.id.iv_me_image);
            itemView.iv_send_state = (ImageView) convertView.findViewById(R.id.iv_sendstate);
            itemView.ll_my = (RelativeLayout) convertView.findViewById(R.id.ll_my);
            itemView.iv_my_head = (ImageView) convertView.findViewById(R.id.iv_my_head);
            itemView.tv_my_msg = (TextView) convertView.findViewById(R.id.tv_my_msg);
            itemView.tv_title = (TextView) convertView.findViewById(R.id.text_tiele);
            itemView.iv_rexdy_imge = (ImageView) convertView.findViewById(R.id.iv_recd_image);
            itemView.rl_time_tips = (RelativeLayout) convertView.findViewById(R.id.rl_msg_time_tips);
            itemView.tv_time_tips = (TextView) convertView.findViewById(R.id.tv_msg_time_tips);
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();

        }

        final ChatMsgBean speak = list.get(position);

        // A getIsCuid value of "1" marks a received message shown in the ll_you block; any other
        // value is shown as sent by the local user.
        if (speak.getIsCuid().equals("1")) {
            itemView.ll_my.setVisibility(View.GONE);
            itemView.ll_you.setVisibility(View.VISIBLE);
            // 收到信息后，判断是否是图片消息，处理图片
            if (speak.getType().equals(ChatMsgBean.MessageType.image.toString())) {
                itemView.tv_msg.setVisibility(View.GONE);
                itemView.iv_you_image.setVisibility(View.VISIBLE);
                imgUrl = httpHead + speak.getMsg().substring(speak.getMsg().indexOf("]") + 1);
                imageLoader.displayImage(imgUrl, itemView.iv_you_image, options);
                // The new ClickListener reads imgUrl now, right after it was set for this row.
                itemView.iv_you_image.setOnClickListener(new ClickListener(1));
            } else {
                // 普通文本聊天信息的TextView显示
                itemView.tv_msg.setVisibility(View.VISIBLE);
                itemView.iv_you_image.setVisibility(View.GONE);

                SpannableString spannableString = FaceConversionUtil.getInstace()
                        .getExpressionString(context, speak.getMsg());
                itemView.tv_msg.setText(spannableString);
            }

            imageLoader.displayImage(uAvatar, itemView.iv_you_head, options);

            GSApplication.getInstance().getuAvatar();
            // 点击头像跳转到对方的个人页面
            itemView.iv_you_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, IndividualCenterActivity.class);
                    intent.putExtra("cusID", speak.getEcuid());
                    context.startActivity(intent);
                }
            });

        } else {

            // 发送消息之后，对状态的处理
            if (speak.getSendState() == 2) {
                itemView.iv_send_state.setVisibility(View.VISIBLE);
            } else {
                itemView.iv_send_state.setVisibility(View.GONE);
            }

            itemView.ll_my.setVisibility(View.VISIBLE);
            itemView.ll_you.setVisibility(View.GONE);

            // 发出信息后，判断是否是图片消息，处理图片
            if (speak.getType().equals(ChatMsgBean.MessageType.image.toString())) {
                itemView.tv_my_msg.setVisibility(View.GONE);
                itemView.iv_me_image.setVisibility(View.VISIBLE);
                // linear_main is hidden for images, so the long-press menu can only be reached
                // from sent text messages.
                itemView.linear_main.setVisibility(View.GONE);
                imgUrl = httpHead + speak.getMsg().substring(speak.getMsg().indexOf("]") + 1);
                imageLoader.displayImage(imgUrl, itemView.iv_me_image, options);
                itemView.iv_me_image.setOnClickListener(new ClickListener(0));
            } else {
                // 普通文本聊天信息的TextView显示
                itemView.tv_my_msg.setVisibility(View.VISIBLE);
                itemView.iv_me_image.setVisibility(View.GONE);
                itemView.linear_main.setVisibility(View.VISIBLE);
                setSpannable(itemView.tv_my_msg, speak.getMsg());
                // The listener is rebuilt on each bind so it refers to this row's message and
                // position, not those of the message that used the view before.
                itemView.linear_main.setOnLongClickListener(new LongClick(speak, itemView.linear_main, position));
            }

            // A bitmap held by GSApplication takes precedence; the myAvatar URL is loaded only
            // when none is held.
            if (GSApplication.getInstance().getMyAvatar() == null) {

                imageLoader.displayImage(myAvatar, itemView.iv_my_head, options);
            } else {
                itemView.iv_my_head.setImageBitmap(GSApplication.getInstance().getMyAvatar());
            }
        }

        String timeNow = list.get(position).getTime();
        // The first row always gets a time header.
        if (position == 0) {
            itemView.rl_time_tips.setVisibility(View.VISIBLE);
            itemView.tv_time_tips.setVisibility(View.VISIBLE);
            itemView.tv_time_tips.setText(MUtil.getTimeHour(timeNow));
        }
        if (position > 0) {
            String timePre = list.get(position - 1).getTime();
            // Later rows show the header only when MUtil.ifTime5Minute reports true for the
            // previous and current times, and hide it otherwise, so a recycled row does not keep
            // an old header.
            if (MUtil.ifTime5Minute(timePre, timeNow)) {
                itemView.rl_time_tips.setVisibility(View.VISIBLE);
                itemView.tv_time_tips.setVisibility(View.VISIBLE);
                itemView.tv_time_tips.setText(MUtil.getTimeHour(timeNow));
            } else {
                itemView.rl_time_tips.setVisibility(View.GONE);
                itemView.tv_time_tips.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * <P>
     * 添加表情到聊天界面。
     * </P>
     *
     * @param tv
     * @param msg
     */
    private void setSpannable(TextView tv, String msg) {
        // Emoji codes in msg become image spans through FaceConversionUtil, the same conversion
        // used inline for received text.
        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, msg);
        tv.setText(spannableString);
    }

    /**
     * Opens ImageShowActivity for the captured url; flags 0 (sent) and 1 (received) act the same,
     * and any other flag does nothing.
     */
    class ClickListener implements View.OnClickListener {
        int flag;
        /**
         * Set when the listener is constructed, from imgUrl as it stands at that moment.
         */
        final String url = imgUrl;

        public ClickListener(int flag) {
            this.flag = flag;
        }

        @Override
        public void onClick(View v) {
            switch (flag) {
                case 0:
                case 1:
                    Intent intent = new Intent(context, ImageShowActivity.class);
                    // A '#' is appended to the URL before it is passed under "filename".
                    intent.putExtra("filename", url + "#");
                    context.startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Shows the msg_pop_menu popup anchored at v, with delete and copy actions for the message
     * speak at the given position.
     */
    private void moActionSelected(final ChatMsgBean speak, Object object, View v, final int position) {
        PopupMenu pMenu;
        final int currPosition = position;
        pMenu = new PopupMenu(context, v);
        pMenu.inflate(R.menu.msg_pop_menu);
        pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();

                switch (id) {
                // 删除当前会话消息
                    case R.id.item_delete_msg:
                        // The database row is matched by message text, read flag, type and isCuid
                        // rather than by an id.
                        SpeakDBManager.deleteMsg(context, speak.getMsg(), speak.getIsread(), speak.getType(),
                                speak.getIsCuid());
                        // Removes the first element equal to speak, then refreshes the list view.
                        list.remove(speak);
                        notifyDataSetChanged();
                        // 若删除之后没有消息，删除会话条目
                        if (list.size() == 0) {
                            SpeakDBManager.deleteChat(context, speak.getEcuid(), speak.getIsCuid());
                            Prints.i("zeus", "size" + SpeakDBManager.getChatList(context, speak.getEcuid(), 20).size());
                            SpeakDBManager.getChatList(context, speak.getEcuid(), 20);
                        } else {
                            // 动态修改会话条目的最近消息
                            if (currPosition == list.size()) {
                                // After removal, currPosition equal to the new size means the
                                // deleted message was the last one; e.g. with 3 messages, deleting
                                // position 2 leaves size 2, so list.get(1) becomes the
                                // conversation's latest message, while deleting an earlier message
                                // leaves the entry untouched.
                                String showMsg = list.get(position - 1).getMsg();
                                SpeakDBManager.updateChatList(context, speak.getEcuid(), showMsg, 0);

                                // Tells receivers of "Intent_Action_Openfire_msg" that a message
                                // in this user's conversation was deleted, with iscuid fixed at
                                // "0".
                                Intent intentReceiver = new Intent("Intent_Action_Openfire_msg");
                                intentReceiver.putExtra("user", speak.getEcuid());
                                intentReceiver.putExtra("iscuid", "0");
                                intentReceiver.putExtra("action", "broad_msg_delete");
                                context.sendBroadcast(intentReceiver);
                            }
                        }
                        break;
                    case R.id.item_copy_msg:
                        // Copies the message text to the clipboard through PCMsgTextUtil, then
                        // logs what the clipboard now holds.
                        PCMsgTextUtil.copyContent(context, speak.getMsg().toString());
                        Prints.i(PCMsgTextUtil.getClipContent(context));
                        break;
                    default:
                        break;

                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });
        pMenu.show();
    }

    /**
     * Holder for the child views of one inflated row, stored in the row's tag so the lookups
     * happen once per row.
     */
    class ItemView {
        RelativeLayout ll_you;
        RelativeLayout rl_time_tips;
        TextView tv_time_tips;
        ImageView iv_you_head;
        TextView tv_msg;
        ImageView iv_you_image;
        ImageView iv_send_state;
        LinearLayout linear_main;

        RelativeLayout ll_my;
        ImageView iv_my_head;
        ImageView iv_me_image;
        TextView tv_my_msg;
        TextView tv_title;
        ImageView iv_rexdy_imge;
    }

    /**
     * Long-press handler that keeps the message and position of the row it was attached to and
     * opens the popup menu for them.
     */
    class LongClick implements View.OnLongClickListener {

        View v;
        ChatMsgBean speak;
        int position;

        public LongClick(ChatMsgBean speak, View v, int position) {
            // When v is null no field is set, leaving speak null and position 0.
            if (v != null) {
                this.v = v;
                this.speak = speak;
                this.position = position;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            moActionSelected(speak, new Object(), v, position);
            // Returns false, reporting the long press as not consumed.
            return false;
        }

    }

    /**
     * Refreshes the list the same way as the no-argument version, whatever i is.
     */
    public void notifyDataSetChanged(int i) {
        super.notifyDataSetChanged();
    }

}
