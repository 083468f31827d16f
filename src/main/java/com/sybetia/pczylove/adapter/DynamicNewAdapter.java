/*
 * Supplies one image cell per URL in filetop, loading each through the shared ImageLoader and
 * sizing it as a square from the screen width. One fixed site-address entry stands for no image
 * and shows the default head drawable instead. Tapping any cell either finishes the hosting
 * Activity when FLAG_IN is 3, or opens SelfDynamicActivity for cusID with FLAG_IN 1. The context
 * must be an Activity, because getView and the click handler cast it to one.
 */
package com.sybetia.pczylove.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.SelfDynamicActivity;
import com.sybetia.pczylove.util.ImageLoaderInit;

public class DynamicNewAdapter extends BaseAdapter {


    private String[] filetop;
    private Context context;
    private String cusID;
    private int FLAG_IN;

    public DynamicNewAdapter( Context context,
                              String[] filetop, String cusID, int FLAG_IN) {

        this.filetop = filetop;
        this.context = context;
        this.cusID = cusID;
        this.FLAG_IN=FLAG_IN;
    }

    @Override
    public int getCount() {
        // One cell per array entry. getItem gives no data, because the items are only the URLs in
        // filetop.
        return filetop.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // Only new views get a holder; recycled views reuse the one stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_active_details, null);
            viewHolder.iv_registration_head = (ImageView) convertView.findViewById(R.id.iv_registration_head);
            viewHolder.ll_ll=(LinearLayout)convertView.findViewById(R.id.ll_ll);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 仅有站点地址表示没有图片
        if ("http://www.datingsite.example".equals(filetop[position])) {
            // Cancels any load still pending for this recycled ImageView, so an older image cannot
            // overwrite the default drawable.
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_registration_head);
            viewHolder.iv_registration_head.setImageResource(R.drawable.image_registration_head);
        } else {

            viewHolder.iv_registration_head.setTag(filetop);
            DisplayImageOptions options = ImageLoaderInit.setOptions();
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage( filetop[position], viewHolder.iv_registration_head, options);
            viewHolder.iv_registration_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width=dm.widthPixels;
            int height=dm.heightPixels;
            if(height==1800||width==1152){
                viewHolder.ll_ll.setPadding(0,0,0,12);
            }
            // A single image takes half the screen width, e.g. 1080 px gives 540. Several images
            // take width*10/39, e.g. 1080*10/39 = 276 after integer truncation. Multiplying before
            // dividing avoids the larger loss of width/39*10, which would give 270.
            if(filetop.length==1){
                viewHolder.iv_registration_head.setLayoutParams(new LinearLayout.LayoutParams(width/2,width/2));
            }else{
                viewHolder.iv_registration_head.setLayoutParams(new LinearLayout.LayoutParams(width*10/39,width*10/39));
            }
        }
        // Set on every bind, replacing the listener left from the row's previous use.
        viewHolder.iv_registration_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_IN 3 goes back by closing the current Activity. Any other value opens
                // SelfDynamicActivity for cusID with FLAG_IN set to 1.
                if (FLAG_IN == 3) {
                    ((Activity)context).finish();
                } else {
                    Intent intent=new Intent(context, SelfDynamicActivity.class);
                    intent.putExtra("cusID",cusID);
                    intent.putExtra("nima","0");
                    intent.putExtra("FLAG_IN",1);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    class ViewHolder{
        ImageView iv_registration_head;
        LinearLayout ll_ll;
    }

    protected static final int FLAG_ACTIVITY_NEW_TAS = 0;

}
