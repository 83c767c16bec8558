/*
 * Fills the user center screen with the user's name, id and avatar, and with a background taken
 * from the default community. Its click handlers open the unlock key list, the temporary-unlock
 * screen and the lucky-result list, and the back handler closes the screen. Images load
 * asynchronously through Universal Image Loader.
 */
package com.meldevo.wificlient.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.meldevo.owificlient.Config;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.luckydetail.LuckRestltActivity;
import com.meldevo.wificlient.activity.temporary.AddTemporaryUnluckActivity;
import com.meldevo.wificlient.app.BaseActivity;
import com.meldevo.wificlient.app.core.CommunityManager;
import com.meldevo.wificlient.app.core.DisplayImageOptionsFactroy;
import com.meldevo.wificlient.common.annotation.FindViewById;
import com.meldevo.wificlient.entity.CommunityInfo;
import com.meldevo.wificlient.entity.UserInfo;

public class UserCenterActivity extends BaseActivity {
    @FindViewById(R.id.user_center_background)
    private ImageView backgroundView;
    @FindViewById(R.id.user_center_avatar)
    private ImageView avatarView;
    @FindViewById(R.id.user_center_name)
    private TextView nameView;
    @FindViewById(R.id.user_center_id)
    private TextView idView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        
        initUserInfo();
    }

    private void initUserInfo() {
        // getUserInfo must return a non-null value here, because the name is read from it straight
        // away.
        UserInfo userInfo = getUserInfo();
        nameView.setText(userInfo.getUserName());
        idView.setText(getString(R.string.main_menu_uid, userInfo.getUid()));

        // The avatar URL is built from the stored avatar name and loaded with the avatar display
        // options.
        String uri = Config.getImageURL(userInfo.getAvatar());
        DisplayImageOptions displayImageOptions = DisplayImageOptionsFactroy.createAvatarDisplayImageOptions();
        ImageLoader.getInstance().displayImage(uri, avatarView, displayImageOptions);
        
        CommunityInfo communityInfo = getManager(CommunityManager.class).getDefautCommunity();
        if(communityInfo == null){
            // Cancels any pending load into this view, so it cannot replace the default background
            // later.
            ImageLoader.getInstance().cancelDisplayTask(backgroundView);
            backgroundView.setImageResource(R.drawable.main_unlock_defaule_background);
        }else{
            String url = Config.getImageURL(communityInfo.getBackgroundName());
            // The options are built around the same default drawable that is used when there is no
            // community.
            DisplayImageOptions options = DisplayImageOptionsFactroy.createDisplayImageOptions(R.drawable.main_unlock_defaule_background);
            ImageLoader.getInstance().displayImage(url, backgroundView, options);
        }
    }

    public void onLuckListCLick(View v){
        startActivity(new Intent(this,LuckRestltActivity.class));
    }
    
    @Override
    public void onBackClick(View view) {
        // Back just closes this screen.
        finish();
    }

    public void onAuthCLick(View view) {
        // Opens the unlock key list, where keys are refreshed and matched.
        startActivity(new Intent(getApplicationContext(),UnLockAuthorizeActivity_.class));
    }
    
    public void onTemporaryCLick(View view) {
        startActivity(new Intent(getApplicationContext(),AddTemporaryUnluckActivity.class));
    }
}
