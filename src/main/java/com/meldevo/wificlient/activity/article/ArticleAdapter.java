/*
 * Binds ArticleInfo items to recycled item_article rows. Each row shows title, content, author, a
 * formatted date and an image loaded through the shared ImageLoader with square loading and
 * failure placeholders. Tapping a row opens WebViewShareActivity with the item's jump URL, title
 * and image URL.
 */
package com.meldevo.wificlient.activity.article;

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
import com.meldevo.wificlient.entity.ArticleInfo;

public class ArticleAdapter extends SimpleBaseAdapter<ArticleInfo> {
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    public ArticleAdapter(Context context) {
        super(context);
        imageLoader=ImageLoader.getInstance();
        options= DisplayImageOptionsFactroy.createDisplayImageOptions(R.drawable.default_image_square_loading,R.drawable.default_image_square_failed);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and bound only for new rows; recycled rows reuse the ViewHolder kept
        // in the tag, so every field below must be set again on each call.
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=getLayoutInflater().inflate(R.layout.item_article,parent,false);
            AnnotationHelper.findView(viewHolder,convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }
        final ArticleInfo listInfo=getItem(position);
        viewHolder.titleView.setText(listInfo.getTitle());
        viewHolder.contentView.setText(listInfo.getContent());
        viewHolder.authorView.setText(listInfo.getAuthor());
        // 1000L makes the multiplication long, so a value such as 1400000000 becomes 1400000000000
        // instead of overflowing int.
        viewHolder.dateView.setText(fomartDate(1000L*listInfo.getDate()));
        // An empty image name gives an empty URL instead of one built by Config.getImageURL; the
        // same string is later handed to the share screen.
        final String imageUrl=listInfo.getImageName().equals("")?"": Config.getImageURL(listInfo.getImageName());
        imageLoader.displayImage(imageUrl, viewHolder.imageView, options);
        // A new listener is set on every bind, so a recycled row opens the item it now shows, not
        // the one it held before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewShareActivity.startThisActivity(context, listInfo.getJumpUrl(), listInfo.getTitle(), imageUrl);
            }
        });
        return convertView;
    }
    /**
     * Its fields are filled by AnnotationHelper.findView from the ids in their annotations, once
     * per inflated row.
     */
    private class ViewHolder{
        @FindViewById(R.id.article_title)
        private TextView titleView;
        @FindViewById(R.id.article_content)
        private TextView contentView;
        @FindViewById(R.id.article_author)
        private TextView authorView;
        @FindViewById(R.id.article_date)
        private TextView dateView;
        @FindViewById(R.id.article_image)
        private ImageView imageView;
    }
}
