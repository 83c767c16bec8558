/*
 * Feeds StaticlifeInfo items into item_article rows, the same row layout ArticleAdapter uses. The
 * list is replaced through setData, which clears and then appends, and grown through addData,
 * which appends and calls notifyDataSetChanged once. getView recycles rows through a tagged
 * ViewHolder, loads each item image with large placeholders and opens WebViewShareActivity on tap.
 */
package com.meldevo.wificlient.activity.dynamiclife;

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
import com.meldevo.wificlient.entity.StaticlifeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that keeps its own list, so setData, addData, getCount and getItem all work on
 * staticlifeInfos instead of the base storage.
 */
public class DynamiclifeAdapter extends SimpleBaseAdapter<StaticlifeInfo> {
    /**
     * Only cleared and appended to, never reassigned, so it is never null; addAll copies element
     * references, so later changes to a caller's list do not reach it.
     */
    private List<StaticlifeInfo> staticlifeInfos=new ArrayList<>();
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;
    private Context context;
    public DynamiclifeAdapter(Context context) {
        super(context);
        this.context=context;
        imageLoader= ImageLoader.getInstance();
        displayImageOptions= DisplayImageOptionsFactroy.createDisplayImageOptions(R.drawable.default_image_large_loading,
                R.drawable.default_image_large_fialed);
    }
    @Override
    public void setData(List<StaticlifeInfo> staticlifeInfos) {
        // The argument must not be null: addAll would throw NullPointerException after the old
        // rows were already cleared. An empty list simply leaves the adapter empty.
        this.staticlifeInfos.clear();
        addData(staticlifeInfos);
    }

    @Override
    public void addData(List<StaticlifeInfo> staticlifeInfos) {
        this.staticlifeInfos.addAll(staticlifeInfos);
        // One notification per call, so setData, which goes through here, also refreshes the view
        // exactly once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return staticlifeInfos.size();
    }

    @Override
    public StaticlifeInfo getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
        return staticlifeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they stay stable across addData appends but not across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows are inflated and bound once; recycled rows take their ViewHolder back from the
        // tag, so all fields below are set again on every call.
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=getLayoutInflater().inflate(R.layout.item_article,parent,false);
            AnnotationHelper.findView(viewHolder,convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }
        final StaticlifeInfo listInfo=getItem(position);
        viewHolder.titleView.setText(listInfo.getTitle());
        viewHolder.contentView.setText(listInfo.getContent());
        viewHolder.authorView.setText(listInfo.getAuthor());
        // 1000L forces long arithmetic, so a date value of 1500000000 becomes 1500000000000 before
        // it reaches fomartDate.
        viewHolder.dateView.setText(fomartDate(1000L*listInfo.getDate()));
        // Empty image names skip Config.getImageURL and pass an empty URL to the loader; the same
        // string goes to the share screen on tap.
        final String imageUrl=listInfo.getImageName().equals("")?"": Config.getImageURL(listInfo.getImageName());
        imageLoader.displayImage(imageUrl, viewHolder.imageView, displayImageOptions);
        // Replaced on every bind, so a recycled row opens the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewShareActivity.startThisActivity(context,listInfo.getJumpUrl(),listInfo.getTitle(),imageUrl);
            }
        });
        return convertView;
    }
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
