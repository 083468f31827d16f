/*
 * Drives a side menu of four items. The constructors look up the menu's rows, icons and labels,
 * color the menu by the isBoy flag and register this object as the click listener. A tap maps to
 * an index from 0 to 3, and setItemView resets the rows to their idle look, puts the chosen
 * panel's view into ll_user_info and highlights that row. Index 3 shows no panel of its own: it
 * opens the personal center activity and then selects index 0.
 */
package com.sybetia.pczylove.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.util.GSApplication;

public class UserMenuChick implements OnClickListener {
	private Context context;
	private LinearLayout ll_item_user, ll_item_dy, ll_item_qa,ll_item_data;
	private ImageView iv_menu_user, iv_menu_dy, iv_menu_qa,iv_menu_sd,
			iv_flag_user, iv_flag_dy, iv_flag_qa;
	private TextView tv_menu_user, tv_menu_dy, tv_menu_qa,tv_menu_data;
	private LinearLayout ll_menu, ll_user_info;
	/**
	 * Panels shown in ll_user_info; each one's getView result is added there when its item is
	 * picked.
	 */
	private PublicViewInterface userView, dynamicView, qaview, selfDataView;
	private boolean isBoy;
	/**
	 * Index of the selected item; -1 means none, so the first setItemView call always redraws.
	 */
	private int item = -1;

	public UserMenuChick(LinearLayout ll_menu, LinearLayout ll_user_info,
			PublicViewInterface qaview, PublicViewInterface dynamicView,
			PublicViewInterface userView, PublicViewInterface selfDataView,
			boolean isBoy) {
		this.ll_menu = ll_menu;
		this.ll_user_info = ll_user_info;
		this.qaview = qaview;
		this.dynamicView = dynamicView;
		this.userView = userView;
		this.selfDataView = selfDataView;
		this.isBoy = isBoy;
		initView();
		initValue();
	}

	/**
	 * Only this constructor stores context, which setItemView uses to start the activity for item
	 * 3.
	 */
	public UserMenuChick(Context context, LinearLayout ll_menu,
			LinearLayout ll_user_info, PublicViewInterface qaview,
			PublicViewInterface dynamicView, PublicViewInterface userView,
			PublicViewInterface selfDataView, boolean isBoy) {
		this.context = context;
		this.ll_menu = ll_menu;
		this.ll_user_info = ll_user_info;
		this.qaview = qaview;
		this.dynamicView = dynamicView;
		this.userView = userView;
		this.selfDataView = selfDataView;
		this.isBoy = isBoy;
		initView();
		initValue();
	}

	private void initView() {
		// All lookups search inside ll_menu, so that layout has to contain every id used here, or
		// findViewById returns null for the missing ones.
		ll_item_user = (LinearLayout) ll_menu.findViewById(R.id.ll_item_user);
		ll_item_dy = (LinearLayout) ll_menu.findViewById(R.id.ll_item_dy);
		ll_item_qa = (LinearLayout) ll_menu.findViewById(R.id.ll_item_qa);
		ll_item_data = (LinearLayout) ll_menu.findViewById(R.id.ll_item_data);
		
		iv_menu_user = (ImageView) ll_menu.findViewById(R.id.iv_menu_user);
		iv_menu_dy = (ImageView) ll_menu.findViewById(R.id.iv_menu_dy);
		iv_menu_qa = (ImageView) ll_menu.findViewById(R.id.iv_menu_qa);
		iv_menu_sd = (ImageView) ll_menu.findViewById(R.id.iv_menu_data);

		iv_flag_user = (ImageView) ll_menu.findViewById(R.id.iv_flag_user);
		iv_flag_dy = (ImageView) ll_menu.findViewById(R.id.iv_flag_dy);
		iv_flag_qa = (ImageView) ll_menu.findViewById(R.id.iv_flag_qa);

		tv_menu_user = (TextView) ll_menu.findViewById(R.id.tv_menu_user);
		tv_menu_dy = (TextView) ll_menu.findViewById(R.id.tv_menu_dy);
		tv_menu_qa = (TextView) ll_menu.findViewById(R.id.tv_menu_qa);
		tv_menu_data = (TextView) ll_menu.findViewById(R.id.tv_menu_data);
	}

	/**
	 * The menu background is chosen once here, blue when isBoy is true and red otherwise; later
	 * taps never change it.
	 */
	private void initValue() {

		if (isBoy) {
			ll_menu.setBackgroundResource(R.color.menu_blue);
		} else {
			ll_menu.setBackgroundResource(R.color.menu_red);
		}
		ll_item_user.setOnClickListener(this);
		ll_item_dy.setOnClickListener(this);
		ll_item_qa.setOnClickListener(this);
		ll_item_data.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Row taps map to indexes 0 to 3 in menu order.
		switch (v.getId()) {
		case R.id.ll_item_user:
			setItemView(0);
			break;
		case R.id.ll_item_dy:
			setItemView(1);
			break;
		case R.id.ll_item_qa:
			setItemView(2);
			break;
		case R.id.ll_item_data:
			// Item 3 has no break and falls into default, which does nothing.
			setItemView(3);
		default:
			break;
		}
	}

