/*
 * Lazily inflates the view_self_data layout for a PublicViewInterface host; its setup, close and
 * dialog click hooks do nothing.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.sybetia.pczylove.R;

public class SelfDataView implements PublicViewInterface,
		DialogInterface.OnClickListener {
	private View view;
	private Context context;

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	public SelfDataView(Context context) {
		this.context = context;
	}

	@Override
	public View getView() {
		// Inflated only on the first call; later calls return the same view.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.view_self_data, null);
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
