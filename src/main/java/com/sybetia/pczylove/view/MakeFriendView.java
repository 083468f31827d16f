/*
 * Supplies a view inflated from view_make_friends on the first getView call, then cached and
 * returned on later calls. Its initialization, close and dialog click hooks have empty bodies.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.LayoutInflater;
import android.view.View;

import com.sybetia.pczylove.R;

/**
 * 交友View
 * 
 */
public class MakeFriendView implements PublicViewInterface, OnClickListener {

	// 上下文
	private Context context;

	private View view;

	public MakeFriendView(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	@Override
	public View getView() {
		// The null check makes inflation, initView and initValue run once per instance.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.view_make_friends, null);
			initView();
			initValue();
		}
		return view;
	}

	@Override
	public void initView() {
	}

	@Override
	public void initValue() {

	}

	@Override
	public void close() {

	}

}
