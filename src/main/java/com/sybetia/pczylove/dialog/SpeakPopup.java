/*
 * Popup with three tappable items, routed to ToOthersPage, TopMsg and deleteMsg on a
 * SpeakActivity.PopClick. The constructor builds the content at once, and showing the popup is
 * left to the caller. setPopClick must be called before any tap, since each item dismisses the
 * popup and then calls its method on mClick.
 */
package com.sybetia.pczylove.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.SpeakActivity;

public class SpeakPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private TextView tvDeleteMsg;
    private TextView tvTopMeg;
    private TextView tvToOthers;
    private int[] resStr;
    private SpeakActivity.PopClick mClick;

    public SpeakPopup(Context cx ) {
        context = cx;
        showShareWindow();
    }
   //监听
    public void setPopClick(SpeakActivity.PopClick popClick) {
        mClick = popClick;
    }
    /**
     * This method does not display the popup; it only inflates and configures the content. The
     * transparent background, combined with the outside-touchable and focusable settings, lets a
     * tap outside close the popup.
     */
    public void showShareWindow() {

        View view = LayoutInflater.from(context).inflate(R.layout.speak_pop, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        tvDeleteMsg  = (TextView) view.findViewById(R.id.tv_delete_msg);
        tvTopMeg = (TextView) view.findViewById(R.id.tv_top_message);
        tvToOthers = (TextView) view.findViewById(R.id.tv_others_page);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
        tvToOthers.setOnClickListener(this);
        tvTopMeg.setOnClickListener(this);
        tvDeleteMsg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the popup is gone before the callback runs; any other view just
        // dismisses it.
        switch (v.getId()) {
            case R.id.tv_others_page: {
                dismiss();
                mClick.ToOthersPage();
            }
            break;
            case R.id.tv_top_message: {
                dismiss();
                mClick.TopMsg();
            }
            break;
            case R.id.tv_delete_msg: {
                dismiss();
                mClick.deleteMsg();
            }
            break;
            default:
                dismiss();
                break;
        }
    }

}
