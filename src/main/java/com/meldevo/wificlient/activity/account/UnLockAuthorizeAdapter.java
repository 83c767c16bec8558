/*
 * Turns each key into a list row with its SSID, door name, expiry date and an icon for matched or
 * unmatched state. It keeps its own list: setData clears it and then adds the given entries
 * through addData, which also tells the list to redraw. Because of this, later changes to the
 * caller's list show only after another setData call. Row views are reused through a tag-held
 * ViewHolder.
 */
package com.meldevo.wificlient.activity.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.util.SimpleBaseAdapter;
import com.meldevo.wificlient.entity.AuthorInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UnLockAuthorizeAdapter extends SimpleBaseAdapter<AuthorInfo> {

    private List<AuthorInfo> authorInfos;
    private Context context;
    private SimpleDateFormat simpleDateFormatYear;

    public UnLockAuthorizeAdapter(Context context) {
        super(context);
        // The adapter's own list, so clearing it in setData does not touch the caller's list.
        this.authorInfos = new ArrayList<AuthorInfo>();
        // Formats expiry dates as year-month-day in the device's default locale.
        this.simpleDateFormatYear = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        this.context = context;
    }

    @Override
    public void setData(List<AuthorInfo> authorInfos) {
        // Clears before adding, so passing an empty list empties the rows; the argument must not
        // be null.
        this.authorInfos.clear();
        this.addData(authorInfos);
    }

    @Override
    public void addData(List<AuthorInfo> newInfos) {
        this.authorInfos.addAll(newInfos);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return authorInfos.size();
    }

    @Override
    public AuthorInfo getItem(int position) {
        return authorInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row view is inflated and bound only when there is none to reuse; a reused view
        // brings its ViewHolder back from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.item_unluck, parent, false);
            AnnotationHelper.findView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        AuthorInfo listInfo = getItem(position);

        viewHolder.ssidView.setText(listInfo.getSsid());
        viewHolder.communityView.setText(listInfo.getDoorName());
        // lostTime is in seconds and is multiplied into milliseconds before formatting, matching
        // the expiry check in the activity.
        viewHolder.dateView.setText("过期时间:" + initDate(listInfo.getLostTime() * 1000L));

        // The icon shows matched state only for STATE_HAVE_MATCHING; any other state gets the
        // unmatched icon.
        if (listInfo.getState() == AuthorInfo.STATE_HAVE_MATCHING) {
            viewHolder.imageView.setImageResource(R.drawable.unlock_authorize_state_yes);
        } else {
            viewHolder.imageView.setImageResource(R.drawable.unlock_authorize_state_no);
        }

        return convertView;
    }

    protected String initDate(long createDate) {
        // DateFormat.format accepts a Number, so the long is taken as milliseconds since the
        // epoch.
        return simpleDateFormatYear.format(createDate);
    }

    private class ViewHolder {
        @FindViewById(R.id.item_ssid_view)
        private TextView ssidView;

        @FindViewById(R.id.item_state_img)
        private ImageView imageView;

        @FindViewById(R.id.item_community_view)
        private TextView communityView;

        @FindViewById(R.id.item_date_view)
        private TextView dateView;
    }

}
