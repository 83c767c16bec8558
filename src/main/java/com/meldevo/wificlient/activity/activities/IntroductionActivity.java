/*
 * Shows the introduction screen. Its participate handler sends a logged-in user to
 * ParticipateActivity and anyone else to LoginActivity.
 */
package com.meldevo.wificlient.activity.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.account.LoginActivity;
import com.meldevo.wificlient.app.BaseActivity;

public class IntroductionActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction_activities);
    }
    /**
     * Login state is read on every call, so after logging in a second tap reaches
     * ParticipateActivity; nothing is started for the user automatically once login finishes.
     */
    public void onGoParticipate(View view){
        if(getMyApplication().getUserManager().isLogin()){
            startActivity(new Intent(this,ParticipateActivity.class));
        }else{
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }
}
