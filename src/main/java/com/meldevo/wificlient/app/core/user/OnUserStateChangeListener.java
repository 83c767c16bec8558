/*
 * Callback contract for user session events: login, profile change, the moment before logout and a
 * finished logout, most with the affected UserInfo.
 */
package com.meldevo.wificlient.app.core.user;

import com.meldevo.wificlient.entity.UserInfo;

public interface OnUserStateChangeListener {

    /**
     * 用户登入
     */
    public void onUserLogin(UserInfo userInfo);

    /**
     * 用户信息改变
     */
    public void onUserInfoChange(UserInfo userInfo);

    /**
     * 用户执行登出动作回调
     */
    public void onUserPrepareLogout(UserInfo userInfo);

    /**
     * 用户成功登出
     */
    public void onUserLogout();
}
