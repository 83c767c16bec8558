/*
 * Base list adapter that holds its items in an ArrayList and notifies attached views after each
 * change; subclasses must still supply getView. It also turns timestamps into relative text using
 * string resources and two date formats.
 */
package com.meldevo.wificlient.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.meldevo.owificlient.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class SimpleBaseAdapter<Data> extends BaseAdapter {
	protected Context context;
	/**
	 * Durations in milliseconds; a month is taken as 30 days and a year as 365 days.
	 */
	private static final long MINUTE = 1000 * 60;
	private static final long HOUR = 1000 * 60 * 60;
	private static final long DAY = 1000 * 60 * 60 * 24;
	private static final long WEEK = 7 * DAY;
	private static final long MONTH = 30 * DAY;
	private static final long YEAR = 365 * DAY;
	private List<Data> datas = new ArrayList<Data>();
	private SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.getDefault());
	private SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat(
			"MM-dd", Locale.getDefault());

	public void addData(List<Data> data) {
		this.datas.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Inserts the new items ahead of the existing ones while keeping their order.
	 */
	public void addDataToFirst(List<Data> data) {
		this.datas.addAll(0, data);
		notifyDataSetChanged();
	}

	/**
	 * Clears first and then appends through addData, so one notification covers the whole
	 * replacement.
	 */
	public void setData(List<Data> data) {
		this.datas.clear();
		this.addData(data);
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(context);
	}

	public SimpleBaseAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Data getItem(int position) {
		return this.datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items are inserted before
		// it, as addDataToFirst does.
		return position;
	}

	/**
	 * Chooses the text by the elapsed gap. For example, a gap of 150000 ms is under an hour, so
	 * minute_ago is formatted with 2 (150000 / 60000, truncated). Under a minute, seconds are
	 * shown; from a week up to 30 days, weeks; up to 365 days, MM-dd; anything older gets
	 * yyyy-MM-dd.
	 */
	protected String fomartDate(long date) {
		long now = System.currentTimeMillis();
		long gap = now - date;
		String str;
		// A future time would give a negative gap, so it is shown as a full date instead.
		if (date > now) {
			str = simpleDateFormatYear.format(date);
		} else if (gap < MINUTE) {
			String string = context.getString(R.string.just);
			str = String.format(Locale.getDefault(), string, gap / 1000);
		} else if (gap < HOUR) {
			String string = context.getString(R.string.minute_ago);
			str = String.format(Locale.getDefault(), string, gap / MINUTE);
		} else if (gap < DAY) {
			String string = context.getString(R.string.hour_ago);
			str = String.format(Locale.getDefault(), string, gap / HOUR);
		} else if (gap < WEEK) {
			String string = context.getString(R.string.day_ago);
			str = String.format(Locale.getDefault(), string, gap / DAY);
		} else if (gap < MONTH) {
			String string = context.getString(R.string.week_ago);
			str = String.format(Locale.getDefault(), string, gap / WEEK);
		} else if (gap < YEAR) {
			str = simpleDateFormatMonth.format(date);
		} else {
			str = simpleDateFormatYear.format(date);
		}
		return str;
	}
}
