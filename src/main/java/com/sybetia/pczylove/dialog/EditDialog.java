/*
 * Text-entry dialog that limits input to 150 characters and opens with the soft keyboard up. On
 * confirm it passes the text, together with the dcid and cuid given to the constructor, to
 * ClickListener. onCreate must run first: it fetches the InputMethodManager, finds the views and
 * wires the button, and both the watcher and the overridden dismiss depend on those fields. Blank
 * input only shows a prompt and keeps the dialog open.
 */
package com.sybetia.pczylove.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sybetia.pczylove.R;

/**
 * 文本输入对话框，最多150字
 *
 */
public class EditDialog extends Dialog {

    private Context context;
    private EditText edit;
    private Button btn;
    private ClickListener clickListener;
    private InputMethodManager imm;
    private String cuid , dcid;

    public EditDialog(Context context, ClickListener mClickListener, String dcid, String cuid) {
        super(context, R.style.dialog);
        this.dcid = dcid;
        this.cuid = cuid;
        this.context = context;
        this.clickListener = mClickListener;
    }

    public EditDialog(Context context, ClickListener mClickListener) {
        super(context, R.style.dialog);
        this.dcid = dcid;
        this.cuid = cuid;
        this.context = context;
        this.clickListener = mClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_edit);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        initValue();
    }

    /**
     * Trims overlong input: temp is captured in beforeTextChanged, and its length is tested in
     * afterTextChanged once the change is applied.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

            temp = s;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {

            editStart = edit.getSelectionStart();
            editEnd = edit.getSelectionEnd();

            // At 151 characters, the character just before the cursor is removed. For example,
            // typing a 151st character with the cursor at 151 deletes the range 150 to 151. The
            // toast uses duration 1, which is Toast.LENGTH_LONG.
            if (temp.length() >= 151) {
                Toast.makeText(context, "你输入的字数已经超过了150！", 1).show();
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                edit.setText(s);
                edit.setSelection(tempSelection);
            }
        }
    };

    private void initView() {
        edit = (EditText) findViewById(R.id.edit);
        edit.addTextChangedListener(mTextWatcher);
        btn = (Button) findViewById(R.id.btn);

        // Asks for the keyboard to be visible when the window opens, and for the window to be
        // resized so the field and button stay above the keyboard.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    private void initValue() {
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String editvalue = edit.getText().toString();
                // Whitespace-only text, such as three spaces, counts as empty and keeps the dialog
                // open; any other text is passed on untrimmed.
                if (editvalue.toString().trim().equals("")) {
                    Toast.makeText(context, "请输入内容", 0).show();
                } else if (!TextUtils.isEmpty(editvalue)) {
                    clickListener.onClick(editvalue, dcid, cuid);
                    EditDialog.this.dismiss();
                    EditDialog.this.cancel();
                }
            }
        });
        imm.showSoftInput(edit, 0);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before closing, including when a confirm tap closes the dialog. edit
        // and imm are set in onCreate, so this assumes the dialog was created.
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        super.dismiss();
    }

    public interface ClickListener {
        /**
         * yes
         */
        void onClick(String str, String dcid, String cuid);
    }

}
