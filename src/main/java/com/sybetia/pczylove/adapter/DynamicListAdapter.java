/*
 * Builds a static list of posts by inflating one view per JSON object and appending it to a given
 * LinearLayout, with no view recycling. Nothing happens until start() is called, and each call
 * appends a full new set of rows because the container is never cleared. Each row shows a relative
 * day label, nickname, text, post images loaded through the shared ImageLoader, and the avatar or
 * a launcher-icon fallback.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.util.ImageLoaderInit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicListAdapter {
    private JSONArray jsonArray;
    private Handler handler;
    private LinearLayout ll;

    private Context context;
    /**
     * Only keeps references; all inflating and binding happens in start().
     */
    public DynamicListAdapter(JSONArray jsonArray,LinearLayout ll,Context context,Handler handler){
        this.jsonArray =jsonArray;
        this.handler = handler;
        this.ll =ll;
        this.context=context;
    }
    /**
     * A null or empty array adds nothing. A missing key throws JSONException out of this method,
     * leaving the rows added so far in the container.
     */
    public void start() throws JSONException {
        if(jsonArray!=null&&jsonArray.length()>0){
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                View view = LayoutInflater.from(context).inflate(R.layout.adapter_dynamic_list, null);
                String cusID = jsonObject.getString("CusID");

                LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_info);
                LinearLayout ll_image=(LinearLayout)view.findViewById(R.id.ll_image);
                TextView tv_createTime = (TextView) view.findViewById(R.id.tv_createtime);
                String time = jsonObject.getString("CreateTime");
                // Only year, month and day are parsed, so c lands on midnight of the post date. If
                // parsing fails, c keeps the current time, which makes the difference negative and
                // shows today.
                SimpleDateFormat format=new SimpleDateFormat("yyyy.MM.dd");
                Calendar c=Calendar.getInstance();
                try {
                    c.setTime(format.parse(time));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Today's midnight, so both calendars sit at the start of a day and their
                // difference is a whole number of days.
                Calendar sysdate=Calendar.getInstance();
                sysdate.set(Calendar.HOUR_OF_DAY, 0);
                sysdate.set(Calendar.MINUTE, 0);
                sysdate.set(Calendar.SECOND, 0);
                sysdate.set(Calendar.MILLISECOND, 0);
                //将两个日期相减
                double days = (sysdate.getTimeInMillis()-c.getTimeInMillis())/(1000*60*60*24);
                // The long division runs before the widening to double, so days is whole.
                // Zero days shows as today, and one or more show the count, e.g. 3 shows "3天前".
                if(days<1){
                    tv_createTime.setText("今天");
                }else{
                    tv_createTime.setText((int)days+"天前");
                }

                TextView tv_nickname = (TextView) view.findViewById(R.id.tv_name);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                Button btn_like = (Button) view.findViewById(R.id.btn_like);
                Button btn_call = (Button) view.findViewById(R.id.btn_call);
                String dynamic_image = jsonObject.getString("Images");
                String[] images=null;
                // org.json returns the text "null" for a JSON null, so both that and an empty
                // string mean there are no images.
                if(!dynamic_image.equals("null")&&!dynamic_image.equals("")){
                    // Comma-separated URLs become one cell each, e.g. "a,b" gives two image cells.
                    if(dynamic_image.contains(",")){
                        images=dynamic_image.split(",");
                    }else{
                        images=new String[]{dynamic_image};
                    }

                    for(int k=0;k<images.length;k++){

                        View view2 = LayoutInflater.from(context).inflate(R.layout.item_dy_image, null);
                        Button btn_delete = (Button) view2.findViewById(R.id.btn_delete);
                        // INVISIBLE hides the delete button while keeping its space in the layout.
                        btn_delete.setVisibility(View.INVISIBLE);
                        ImageView iv_image=(ImageView)view2.findViewById(R.id.iv_image);
                        iv_image.setTag(images[k]);
                        DisplayImageOptions options = ImageLoaderInit.setOptions();
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.displayImage(images[k], iv_image, options);
                        ll_image.addView(view2);
                    }
                }
                ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image_header);
                String filetop = jsonObject.getString("CusAvartar");
                String NickName = jsonObject.getString("NickName");
                // A missing avatar falls back to the launcher icon as background. Otherwise the
                // URL is loaded asynchronously into the same ImageView.
                if(filetop.equals("null")||filetop.equals("")){
                    iv_image.setBackgroundResource(R.drawable.ic_launcher);
                }else{
                    iv_image.setTag(filetop);
                    DisplayImageOptions options = ImageLoaderInit.setOptions();
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(filetop, iv_image, options);
                }

                tv_nickname.setText(NickName);
                tv_content.setText(jsonObject.getString("DyContent"));
                ll.addView(view);
            }
        }
    }
}
