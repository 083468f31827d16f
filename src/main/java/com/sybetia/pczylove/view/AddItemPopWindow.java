/*
 * Builds a bottom popup that holds three image buttons, each of which opens a different activity.
 * The constructor only stores the context. initPopWindow must run before the window is shown,
 * because it inflates add_item_pop, wires the listeners and sets size, focus, animation and
 * background. Each click starts its activity from the stored context and then dismisses the popup.
 * The PlatformActionListener is only stored and returned.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.PlatformActionListener;

import com.photoselector.ui.PhotoSelectorActivity;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.AddDynamicActivity;
import com.sybetia.pczylove.activity.RecommendedInfoActivity;

public class AddItemPopWindow extends PopupWindow {

	private Context context;
	private PlatformActionListener platformActionListener;

	/**
	 * No content view is set here; call initPopWindow before showing.
	 */
	public AddItemPopWindow(Context context) {
		this.context = context;
	}

	/** 設置回掉接口* */
	public PlatformActionListener getPlatformActionListener() {
		return platformActionListener;
	}

	public void setPlatformActionListener(
			PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	/** 初始化彈窗* */
	public void initPopWindow() {

		View view = LayoutInflater.from(context).inflate(
				R.layout.add_item_pop, null);

		ImageView iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
		ImageView iv_message = (ImageView) view.findViewById(R.id.iv_message);
		ImageView iv_coupleMake = (ImageView) view
				.findViewById(R.id.iv_coupleMake);

		// Each button gets its own listener instance bound to this window, so the click handler
		// can dismiss it.
		iv_picture.setOnClickListener(new ClickListen(this));
		iv_message.setOnClickListener(new ClickListen(this));
		iv_coupleMake.setOnClickListener(new ClickListen(this));

		// 设置弹窗的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体不获取焦点
		this.setFocusable(false);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0ffffff);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	private class ClickListen implements OnClickListener {

		private PopupWindow pop;

		public ClickListen(PopupWindow pop) {
			super();
			this.pop = pop;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			// Chooses the target activity by the clicked view's id; any other id starts nothing.
			switch (v.getId()) {
			case R.id.iv_picture:

				intent = new Intent(context, PhotoSelectorActivity.class);
				context.startActivity(intent);
				break;
			case R.id.iv_message:

				intent = new Intent(context, AddDynamicActivity.class);
				context.startActivity(intent);
				break;
			case R.id.iv_coupleMake:

				intent = new Intent(context, RecommendedInfoActivity.class);
				context.startActivity(intent);
				break;

			default:
				break;
			}
			// Runs after every branch, including default, so any click closes the popup.
			pop.dismiss();
		}

	}

}
