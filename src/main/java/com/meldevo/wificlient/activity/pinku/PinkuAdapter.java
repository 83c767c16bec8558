/*
 * Lays out CategoryInfo items two per row in a list. getCount reports half the item count rounded
 * up, and getView maps row position to items position*2 and position*2+1 through getItem(position,
 * offset). bindData fills each half. When a half has no item it hides the slot. Otherwise it loads
 * the image through the shared ImageLoader and sets a click handler: type 2 opens a web share
 * page, and any other type opens LohasListActivity with the item's id and name. Row views are
 * reused through the ViewHolder kept in their tag.
 */
package com.meldevo.wificlient.activity.pinku;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldevo.owificlient.Config;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.WebViewShareActivity;
import com.meldevo.wificlient.activity.lohas.LohasListActivity;
import com.meldevo.wificlient.app.core.DisplayImageOptionsFactroy;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.util.SimpleBaseAdapter;
import com.meldevo.wificlient.entity.CategoryInfo;

public class PinkuAdapter extends SimpleBaseAdapter<CategoryInfo> {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = DisplayImageOptionsFactroy
            .createDisplayImageOptions(R.drawable.default_image_square_loading,
                    R.drawable.default_image_square_failed);

    public PinkuAdapter(Context context) {
        super(context);
    }

    private class ViewHolder {
        @FindViewById(R.id.item_pinku_1_container)
        View container1;
        @FindViewById(R.id.item_pinku_1_imageview)
        ImageView imageView1;
        @FindViewById(R.id.item_pinku_1_title)
        TextView titleView1;
        @FindViewById(R.id.item_pinku_2_container)
        View container2;
        @FindViewById(R.id.item_pinku_2_imageview)
        ImageView imageView2;
        @FindViewById(R.id.item_pinku_2_title)
        TextView titleView2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and bound to a holder once; recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = getLayoutInflater().inflate(
                    R.layout.item_pinku, parent, false);
            AnnotationHelper.findView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CategoryInfo categoryInfo1 = getItem(position, 0);
        bindData(categoryInfo1, viewHolder.container1, viewHolder.imageView1, viewHolder.titleView1);
        // On the last row of an odd-length list this returns null, so the second slot is hidden.
        final CategoryInfo categoryInfo2 = getItem(position, 1);
        bindData(categoryInfo2, viewHolder.container2, viewHolder.imageView2, viewHolder.titleView2);
        return convertView;
    }

    private void bindData(final CategoryInfo categoryInfo, View container, ImageView imageView, TextView titleView) {
        if (categoryInfo == null) {
            // INVISIBLE rather than GONE keeps the empty slot's space in the row layout.
            container.setVisibility(View.INVISIBLE);
            // A recycled view may still have an image load pending for an earlier item, so it is
            // cancelled before the slot is hidden.
            imageLoader.cancelDisplayTask(imageView);
        } else {
            container.setVisibility(View.VISIBLE);
            // An empty image name leaves url as an empty string instead of building an image
            // address from it.
            String url = "";
            if (!categoryInfo.getImageName().equals("")) {
                url = Config.getImageURL(categoryInfo.getImageName());
            }
            imageLoader.displayImage(url, imageView, options);
            titleView.setText(categoryInfo.getName());
            // Copied into a final local so the click listener can pass the same URL as the share
            // image.
            final String shareImageUrl = url;
            // The listener is replaced on every bind, so a recycled view opens the item it
            // currently shows.
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (categoryInfo.getType() == 2) {
                        WebViewShareActivity.startThisActivity(context, categoryInfo.getJumpUrl(), categoryInfo.getName(), shareImageUrl);
                    } else {
                        Intent intent = new Intent(context, LohasListActivity.class);
                        intent.putExtra("id", categoryInfo.getId());
                        intent.putExtra("title", categoryInfo.getName());
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    public CategoryInfo getItem(int position, int offset) {
        // Example: row 3 with offset 1 gives index 7; with 7 items (indices 0–6) this returns
        // null.
        int index = position * 2 + offset;
        if (index < getRealCount()) {
            return super.getItem(index);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // Example: 5 items give 5 / 2 + 5 % 2 = 2 + 1 = 3 rows.
        return count / 2 + count % 2;
    }

    /**
     * Number of underlying items, used for bounds checks because getCount is overridden to return
     * rows.
     */
    public int getRealCount() {
        return super.getCount();
    }
}
