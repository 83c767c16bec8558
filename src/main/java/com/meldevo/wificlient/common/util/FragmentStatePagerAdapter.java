package com.meldevo.wificlient.common.util;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以Fragment为页面的PagerAdapter，离开的页面只保存状态。<br>
 * Fragment与状态按position存放在SparseArray中，所以getCount()可以是Integer.MAX_VALUE。
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction = null;

	private SparseArray<Fragment.SavedState> mSavedState = new SparseArray<Fragment.SavedState>();
	private SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
	private Fragment mCurrentPrimaryItem = null;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	/**
	 * 返回指定位置的Fragment
	 */
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = mFragments.get(position);
		if (fragment != null) {
			return fragment;
		}
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		fragment = getItem(position);
		Fragment.SavedState fss = mSavedState.get(position);
		if (fss != null) {
			fragment.setInitialSavedState(fss);
		}
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		mFragments.put(position, fragment);
		mCurTransaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		mSavedState.put(position, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
		mFragments.remove(position);
		mCurTransaction.remove(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		// 只写入存在的position，不按getCount()分配数组
		Bundle state = new Bundle();
		int size = mSavedState.size();
		int[] keys = new int[size];
		Fragment.SavedState[] states = new Fragment.SavedState[size];
		for (int i = 0; i < size; i++) {
			keys[i] = mSavedState.keyAt(i);
			states[i] = mSavedState.valueAt(i);
		}
		state.putIntArray("keys", keys);
		state.putParcelableArray("states", states);
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment f = mFragments.valueAt(i);
			if (f.isAdded()) {
				mFragmentManager.putFragment(state, "f" + mFragments.keyAt(i), f);
			}
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (state == null) {
			return;
		}
		Bundle bundle = (Bundle) state;
		bundle.setClassLoader(loader);
		mSavedState.clear();
		mFragments.clear();
		int[] keys = bundle.getIntArray("keys");
		Parcelable[] states = bundle.getParcelableArray("states");
		if (keys != null && states != null) {
			for (int i = 0; i < keys.length; i++) {
				mSavedState.put(keys[i], (Fragment.SavedState) states[i]);
			}
		}
		for (String key : bundle.keySet()) {
			if (key.startsWith("f")) {
				Fragment f = mFragmentManager.getFragment(bundle, key);
				if (f != null) {
					f.setMenuVisibility(false);
					mFragments.put(Integer.parseInt(key.substring(1)), f);
				}
			}
		}
	}
}