	@SuppressLint("ResourceAsColor")
	public void setItemView(int i) {
		
		// Selecting the item that is already shown does nothing, so repeated taps do not rebuild
		// the panel.
		if (item != i) {
			item = i;
			ll_item_user.setBackgroundResource(R.color.lucency);
			ll_item_dy.setBackgroundResource(R.color.lucency);
			ll_item_qa.setBackgroundResource(R.color.lucency);

			iv_flag_user.setBackgroundResource(R.color.lucency);
			iv_flag_dy.setBackgroundResource(R.color.lucency);
			iv_flag_qa.setBackgroundResource(R.color.lucency);

			// Removing the current panel first leaves exactly one panel view in ll_user_info once
			// the switch below adds the new one.
			ll_user_info.removeAllViews();
			// Every label and icon is first set to its idle look in the theme's color, for example
			// rgb(51, 128, 172) for the blue menu, and the switch below then turns the chosen item
			// white.
			if (isBoy) {
				tv_menu_user.setTextColor(Color.rgb(51, 128, 172));
				tv_menu_dy.setTextColor(Color.rgb(51, 128, 172));
				tv_menu_qa.setTextColor(Color.rgb(51, 128, 172));
				tv_menu_data.setTextColor(Color.rgb(51 , 128 ,172));

				iv_menu_user
						.setBackgroundResource(R.drawable.image_m_user_pass);
				iv_menu_dy.setBackgroundResource(R.drawable.image_m_dy_pass);
				iv_menu_qa.setBackgroundResource(R.drawable.image_m_qa_pass);
				iv_menu_sd.setBackgroundResource(R.drawable.image_m_qa_pass);
			} else {
				tv_menu_user.setTextColor(Color.rgb(164, 38, 86));
				tv_menu_dy.setTextColor(Color.rgb(164, 38, 86));
				tv_menu_qa.setTextColor(Color.rgb(164, 38, 86));
				tv_menu_data.setTextColor(Color.rgb(164 , 38 ,86));

				iv_menu_user
						.setBackgroundResource(R.drawable.image_w_user_pass);
				iv_menu_dy.setBackgroundResource(R.drawable.image_w_dy_pass);
				iv_menu_qa.setBackgroundResource(R.drawable.image_w_qa_pass);
				iv_menu_sd.setBackgroundResource(R.drawable.image_m_qa_pass);
			}
			switch (item) {
			case 0:
				// 个人资料
				ll_user_info.addView(userView.getView());
				iv_menu_user
						.setBackgroundResource(R.drawable.image_w_user_unpass);
				tv_menu_user.setTextColor(Color.rgb(255, 255, 255));
				break;
			case 1:
				// 动态
				ll_user_info.addView(dynamicView.getView());
				iv_menu_dy.setBackgroundResource(R.drawable.image_w_dy_unpass);
				tv_menu_dy.setTextColor(Color.rgb(255, 255, 255));
				break;
			case 2:
				// Q&A
				ll_user_info.addView(qaview.getView());
				iv_menu_qa.setBackgroundResource(R.drawable.image_w_dy_unpass);
				tv_menu_qa.setTextColor(Color.rgb(255, 255, 255));
				break;

			case 3:
				//个人中心: open it, then switch back to the first item
				iv_menu_sd.setBackgroundResource(R.drawable.image_w_dy_unpass);
				Intent intent = new Intent(context,IndividualCenterActivity.class);
				intent.putExtra("cusID", GSApplication.getInstance().getCuid());
				context.startActivity(intent);
				// The nested call sees item 3, which differs from 0, so it sets item to 0 and
				// redraws with the user panel. When it returns, the highlight switch below runs
				// with item 0 again, so the first row ends up highlighted.
				setItemView(0);
				
				break;
			default:
				break;
			}
			// Rows and flags are highlighted for items 0 to 2 only; ll_item_data has no highlight
			// case.
			if (isBoy) {
				// item_blue

				switch (item) {
				case 0:
					ll_item_user.setBackgroundResource(R.color.item_blue);
					iv_flag_user
							.setBackgroundResource(R.drawable.image_m_menu_item_bg);
					break;
				case 1:
					ll_item_dy.setBackgroundResource(R.color.item_blue);
					iv_flag_dy
							.setBackgroundResource(R.drawable.image_m_menu_item_bg);
					break;
				case 2:
					ll_item_qa.setBackgroundResource(R.color.item_blue);
					iv_flag_qa
							.setBackgroundResource(R.drawable.image_m_menu_item_bg);
					break;
				default:
					break;
				}
			} else {
				// item_red

				switch (item) {
				case 0:
					ll_item_user.setBackgroundResource(R.color.item_red);
					iv_flag_user
							.setBackgroundResource(R.drawable.image_w_menu_item_bg);
					break;
				case 1:
					ll_item_dy.setBackgroundResource(R.color.item_red);
					iv_flag_dy
							.setBackgroundResource(R.drawable.image_w_menu_item_bg);
					break;
				case 2:
					ll_item_qa.setBackgroundResource(R.color.item_red);
					iv_flag_qa
							.setBackgroundResource(R.drawable.image_w_menu_item_bg);
					break;
				default:
					break;
				}
			}
		}
	}
}
