/*
 * Keeps pull-down refresh and load-more state for a screen and mirrors it onto a PullRefreshView.
 * The view's two listener callbacks, and startRefresh, set a busy flag and call the subclass's
 * onPullDownRefresh or onLoadMore. The subclass later calls stopRefresh or stopLoadMore, which
 * clear the flag and update the view. The flags and enable settings outlive the view: uninitState
 * drops only the view, so a later initState can show a refresh or load more that is still running.
 * initState has to run first, because it installs the listeners the view reports gestures through.
 */
package com.meldevo.wificlient.common.views.listview;

import android.widget.BaseAdapter;

import com.meldevo.wificlient.common.util.Logger;

/**
 * 帮助Activity或者Fragment实现上拉，下拉刷新
 * 
 * 使用方法：使用本类派生一个类作为主界面类的成员变量
 * 
 * 需要3个设置：
 * 
 * 1、主界面类onCreateView（或者onCreate）里面调用initState
 * 
 * 2、主界面类onDesdroyView（或者onDesdroy）里面调用uninitState
 * 
 * 3、主界面类实现抽象方法getAdapter、onLoadMore(加载更多)、onPullDownRefresh(下拉刷新)；抽象方法在主界面类的线程中调用
 * 
 * 其他方法可在主界面的线程中调用
 * 
 */
public abstract class RefreshViewStateHelper {

	/** 日志 */
	protected Logger logger = new Logger(getClass());
	/** 下拉刷新类，在initState传入 */
	private PullRefreshView pullRefreshView;
	/** 是否正在加载更多 */
	private boolean isLoadMore = false;
	/** 是否正在刷新 */
	private boolean isRefresh = false;
	/** 是否开启加载更多 */
	private boolean loadMoreEnable = false;
	/** 是否开启下拉刷新 */
	private boolean refreshEnable = true;

	/** 加载更多 */
	private OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {

		// The flag makes repeated callbacks during a running load do nothing, so onLoadMore runs
		// once until stopLoadMore clears it.
		@Override
		public void onLoadMore(PullRefreshView pullRefreshView) {
			if (!isLoadMore) {
				isLoadMore = true;
				RefreshViewStateHelper.this.onLoadMore();
			}
		}
	};

	/** 下拉刷新 */
	private OnPullRefreshListener onPullRefreshListener = new OnPullRefreshListener() {

		// Same guard as the load-more listener: a second pull during a refresh is ignored until
		// stopRefresh clears the flag.
		@Override
		public void onPullDownRefresh(PullRefreshView pullRefreshView) {
			if (!isRefresh) {
				isRefresh = true;
				RefreshViewStateHelper.this.onPullDownRefresh();
			}
		};
	};

	/**
	 * 初始话下拉刷新
	 * 
	 * @param pullRefreshView下拉刷新类，不能为空
	 * 
	 *            【使用方法】在Fragment的onCreateView等方法调用
	 */
	public void initState(PullRefreshView pullRefreshView) {
		this.pullRefreshView = pullRefreshView;
		pullRefreshView.setOnLoadMoreListener(onLoadMoreListener);
		pullRefreshView.setOnPullRefreshListener(onPullRefreshListener);

		// Refresh is checked first, so if both flags are set the view shows the refresh and the
		// load-more branch is skipped.
		if (isRefresh) {
			// 如果不是首次进入这个Fragment,显示正在下拉刷新
			pullRefreshView.startPullRefresh(0);
		} else if (isLoadMore) {
			// 如果不是首次进入这个Fragment,显示正在加载更多,此时不能下拉刷新
			pullRefreshView.setLoadMoreEnable(true);
			pullRefreshView.setPullRefreshEnable(false);
		} else {
			// With no work running, the stored settings apply; they start as load more off and
			// refresh on.
			pullRefreshView.setLoadMoreEnable(loadMoreEnable);
			pullRefreshView.setPullRefreshEnable(refreshEnable);
		}

		// 添加Adapter
		pullRefreshView.setAdapter(getAdapter());
	}

	/**
	 * 取消初始化
	 * 
	 * 使用方法：在Fragment的onDesdroyView,onDesdroy  方法里面调用
	 */
	public void uninitState() {
		// Only the view reference is dropped. The busy flags stay, and later stop or set calls
		// just update fields until initState attaches a view again.
		pullRefreshView = null;
	}

	/**
	 * 设置开启或者关闭加载更多功能
	 * 
	 * @param loadMoreEnable 是否开启
	 * 
	 */
	public void setloadmoreEnable(boolean loadMoreEnable) {
		this.loadMoreEnable = loadMoreEnable;
		if (pullRefreshView != null) {
			pullRefreshView.setLoadMoreEnable(loadMoreEnable);
		}
	}

	/**
	 * 设置开启或者关闭下拉更新功能
	 * 
	 * @param refreshEnable 是否开启
	 * 
	 */
	public void setRefreshEnable(boolean refreshEnable) {
		this.refreshEnable = refreshEnable;
		if (pullRefreshView != null) {
			pullRefreshView.setPullRefreshEnable(refreshEnable);
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (isLoadMore) {
			isLoadMore = false;
			if (pullRefreshView != null) {
				pullRefreshView.stopLoadMore();
				// initState turns pull refresh off while a load more runs; the stored setting holds again
				pullRefreshView.setPullRefreshEnable(refreshEnable);
			}
		}
	}

	/**
	 * 停止刷新
	 */
	public void stopRefresh() {
		stopRefresh(400);
	}

	/**
	 * 停止刷新
	 * 
	 * @param resetTime
	 */
	public void stopRefresh(int resetTime) {
		if (isRefresh) {
			isRefresh = false;
			if (pullRefreshView != null) {
				pullRefreshView.stopPullRefresh(resetTime);
			}
		}
	}

	/**
	 * 开始刷新
	 * 
	 */
	public void startRefresh() {
		startRefresh(400);
	}

	/**
	 * 开始刷新
	 * 
	 * @param refreshTime
	 *            增加刷新时间
	 */
	public void startRefresh(int refreshTime) {
		if (!isRefresh) {
			isRefresh = true;
			if (pullRefreshView != null) {
				pullRefreshView.startPullRefresh(refreshTime);
			}
			// isRefresh is already true here, so if the view's refresh listener also fires, its
			// guard skips a second onPullDownRefresh call.
			onPullDownRefresh();
		}
	}

	/**
	 * 下拉刷新
	 * 
	 * 使用方法：在主界面里面调用stopRefresh或者stopRefresh停止刷新。在初始化执行getAdapter前改变数据
	 * 
	 */
	public abstract void onPullDownRefresh();

	/**
	 * 加载更多
	 * 
	 * 使用方法：在主界面里面调用stopLoadMore停止加载更多
	 * 
	 */
	public abstract void onLoadMore();

	/**
	 * 添加Adapater 适配器
	 * 
	 * 使用方法：返回界面的Adapter,禁止返回null
	 * 
	 * @return 适配器
	 */
	public abstract BaseAdapter getAdapter();
}
