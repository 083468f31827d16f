/*
 * Runs a bottom tab bar. Clicking a tab row shows that row's fragment in the content container,
 * hides the other fragments, and highlights the tab's icon and label. The constructor finds the
 * tab views in the given layout, registers itself as their click listener, and then shows and
 * highlights defaultIndex. A fragment is added only the first time its tab is chosen; after that
 * it is shown or hidden, so its state is kept. currentTab records the selection and stops repeated
 * switches to the same tab. Each highlight begins with setImageBg, which sets all four tabs back
 * to the unselected look.
 */
package com.sybetia.pczylove.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybetia.pczylove.R;

import java.util.List;

public class FragmentTabLayAdapter implements View.OnClickListener {
	public static final String FRAGMENT_TAB = "TAB";
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
	private FragmentActivity fragmentActivity;
	private List<Fragment> fragments;
	private LinearLayout ll_tab;
	private int fragmentContentId;
	/**
	 * -1 means no tab has been chosen yet, so the first switchTab call always goes ahead.
	 */
	private int currentTab = -1;
	private RelativeLayout rl_rec, rl_ta, rl_ab, rl_user, rl_msg;
	private ImageView iv_rec, iv_ab, iv_user, iv_msg;
	private TextView tv_rec, tv_ab, tv_user, tv_msg;
	
	
	ImageView iv_right;
	private ImageView iv_ta, iv_news;
	TextView btn_right,tv_title;
	private TextView tv_ta, tv_news;
	private RelativeLayout rl_news;
	LinearLayout ll_title;
	
	
	public FragmentTabLayAdapter(FragmentActivity fragmentActivity,
			List<Fragment> fragments, int fragmentContentId, LinearLayout v,
			int defaultIndex) {
		this.fragments = fragments;
		this.ll_tab = v;

		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;

		this.rl_rec = (RelativeLayout) ll_tab.findViewById(R.id.rl_rec);
		this.rl_ta = (RelativeLayout) ll_tab.findViewById(R.id.rl_ta);
		this.rl_ab = (RelativeLayout) ll_tab.findViewById(R.id.rl_ab);
		this.rl_user = (RelativeLayout) ll_tab.findViewById(R.id.rl_user);
		this.rl_msg = (RelativeLayout) ll_tab.findViewById(R.id.rl_msg);
		this.iv_rec = (ImageView) ll_tab.findViewById(R.id.iv_rec);
		this.iv_ab = (ImageView) ll_tab.findViewById(R.id.iv_ab);
		this.iv_user = (ImageView) ll_tab.findViewById(R.id.iv_user);
		this.iv_msg = (ImageView) ll_tab.findViewById(R.id.iv_msg);
		this.tv_rec = (TextView) ll_tab.findViewById(R.id.tv_rec);
		this.tv_ab = (TextView) ll_tab.findViewById(R.id.tv_ab);
		this.tv_user = (TextView) ll_tab.findViewById(R.id.tv_user);
		this.tv_msg = (TextView) ll_tab.findViewById(R.id.tv_msg);

		rl_msg.setOnClickListener(this);
		rl_rec.setOnClickListener(this);
		rl_ta.setOnClickListener(this);
		rl_ab.setOnClickListener(this);
		rl_user.setOnClickListener(this);

		// switchTab changes the fragments and showCurrentTab changes the highlight; both need the
		// index from 0 to 3.
		switchTab(defaultIndex);
		showCurrentTab(defaultIndex);

	}





