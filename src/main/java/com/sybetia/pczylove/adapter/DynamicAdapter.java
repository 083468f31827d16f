/*
 * Binds each Dynamic post in the adapter's list to a row showing the poster's avatar and name,
 * either the post text or a profile card, a grid of attached images, liker avatars and a threaded
 * list of comments and replies. getView also wires click handlers that open a delete confirmation
 * or a comment or reply EditDialog, or start like, unlike, reply and delete background threads or
 * tasks. Reply and like results come back through the ICallBack held in mCallBack.
 * refreshCommentUI and refreshLikeUI turn a successful response into a Handler message carrying
 * the row index kept in mposition, and for likes also mflag. The adapter never changes the list
 * itself. Because mCallBack, mClickListener, jsonArray and likes are overwritten on every bind,
 * click handlers copy or pin what they need at click time.
 */
package com.sybetia.pczylove.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.LikeDynaActivity;
import com.sybetia.pczylove.activity.SpeakActivity;
import com.sybetia.pczylove.dialog.EditDialog;
import com.sybetia.pczylove.dialog.SimpleDialog;
import com.sybetia.pczylove.model.Dynamic;
import com.sybetia.pczylove.thread.AsyncTaskLike;
import com.sybetia.pczylove.thread.AsyncTaskReplyDynamic;
import com.sybetia.pczylove.thread.AsyncTaskUnlike;
import com.sybetia.pczylove.thread.DynamicCommentDelete;
import com.sybetia.pczylove.thread.DynamicDelete;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态列表适配器
 */
public class DynamicAdapter extends PCBaseAdapter<Dynamic> {

    protected static final int FLAG_ACTIVITY_NEW_TAS = 0;

    /**
     * Callback handed to the reply, like and unlike tasks. setTaskCallBack replaces it on every
     * getView call, so it belongs to the most recently bound row, except while a like click
     * briefly installs its own wrapper.
     */
    private ICallBack mCallBack;

    /**
     * Listener for top-level comments, rebuilt together with mCallBack on each bind; btnCommentDo
     * receives it when the comment button is clicked.
     */
    private EditDialog.ClickListener mClickListener;

    /**
     * Receives the result messages sent after a comment (what 104) or a like change (what 52), and
     * is also handed to the post and comment delete threads.
     */
    private Handler mHandler;

    // 为1时隐藏咨询按钮和个人信息
    private int FLAG_IN = 0;

    private int FLAG_IN2 = 0;

    // 点赞的人
    private JSONArray likes = new JSONArray();
    //  点赞的名字
    private String likesName = null;

    // 获取评论的数据
    private JSONArray jsonArray;
    // 获取回复的数据
    private JSONArray jsonArrayReply;

    // 动态 是否被点赞
    private int mflag;
    //  点击的动态的位置
    private int mposition;
    private Date date_n;
    private Date date_c;
    private long days;
    private String date_create;
    private String date_now;
    // 获取sharedPerferences
    SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Must be an Activity: getView and setGridHeight cast it to read the screen width, and it is
     * also used to start activities and show dialogs and toasts.
     */
    private Context context;
    private SimpleDateFormat sDateFormat;

    /**
     * FLAG_IN equal to 1 hides the consult button and the profile area on every row. The list goes
     * to the base adapter, and getView reads it through the inherited list field.
     */
    public DynamicAdapter(Context context, ArrayList<Dynamic> list, Handler handler, boolean change, int FLAG_IN, int FLAG_IN2) {
        super(context, list, change);
        this.mHandler = handler;
        this.context = context;
        this.FLAG_IN = FLAG_IN;
        this.FLAG_IN2 = FLAG_IN2;
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
    }

