/*
 * Builds the question-and-answer menu panel. getView inflates the layout once, finds its three
 * rows and makes this object their click listener. onClick turns a row tap into an activity launch
 * carrying the current user's ID and a qatype string. Every later getView call hands back the same
 * inflated view.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.InterActivity;
import com.sybetia.pczylove.activity.QaActivity;
import com.sybetia.pczylove.util.GSApplication;

public class QaView implements PublicViewInterface,
		OnClickListener {
	private Context context;
	/**
	 * Created on the first getView call and kept, so the layout is inflated only once per QaView.
	 */
	private View view;
	private LinearLayout ll_hab,ll_cha,ll_qu;
	public QaView(Context context) {
		this.context = context;
	}

	@Override
	public View getView() {
		// initView must run before initValue, since initValue sets listeners on the rows that
		// initView looks up.
		if (view == null) {
			this.view = LayoutInflater.from(context).inflate(
					R.layout.view_qa, null);
			initView();
			initValue();
		}
		return view;
	}

	@Override
	public void initView() {
		ll_hab = (LinearLayout)view.findViewById(R.id.ll_hab);
		ll_cha = (LinearLayout)view.findViewById(R.id.ll_cha);
		ll_qu = (LinearLayout)view.findViewById(R.id.ll_qu);
	}

	@Override
	public void initValue() {
		ll_hab.setOnClickListener(this);
		ll_cha.setOnClickListener(this);
		ll_qu.setOnClickListener(this);
	}

	/**
	 * Holds no resources, so closing leaves the cached view in place.
	 */
	@Override
	public void close() {

	}

	/**
	 * Each row opens its own screen with the current user's ID. The "qatype" strings differ per row
	 * and are passed exactly as written.
	 */
	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.ll_hab:
			//兴趣爱好
			intent=new Intent(context,QaActivity.class);
			intent.putExtra("cusID", GSApplication.getInstance().getCuid());
			intent.putExtra("qatype","0");
			context.startActivity(intent);
			break;
		case R.id.ll_cha:
			//性格特点,问答
			intent=new Intent(context,QaActivity.class);
			intent.putExtra("cusID", GSApplication.getInstance().getCuid());
			intent.putExtra("qatype","2");
			context.startActivity(intent);
			break;
		// This row opens InterActivity, which reads the user ID under "cuid".
		case R.id.ll_qu:
			//趣味问答,面试
			intent=new Intent(context,InterActivity.class);
			intent.putExtra("cuid", GSApplication.getInstance().getCuid());
			intent.putExtra("qatype","1");
			context.startActivity(intent);
			break;

		// Taps from any other view id start nothing.
		default:
			break;
		}
	}
}
