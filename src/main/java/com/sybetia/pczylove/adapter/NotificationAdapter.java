/*
 * Renders each notification category row: an icon and a string-resource title taken from the bean,
 * plus a count badge attached to an empty text view. getView reuses recycled rows through a holder
 * stored as the view's tag, then setViewData fills that holder from the list entry at the
 * position; list, inflater and context come from PCBaseAdapter.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.model.NotificationMsgBean;
import com.sybetia.pczylove.view.BadgeView;

import java.util.ArrayList;

public class NotificationAdapter extends PCBaseAdapter<NotificationMsgBean>{
	public NotificationAdapter(Context context, ArrayList<NotificationMsgBean> list, boolean change) {
		super(context, list, change);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_notify_fragment_item, null);
			viewHolder.iv_notify_icon = (ImageView) convertView.findViewById(R.id.iv_notify_left);
			viewHolder.tvTypeTitle = (TextView) convertView.findViewById(R.id.tv_notify_type_title);
			viewHolder.rl_empty_content = (TextView) convertView.findViewById(R.id.tv_empty);
			// The badge is created once per inflated row and kept in the holder, so a recycled row
			// reuses it and setViewData only changes its text and visibility.
			viewHolder.bv = new BadgeView(context, viewHolder.rl_empty_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		NotificationMsgBean bean = list.get(position);
		setViewData(bean, viewHolder, position);
		
		return convertView;
	}

	public void setViewData(NotificationMsgBean bean, ViewHolder holder, int position) {
		holder.iv_notify_icon.setImageResource(bean.getIvResId());
		holder.tvTypeTitle.setText(context.getString(bean.getTvResId()));
		// A count of 99 or more shows "99+" (120 gives "99+", 7 gives "7"); zero hides the badge
		// so a recycled row does not keep the previous row's count.
		if (bean.getNum() != 0) {
			if (bean.getNum() >= 99) {
				holder.bv.setText("99+");
				holder.bv.show();
			} else {
				holder.bv.setText(bean.getNum() + "");
				holder.bv.show();
			}
		} else {
			holder.bv.hide();
		}
	}

	class ViewHolder {
		TextView tvTypeTitle;
		ImageView iv_notify_icon;
		TextView rl_empty_content;
		BadgeView bv = null;
	}
}
