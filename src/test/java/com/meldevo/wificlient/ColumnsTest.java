/*
 * Exercises the content columns end to end under Robolectric. Most tests launch the app, click
 * through to a list screen, scroll it until the expected number of items has loaded, open a row,
 * and check the web screen's class, loaded URL and title. The helpers find the screen's
 * PullRefreshView by walking the view tree, scroll a row into view before returning it, and pump
 * the main looper in 100 ms steps so queued work and animations run. Some tests edit or stop the
 * server data held by api to check caching, ad click counts and failure toasts. The share test
 * puts a recording platform into ShareSDK's static platform map and takes it out again in finally.
 */
package com.meldevo.wificlient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.AdItemFragment;
import com.meldevo.wificlient.activity.AdvertisementActivity;
import com.meldevo.wificlient.activity.IdWebViewActivity;
import com.meldevo.wificlient.activity.WebViewActivity;
import com.meldevo.wificlient.activity.WebViewShareActivity;
import com.meldevo.wificlient.activity.article.ArticleActivity;
import com.meldevo.wificlient.activity.dynamiclife.DynamicLifeActivity;
import com.meldevo.wificlient.activity.lohas.LohasActivity;
import com.meldevo.wificlient.activity.lohas.LohasListActivity;
import com.meldevo.wificlient.activity.peripheral.HousingActivity;
import com.meldevo.wificlient.activity.peripheral.PeripheralActivity;
import com.meldevo.wificlient.activity.peripheral.TakeoutActivity;
import com.meldevo.wificlient.activity.pinku.PinkuActivity;
import com.meldevo.wificlient.activity.staticlife.StaticlifeActivity;
import com.meldevo.wificlient.app.core.cache.CacheManager;
import com.meldevo.wificlient.common.views.listview.PullRefreshView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 栏目列表、网页和广告（乐活、拼酷、财闻、静态/动态生活、外卖/房屋、招聘/公益、分享、广告位、启动广告、首页横幅）
 */
public class ColumnsTest extends AppTestBase {

	/**
	 * Base of the page URLs in the server data; each expected URL is SITE plus a path such as
	 * show/1.
	 */
	private static final String SITE = "http://www.api-server.example/Appview/";

	@Test
	public void lohasCategoryOpensItsListOrItsPage() throws Exception {
		Activity main = launch();
		Activity lohas = click(main, main.findViewById(R.id.main_btn_lehuo));
		// Waits for three category rows; row 0 opens a list screen below, while row 2 opens a
		// plain web page directly.
		loaded(lohas, 3);
		Activity list = click(lohas, row(lohas, 0).findViewById(R.id.item_lohas_image));
		assertTrue(list instanceof LohasListActivity);
		assertEquals("健康生活", text(list, R.id.top_bar_title));
		loaded(list, 3);
		// Items of a category list open the share-capable web screen, not the plain one.
		page(click(list, row(list, 0)), WebViewShareActivity.class, SITE + "show/1", "早睡早起");
		page(click(lohas, row(lohas, 2).findViewById(R.id.item_lohas_image)), WebViewActivity.class, SITE + "lohas", "乐活活动");
	}

	@Test
	public void pinkuCategoryOpensItsList() throws Exception {
		Activity main = launch();
		Activity pinku = click(main, main.findViewById(R.id.main_btn_pinku));
		loaded(pinku, 1);
		Activity list = click(pinku, row(pinku, 0).findViewById(R.id.item_pinku_1_imageview));
		assertEquals("拼车", text(list, R.id.top_bar_title));
		loaded(list, 1);
		page(click(list, row(list, 0)), WebViewShareActivity.class, SITE + "show/5", "早班拼车");
	}

	@Test
	public void caiwenArticleOpensTheSharePage() throws Exception {
		Activity main = launch();
		Activity caiwen = click(main, main.findViewById(R.id.main_btn_caiwen));
		loaded(caiwen, 3);
		page(click(caiwen, row(caiwen, 0)), WebViewShareActivity.class, SITE + "caiwen/1", "楼市一周");
	}

	@Test
	public void staticLifeShowsColumn11AndClearsItsMark() throws Exception {
		// Marks column 11 as new; the home screen must show static_markView, and opening the
		// static life screen must reset the setting to "" so a fresh launcher start hides the
		// mark.
		app.putApplicationSetting("key_staticlife", "11");
		Activity main = launch();
		assertEquals(View.VISIBLE, main.findViewById(R.id.static_markView).getVisibility());
		Activity life = click(main, main.findViewById(R.id.fragment_main_static_life));
		assertTrue(life instanceof StaticlifeActivity);
		loaded(life, 3);
		page(click(life, row(life, 2)), WebViewShareActivity.class, SITE + "show/13", "垃圾分类");
		assertEquals("", app.getApplicationSetting("key_staticlife", ""));
		assertEquals(View.GONE, startLauncher().findViewById(R.id.static_markView).getVisibility());
	}

