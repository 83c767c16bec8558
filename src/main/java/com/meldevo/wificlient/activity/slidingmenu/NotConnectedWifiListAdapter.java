/*
 * Lists SSIDs as rows of the not-connected lock Wi-Fi layout; all row binding comes from
 * SsidListAdapter.
 */
package com.meldevo.wificlient.activity.slidingmenu;

import android.content.Context;

import com.meldevo.owificlient.R;

import java.util.List;

/**
 * 未连接的锁wifi列表，点击后写锁
 */
public class NotConnectedWifiListAdapter extends SsidListAdapter {

	public NotConnectedWifiListAdapter(Context context, List<String> ssids) {
		super(context, ssids, R.layout.item_notconnected_lockwifi_list);
	}
}
