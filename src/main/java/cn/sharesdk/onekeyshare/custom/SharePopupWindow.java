/*
 * Builds a bottom menu grid whose first three cells share to WeChat, QQ and Sina Weibo and whose
 * optional fourth cell reports a dynamic. The three parallel arrays give each platform cell its
 * ShareSDK name, label and icon by the same index, and the adapter's count decides whether the
 * report cell exists. A click on any cell closes the window first. A platform cell then copies the
 * stored ShareModel into ShareSDK share params and hands the stored listener to that platform.
 */
package cn.sharesdk.onekeyshare.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.model.ReportItem;
import com.sybetia.pczylove.thread.ReportDynamicThread;

/**
 * 自定义分享菜单：微信、QQ、新浪微博，给了 ReportItem 时再加"举报"。
 * A platform entry shares the ShareModel through ShareSDK and reports to the listener set with
 * setPlatformActionListener; "举报" reports the dynamic with ReportDynamicThread. Call
 * initShareParams and showShareWindow before showing it.
 */
public class SharePopupWindow extends PopupWindow {

	/**
	 * Index i of PLATFORMS, NAMES and ICONS describes the same cell, so the three arrays must keep
	 * the same length and order; any position past their length is the report cell.
	 */
	private static final String[] PLATFORMS = { Wechat.NAME, QQ.NAME, SinaWeibo.NAME };
	private static final int[] NAMES = { R.string.wechat, R.string.qq, R.string.sinaweibo };
	private static final int[] ICONS = { R.drawable.image_wechat_login, R.drawable.image_qq_login,
			R.drawable.image_sina_login };

	private Context context;
	private ReportItem reportItem;
	private PlatformActionListener platformActionListener;
	private ShareModel shareModel;

	/**
	 * A null reportItem leaves the menu with the three platform cells only.
	 */
	public SharePopupWindow(Context cx, ReportItem reportItem) {
		this.context = cx;
		this.reportItem = reportItem;
	}

	public void setPlatformActionListener(PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	public void initShareParams(ShareModel model) {
		this.shareModel = model;
	}

	/**
	 * Must run after initShareParams, since a platform click reads shareModel; the inflated layout
	 * must contain share_gridview.
	 */
	public void showShareWindow() {
		View view = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
		GridView gridView = (GridView) view.findViewById(R.id.share_gridview);
		gridView.setAdapter(new ShareAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dismiss();
				// Positions 0 to 2 are platforms; position 3 exists only when reportItem is
				// non-null, so reportItem is never read as null in the else branch.
				if (position < PLATFORMS.length) {
					share(ShareSDK.getPlatform(PLATFORMS[position]));
				} else {
					new ReportDynamicThread(null, context, reportItem.getDynamicId(),
							reportItem.getReportedId()).start();
					// The toast is shown as soon as the thread starts, not on a reply, because the
					// thread is given no handler.
					Toast.makeText(context, "举报已提交", Toast.LENGTH_SHORT).show();
				}
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// With a background and outside touch enabled, a touch outside the menu closes it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);
	}

	private void share(Platform platform) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareModel.getTitle());
		sp.setText(shareModel.getText());
		sp.setUrl(shareModel.getUrl());
		// A network image is preferred; the local bitmap is what callers give when there is none.
		if (shareModel.getImageUrl() != null) {
			sp.setImageUrl(shareModel.getImageUrl());
		} else {
			sp.setImageData(shareModel.getImageLocal());
		}
		// Setting the listener before share lets the caller hear the share's completion, error or
		// cancel; a null listener is passed on as it is.
		platform.setPlatformActionListener(platformActionListener);
		platform.share(sp);
	}

	class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With a reportItem the grid gets one extra cell after the platforms, e.g. 3 + 1 = 4.
			return reportItem == null ? PLATFORMS.length : PLATFORMS.length + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as it is, and only its icon and title are reset below.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.share_item, null);
			}
			ImageView share_icon = (ImageView) convertView.findViewById(R.id.share_icon);
			TextView share_title = (TextView) convertView.findViewById(R.id.share_title);
			if (position < PLATFORMS.length) {
				share_icon.setImageResource(ICONS[position]);
				share_title.setText(NAMES[position]);
			} else {
				share_icon.setImageResource(R.drawable.image_report);
				share_title.setText("举报");
			}
			return convertView;
		}
	}
}
