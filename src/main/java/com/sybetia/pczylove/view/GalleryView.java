/*
 * Inflates R.layout.view_user on the first getView call and returns that same View afterwards;
 * initView, initValue, close and the dialog click handler all do nothing.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.sybetia.pczylove.R;

public class GalleryView implements PublicViewInterface,
		DialogInterface.OnClickListener {

	private View view;
	private Context context;

	public GalleryView(Context context) {
		this.context = context;
	}

	@Override
	public View getView() {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.view_user,
					null);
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
	public void onClick(DialogInterface dialog, int which) {
		
	}

	@Override
	public void close() {
		
	}
}
