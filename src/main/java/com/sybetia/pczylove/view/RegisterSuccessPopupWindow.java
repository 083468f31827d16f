/*
 * Builds a full-screen popup over a translucent dark background whose three tappable views report
 * to an ActiveDetailsActivity.IRegisterCall. showShareWindow only inflates and configures the
 * content and does not display the window. setPlatformActionListener must be called before any
 * tap, because each branch calls the callback with no null check.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.ActiveDetailsActivity;

public class RegisterSuccessPopupWindow extends PopupWindow {
    private  ActiveDetailsActivity.IRegisterCall mCall;
    private  Context       context;

    public  RegisterSuccessPopupWindow(Context cx){
        super();
        context = cx;
    }
    /**
     * Each call inflates a fresh layout and replaces the content view.
     */
    public  void showShareWindow(){
        View view = LayoutInflater.from(context).inflate(R.layout.activeregistered, null);
        ImageView       iv_share                = (ImageView)view.findViewById(R.id.iv_share_register_pop);
        TextView tv_success_register_pop = (TextView)view.findViewById(R.id.tv_success_register_pop);
        RelativeLayout     rl_pop_register = (RelativeLayout)view.findViewById(R.id.rl_pop_register);

        // The window fills its parent, takes focus and gets a black ARGB background with alpha
        // 0xb0, about 69% opaque.
        this.setContentView(view);
        //设置宽度
        this.setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
        //设置高度
        this.setHeight(RelativeLayout.LayoutParams.FILL_PARENT);
        //设置 PopupWindow 可触摸
        this.setFocusable(true);
        //设置动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个颜色都的画布
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //将颜色都的画布设置到PopupWindow的背景
        this.setBackgroundDrawable(dw);
        //设置popuowindow里的按钮的事件
        iv_share.setOnClickListener(new ShareClickListener(this));
        rl_pop_register.setOnClickListener(new ShareClickListener(this));
        tv_success_register_pop.setOnClickListener(new ShareClickListener(this));
    }

    public void setPlatformActionListener(ActiveDetailsActivity.IRegisterCall call) {
        this.mCall = call;
    }
    /**
     * Dispatches on view id: rl_pop_register calls onRegisterCancel, tv_success_register_pop
     * onRegisterState, iv_share_register_pop onRegisterSuccess; other ids do nothing.
     */
    private class ShareClickListener implements  View.OnClickListener{
            private PopupWindow pop;

            public ShareClickListener(PopupWindow pop){
                  this.pop = pop;
            }
            @Override
            public void onClick(View v) {
                  switch (v.getId()){
                           case R.id.rl_pop_register:
                                          mCall.onRegisterCancel();
                                     break;
                      case R.id.tv_success_register_pop:
                          mCall.onRegisterState();
                          break;
                      case R.id.iv_share_register_pop:
                          mCall.onRegisterSuccess();
                          break;
                      default:
                          break;
                  }
            }
    }
}
