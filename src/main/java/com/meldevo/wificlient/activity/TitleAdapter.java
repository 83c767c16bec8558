/*
 * Authorization page adapter that calls hideShareSDKLogo after the base onCreate.
 */
package com.meldevo.wificlient.activity;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

/**
 * 隐藏分享标识
 */
public class TitleAdapter extends AuthorizeAdapter {
    public void onCreate() {
        super.onCreate();
        hideShareSDKLogo();
    }
 
}
