/*
 * A screen that lists the user's temporary unlock authorizations and lets them delete entries. The
 * list comes from the JSON cache kept by TemporaryAuthorizeSelect and is refreshed from the
 * server. Each row is inflated by getItem and added to a plain LinearLayout. A confirmed delete is
 * applied to the in-memory list, written back to the cache, and the rows are rebuilt, so
 * initAuthData is the single place that redraws. deleteMode decides whether every row shows its
 * delete icon; onEditorClick toggles it.
 */
package com.meldevo.wificlient.activity.temporary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldevo.owificlient.Config;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.DisplayImageOptionsFactroy;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.common.annotation.AnnotationHelper;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.TemporaryAuthorInfo;

import java.util.List;

/**
 * 临时授权
 */
public class AddTemporaryUnluckActivity extends BaseActivity {
    // 添加临时开锁的授权
    @FindViewById(R.id.unlock_authorize_addself_unlock)
    private TextView addorther_unlock;
    @FindViewById(R.id.temporary_add_unluck_listview)
    private LinearLayout temporary_add_unluck_listview;

    /**
     * Manager obtained through getManager in onCreate; it owns both the cached authorization JSON
     * and the server query.
     */
    private TemporaryAuthorizeSelect temporaryAuthorizeSelect;
    /**
     * The list the rows were last built from; a delete removes from this same list before saving
     * it back to the cache.
     */
    List<TemporaryAuthorInfo> authorInfos;
    private DisplayImageOptions displayImageOptions;
    private ImageLoader imgImageLoader = ImageLoader.getInstance();
    /**
     * When true, every rebuilt row starts with its delete icon visible; a successful delete sets
     * it back to false.
     */
    Boolean deleteMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayImageOptions = DisplayImageOptionsFactroy.createAvatarDisplayImageOptions();
        setContentView(R.layout.activity_temporay);
        temporaryAuthorizeSelect = getManager(TemporaryAuthorizeSelect.class);

        // Drawing from the cache before the server query lets the screen show the last saved list
        // at once; the callback redraws only when the query returns 1.
        initAuthData();
        getTemporaryAuthorizeSelect();
        //此按钮用来跳转到选择临时授权的列表
        addorther_unlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddTemporaryUnluckActivity.this, SettingTemporaryUnluckActivity.class));

            }
        });

    }

    /**
     * 获取临时授权
     */
    private void getTemporaryAuthorizeSelect() {

        temporaryAuthorizeSelect.getTemporaryAuthorizeInfo(new OnResultListener() {

            @Override
            public void onResult(int result) {
                if (result == 1) {
                    initAuthData();
                }

            }
        });
    }

    /**
     * Rebuilds every row from the stored JSON each time, so the rows always match the cache and
     * the current deleteMode flag.
     */
    protected void initAuthData() {

        authorInfos = temporaryAuthorizeSelect.getAuthorInfos();
        // Clearing first matters because this method runs again after each refresh, toggle and
        // delete; without it the rows would be duplicated.
        temporary_add_unluck_listview.removeAllViews();

        int size = authorInfos.size();
        //为每条临时授权生成一个条目视图并加入列表
        for (int i = 0; i < size; i++) {
            View view = getItem(authorInfos.get(i), i, size);

            temporary_add_unluck_listview.addView(view);

        }
    }

    /**
     * Inflates one row for authorInfo, fills its texts and avatar, and wires the long press and
     * delete handlers; pos and size are accepted but not read.
     */
    public View getItem(final TemporaryAuthorInfo authorInfo, int pos, int size) {
        View view = getLayoutInflater().inflate(
                R.layout.item_temporary_view, temporary_add_unluck_listview, false);
        final ViewHolder viewHolder = new ViewHolder();

        AnnotationHelper.findView(viewHolder, view);

        viewHolder.temporary_door_name_view.setText(authorInfo.getC_nickname());
        viewHolder.temporary_user_name_view.setText(authorInfo.getUsername());
        // The third text view is filled with the door name.
        viewHolder.temporary_user_id_view.setText(authorInfo.getDoorname());

        String uri = Config.getImageURL(authorInfo.getImg());
        imgImageLoader.displayImage(uri, viewHolder.temporary_user_img,
                displayImageOptions);
        if (deleteMode) {
            viewHolder.temporary_del_img.setVisibility(View.VISIBLE);
        }
        // A long press reveals the delete icon on this row only, without touching deleteMode;
        // returning false leaves the long press unconsumed.
        viewHolder.tempoaray_info_layout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                viewHolder.temporary_del_img.setVisibility(View.VISIBLE);
                return false;
            }
        });
        viewHolder.temporary_del_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoadingDialog(R.string.add_temporary_delete);
                // The entry is removed locally only when the server call reports 1; any other
                // result just closes the loading dialog.
                DeleteTemporaryInfo deleteRequest = new DeleteTemporaryInfo(authorInfo.getId(),
                        new OnResultListener() {


                            @Override
                            public void onResult(int result) {
                                dismissLoadingDialog();
                                switch (result) {

                                    case 1:

                                        int size = authorInfos.size();
                                        for (int i = 0; i < size; i++) {
                                            // Matching by id rather than by row position keeps
                                            // this correct even if the list was rebuilt after the
                                            // row was made; break stops after the first match
                                            // because remove shifts the later indices. Example:
                                            // with ids 4, 7, 9 and id 7 deleted, the list becomes
                                            // 4, 9, is saved, and two rows are redrawn with their
                                            // delete icons hidden.
                                            if (authorInfos.get(i).getId() == authorInfo.getId()) {
                                                authorInfos.remove(i);
                                                deleteMode = false;
                                                String authData = TemporaryAuthorInfo.toJSONArray(authorInfos);
                                                temporaryAuthorizeSelect.putAuthData(authData);
                                                initAuthData();
                                                break;
                                            }

                                        }
                                        break;
                                }
                            }
                        });
                deleteRequest.setDelay(1000);
                deleteRequest.execute();


            }

        });

        return view;
    }

    private class ViewHolder {
        @FindViewById(R.id.temporary_user_img)
        ImageView temporary_user_img;
        @FindViewById(R.id.tempoaray_info_layout)
        RelativeLayout tempoaray_info_layout;
        @FindViewById(R.id.temporary_door_name_view)
        TextView temporary_door_name_view;
        @FindViewById(R.id.temporary_user_name_view)
        TextView temporary_user_name_view;
        @FindViewById(R.id.temporary_user_id_view)
        TextView temporary_user_id_view;
        @FindViewById(R.id.temporary_del_img)
        ImageView temporary_del_img;
    }

    /**
     * Flips deleteMode and redraws so the delete icons show or hide on all rows at once.
     */
    public void onEditorClick(View view) {
        if (deleteMode) {
            deleteMode = false;
        } else {
            deleteMode = true;
        }
        initAuthData();
    }
}
