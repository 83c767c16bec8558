/*
 * Shows the static help screen about getting a key; it only sets the layout and holds no state.
 */
package com.meldevo.wificlient.activity.temporary;

import android.os.Bundle;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;

/**
 * 获取Key帮助说明
 */
public class HelpGetUnlockActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_get_unlock);
    }
}