	@Test
	public void dynamicLifeUsesColumn12OnBothPages() throws Exception {
		Activity main = launch();
		Activity life = click(main, main.findViewById(R.id.fragment_main_dynamic_life));
		assertTrue(life instanceof DynamicLifeActivity);
		loaded(life, 3);
		page(click(life, row(life, 0)), WebViewShareActivity.class, SITE + "show/21", "周末集市");
		page(click(life, row(life, 2)), WebViewShareActivity.class, SITE + "show/23", "亲子活动");
	}

	@Test
	public void takeoutAndHousingOpenFromPeripheral() throws Exception {
		login("zhangsan", "123456");
		Activity main = launch();
		// The peripheral click handlers are then called directly with a null view, and openNext
		// picks up whatever each handler started.
		PeripheralActivity peripheral = (PeripheralActivity) click(main, main.findViewById(R.id.main_peripheral));
		// The news entry opens nothing and only shows the "please look forward to" toast.
		peripheral.onNewsClick(null);
		assertEquals(app.getString(R.string.please_look_forward_to), toast());
		peripheral.onTakeoutClick(null);
		Activity takeout = openNext(peripheral);
		loaded(takeout, 3);
		page(click(takeout, row(takeout, 0)), WebViewActivity.class, SITE + "waimai/1", "兰州拉面");
		peripheral.onHousingClick(null);
		Activity housing = openNext(peripheral);
		loaded(housing, 2);
		page(click(housing, row(housing, 1)), WebViewActivity.class, SITE + "house/2", "三室出售");
	}

