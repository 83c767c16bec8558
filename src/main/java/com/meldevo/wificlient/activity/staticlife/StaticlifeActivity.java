/*
 * Reuses the DynamicLifeActivity screen with its own layout, column 11, first-page cache key and
 * settings key, and adds a header above the list.
 */
package com.meldevo.wificlient.activity.staticlife;

import android.view.LayoutInflater;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.dynamiclife.DynamicLifeActivity;
import com.meldevo.wificlient.app.SettingsKey;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.views.listview.PullRefreshView;

/**
 * 静态生活：与动态生活同一列表，栏目ID 11，自己的首页缓存和"新"标记，列表带头部
 */
public class StaticlifeActivity extends DynamicLifeActivity {

	@FindViewById(R.id.staticlife_listview)
	private PullRefreshView pullRefreshView;

	{
		// Set in an instance initializer, which runs during construction and therefore before any
		// lifecycle method.
		layoutId = R.layout.activity_staticlife;
		columnId = 11;
		cacheKey = "key_staticlife_first_page";
		settingsKey = SettingsKey.KEY_STATICLIFE;
	}

	@Override
	public void initListView() {
		// The header is added before the superclass runs its list setup.
		pullRefreshView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.item_staticlife_header_container, pullRefreshView, false));
		super.initListView();
	}
}
