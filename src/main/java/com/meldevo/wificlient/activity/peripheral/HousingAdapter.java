/*
 * Turns HousingInfo items into list rows. Each row shows a title, the content, a month.day date
 * and a remote image, and tapping it opens the item's URL in WebViewActivity. Only the last row
 * shows the bottom view. Rows are recycled through a ViewHolder whose fields AnnotationHelper
 * binds from the @FindViewById ids.
 */
package com.meldevo.wificlient.activity.peripheral;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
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
import com.meldevo.wificlient.common.util.SimpleBaseAdapter;
import com.meldevo.wificlient.entity.HousingInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class HousingAdapter extends SimpleBaseAdapter<HousingInfo>{
	
	/**
	 * Formats dates as month.day, such as 03.15, in the device's default locale.
	 */
	private SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MM.dd", Locale.getDefault());

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public HousingAdapter(Context context) {
		super(context);
		imageLoader = ImageLoader.getInstance();
		options = DisplayImageOptionsFactroy.createDisplayImageOptions(
				R.drawable.default_image_square_loading,
				R.drawable.default_image_square_failed);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its holder bound once; a recycled row reuses the holder kept
		// in its view tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.item_housing,parent, false);
			AnnotationHelper.findView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final HousingInfo housing = getItem(position);
		viewHolder.titleView.setText(housing.getTitle());
		viewHolder.contentVIew.setText(housing.getContent());
		// The stored value is treated as seconds and multiplied into milliseconds. The 1000L
		// literal keeps the product in long, so 1700000000 becomes 1700000000000 without int
		// overflow.
		viewHolder.dateView.setText(simpleDateFormatMonth.format(housing.getDate() * 1000L));
		// An empty image name gives an empty URL instead of a server URL built from an empty name.
		String url = housing.getImageName().equals("") ? "" : Config.getImageURL(housing.getImageName());
		imageLoader.displayImage(url, viewHolder.imageView,options);

		// Visibility is set in both branches because a recycled row may still show the bottom view
		// from its earlier position.
		if(position == getCount() - 1){
			viewHolder.bottom.setVisibility(View.VISIBLE);
		}else{
			viewHolder.bottom.setVisibility(View.GONE);
		}

		// The listener is replaced on every bind, so a recycled row opens the item it now shows
		// and not the one it held before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.startThisActivity(context,housing.getUrl(),housing.getTitle());
			}
		});


		return convertView;
	}
	
	
	private class ViewHolder{
		@FindViewById(R.id.item_housing_title)
		TextView titleView;
		@FindViewById(R.id.item_housing_content)
		TextView contentVIew;
		@FindViewById(R.id.item_housing_image)
		ImageView imageView;
		@FindViewById(R.id.item_housing_date)
		TextView dateView;
		@FindViewById(R.id.item_housing_boottom)
		View bottom;


	}
}