	@Test
	public void recruitmentCharityAndHelpOpenTheirPages() throws Exception {
		Activity main = launch();
		// Each pair is the path appended to the portal base URL and the expected title; buttons[i]
		// lines up with ids[i].
		String[][] buttons = { { "zhaopin", app.getString(R.string.recruitment) }, { "gongyi", app.getString(R.string.commonweal) } };
		int[] ids = { R.id.main_plus_zp_btn, R.id.main_plus_gy_btn };
		for (int i = 0; i < ids.length; i++) {
			// The plus menu is opened again on every pass, because after one of its buttons opens
			// a page, the menu finishes (checked below).
			Activity plus = click(main, main.findViewById(R.id.fragment_main_plus));
			advance(500); // 打开的动画
			page(click(plus, plus.findViewById(ids[i])), WebViewActivity.class,
					"http://www.wifi-portal.example/Appview/" + buttons[i][0], buttons[i][1]);
			// Gives the menu's closing step time to run before isFinishing is checked.
			advance(500);
			assertTrue(plus.isFinishing());
		}
		page(click(main, main.findViewById(R.id.main_meun_helper)), WebViewActivity.class,
				"http://www.wifi-portal.example/Appview/help", app.getString(R.string.main_menu_helper));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void shareButtonSharesTitleUrlAndImage() throws Exception {
		SharedQQ qq = new SharedQQ();
		// Reaches ShareSDK's private static platforms map by reflection so that QQ.NAME resolves
		// to the recording SharedQQ; the finally block removes it again.
		Field field = ShareSDK.class.getDeclaredField("platforms");
		field.setAccessible(true);
		Map<String, Platform> platforms = (Map<String, Platform>) field.get(null);
		platforms.put(QQ.NAME, qq);
		try {
			Activity main = launch();
			Activity lohas = click(main, main.findViewById(R.id.main_btn_lehuo));
			loaded(lohas, 3);
			Activity list = click(lohas, row(lohas, 0).findViewById(R.id.item_lohas_image));
			loaded(list, 3);
			Activity web = click(list, row(list, 0));
			// Sharing is still set to fail here, so the first click must end in the share error
			// toast.
			web.findViewById(R.id.shareBtn).performClick();
			advance(100);
			assertEquals(app.getString(R.string.webview_shareBtn_error), toast());

			Platform.setShareSucceeds(true);
			// Clears the earlier toast so assertNull below sees only the outcome of the second,
			// successful share.
			ShadowToast.reset();
			web.findViewById(R.id.shareBtn).performClick();
			advance(100);
			assertNull(toast());
			assertEquals("早睡早起", qq.shared.getTitle());
			assertEquals(SITE + "show/1", qq.shared.getUrl());
			assertEquals("http://www.api-server.example/Uploads/l/1.jpg", qq.shared.getImageUrl());
		} finally {
			Platform.setShareSucceeds(false);
			platforms.remove(QQ.NAME);
		}
	}

	@Test
	public void adSlotsShowTheirAdOrThePlaceholder() throws Exception {
		login("zhangsan", "123456");
		Activity main = launch();
		FragmentActivity lohas = (FragmentActivity) click(main, main.findViewById(R.id.main_btn_lehuo));
		// The header fragment holds one AdItemFragment child per ad slot; the ad helper looks a
		// slot up by its adValue argument.
		final Fragment header = lohas.getSupportFragmentManager().findFragmentByTag("LohasListHeaderFragment");
		// Waits until A1 has its image view with a click listener (its ad has arrived) and A4's
		// view exists.
		idleUntil(() -> ad(header, "A1") != null && ad(header, "A1").hasOnClickListeners() && ad(header, "A4") != null);
		advance(200);
		// A4 has no ad, so its image has no click listener and shows the square failure
		// placeholder.
		ImageView empty = ad(header, "A4");
		assertFalse(empty.hasOnClickListeners());
		assertEquals(R.drawable.default_image_square_failed, shadowOf(empty.getDrawable()).getCreatedFromResId());
		// The fetched A1 ad is cached under key adValue_1_A1 and holds ad id 601.
		assertTrue(app.getManager(CacheManager.class).get("adValue_1_A1", "").contains("601"));

		page(click(lohas, ad(header, "A1")), IdWebViewActivity.class, SITE + "ad/601", "");
		// The click is reported to the server asynchronously, so the test polls until the A1 click
		// count reaches 1.
		idleUntil(() -> clicks("A1") == 1);
	}

	@Test
	public void startupAdIsFetchedThenShownOnTheNextStart() throws Exception {
		Activity first = launch();
		// The first start only fetches the startup ad F1 into the cache; nothing was cached yet,
		// so no ad screen is started.
		idleUntil(() -> app.getManager(CacheManager.class).get("F1", "").contains("605"));
		assertNull(shadowOf(first).getNextStartedActivity());

		// A second launcher start finds the cached F1 and opens AdvertisementActivity.
		Activity ad = openNext(startLauncher());
		assertTrue(ad instanceof AdvertisementActivity);
		page(click(ad, ad.findViewById(R.id.ad_Img)), IdWebViewActivity.class, SITE + "ad/605", "");
		idleUntil(() -> clicks("F1") == 1);
	}

	@Test
	public void homeBannerOpensItsPageAndIsCached() throws Exception {
		Activity main = launch();
		final View banner = main.findViewById(R.id.main_imageView);
		// The banner only gets a click listener once its data has arrived.
		idleUntil(() -> banner.hasOnClickListeners());
		page(click(main, banner), WebViewActivity.class, SITE + "banner/701", "社区活动");

		// With the server stopped, a new start must still make the banner clickable, so its data
		// comes from the cache.
		api.stop();
		Activity again = startLauncher();
		assertTrue(again.findViewById(R.id.main_imageView).hasOnClickListeners());
	}

	/** 每个列表：首页缓存下次先显示（服务器不在也一样，失败时提示），到底加载到isfinish为止，打开即清除栏目标记 */
	@Test
	public void listsCacheTheFirstPageLoadToTheEndAndClearTheirMark() throws Exception {
		// Pairs of setting key and column number; every key is set before the screens open and
		// must read "" once they have.
		String[] marks = { "key_lehuo", "8", "key_pingku", "9", "key_caiwen", "10", "key_staticlife", "11", "key_activitylife", "12" };
		for (int i = 0; i < marks.length; i += 2) {
			app.putApplicationSetting(marks[i], marks[i + 1]);
		}
		Class<?>[] screens = { LohasActivity.class, PinkuActivity.class, ArticleActivity.class, StaticlifeActivity.class,
				DynamicLifeActivity.class, TakeoutActivity.class, HousingActivity.class, LohasListActivity.class };
		// all is each screen's item count after loading to the end; first is the count of its
		// first page, which alone is cached. Takeout, for example, loads 3 in all but replays 2;
		// Pinku has a single page of 1.
		int[] all = { 3, 1, 3, 3, 3, 3, 2, 3 };
		int[] first = { 2, 1, 2, 2, 2, 2, 2, 2 };
		Activity[] opened = new Activity[screens.length];
		for (int i = 0; i < screens.length; i++) {
			// The same extra id 81 is passed to every screen.
			opened[i] = open(screens[i].asSubclass(Activity.class), new Intent().putExtra("id", 81));
		}
		for (int i = 0; i < screens.length; i++) {
			loaded(opened[i], all[i]);
		}
		for (int i = 0; i < marks.length; i += 2) {
			assertEquals(marks[i], "", app.getApplicationSetting(marks[i], ""));
		}
		// With the server down, the already loaded screens must show no toast during the next 3 s.
		api.stop();
		advance(3000);
		assertEquals(0, ShadowToast.shownToastCount());

		// Reopening each screen with the server down shows exactly its cached first page.
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i].getSimpleName(), first[i],
					count(open(screens[i].asSubclass(Activity.class), new Intent().putExtra("id", 81))));
		}
		// Every reopened screen then fails its own request and toasts once, giving eight toasts,
		// the last one data_get_fialed.
		idleUntil(() -> ShadowToast.shownToastCount() == screens.length);
		assertEquals(app.getString(R.string.data_get_fialed), toast());
	}

	@Test
	public void pullingDownReloadsTheFirstPage() throws Exception {
		Activity takeout = open(TakeoutActivity.class, null);
		loaded(takeout, 3);
		// Changes the first takeout title in the server data so that a reload of page one shows up
		// in row 0.
		api.data().getJSONObject("lists").getJSONArray("waimaiGet").getJSONObject(0).put("title", "新店开业");
		PullRefreshView list = list(takeout);
		// The pull gesture starts from the top of the list, so the list is scrolled there first.
		list.setSelection(0);
		advance(100);
		long t = SystemClock.uptimeMillis();
		// Down at y=50, then moves in 100 px steps to y=1600 and up there, all stamped with the
		// same time t; the long drag is what starts the refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 100; y <= 1600; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1600, 0));
		idleUntil(() -> "新店开业".equals(text(row(takeout, 0), R.id.item_takeout_title)));
	}

	/** 记下分享内容的QQ平台 */
	private static class SharedQQ extends QQ {
		/**
		 * Params of the most recent share call; null until something is shared.
		 */
		Platform.ShareParams shared;

		@Override
		public void share(Platform.ShareParams params) {
			// Recorded before delegating, so the params are kept even if the real share then
			// fails.
			shared = params;
			super.share(params);
		}
	}

	// ---帮助

	/** 点击控件，打开它启动的界面 */
	private Activity click(Activity from, View view) {
		// performClick returns true only when the view has a click listener, so a view without a
		// handler fails here instead of in openNext.
		assertTrue(view.performClick());
		return openNext(from);
	}

	/** 服务器上某个广告被点击的次数 */
	private int clicks(String slot) throws Exception {
		// optInt gives 0 while the ad has no click field yet.
		return api.data().getJSONObject("ads").getJSONObject(slot).optInt("click");
	}

	/** 头部中某个广告位显示的图片 */
	private ImageView ad(Fragment header, String slot) {
		for (Fragment f : header.getChildFragmentManager().getFragments()) {
			// Returns null until the matching fragment has a view, so callers poll it inside
			// idleUntil.
			if (f instanceof AdItemFragment && slot.equals(f.getArguments().getString("adValue")) && f.getView() != null) {
				return (ImageView) f.getView().findViewById(R.id.fragment_ad_image);
			}
		}
		return null;
	}

	private String text(View view, int id) {
		return String.valueOf(((android.widget.TextView) view.findViewById(id)).getText());
	}

	/** 推进主线程的时钟 */
	private void advance(long ms) throws Exception {
		// Runs in 100 ms steps, rounding up: advance(500) is 5 steps, advance(250) is 3. The 10 ms
		// sleep per step lets background threads really run and post their results.
		for (long i = 0; i < ms; i += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}


	private PullRefreshView list(Activity activity) {
		return list(activity.getWindow().getDecorView());
	}

	/**
	 * Depth-first search in child order; returns the first PullRefreshView found, or null when the
	 * tree has none.
	 */
	private PullRefreshView list(View view) {
		if (view instanceof PullRefreshView) {
			return (PullRefreshView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			PullRefreshView found = list(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** 列表的数据项数 */
	private int count(Activity activity) {
		// The list wraps its data adapter in a HeaderViewListAdapter, so the wrapped count
		// excludes header and footer rows.
		return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter().getCount();
	}

	/** 滚到列表末尾（到底时加载更多），直到有n项 */
	private void loaded(final Activity activity, final int n) throws Exception {
		final PullRefreshView list = list(activity);
		idleUntil(() -> {
			// Selecting the last data row reaches the bottom and triggers load-more; repeated on
			// every poll until n items have loaded. With one header, 3 items and one footer, count
			// is 5 and row 3 is selected.
			list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
			return count(activity) == n;
		});
	}

	/** 列表中第item项的行（先滚到它） */
	private View row(Activity activity, int item) {
		PullRefreshView list = list(activity);
		// Positions include the header rows, so item 0 sits after the headers.
		int position = list.getHeaderViewsCount() + item;
		list.setSelection(position);
		// Runs the layout pass that setSelection queued before the children are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child views are numbered from the first visible position, not from the list's start.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** 打开的网页界面及交给WebView的地址和标题 */
	private void page(Activity web, Class<?> cls, String url, String title) {
		assertEquals(cls, web.getClass());
		// Compares the URL the WebView actually loaded and the title bar text, not the extras that
		// started the screen.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(title, text(web, R.id.top_bar_title));
	}
}
