/*
 * Builds the account screen once from R.layout.view_account and wires its rows: the company row
 * opens ComIdentyActivity, the love-money row opens ChargerListActivity, and the attend row
 * switches iv_attend to its on image. getView inflates the layout on the first call and then runs
 * initView before initValue, because initValue attaches listeners to the rows that initView looks
 * up. initValue also registers a ViewChangeReceiver for the "Intent_Action_View_Change" action,
 * and close unregisters it.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.ChargerListActivity;
import com.sybetia.pczylove.activity.ComIdentyActivity;
import com.sybetia.pczylove.receiver.ViewChangeReceiver;

public class AccountView implements PublicViewInterface,
		DialogInterface.OnClickListener {

	private View view;
	private Context context;
	private LinearLayout ll_company;
	private LinearLayout ll_attend;
	private LinearLayout ll_loveMoney;
	private LinearLayout ll_stars;
	private LinearLayout ll_realname;

	private ImageView iv_attend;

	private ViewChangeReceiver viewChangeReceiver;
	/**
	 * Callback handed to the receiver; it ignores every what and msg, so these broadcasts reach
	 * this view with no effect.
	 */
	ViewChangeReceiver.ViewChange viewChange = new ViewChangeReceiver.ViewChange() {

		@Override
		public void itenChange(int what, String msg) {

		}
	};

	public AccountView(Context context) {
		this.context = context;
	}

	@Override
	public View getView() {
		// The null check means inflation, lookups, listener setup and receiver registration happen
		// only on the first call; later calls return the same View.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.view_account, null);
			initView();
			initValue();
		}
		return view;
	}

	@Override
	public void initView() {
		ll_company = (LinearLayout) view.findViewById(R.id.ll_company);
		ll_attend = (LinearLayout) view.findViewById(R.id.ll_attend);
		ll_loveMoney = (LinearLayout) view.findViewById(R.id.ll_loveMoney);
		ll_realname = (LinearLayout) view.findViewById(R.id.ll_realname);
		ll_stars = (LinearLayout) view.findViewById(R.id.ll_stars);
		iv_attend = (ImageView) view.findViewById(R.id.iv_attend);
		// Each fresh layout starts with the attend image off; the attend row only ever switches it
		// to on, so a second tap leaves it on.
		iv_attend.setImageResource(R.drawable.image_attend_off);

	}

	@Override
	public void initValue() {

		viewChangeReceiver = new ViewChangeReceiver(viewChange);
		context.registerReceiver(viewChangeReceiver, new IntentFilter(
				"Intent_Action_View_Change"));

		ll_company.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ComIdentyActivity.class);
				context.startActivity(intent);

			}
		});
		ll_attend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_attend.setImageResource(R.drawable.image_attend_on);
				iv_attend.invalidate();

			}
		});

		ll_stars.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		ll_loveMoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChargerListActivity.class);
				context.startActivity(intent);

			}
		});

		ll_realname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	@Override
	public void close() {
		// Clearing the field after unregistering makes a second close do nothing instead of
		// unregistering the same receiver twice, which Android rejects with an exception.
		if (viewChangeReceiver != null) {
			context.unregisterReceiver(viewChangeReceiver);
			viewChangeReceiver = null;
		}
	}
}
