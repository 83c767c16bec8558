/*
 * Binds TakeoutInfo items to recycled list rows that show a title, the content and a remote image,
 * with the bottom view only on the last row. A tap opens the item's URL and title in
 * WebViewActivity.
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
import com.meldevo.wificlient.entity.TakeoutInfo;

public class TakeoutAdapter extends SimpleBaseAdapter<TakeoutInfo>{
	

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public TakeoutAdapter(Context context) {
		super(context);
		imageLoader = ImageLoader.getInstance();
		// All rows share one options object built with the square loading and failed placeholders.
		options = DisplayImageOptionsFactroy.createDisplayImageOptions(
				R.drawable.default_image_square_loading,
				R.drawable.default_image_square_failed);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row is inflated and bound through AnnotationHelper; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.item_takeout,parent, false);
			AnnotationHelper.findView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final TakeoutInfo takeoutInfo = getItem(position);
		viewHolder.titleView.setText(takeoutInfo.getTitle());
		viewHolder.contentVIew.setText(takeoutInfo.getContent());
		// An empty image name is passed on as an empty URL rather than being joined into a server
		// path by Config.getImageURL.
		String url = takeoutInfo.getImageName().equals("") ? "" : Config.getImageURL(takeoutInfo.getImageName());
		imageLoader.displayImage(url, viewHolder.imageView,options);

		// For a list of 5 items only position 4 shows the bottom view; the else branch resets rows
		// reused from that position.
		if(position == getCount() - 1){
			viewHolder.bottom.setVisibility(View.VISIBLE);
		}else{
			viewHolder.bottom.setVisibility(View.GONE);
		}

		// Set on each bind, so the click follows the item a recycled row now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.startThisActivity(context,takeoutInfo.getUrl(),takeoutInfo.getTitle());
			}
		});
		
		return convertView;
	}
	
	
	/**
	 * AnnotationHelper.findView fills these fields from the ids in item_takeout.
	 */
	private class ViewHolder{
		@FindViewById(R.id.item_takeout_title)
		TextView titleView;
		@FindViewById(R.id.item_takeout_content)
		TextView contentVIew;
		@FindViewById(R.id.item_takeout_image)
		ImageView imageView;
		@FindViewById(R.id.item_takeout_boottom)
		View bottom;
	}
}
