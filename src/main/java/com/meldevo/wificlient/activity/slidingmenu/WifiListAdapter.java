/*
 * Same SSID list as its sibling adapter, but each row uses the lock Wi-Fi list layout.
 */
package com.meldevo.wificlient.activity.slidingmenu;

import android.content.Context;

import com.meldevo.owificlient.R;

import java.util.List;

/**
 * 可以开锁的wifi列表，点击后开锁
 */
public class WifiListAdapter extends SsidListAdapter {

	public WifiListAdapter(Context context, List<String> ssids) {
		super(context, ssids, R.layout.item_lockwifi_list);
	}
}
