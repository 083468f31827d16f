/*
 * Confirmation dialog that shows a title and message given by the caller, with positive and
 * negative buttons. onCreate finds the views before initValue fills the texts and registers this
 * class as the click handler for both buttons, so that order must be kept. Each tap reports to
 * ClickListener and then closes the dialog.
 */
package com.sybetia.pczylove.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sybetia.pczylove.R;

/**
 * 带标题、内容和确定/取消按钮的提示对话框
 */
public class SimpleDialog extends Dialog implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_content;
    private Button btn_positive;
    private Button btn_negative;
    private Context context;
    private ClickListener clickListener;
    private String title, content;

    public SimpleDialog(Context context, ClickListener mClickListener, String title, String content) {
        super(context, R.style.dialog);
        this.context = context;
        this.clickListener = mClickListener;
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_simple);
        initView();
        initValue();
    }

    private void initView() {
        btn_positive = (Button) findViewById(R.id.btn_positive);
        btn_negative = (Button) findViewById(R.id.btn_negative);
        tv_content = (TextView) findViewById(R.id.tv_dilog_content);
        tv_title = (TextView) findViewById(R.id.tv_dilog_title);
    }

    private void initValue() {
        btn_negative.setOnClickListener(this);
        btn_positive.setOnClickListener(this);
        tv_title.setText(title);
        tv_content.setText(content);
    }

    @Override
    public void onClick(View v) {
        // The positive button reports type 1 through yesClick, and the negative button calls
        // noClick. Any other view only closes the dialog.
        switch (v.getId()) {
            case R.id.btn_positive:
                clickListener.yesClick(1);
                break;
            case R.id.btn_negative:
                clickListener.noClick();
                break;

            default:
                break;
        }
        // The dialog closes after every tap, whichever branch ran, so callbacks cannot rely on it
        // staying open.
        SimpleDialog.this.dismiss();
        SimpleDialog.this.cancel();
    }

    public interface ClickListener {
        /**
         * yes
         *
         * @param type
         */
        void yesClick(int type);

        /**
         * off
         */
        void noClick();
    }

}