    /**
     * 设置任务回调方法
     *
     * @param holder
     */
    private void setTaskCallBack(final ViewHolder holder) {
        // Both fields are shared by the whole adapter, so each call points them at this holder
        // until a later bind replaces them again.
        mClickListener = getCommentListener();

        mCallBack = new ICallBack() {

            @Override
            public void onCommentFinish(String result, String content) {
                // The holder is passed along, but refreshCommentUI does not use it; the target row
                // is identified only by mposition.
                refreshCommentUI(holder, content, result);
            }

            @Override
            public void onLikeFinish(String result) {
                try {
                    // refreshLikeUI likewise ignores the holder and relies on mposition and mflag,
                    // which the like click handler pins before this runs.
                    refreshLikeUI(holder, result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * Row view cache stored as the convertView tag. getView still looks up every child view on
     * each bind, so only the holder instance is reused. flag1 starts true and gates the call to
     * setGridHeight.
     */
    class ViewHolder {
        ImageView iv_image_header;
        TextView tv_name;
        TextView tv_createtime;
        TextView tv_content;
        TextView tv_likes_name;
        TextView tv_like;
        LinearLayout la_rec;
        /***************
         * 评论人名字
         ***************/
        TextView tx_commnets_name1;
        TextView tx_commnets_name1_1;

        /***************
         * 评论内容
         ***************/
        TextView tx_commnets1;

        /*****************
         * 回复评论
         ********************/
        TextView tx_commnets_name;
        TextView tx_commnets;
        /************
         * 可以评论回复的布局
         ***********/
        LinearLayout ll_comment;
        // 动态图片布局
        LinearLayout ll_image_heard;
        // 点赞的头像布局
        LinearLayout ll_likes;
        // 评论的布局
        LinearLayout ll_mCommtemt;
        // 点赞的布局
        LinearLayout ll_like;
        // 咨询的布局
        LinearLayout ll_call;
        ImageView listView_123;
        Boolean flag1 = true;
        GridView gridView;
        // 动态的删除
        LinearLayout ll_delete;
        // 点赞和评论的布局
        LinearLayout ll_recover;
        // 个人信息显示布局
        LinearLayout ll_info;
        TextView tv_brief;
        TextView tv_others_age;
        TextView tv_others_edu;
        TextView tv_others_gender;
        TextView tv_others_height;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view that has no tag is treated like a new one, so a fresh holder and layout
        // are created.
        if (convertView == null || convertView.getTag() == null) {

            holder = new ViewHolder();
            // Inflating without a parent means the layout_ attributes on the root of the XML are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_dynamic_list_friend, null);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.iv_image_header = (ImageView) convertView.findViewById(R.id.iv_image_header);
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
        holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        holder.tv_likes_name = (TextView) convertView.findViewById(R.id.tv_likes_name);
        holder.tx_commnets_name1 = (TextView) convertView.findViewById(R.id.tx_commnets_name1);
        holder.tx_commnets_name1_1 = (TextView) convertView.findViewById(R.id.tx_commnets_name1_1);
        holder.tx_commnets1 = (TextView) convertView.findViewById(R.id.tx_commnets1);
        holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.asdfs);
        holder.ll_image_heard = (LinearLayout) convertView.findViewById(R.id.ll_image_heard);
        holder.ll_likes = (LinearLayout) convertView.findViewById(R.id.ll_image);
        holder.ll_mCommtemt = (LinearLayout) convertView.findViewById(R.id.ll_comment);
        holder.ll_like = (LinearLayout) convertView.findViewById(R.id.ll_like);
        holder.ll_call = (LinearLayout) convertView.findViewById(R.id.ll_call);
        holder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
        holder.tv_like = (TextView) convertView.findViewById(R.id.tv_like);
        holder.gridView = (GridView) convertView.findViewById(R.id.grid_item);
        holder.ll_recover = (LinearLayout) convertView.findViewById(R.id.ll_recover);
        holder.ll_info = (LinearLayout) convertView.findViewById(R.id.ll_info);
        holder.tv_brief = (TextView) convertView.findViewById(R.id.tv_brief);
        holder.tv_others_age = (TextView) convertView.findViewById(R.id.tv_others_age);
        holder.tv_others_edu = (TextView) convertView.findViewById(R.id.tv_others_edu);
        holder.tv_others_gender = (TextView) convertView.findViewById(R.id.tv_others_gender);
        holder.tv_others_height = (TextView) convertView.findViewById(R.id.tv_others_height);
        holder.la_rec = (LinearLayout) convertView.findViewById(R.id.la_rec);

        // A JSONException anywhere below skips the rest of the binding, but the view is still
        // tagged and returned, so the row can show partly refreshed content.
        try {
            // The consult button and profile area follow FLAG_IN first; the ownership check below
            // can hide the consult button again.
            if (FLAG_IN == 1) {
                holder.ll_call.setVisibility(View.GONE);
                holder.ll_info.setVisibility(View.GONE);
            } else {
                holder.ll_call.setVisibility(View.VISIBLE);
            }
            final Dynamic dynamicItem = list.get(position);
            Prints.i("zeus","is-match-11111"+dynamicItem.getIsMatchmaker());
            // A recycled row still holds the comment views of its previous item, so they are
            // cleared before the new ones are added.
            holder.ll_comment.removeAllViews();
            // jsonArray and likes are shared fields overwritten on every bind; anything a click
            // handler needs later is copied into a final local variable first.
            jsonArray = dynamicItem.getCommnets();
            // 点赞的人名字接口
            likes = dynamicItem.getLikes();
            // 评论和点赞都是空时,布局隐藏，两个为空的情况
            if(jsonArray.length() == 0 && likes.length() == 0){
                holder.ll_recover.setVisibility(View.GONE);
            }else {
                holder.ll_recover.setVisibility(View.VISIBLE);
            }

            // 当发布者为自己时,显示删除按钮，并隐藏咨询按钮
            if (!dynamicItem.getCusID().equals(GSApplication.getInstance().getCuid())) {
                holder.ll_delete.setVisibility(View.GONE);
            } else {
                holder.ll_delete.setVisibility(View.VISIBLE);
                holder.ll_call.setVisibility(View.GONE);
            }
            // 保存好动态id, 用来删除动态
            final String dynamicId = dynamicItem.getDcID();
            holder.ll_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mposition is written when the delete button is clicked, not at bind time, so
                    // the delete thread receives this row's list index.
                    mposition = position;
                    SimpleDialog dialog = new SimpleDialog(context, new SimpleDialog.ClickListener() {
                        @Override
                        public void yesClick(int position) {
                            // The dialog's own position argument is unused. The thread gets the
                            // cookie code, the captured post id, the saved list index and
                            // mHandler.
                            new DynamicDelete(mHandler, context, GSApplication.getInstance().getCuid(),
                                    GSApplication.getInstance().getCookCode(), dynamicId, mposition).start();

                        }

                        @Override
                        public void noClick() {
                        }
                    }, "温馨提示", "您确认要删除该动态");
                    dialog.show();
                }
            });
            // 点击评论后跳转后传递的参数
            final JSONArray jsonSlect = jsonArray;

            for (int i = 0; i <= jsonArray.length() - 1; i++) {
                jsonArrayReply = jsonArray.getJSONObject(i).getJSONArray("Replies");
                View view;
                String cusID;
                TextView tx_commnets1;

                // 先显示评论本身，再依次显示该评论下的回复
                int j = jsonArrayReply.length() - 1;
                Boolean mCom = true;
                do {
                    Log.i("feng", j + "");
                    view = inflater.inflate(R.layout.adapter_dynamic_list_aaa, null);
                    TextView tx_commnets_name = (TextView) view.findViewById(R.id.tx_commnets_name);
                    tx_commnets1 = (TextView) view.findViewById(R.id.tx_commnets);
                    //获取评论的id
                    String commentId = jsonArray.getJSONObject(i).getString("CommentID");

                    if (mCom) {
                        // 存入第一层评论的用户的名字
                        String nickName = jsonArray.getJSONObject(i).getString("NickName");
                        // 评论者名字
                        final int nickName_L = nickName.length();
                        //回复内容
                        String nickName_content = nickName + ": " + jsonArray.getJSONObject(i).getString("Content");
                        // 评论者id
                        cusID = jsonArray.getJSONObject(i).getString("CusID");
                        // 显示评论的评论者
                        // 设置局部字体颜色
                        SpannableString ss = new SpannableString(nickName_content);
                        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.bule1));
                        // Only the commenter's name, from character 0 up to its length, is drawn
                        // in the highlight colour; the colon and the text keep the default colour.
                        ss.setSpan(span, 0, nickName_L, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tx_commnets1.setText(ss);

                        mCom = false;
                    } else {
                        // 获取回复的评论的名字/回复
                        String nickName = jsonArrayReply.getJSONObject(jsonArrayReply.length() - 1 - j).getString("NickName");
                        String reNickName = jsonArrayReply.getJSONObject(jsonArrayReply.length() - 1 - j).getString("ReplyNickName");

                        commentId = jsonArrayReply.getJSONObject(jsonArrayReply.length() - 1 - j).getString("CommentID");
                        // The reply line is built as name, the two-character reply marker, the
                        // replied-to name, a colon and then the text.
                        String nickName_content = nickName + "回复" + reNickName + ": " + jsonArrayReply.getJSONObject(jsonArrayReply.length() - 1 - j).getString("Content");

                        cusID = jsonArrayReply.getJSONObject(jsonArrayReply.length() - 1 - j).getString("CusID");
                        final int nickName_L = nickName.length();
                        final int renickName_L = reNickName.length();
                        // 显示评论的评论者
                        // 设置局部字体颜色
                        SpannableString ss = new SpannableString(nickName_content);
                        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.bule1));
                        ss.setSpan(span, 0, nickName_L, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        //设置局部字体颜色
                        ForegroundColorSpan span1 = new ForegroundColorSpan(context.getResources().getColor(R.color.bule1));
                        // The second span starts after the name plus the two marker characters.
                        // For name Ann and replied-to name Bo: Ann covers 0-3, the marker 3-5 and
                        // Bo 5-7.
                        ss.setSpan(span1, nickName_L + 2, nickName_L + 2 + renickName_L, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tx_commnets1.setText(ss);
                        // Decrementing only on reply rows is what lets the first pass show the
                        // comment without using up a reply.
                        j--;
                    }
                    holder.ll_comment.addView(view);

                    final String sCusID = cusID;
                    final int k = i;
                    // Computed after the decrement, so st is 0 for the comment row and the reply
                    // index plus one for a reply row; with 2 replies the rows get 0, 1 and 2.
                    // mClickListener1 uses it to pick whom the new reply addresses.
                    final int st = jsonArrayReply.length() - 1 - j;
                    final String mCommentID = commentId;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ownership here uses the CusID from shared preferences. The author of
                            // the comment or reply gets a delete confirmation; anyone else gets a
                            // reply dialog.
                            if (sCusID.equals(sharedPreferencesHelper.getStringValue("CusID"))) {
                                mposition = position;
                                SimpleDialog dialog = new SimpleDialog(context, new SimpleDialog.ClickListener() {
                                    @Override
                                    public void yesClick(int position) {
                                        // Sends the captured CommentID, which for a reply row is
                                        // the reply's own id, together with the list index saved
                                        // at click time.
                                        new DynamicCommentDelete(mHandler, context, GSApplication.getInstance().getCuid(),
                                                GSApplication.getInstance().getCookCode(), mCommentID, mposition).start();
                                    }

                                    @Override
                                    public void noClick() {

                                    }
                                }, "温馨提示", "您确认要删除该评论么");
                                dialog.show();

                            } else {

                                mposition = position;

                                Log.i("feng", jsonSlect.toString());

                                try {
                                    // Passes the whole top-level comment and the row index st;
                                    // mClickListener1 expects them back as its jsonString and cuid
                                    // arguments.
                                    btnCommentDo1(jsonSlect.getJSONObject(k), st, mClickListener1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });


                } while (j >= 0);


            }
            // Reset because a recycled row would otherwise keep the previous item's like count;
            // the real count is set below only when there are likes.
            holder.tv_likes_name.setText("0");
            // 显示评论者的名字
            holder.tv_name.setText(dynamicItem.getNickName());
            // 显示评论的评论者的图标
            final String image_registration_head_path = dynamicItem.getCusAvartar();
            // Both the empty string and the literal text null mean the poster has no avatar.
            if (!image_registration_head_path.equals("") && !image_registration_head_path.equals("null")) {
                holder.iv_image_header.setTag(image_registration_head_path);

                // Avatars are disk-cached, sampled down by an integer factor and decoded as
                // RGB_565, which uses two bytes per pixel.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(image_registration_head_path, holder.iv_image_header, options);

                holder.iv_image_header.setScaleType(ScaleType.CENTER_CROP);
            } else {
                // Cancelling matters for recycled rows: a load started earlier for this ImageView
                // could otherwise finish later and replace the placeholder.
                ImageLoader.getInstance().cancelDisplayTask(holder.iv_image_header);
                holder.iv_image_header.setImageResource(R.drawable.image_registration_head);
            }
            holder.ll_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, IndividualCenterActivity.class);
                    intent.putExtra("cusID", dynamicItem.getCusID());
                    context.startActivity(intent);
                }
            });
            // 显示发布的动态内容
            holder.tv_content.setText(dynamicItem.getDyContent());
            Prints.i("zeus","is-match-out-age"+dynamicItem.getAge());
            // Matchmaker posts swap the plain text for the profile card. The post text becomes the
            // brief, and age, city plus region, sex and height fill the other fields.
            if (dynamicItem.getIsMatchmaker()){
                Prints.i("zeus","is-match-in"+dynamicItem.getIsMatchmaker());
                holder.tv_content.setVisibility(View.GONE);
                holder.la_rec.setVisibility(View.VISIBLE);
                holder.tv_brief.setText(dynamicItem.getDyContent());
                holder.tv_others_age.setText(dynamicItem.getAge());
                holder.tv_others_edu.setText(dynamicItem.getCity()+dynamicItem.getRegion());
                holder.tv_others_gender.setText(dynamicItem.getSex());
                holder.tv_others_height.setText(dynamicItem.getHigh());
            } else {
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.la_rec.setVisibility(View.GONE);
            }

