package com.meldevo.wificlient.common.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.nineoldandroids.view.ViewHelper;

/**
 * 下拉刷新、上拉加载更多的ListView
 * 
 * 构造时添加一个刷新头部（位置0）和一个加载更多尾部；刷新和加载更多不会同时进行
 */
public class PullRefreshView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉阻力 */
	private static final float PULL_RATIO = 2f;

	private View headerView;
	private View headerIcon;
	private View headerProgressBar;
	private TextView headerTextView;
	/** 头部完整高度，下拉超过它松手即刷新 */
	private int headerHeight;
	/** 头部当前显示的高度 */
	private int visibleHeight;
	/** 尾部内容，关闭加载更多时隐藏 */
	private View footerContent;

	private OnPullRefreshListener onPullRefreshListener;
	private OnLoadMoreListener onLoadMoreListener;
	private boolean pullRefreshEnable = false;
	private boolean loadMoreEnable = false;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private float lastY = -1;

	/** 显示正在刷新的头部 */
	private Runnable showRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			setRefreshingHeader();
		}
	};

	/** 收起头部，结束刷新 */
	private Runnable hideRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshing = false;
			setHeaderText(R.string.refresh_pull_to_refresh, 180);
			setVisibleHeight(0);
		}
	};

	public PullRefreshView(Context context) {
		this(context, null);
	}

	public PullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.refresh_listview_header, null);
		headerIcon = headerView.findViewById(R.id.refresh_header_icon);
		headerProgressBar = headerView.findViewById(R.id.refresh_header_progressbar);
		headerTextView = (TextView) headerView.findViewById(R.id.refresh_header_textview);
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		hideRefreshRunnable.run();
		// 头部可选中：非触摸模式下ListView以选中项为布局锚点，头部不可选时高度为0就会被移出列表
		addHeaderView(headerView, null, true);

		ViewGroup footerView = (ViewGroup) inflater.inflate(R.layout.refresh_listview_footer, null);
		footerContent = footerView.getChildAt(0);
		footerContent.setVisibility(View.GONE);
		addFooterView(footerView, null, false);

		super.setOnScrollListener(this);
	}

	public void setOnPullRefreshListener(OnPullRefreshListener onPullRefreshListener) {
		this.onPullRefreshListener = onPullRefreshListener;
		pullRefreshEnable = true;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	public void setPullRefreshEnable(boolean pullRefreshEnable) {
		this.pullRefreshEnable = pullRefreshEnable;
	}

	public void setLoadMoreEnable(boolean loadMoreEnable) {
		this.loadMoreEnable = loadMoreEnable;
		footerContent.setVisibility(loadMoreEnable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 显示正在刷新，不回调onPullDownRefresh
	 * 
	 * @param ms 延迟显示的毫秒数
	 */
	public void startPullRefresh(int ms) {
		refreshing = true;
		removeCallbacks(hideRefreshRunnable);
		runDelayed(showRefreshRunnable, ms);
	}

	public void stopPullRefresh() {
		stopPullRefresh(0);
	}

	/**
	 * 停止刷新
	 * 
	 * @param ms 延迟收起头部的毫秒数
	 */
	public void stopPullRefresh(int ms) {
		removeCallbacks(showRefreshRunnable);
		runDelayed(hideRefreshRunnable, ms);
	}

	public void stopLoadMore() {
		loadingMore = false;
	}

	private void runDelayed(Runnable runnable, int ms) {
		if (ms > 0) {
			postDelayed(runnable, ms);
		} else {
			runnable.run();
		}
	}

	private void setRefreshingHeader() {
		headerIcon.setVisibility(View.GONE);
		headerProgressBar.setVisibility(View.VISIBLE);
		headerTextView.setText(R.string.refresh_refreshing);
		setVisibleHeight(headerHeight);
	}

	/** 箭头旋转180度指向下方（下拉），0度指向上方（松开） */
	private void setHeaderText(int text, float iconRotation) {
		headerIcon.setVisibility(View.VISIBLE);
		ViewHelper.setRotation(headerIcon, iconRotation);
		headerProgressBar.setVisibility(View.GONE);
		headerTextView.setText(text);
	}

	/** 用负的上边距隐藏头部的一部分 */
	private void setVisibleHeight(int height) {
		visibleHeight = Math.max(height, 0);
		headerView.setPadding(0, visibleHeight - headerHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 按下事件可能被子项消费，所以在第一次移动时记录位置
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && !refreshing && !loadingMore && getFirstVisiblePosition() == 0
					&& (visibleHeight > 0 || deltaY > 0)) {
				setVisibleHeight(visibleHeight + (int) (deltaY / PULL_RATIO));
				if (visibleHeight > headerHeight) {
					setHeaderText(R.string.refresh_release_to_refresh, 0);
				} else {
					setHeaderText(R.string.refresh_pull_to_refresh, 180);
				}
				// 下拉时保持在顶部
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && visibleHeight > 0) {
				if (visibleHeight > headerHeight) {
					// 松手时超过头部高度，开始刷新
					refreshing = true;
					setRefreshingHeader();
					if (onPullRefreshListener != null) {
						onPullRefreshListener.onPullDownRefresh(this);
					}
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 显示到最后一行时加载更多
		if (loadMoreEnable && !loadingMore && !refreshing && onLoadMoreListener != null
				&& visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadingMore = true;
			onLoadMoreListener.onLoadMore(this);
		}
	}
}
