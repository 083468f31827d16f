/*
 * Sets activity_test as this screen's content when it is created; no views are bound and no
 * listeners are attached.
 */
package com.sybetia.pczylove.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.sybetia.pczylove.R;

/**
 * 测试页面
 *
 */
public class TestActivity extends DefaultActivity {
	private Spinner sp_type;
	private Button btn_commit;
	
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
	}
}