            holder.ll_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SpeakActivity.class);
                    intent.putExtra("cusID", dynamicItem.getCusID());
                    intent.putExtra("NickName", dynamicItem.getNickName());
                    intent.putExtra("filename", dynamicItem.getCusAvartar());
                    context.startActivity(intent);
                }
            });


            // 显示发布的动态的点赞数和点赞者名字和图标
            if (likes.length() != 0) {
                holder.ll_likes.setVisibility(View.VISIBLE);
                holder.ll_likes.removeAllViews();
                holder.tv_likes_name.setText(likes.length()+"");
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Screen width in pixels; together with the avatar item's height it decides how
                // many liker avatars fit on one line.
                int x = dm.widthPixels;
                // This inflated view only supplies the item's layout params and is never added to
                // the row.
                View view1 = LayoutInflater.from(context).inflate(R.layout.item_image, null);
                ImageView iv_item = (ImageView) view1.findViewById(R.id.iv_item);
                LinearLayout.LayoutParams para1 = (LinearLayout.LayoutParams) iv_item.getLayoutParams();
                Log.i("feng", para1.height + "++++++++++" + x);
                // Avatars that fit across the screen, minus three slots kept free. Example: width
                // 1080 and item height 120 give 1080/120-3 = 6.
                int count = x / para1.height - 3;
                // Walks backwards from the last like and shows min(likes, count) avatars, so the
                // end of the array is shown first. With 10 likes and count 6, k runs from 9 down
                // to 4.
                for (int k = likes.length()-1; k > likes.length()-min(likes.length(), count)-1; k--) {
                    View view2 = LayoutInflater.from(context).inflate(R.layout.item_image, null);
                    Log.i("feng--k", k+"");
                    ImageView iv_item1 = (ImageView) view2.findViewById(R.id.iv_item);
                    DisplayImageOptions options = ImageLoaderInit.setActivityHeadOptions();
                    ImageLoader imageLoader1 = ImageLoader.getInstance();
                    // Each liker entry must carry Avatar, and CusID for the click; a missing key
                    // throws JSONException and ends the bind.
                    imageLoader1.displayImage(likes.getJSONObject(k).getString("Avatar"), iv_item1, options);
                    iv_item1.setScaleType(ScaleType.CENTER_CROP);
                    // The click handler re-reads dynamicItem.getLikes() at click time and indexes
                    // it with this saved k.
                    final int sPosition = k;
                    view2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, IndividualCenterActivity.class);
                            try {
                                Log.i("feng--likes", dynamicItem.getLikes().toString());
                                Log.i("feng--position", sPosition+"");
                                intent.putExtra("cusID", dynamicItem.getLikes().getJSONObject(sPosition).getString("CusID"));
                                context.startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            }

                    });
                    holder.ll_likes.addView(view2);

                }
                // When there are more likes than visible slots (10 against 6 in the example), a
                // "more" tile opens LikeDynaActivity with the full likes array serialized as JSON.
                if (likes.length()>count){
                    View view2 = LayoutInflater.from(context).inflate(R.layout.item_image, null);
                    ImageView iv_item1 = (ImageView) view2.findViewById(R.id.iv_item);
                    iv_item1.setImageResource(R.drawable.image_more);
                    view2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, LikeDynaActivity.class);
                            intent.putExtra("json",dynamicItem.getLikes().toString());
                            context.startActivity(intent);
                        }
                    });
                    holder.ll_likes.addView(view2);
                }
            } else {
                holder.ll_likes.setVisibility(View.GONE);
            }
            // 动态是否是自己有点赞的
            int liked = 0;
            for (int like_num = 0; like_num < likes.length(); like_num++) {
                if (likes.getJSONObject(like_num).getInt("CusID") == Integer.parseInt((sharedPreferencesHelper.getStringValue("CusID")))) {
                    liked = 1;
                    break;
                }
            }
            // Captured for the like click: 0 sends a like request and 1 an unlike request, and the
            // same value reaches refreshLikeUI as mflag.
            final int flag = liked;
            if (flag == 0) {
                holder.tv_like.setBackgroundResource(R.drawable.image_psychic_find);
            } else {
                holder.tv_like.setBackgroundResource(R.drawable.image_liked);
            }

            // 显示发布的动态的照片
            String image_head_path = dynamicItem.getImages();
            // Image paths arrive as one comma-separated string; an empty string or the text null
            // hides the grid.
            if (!image_head_path.equals("") && !image_head_path.equals("null")) {
                holder.ll_image_heard.setVisibility(View.VISIBLE);
                holder.gridView.setVisibility(View.VISIBLE);
                ArrayList<String> mGrivdview = new ArrayList<String>();
                String[] images;
                if (image_head_path.contains(",")) {
                    images = image_head_path.split(",");
                } else {
                    images = new String[]{image_head_path};
                }
                for (int ivNum = 0; ivNum < images.length; ivNum++) {
                    mGrivdview.add(images[ivNum]);
                }
                // Sizes the image container for this item's image count before the grid adapter is
                // attached.
                if (holder.flag1) {
                    setGridHeight(holder.flag1, holder.ll_image_heard, mGrivdview);
                }
                GridViewAdapter adapter = new GridViewAdapter(context, mGrivdview);
                holder.gridView.setAdapter(adapter);

            } else {
                holder.gridView.setVisibility(View.GONE);
                holder.ll_image_heard.setVisibility(View.GONE);
            }
            // 设置任务回调
            setTaskCallBack(holder);

            // 点击评论
            holder.ll_mCommtemt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records which row opened the dialog. refreshCommentUI later sends this
                    // index, so it must be set before the comment is submitted.
                    mposition = position;

                    // mClickListener is read when the button is clicked, so the dialog gets the
                    // listener from the most recent bind.
                    btnCommentDo(dynamicItem, mClickListener);
                }
            });
            // 点击点赞
            holder.ll_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mposition = position;
                    mflag = flag;
                    // The current callback is wrapped so that, whenever this request finishes,
                    // refreshLikeUI sees this row's position and flag even if other clicks have
                    // changed mposition and mflag in the meantime. The earlier values are restored
                    // afterwards.
                    final ICallBack sharedCallBack = mCallBack;
                    mCallBack = new ICallBack() {
                        @Override
                        public void onCommentFinish(String result, String content) {
                            sharedCallBack.onCommentFinish(result, content);
                        }

                        @Override
                        public void onLikeFinish(String result) {
                            int savedPosition = mposition;
                            int savedFlag = mflag;
                            mposition = position;
                            mflag = flag;
                            sharedCallBack.onLikeFinish(result);
                            mposition = savedPosition;
                            mflag = savedFlag;
                        }
                    };
                    // doLikeAction and doUnlikeAction read mCallBack when they create the task, so
                    // they must run while the wrapper is installed.
                    if (flag == 0) {
                        doLikeAction(dynamicItem);
                    } else {
                        doUnlikeAction(dynamicItem);
                    }
                    // Restoring at once leaves the shared field as it was; only the task started
                    // above keeps the wrapper.
                    mCallBack = sharedCallBack;
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The tag is set even after a JSON failure, so the next bind reuses this holder.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Returns the smaller value. With a negative count it returns count, which makes the avatar
     * loop run zero times.
     */
    private int min(int length, int count) {
        if(length<=count){
            return length;
        }else {
            return count;
        }
    }

    /*******************
     *  设置评论的回调函数
     *
     * @return
     *********************/
    private EditDialog.ClickListener getCommentListener() {
        // Top-level comment: qcid is the post id that btnCommentDo gave the dialog, ReplyCommentID
        // is fixed at "0", and the current user's nickname fills ReplyNickName; cuid is ignored.
        EditDialog.ClickListener mClickListener = new EditDialog.ClickListener() {
            @Override
            public void onClick(String content, String qcid, String cuid) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("CookCode", GSApplication.getInstance().getCookCode());
                map.put("CusID", GSApplication.getInstance().getCuid());
                map.put("DynamicId", qcid);
                try {
                    // The text is URL-encoded as UTF-8 before it goes into the request map and to
                    // the task; if encoding fails, the raw text is sent.
                    content = URLEncoder.encode(content,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                map.put("content", content);
                map.put("ReplyCommentID", "0");
                map.put("ReplyNickName", GSApplication.getInstance().getNickName());
                // Uses the callback current at submit time, which refreshCommentUI then answers
                // with mposition.
                new AsyncTaskReplyDynamic(context, content, mCallBack).execute(map);

            }
        };
        return mClickListener;
    }

    /**
     * Result contract for the reply, like and unlike tasks. onCommentFinish also receives the
     * comment text so it can be copied into the new comment's data.
     */
    public interface ICallBack {
        public void onCommentFinish(String result, String content);

        public void onLikeFinish(String result);
    }

    /**
     * 刷新界面
     *
     * @param result 评论返回结果
     */
    private void refreshCommentUI(ViewHolder holder, String content, String result) {
        try {
            // A null or empty response is reported to the user as a network problem.
            if (result != null && !result.equals("")) {
                JSONObject json = new JSONObject(result);
                int resultCode = json.getInt("ResultCode");
                // Only ResultCode 1000 counts as success; any other code shows a reply-failed
                // toast.
                if (resultCode == 1000) {
                    Message msg = new Message();
                    msg.what = 104;
                    // Message 104 carries the saved row index and the new comment's Data object
                    // with Content replaced by the decoded text. If decoding fails, obj stays null
                    // but the message is still sent.
                    msg.arg1 = mposition;
                    JSONObject jsonData = json.getJSONObject("Data");
                    try {
                        // Decodes with the same charset the listeners use when encoding the text.
                        jsonData.put("Content", URLDecoder.decode(content,"utf-8"));
                        msg.obj = jsonData.toString();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendMessage(msg);
                } else {
                    Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "请检查您的网络设置", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 我的点赞请求和返回
     */
    private void refreshLikeUI(ViewHolder x, String result) throws JSONException {
        try {
            JSONObject json = new JSONObject(result);
            int resultCode = json.getInt("ResultCode");
            if (resultCode == 1000) {
                Message msg = new Message();
                // Message 52: arg1 is the row index and arg2 the liked state before the request,
                // where 0 means a like was just added and 1 means one was removed.
                msg.what = 52;
                msg.arg1 = mposition;
                msg.arg2 = mflag;
                mHandler.sendMessage(msg);
                // The server's Message text is shown as a toast on success and on failure alike.
                Toast.makeText(context, json.getString("Message"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, json.getString("Message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*********************
     * 点击评论滚出评论框并设置回调函数
     *
     * @param jsonArrayPosition
     * @param mClickListener
     ***********************/

    private void btnCommentDo(Dynamic jsonArrayPosition, EditDialog.ClickListener mClickListener) {

        //将回调函数传到dialog中
        EditDialog dialog = new EditDialog(context, mClickListener, jsonArrayPosition.getDcID(), jsonArrayPosition.getCusID());

        // Opens the comment dialog at the bottom of the screen with the post id and the poster id;
        // the listener passed in handles the submitted text.
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.show();
    }

    /*********************
     * 点击评论滚出评论框并设置回调函数
     *
     * @param json
     * @param pos
     * @param mClickListener
     ***********************/

    private void btnCommentDo1(JSONObject json, int pos, EditDialog.ClickListener mClickListener) {

        //将回调函数传到dialog中
        EditDialog dialog = new EditDialog(context, mClickListener, json.toString(), pos + "");

        // Opens the same dialog for a reply, passing the top-level comment's JSON and the row
        // index as text in the places where btnCommentDo passes the post and poster ids.
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.show();
    }


    /**
     * Reply listener: jsonString must be a top-level comment object with DynamicID, CommentID,
     * NickName and Replies, and cuid the row index from btnCommentDo1.
     */
    EditDialog.ClickListener mClickListener1 = new EditDialog.ClickListener() {
        @Override
        public void onClick(String content, String jsonString, String cuid) {


            try {
                JSONObject json = new JSONObject(jsonString);
                Map<String, String> map = new HashMap<String, String>();
                map.put("CookCode", GSApplication.getInstance().getCookCode());
                map.put("CusID", GSApplication.getInstance().getCuid());
                map.put("DynamicId", json.getString("DynamicID"));
                try {
                    content = URLEncoder.encode(content,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                map.put("content", content);
                map.put("ReplyCommentID", json.getString("CommentID"));

                // pos 0 stands for the comment row, and pos n for the reply at index n-1.
                int pos = Integer.parseInt(cuid);
                int len = json.getJSONArray("Replies").length();
                Log.i("feng", "pos=" + pos + "  len=" + len);
                // Chooses whom the reply addresses: the comment's author for the comment row or
                // when there are no replies, otherwise the author of the clicked reply. Example:
                // st 2 picks Replies[1].NickName.
                if (len == 0 || pos == 0) {
                    map.put("ReplyNickName", json.getString("NickName"));
                } else {
                    map.put("ReplyNickName", json.getJSONArray("Replies").getJSONObject(pos - 1).getString("NickName"));
                }

                // Sends the request with the callback current at submit time; refreshCommentUI
                // then reports mposition, the row saved when the reply row was clicked.
                new AsyncTaskReplyDynamic(context, content, mCallBack).execute(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    };

    /*********************
     *
     *  计算天数的差值
     * @param date_now1 现在的日期
     * @param date_create 发布动态的日期

     *******************/
    private long dateLong(String date_now1, String date_create) {
        String date_n1 = date_now1;
        String date_c1 = date_create;
        try {
            date_n = sDateFormat.parse(date_n1);
            date_c = sDateFormat.parse(date_c1);
            days = (date_n.getTime() - date_c.getTime()) / 86400000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;

    }

    /**
     * 点赞功能
     *
     */
    private void doLikeAction(Dynamic jsonArrayPosition) {
        // The user id comes from shared preferences here, while the comment and delete requests
        // use GSApplication's id.
        Map<String, String> map = new HashMap<String, String>();
        map.put("CookCode", GSApplication.getInstance().getCookCode());
        map.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
        map.put("DynamicId", jsonArrayPosition.getDcID());
        // mCallBack must already be the per-click wrapper installed by the like handler.
        new AsyncTaskLike(context, mCallBack).execute(map);
    }

    /**
     * 取消点赞功能
     *
     */
    private void doUnlikeAction(Dynamic jsonArrayPosition) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("CookCode", GSApplication.getInstance().getCookCode());
        map.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
        map.put("DynamicId", jsonArrayPosition.getDcID());
        // Same request fields as doLikeAction; only the task differs.
        new AsyncTaskUnlike(context, mCallBack).execute(map);
    }

    /**
     * 动态图片展示
     *
     * @param flag1
     * @param ll_image_heard
     * @param mGrivdview
     */
    private void setGridHeight(Boolean flag1, LinearLayout ll_image_heard, ArrayList<String> mGrivdview) {
        LayoutParams layoutParams = (LayoutParams) ll_image_heard.getLayoutParams();
        int len = mGrivdview.size();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int x = dm.widthPixels;

        if (len == 1) {


            // A single image gets a box as tall as half the screen width and three times that
            // wide. Example: width 1080 gives 1620 by 540.
            int w = x / 2;
            LayoutParams para = new LayoutParams(w * 3, w);

            ll_image_heard.setLayoutParams(para);
        } else {
            // 每行三张图片，计算行数
            int ii = len / 3;
            int kk = len % 3;
            if (kk != 0) {
                ii = ii + 1;
            }
            // Each row is 10/35 of the screen width tall, in integer pixels: width 1080 gives 308,
            // so 2 rows need 616.
            int w = x * 10 / 35;


            // New params replace the container's existing ones rather than editing them.
            LayoutParams para = new LayoutParams(LayoutParams.FILL_PARENT, w * ii);
            ll_image_heard.setLayoutParams(para);
        }
        flag1 = false;
    }

}
