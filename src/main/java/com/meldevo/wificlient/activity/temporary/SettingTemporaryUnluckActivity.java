/*
 * A screen for granting a temporary unlock. The user picks a lock from the list loaded by
 * UnLockManager and types a user id. A tap on a row records that lock's d_id in unluckId and
 * toggles the highlight through the adapter. onSubmieClick checks that both values are present and
 * then sends a SubmitUnluckInfo request. Its result goes to onResultListener, which closes the
 * screen with RESULT_OK on 1 and shows a failure toast for anything else.
 */
package com.meldevo.wificlient.activity.temporary;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.app.core.unlock.UnLockManager;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.AuthorInfo;

import java.util.List;

public class SettingTemporaryUnluckActivity extends BaseActivity {
    private SettingTemporaryUnluckAdapter adapter;
    /**
     * -100, 0 and every other code other than 1 show the same failure toast; only 1 ends the
     * screen.
     */
    private OnResultListener onResultListener = new OnResultListener() {
        @Override
        public void onResult(int result) {
            dismissLoadingDialog();
            switch (result) {
                case -100:
                    showToast("授权失败");
                    break;

                case 0:
                    showToast("授权失败");
                    break;

                case 1:
                    setResult(RESULT_OK);
                    finish();
                    break;

                default:
                    showToast("授权失败");
                    break;

            }
        }

    };


    @FindViewById(R.id.temporary_authorize_list)
    ListView temporary_authorize_list;

    @FindViewById(R.id.temporary_authorize_list_container)
    LinearLayout listContainer;
    private List<AuthorInfo> authorInfos;
    @FindViewById(R.id.seeting_choice_unluck_icon_tips)
    TextView lockChoiceView;
    @FindViewById(R.id.seeting_temporary_unluck_icon_tips)
    TextView userIdInput;
    UnLockManager unLockManager;

    /**
     * The d_id of the selected lock, taken from the list tap; empty while no row is selected.
     */
    String unluckId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_temporary_unluck);
        unLockManager = this.getMyApplication().getManager(
                UnLockManager.class);
        // The same list object backs both the adapter and the row taps, so tap index i maps
        // straight to authorInfos.get(i).
        authorInfos = unLockManager.getAuthorInfos();
        adapter = new SettingTemporaryUnluckAdapter(this);

        adapter.setData(authorInfos);
        temporary_authorize_list.setAdapter(adapter);


        temporary_authorize_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("temporary_authorize_list position: ", i + "");
                // The label and id are set first and are undone just below when the tap turned the
                // selection off.
                lockChoiceView.setText(authorInfos.get(i).getNickName() + "," + authorInfos.get(i).getDoorName());
                unluckId = authorInfos.get(i).getD_id();
                // Tapping the highlighted row again clears the highlight and the selection;
                // tapping another row moves the highlight to it.
                if (!adapter.changeImageVisable(i)) {
                    lockChoiceView.setText("请选择要授权的门锁");
                    unluckId = "";
                }
                adapter.notifyDataSetChanged();
            }
        });

    }

    //提交临时授权
    public void onSubmieClick(View view) {

        // trim makes input made only of spaces count as empty.
        String userId = this.userIdInput.getText().toString().trim();
        if (userId == null || userId.isEmpty()) {
            showToast(R.string.add_temporary_toast);
        } else if (unluckId.isEmpty()) {
            showToast("请选择要授权的门锁");
        } else {
            this.showLoadingDialog(R.string.setting_temporary_subiting);
            long mTime = System.currentTimeMillis();
            // The submission passes the current time, the chosen d_id, the typed user id and the
            // shared result listener.
            SubmitUnluckInfo submitRequest = new SubmitUnluckInfo(
                    mTime, unluckId, userId, onResultListener);
            submitRequest.setDelay(1000);
            submitRequest.execute();
        }
    }

    /**
     * Reloads the lock list into a new adapter only when at least one entry has is_manage equal to
     * "1"; otherwise, or when the list is empty, it shows a toast. A new adapter starts with no
     * highlighted row.
     */
    public void onChoiceClick(View view) {
        Boolean hasManageableLock = false;
        if (authorInfos.size() != 0) {

            for (int i = 0; i < authorInfos.size(); i++) {
                if (authorInfos.get(i).getIs_manage().equals("1")) {

                    hasManageableLock = true;
                    break;

                }

            }
            if (hasManageableLock) {

                authorInfos = unLockManager.getAuthorInfos();
                adapter = new SettingTemporaryUnluckAdapter(this);
                adapter.setData(authorInfos);
                temporary_authorize_list.setAdapter(adapter);
            } else {
                showToast("没有可以授权的锁,请刷新授权列表");
            }


        } else {
            showToast("没有可以授权的锁,请刷新授权列表");
        }


    }


}
