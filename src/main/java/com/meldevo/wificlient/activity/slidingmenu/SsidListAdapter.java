/*
 * Base adapter that shows one SSID string per row. Each subclass supplies only the row layout,
 * which must contain a TextView with id item_ssid_text.
 */
package com.meldevo.wificlient.activity.slidingmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.common.util.SimpleBaseAdapter;

import java.util.List;

/**
 * 锁的wifi列表，每行显示一个SSID，行布局由子类指定
 */
abstract class SsidListAdapter extends SimpleBaseAdapter<String> {
	private int layoutRes;

	SsidListAdapter(Context context, List<String> ssids, int layoutRes) {
		super(context);
		this.layoutRes = layoutRes;
		setData(ssids);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their inflated layout; only the SSID text is rebound for the new
		// position.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(layoutRes, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_ssid_text)).setText(getItem(position));
		return convertView;
	}
}
