/*
 * Binds a list of Dynamic posts to a ListView. Index 0 is always drawn as a separate header
 * layout, and every other index is drawn as a post row with avatar, name, relative date, text,
 * likers and comments. Each post row wires two buttons: one opens an EditDialog whose callback
 * posts a reply to the server, and the other posts a like. Successful replies are kept as views in
 * viewAll, tagged with the post's DcID, and notifyDataSetChanged makes getView reattach them to
 * the matching row. The fields jsonArray, likes, likesName, view and the date fields are shared
 * scratch state, overwritten on every bind and callback.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.EditDialog;
import com.sybetia.pczylove.model.Dynamic;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicAdapter11 extends BaseAdapter {

    /**
     * Held by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged. Element 0 is never bound, because position 0 shows the header.
     */
    private ArrayList<Dynamic> arrayList;
    private Context context;
    SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Assigned in getView before date() is called. date() parses both strings with it, so it must
     * be set first.
     */
    private SimpleDateFormat sDateFormat;
    private String date_now;
    private Date date_n;
    private Date date_c;
    private String date_create;
    private String date;
    /**
     * Result of the last successful date() parse. It starts at 0 and is returned unchanged when
     * parsing fails.
     */
    private long days;

    public DynamicAdapter11(
            ArrayList<Dynamic> arrayList, Context context) {
        System.out.println("arrayList = " + arrayList);
        System.out.println("arrayList.size() = " + arrayList.size());

        this.arrayList = arrayList;
        this.context = context;
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
    }

    @Override
    public int getCount() {
        // Counts every element, including index 0, which getView replaces with the header layout.
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {

        return this.arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // Position 0 is inflated afresh on every call and given no tag, so the header never reuses
        // a ViewHolder and no data from arrayList is bound to it.
        if(position == 0){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_dynamic_list_header, null);
        }else {

            // The tag check matters because a recycled header view has no tag. Without it,
            // viewHolder would be null for that view and the binding below would fail.
            if (convertView == null||convertView.getTag()==null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_dynamic_list_friend, null);
                viewHolder.iv_image_header = (ImageView) convertView.findViewById(R.id.iv_image_header);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.tv_likes_name = (TextView) convertView.findViewById(R.id.tv_likes_name);
                viewHolder.likes = (LinearLayout) convertView.findViewById(R.id.ll_image);

                viewHolder.tx_commnets_name1 = (TextView) convertView.findViewById(R.id.tx_commnets_name1);
                viewHolder.tx_commnets_name1_1 = (TextView) convertView.findViewById(R.id.tx_commnets_name1_1);
                viewHolder.tx_commnets1 = (TextView) convertView.findViewById(R.id.tx_commnets1);

                viewHolder.ll_comment = (LinearLayout) convertView.findViewById(R.id.asdfs);
                viewHolder.btn_call = (Button) convertView.findViewById(R.id.btn_call);
                viewHolder.btn_like = (Button) convertView.findViewById(R.id.btn_like);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                final Dynamic jsonArrayPosition = this.arrayList.get(position);
                System.out.println("jsonArrayPosition = " + jsonArrayPosition);

                jsonArray = jsonArrayPosition.getCommnets();
                // Clears comment rows left over from the post this recycled row showed before,
                // then rebuilds them.
                viewHolder.ll_comment.removeAllViews();

                // Walks the comments backwards, so the last array element is added first. Each
                // becomes an inflated row of nickname and content prefixed with a colon, e.g. a
                // Content of hi shows as ":hi".
                for (int i = jsonArray.length()-1; i >=0; i--) {
                    view = LayoutInflater.from(context).inflate(R.layout.adapter_dynamic_list_aaa, null);
                    TextView tx_commnets_name = (TextView) view.findViewById(R.id.tx_commnets_name);
                    TextView tx_commnets = (TextView) view.findViewById(R.id.tx_commnets);
                    tx_commnets_name.setText(jsonArray.getJSONObject(i).getString("NickName"));
                    tx_commnets.setText(":"+jsonArray.getJSONObject(i).getString("Content"));
                    viewHolder.ll_comment.addView(view);
                }
                // Reattaches locally posted replies whose tag equals this post's DcID. Both sides
                // go through String.valueOf, so the match does not depend on the tag's type.
                for(int i = 0; i < viewAll.size(); i++){
                    View reply = viewAll.get(i);
                    if (String.valueOf(jsonArrayPosition.getDcID()).equals(String.valueOf(reply.getTag()))) {
                        // A View may have only one parent, so the reply is detached from the row
                        // it was last shown in before being added here; otherwise addView throws.
                        if (reply.getParent() != null) {
                            ((ViewGroup) reply.getParent()).removeView(reply);
                        }
                        viewHolder.ll_comment.addView(reply);
                    }
                }

                viewHolder.tv_name.setText(jsonArrayPosition.getNickName());


                String image_registration_head_path = jsonArrayPosition.getCusAvartar();

                System.out.println("image_registration_head_path = " + image_registration_head_path);

                // Only the path is stored as the tag here; no image is loaded in this method. An
                // empty or "null" path shows the default head drawable instead.
                if (!(image_registration_head_path.equals("")) && !(image_registration_head_path.equals("null"))) {
                    viewHolder.iv_image_header.setTag(image_registration_head_path);
                } else {
                    viewHolder.iv_image_header.setImageResource(R.drawable.image_registration_head);
                }

                sDateFormat = new SimpleDateFormat("yyyy.MM.dd");//设定格式
                date_now = sDateFormat.format(new Date());
                date_create = jsonArrayPosition.getCreateTime();
                // Whole days between today and the post date, e.g. a post dated one day earlier
                // gives 86,400,000 ms / 86,400,000 = 1 and shows "1天前". Zero or a negative count
                // (a future date) shows "今天".
                long dayCount = date(date_now, date_create);
                if (dayCount <= 0) {
                    viewHolder.tv_createtime.setText("今天");

                } else {
                    viewHolder.tv_createtime.setText(dayCount + "天前");
                }

                viewHolder.tv_content.setText(jsonArrayPosition.getDyContent());

                likes = jsonArrayPosition.getLikes();

                // With no likes the likes row is hidden. Otherwise the nicknames are joined with
                // commas, e.g. likers A and B give "A,B", and a single liker shows just that name.
                if (likes.length() == 0) {
                    viewHolder.likes.setVisibility(View.GONE);
                } else {
                    // Reset on each bind because likesName is a shared field that would otherwise
                    // keep the previous row's names.
                    likesName = "";
                    viewHolder.likes.setVisibility(View.VISIBLE);
                    if (likes.length() != 1) {
                        for (int i = 0; i < likes.length(); i++) {
                            if(i==likes.length()-1){
                                likesName += likes.getJSONObject(i).getString("NickName");
                            }else {
                                likesName += (likes.getJSONObject(i).getString("NickName") + ",");
                            }
                        }
                        viewHolder.tv_likes_name.setText(likesName);
                    } else {
                        viewHolder.tv_likes_name.setText(likes.getJSONObject(0).getString("NickName"));
                    }
                }

                String image_head_path = jsonArrayPosition.getImages();

                if (!image_head_path.equals("")) {
                    image_head_path.equals("null");
                }

                // Copy of the holder for the like callback. viewHolder is reassigned above, so it
                // is not effectively final and cannot be captured directly.
                ViewHolder x = viewHolder;


                // Called by EditDialog with the reply text (org, sent as content) and the post id
                // (qcid); cuid is not sent. The request also carries the CookCode and CusID read
                // from shared preferences.
                EditDialog.ClickListener mClickListener = new EditDialog.ClickListener() {
                    @Override
                    public void onClick(String org, String qcid, String cuid) {

                        Map<String, String> paramsMap = new HashMap<String, String>();

                        paramsMap.put("CookCode", sharedPreferencesHelper.getStringValue("CookCode"));
                        paramsMap.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
                        paramsMap.put("DynamicId", qcid);
                        paramsMap.put("content", org);

                        new AsyncTask<Map<String, String>, Void, String>() {

                            @Override
                            protected void onPostExecute(String result) {

                                try {
                                    // A null result means HttpUtils.post threw in doInBackground,
                                    // and nothing is shown in that case.
                                    if (result == null) {
                                        return;
                                    }
                                    JSONObject jsonObject = new JSONObject(result);
                                    // On success a comment row is built locally instead of
                                    // reloading the post. It carries the current user's nickname
                                    // and is tagged with the post's DcID so getView can find it.
                                    if (jsonObject.getString("Message").equals("ok")) {
                                        view = LayoutInflater.from(context).inflate(R.layout.adapter_dynamic_list_aaa, null);
                                        TextView tx_commnets_name1 = (TextView) view.findViewById(R.id.tx_commnets_name);
                                        TextView tx_commnets1 = (TextView) view.findViewById(R.id.tx_commnets);
                                        System.out.println("org = " + org);
                                        tx_commnets_name1.setText(GSApplication.getInstance().getNickName());

                                        tx_commnets1.setText(":" + org);
                                        view.setTag(jsonArrayPosition.getDcID());
                                        viewAll.add(view);

                                        // Re-runs getView for visible rows, which attaches the new
                                        // reply through the viewAll loop.
                                        notifyDataSetChanged();

                                    } else {

                                        Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            protected String doInBackground(Map<String, String>... params) {
                                Map<String, String> pm = params[0];
                                String json = null;
                                try {
                                    // Runs off the main thread. Any exception is printed and null
                                    // is returned to onPostExecute.
                                    json = HttpUtils.post(context, pm, "api/Dynamic/ReplyDynamic?");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return json;
                            }
                        }.execute(paramsMap);
                    }
                };
                viewHolder.btn_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog receives this post's DcID and CusID and reports back through
                        // mClickListener.
                        EditDialog comment = new EditDialog(context, mClickListener, jsonArrayPosition.getDcID(), jsonArrayPosition.getCusID());
                        Window win = comment.getWindow();
                        // Anchors the dialog to the bottom centre of the screen.
                        win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        comment.show();
                    }
                });

                viewHolder.btn_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> paramsMap = new HashMap<String, String>();

                        paramsMap.put("CookCode", sharedPreferencesHelper.getStringValue("CookCode"));
                        paramsMap.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
                        paramsMap.put("DynamicId", jsonArrayPosition.getDcID());

                        new AsyncTask<Map<String, String>, Void, String>() {

                            @Override
                            protected void onPostExecute(String result) {

                                try {
                                    if (result == null) {
                                        return;
                                    }
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getString("Message").equals("ok")) {
                                        // Updates the holder captured when this row was bound. The
                                        // Dynamic's likes array itself is not changed here.
                                        x.likes.setVisibility(View.VISIBLE);
                                        JSONArray rowLikes = jsonArrayPosition.getLikes();
                                        String rowLikesName = "";
                                        // Existing likers are joined with commas and the current
                                        // user is appended, e.g. A and B become "A,B,C" when C is
                                        // the user's nickname. With no prior likers, only the
                                        // user's name is shown.
                                        if (!(rowLikes.length() == 0)) {
                                            for (int i = 0; i < rowLikes.length(); i++) {
                                                if(i==rowLikes.length()-1){
                                                    rowLikesName += rowLikes.getJSONObject(i).getString("NickName");
                                                }else {
                                                    rowLikesName += (rowLikes.getJSONObject(i).getString("NickName") + ",");
                                                }
                                            }
                                            x.tv_likes_name.setText(rowLikesName + "," + GSApplication.getInstance().getNickName());
                                        } else {
                                            x.tv_likes_name.setText(GSApplication.getInstance().getNickName());

                                        }

                                    } else {

                                        // On failure the server's Message text is shown as it is.
                                        Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            protected String doInBackground(Map<String, String>... params) {
                                Map<String, String> pm = params[0];
                                String json = null;
                                try {
                                    json = HttpUtils.post(context, pm, "api/Dynamic/Like?");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return json;
                            }
                        }.execute(paramsMap);

                    }
                });

            } catch (JSONException e) {
                // A missing key or bad index stops binding here, and the row is returned partly
                // filled.
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Adapter-wide scratch fields reused by every getView call; the reply callback also writes
     * view.
     */
    private JSONArray jsonArray;
    private JSONArray likes = new JSONArray();
    private String likesName = null;
    private View view;

  /**
   * Views found once per inflated post row and kept as that row's tag. Only some of these fields
   * are assigned in getView.
   */
  class ViewHolder{
        
        ImageView iv_image_header;
        TextView tv_name;
        TextView tv_createtime;
        TextView tv_content ;
        LinearLayout likes;
        TextView tv_likes_name ;

        TextView tx_commnets_name1 ;
        TextView tx_commnets_name1_1 ;
        TextView tx_commnets1 ;
        TextView tx_commnets_name;
        TextView tx_commnets;
        ImageView listView_123;

      LinearLayout ll_comment;
        Button btn_call;
        public Button btn_like;

    }

    /**
     * Both strings must match sDateFormat's yyyy.MM.dd pattern. The difference of their
     * millisecond times is divided by one day's milliseconds and truncated toward zero, so a later
     * time2 gives a negative count.
     */
    private long date(String time1,String time2){
        try {
            date_n = sDateFormat.parse(time1);
            date_c = sDateFormat.parse(time2);
            days = (date_n.getTime() - date_c.getTime())/(24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    protected static final int FLAG_ACTIVITY_NEW_TAS = 0;

    /**
     * Successful replies, each tagged with its post's DcID. The list only grows and is scanned in
     * full on every bind.
     */
    private ArrayList<View> viewAll = new ArrayList<>();

}
