/*
 * Only shows the conditions search layout; no views are wired and no data is loaded.
 */
package com.sybetia.pczylove.activity;

import android.os.Bundle;

import com.sybetia.pczylove.R;

public class ConditionsSearchActivity extends DefaultActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conditions_search);
	}
}