	/**
	 * 高亮当前选中的标签
	 */
	public void showCurrentTab(int position) {
		// Resetting every tab first leaves only the selected tab highlighted.
		this.setImageBg();

		// 0 is rec, 1 is ab, 2 is msg and 3 is user; any other value leaves all tabs unselected.
		switch (position) {
		// 推荐
		case 0:
			this.iv_rec.setBackgroundResource(R.drawable.image_makefripass);
			this.tv_rec.setTextColor(Color.parseColor("#f43a6b"));

			break;
		// 动态
		case 1:
			this.iv_ab.setBackgroundResource(R.drawable.image_activepass);
			this.tv_ab.setTextColor(Color.parseColor("#f43a6b"));
			
			break;
		// 消息
		case 2:
			this.iv_msg.setBackgroundResource(R.drawable.image_message_press);
			this.tv_msg.setTextColor(Color.parseColor("#f43a6b"));
			break;
		// 我
		case 3:
			this.iv_user.setBackgroundResource(R.drawable.image_myselfpass);
			this.tv_user.setTextColor(Color.parseColor("#f43a6b"));
			break;
		}

	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onClick(View v) {
		// Clears all highlights before the chosen tab is highlighted again below.
		setImageBg();

		switch (v.getId()) {

		case R.id.rl_rec:
			this.switchTab(0);
			
			this.iv_rec.setBackgroundResource(R.drawable.image_makefripass);
			this.tv_rec.setTextColor(Color.parseColor("#f43a6b"));

			break;
		case R.id.rl_ab:
			this.switchTab(1);

			this.iv_ab.setBackgroundResource(R.drawable.image_activepass);
			this.tv_ab.setTextColor(Color.parseColor("#f43a6b"));
			
			break;
		case R.id.rl_msg:
			this.switchTab(2);

			this.iv_msg.setBackgroundResource(R.drawable.image_message_press);
			this.tv_msg.setTextColor(Color.parseColor("#f43a6b"));
			break;
		case R.id.rl_user:
			this.switchTab(3);

			this.iv_user.setBackgroundResource(R.drawable.image_myselfpass);
			this.tv_user.setTextColor(Color.parseColor("#f43a6b"));
			break;

		default:
			return;
		}

	}

	public void switchTab(int id) {
		// Choosing the current tab again leaves the fragments as they are, although onClick still
		// resets and reapplies the highlight.
		if (currentTab != id) {
			currentTab = id;

			if (fragments != null && fragments.size() > 0) {
				for (int i = 0; i < fragments.size(); i++) {
					// Each fragment gets its own transaction, committed separately.
					FragmentTransaction fragmentTransaction = fragmentActivity
							.getSupportFragmentManager().beginTransaction();
					if (i == id) {

						// The first time a fragment is chosen it is added with the tag "TAB" plus
						// its index, for example "TAB2".
						if (!fragments.get(id).isAdded()) {
							fragmentTransaction.add(fragmentContentId,
									fragments.get(id), FRAGMENT_TAB + id);
						} else {
							fragmentTransaction.show(fragments.get(id));
						}
					} else if (fragments.get(i).isAdded())
						fragmentTransaction.hide(fragments.get(i));

					// commit schedules the transaction to run later on the main thread instead of
					// running it at once.
					fragmentTransaction.commit();
				}
			}
		}

	}

	private void setImageBg() {

		iv_rec.setBackgroundResource(R.drawable.image_makefriumpass);
		

		iv_ab.setBackgroundResource(R.drawable.image_activeunpass);
		iv_user.setBackgroundResource(R.drawable.image_myselfunpass);
		iv_msg.setBackgroundResource(R.drawable.image_message_unpress);
		
		tv_rec.setTextColor(Color.parseColor("#000000"));
		tv_ab.setTextColor(Color.parseColor("#000000"));
		tv_user.setTextColor(Color.parseColor("#000000"));
		tv_msg.setTextColor(Color.parseColor("#000000"));

	}

	public int getCurrentTab() {
		return currentTab;
	}

	public Fragment getCurrentFragment() {

		// Needs a tab to have been chosen; while currentTab is still -1 this get call throws.
		return fragments.get(currentTab);
	}

	public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
		return onRgsExtraCheckedChangedListener;
	}

	public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	public static class OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(int checkedId) {
		}
	}

	/**
	 * Changes only the stored index; the fragments and highlight stay the same, and a later
	 * switchTab to this index is skipped.
	 */
	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
	}
}
