/*
 * Supplies the category rows for the list, each showing a name and an image; tapping the image
 * opens either a web page or the category's list screen. setData replaces and addData appends to
 * one backing list, and both tell the list to redraw. Rows are recycled through a ViewHolder that
 * is stored as the view's tag and filled by the annotation helper.
 */
package com.meldevo.wificlient.activity.lohas;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldevo.owificlient.Config;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.WebViewActivity;
import com.meldevo.wificlient.app.core.DisplayImageOptionsFactroy;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class LohasAdapter extends BaseAdapter {

	/**
	 * Backing list owned by the adapter; items from callers' lists are copied into it with addAll.
	 */
	private List<CategoryInfo> categoryInfos = new ArrayList<CategoryInfo>();

	private Context context;

	private ImageLoader imageLoader;

	private DisplayImageOptions displayImageOptions;

	public LohasAdapter(Context context) {
		this.context = context;
		this.imageLoader = ImageLoader.getInstance();
		this.displayImageOptions = DisplayImageOptionsFactroy
				.createDisplayImageOptions(
						R.drawable.default_image_large_loading,
						R.drawable.default_image_large_fialed);
	}

	public void setData(List<CategoryInfo> categoryInfos) {
		this.categoryInfos.clear();
		// Clears first and then reuses addData, so one notifyDataSetChanged covers both steps.
		addData(categoryInfos);
	}

	public void addData(List<CategoryInfo> categoryInfos) {
		this.categoryInfos.addAll(categoryInfos);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categoryInfos.size();
	}

	@Override
	public CategoryInfo getItem(int position) {
		return categoryInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the data is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CategoryInfo categoryInfo;
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// holder is bound once.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_lohas, parent, false);
			AnnotationHelper.findView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		categoryInfo = getItem(position);
		viewHolder.titleView.setText(categoryInfo.getName());
		// 是否带有自定义图片
		String imageUrl = categoryInfo.getImageName().equals("") ? "" : Config
				.getImageURL(categoryInfo.getImageName());
		// The URL is empty when the item has no image name; otherwise Config builds it from the
		// name.
		imageLoader.displayImage(imageUrl, viewHolder.imageView,
				displayImageOptions);

		// A new listener is set on every bind, so a recycled row opens the item it now shows,
		// which the final categoryInfo captures.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 网页
				if (categoryInfo.getType() == 2) {
					// Type 2 opens jumpUrl in the web view, titled with the name; every other type
					// opens LohasListActivity with the id and title extras it reads in onCreate.
					WebViewActivity.startThisActivity(context,
							categoryInfo.getJumpUrl(), categoryInfo.getName());
				} else {
					// 列表
					Intent intent = new Intent(context, LohasListActivity.class);
					intent.putExtra("id", categoryInfo.getId());
					intent.putExtra("title", categoryInfo.getName());
					context.startActivity(intent);

				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		@FindViewById(R.id.item_lohas_image)
		ImageView imageView;
		@FindViewById(R.id.item_lohas_title)
		TextView titleView;
	}

}
