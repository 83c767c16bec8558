/*
 * Displays a participation-success screen from its layout, with no data loading or input handling
 * of its own.
 */
package com.meldevo.wificlient.activity.activities;

import android.os.Bundle;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;

public class ParticipateSuccessActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participate_success);
    }
}
