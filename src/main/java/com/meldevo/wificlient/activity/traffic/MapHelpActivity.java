/*
 * Screen that only shows the activity_maphelp layout on top of BaseActivity.
 */
package com.meldevo.wificlient.activity.traffic;

import android.os.Bundle;

import com.meldevo.owificlient.R;
import com.meldevo.wificlient.app.BaseActivity;

public class MapHelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maphelp);
    }
}
