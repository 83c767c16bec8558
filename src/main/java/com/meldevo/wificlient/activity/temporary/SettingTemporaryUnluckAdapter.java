/*
 * A list adapter over AuthorInfo entries for choosing which lock to grant. Rows whose is_manage is
 * not "1" are kept in the data but drawn collapsed. mLastPosition holds the single selected index,
 * and getView paints each row's icon on or off from it. changeImageVisable moves or clears that
 * selection and reports the outcome to the activity, which then calls notifyDataSetChanged. btnArr
 * keeps one icon view per position, filled with placeholders by setData and replaced with real
 * views as rows are drawn.
 */
package com.meldevo.wificlient.activity.temporary;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.common.util.SimpleBaseAdapter;
import com.meldevo.wificlient.entity.AuthorInfo;

import java.util.ArrayList;
import java.util.List;

public class SettingTemporaryUnluckAdapter extends
        SimpleBaseAdapter<AuthorInfo> {
    /**
     * The selected position, or -1 when nothing is selected.
     */
    private int mLastPosition = -1;
    /**
     * Indexed by position; sized in setImgState to match the list given to setData.
     */
    private ImageView[] btnArr;
    /**
     * The adapter's own copy of the entries; setData clears it and adds the given list, so the
     * caller's list is not held directly.
     */
    private List<AuthorInfo> authorInfos = new ArrayList<AuthorInfo>();
    private Context context;

    public SettingTemporaryUnluckAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setData(List<AuthorInfo> authorInfos) {
        this.authorInfos.clear();
        this.addData(authorInfos);
        setImgState(authorInfos);

    }

    private void setImgState(List<AuthorInfo> authorInfos) {
        // These placeholder views exist only so highlightRow has something to set before rows are
        // drawn; getView replaces them with the real icons.
        this.btnArr = new ImageView[authorInfos.size()];
        for (int x = 0; x < authorInfos.size(); x++) {
            btnArr[x] = new ImageView(context);
            btnArr[x].setTag(x);
        }
    }

    @Override
    public void addData(List<AuthorInfo> authorInfos) {

        // Appends without clearing; notifyDataSetChanged makes the list view redraw its rows.
        this.authorInfos.addAll(authorInfos);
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
        // The position is used as the id, so ids change if entries are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        Log.e("options: ", position + "");

        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = this.getLayoutInflater().inflate(
                    R.layout.item_setting_unlock_authorize, parent, false);

            AnnotationHelper.findView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Setting both states is needed because a recycled convertView may still carry the other
        // row's icon.
        if (position == mLastPosition) {
            viewHolder.list_child_im2.setBackgroundResource(R.drawable.unlock_authorize_on);
        } else {
            viewHolder.list_child_im2.setBackgroundResource(R.drawable.unlock_authorize_off);
        }

        // Once a row is drawn, its real icon view takes the place of the placeholder at that
        // index.
        btnArr[position] = viewHolder.list_child_im2;
        btnArr[position].setTag(position);

        AuthorInfo listInfo = getItem(position);


        if (listInfo.getIs_manage().equals("1")) {
            viewHolder.item_layout.setVisibility(View.VISIBLE);
            viewHolder.itemNickNameView.setText(listInfo.getNickName());
            viewHolder.itemDoorNameView.setText(listInfo.getDoorName());

        } else {
            // GONE hides the row's inner layout, so non-manageable locks collapse but still take
            // up positions in the list.
            viewHolder.item_layout.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        @FindViewById(R.id.list_child_im2)
        ImageView list_child_im2;
        @FindViewById(R.id.item_layout)
        RelativeLayout item_layout;
        @FindViewById(R.id.item_setting_unlock_authorize_nick_name)
        TextView itemNickNameView;
        @FindViewById(R.id.item_setting_unlock_authorize_door_name)
        TextView itemDoorNameView;
    }

    /**
     * Highlights only the given index. It relies on btnArr being at least as long as
     * authorInfos, which setData ensures.
     */
    public void highlightRow(int position) {
        for (int i = 0; i < authorInfos.size(); i++) {
            if (position == i) {
                btnArr[i].setBackgroundResource(R.drawable.unlock_authorize_on);
            } else {
                btnArr[i].setBackgroundResource(R.drawable.unlock_authorize_off);
            }
        }
    }

    /**
     * 改变图标选择显示
     *
     * @return 这一行现在是否选中
     */
    public boolean changeImageVisable(int position) {
        // Toggles the selection and reports whether this position is now selected. Example: if
        // mLastPosition is 2, tapping 2 sets it to -1 and returns false, while tapping 3 sets it
        // to 3 and returns true.
        if (position != mLastPosition) {

            mLastPosition = position;
        } else {
            mLastPosition = -1;
        }
        return mLastPosition == position;
    }

}
