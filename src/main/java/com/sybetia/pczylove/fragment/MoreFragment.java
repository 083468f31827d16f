/*
 * Shows a menu screen whose three buttons and search icon each open a separate activity.
 * onCreateView inflates the layout, initView looks up the four controls, and initValue registers
 * this fragment as their shared click listener, so onClick routes every tap by view id.
 */
package com.sybetia.pczylove.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.ChaActivity;
import com.sybetia.pczylove.activity.EyeActivity;
import com.sybetia.pczylove.activity.HabActivity;
import com.sybetia.pczylove.activity.SearchActivity;

public class MoreFragment extends PublicFragment implements View.OnClickListener {
	
	private View view;
	private Button btn_eye, btn_hab, btn_cha;
	private ImageView btn_search;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_more, null);
		
		// initView must run first, because initValue calls setOnClickListener on the fields that
		// initView fills.
		initView();
		initValue();
		
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView(){
		btn_eye = (Button) view.findViewById(R.id.btn_eye);
		btn_hab = (Button) view.findViewById(R.id.btn_hab);
		btn_cha = (Button) view.findViewById(R.id.btn_cha);
		btn_search = (ImageView) view.findViewById(R.id.btn_search);
	}
	
	/**
	 * 初始化数据，逻辑
	 */
	private void initValue(){
		btn_eye.setOnClickListener(this);
		btn_hab.setOnClickListener(this);
		btn_cha.setOnClickListener(this);
		btn_search.setOnClickListener(this);
	}

	@Override
	protected void ClickListener(View v) {
		
	}

	@Override
	public void onClick(View v) {
		// Each recognised id starts one activity through an explicit Intent from the host
		// activity; any other id falls through to default and nothing happens.
		switch (v.getId()) {
		case R.id.btn_eye:
			Intent intent = new Intent(getActivity(), EyeActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_hab:
			Intent intent1 = new Intent(getActivity(), HabActivity.class);
			startActivity(intent1);
			break;
		case R.id.btn_cha:
			Intent intent2 = new Intent(getActivity(), ChaActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_search:
			Intent intent3 = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

}
