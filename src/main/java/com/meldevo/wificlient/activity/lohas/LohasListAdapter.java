/*
 * Binds category entries to rows showing title, content, author, date and image, on top of
 * SimpleBaseAdapter, which holds the data. Each bind sets a click listener on the whole row that
 * opens the entry's jump URL in a sharing web view, passing the title and image URL. Only the last
 * row shows an extra bottom view.
 */
package com.meldevo.wificlient.activity.lohas;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldevo.owificlient.Config;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.WebViewShareActivity;
import com.meldevo.wificlient.app.core.DisplayImageOptionsFactroy;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.util.SimpleBaseAdapter;
import com.meldevo.wificlient.entity.LohasListInfo;

public class LohasListAdapter extends SimpleBaseAdapter<LohasListInfo> {

	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	public LohasListAdapter(Context context) {
		super(context);
		imageLoader = ImageLoader.getInstance();
		options = DisplayImageOptionsFactroy.createDisplayImageOptions(
				R.drawable.default_image_square_loading,
				R.drawable.default_image_square_failed);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LohasListInfo lohasListInfo;
		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.item_lohas_list,
					parent, false);
			AnnotationHelper.findView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		lohasListInfo = getItem(position);
		viewHolder.titleView.setText(lohasListInfo.getTitle());

		viewHolder.contentView.setText(lohasListInfo.getContent());

		viewHolder.authorView.setText(lohasListInfo.getAuthor());

		// The date is multiplied by 1000 as a long before formatting, which treats it as seconds
		// and avoids int overflow; 1,500,000,000 becomes 1,500,000,000,000.
		viewHolder.dateView.setText(fomartDate(lohasListInfo.getDate() * 1000L));

		// Kept final so the click listener shares the same URL the row displays; an empty image
		// name gives an empty URL.
		final String imageUrl = lohasListInfo.getImageName().equals("") ? ""
				: Config.getImageURL(lohasListInfo.getImageName());
		imageLoader.displayImage(imageUrl, viewHolder.imageView, options);

		// Set again on every bind, so a recycled row opens the entry it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebViewShareActivity.startThisActivity(context,
						lohasListInfo.getJumpUrl(), lohasListInfo.getTitle(),
						imageUrl);
			}
		});

		// With 10 entries only position 9 shows bottomView; the else branch hides it again on rows
		// recycled from the end.
		if (position == getCount() - 1) {
			viewHolder.bottomView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.bottomView.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		@FindViewById(R.id.lohas_list_image)
		private ImageView imageView;

		@FindViewById(R.id.lohas_list_author)
		private TextView authorView;

		@FindViewById(R.id.lohas_list_content)
		private TextView contentView;

		@FindViewById(R.id.lohas_list_date)
		private TextView dateView;

		@FindViewById(R.id.lohas_list_title)
		private TextView titleView;

		@FindViewById(R.id.lohas_list_bottom)
		private View bottomView;

	}
}
