/*
 * Gives empty bodies for all four callbacks, so a subclass overrides only the events it cares
 * about and ignores the rest.
 */
package com.meldevo.wificlient.app.core.user;

import com.meldevo.wificlient.entity.UserInfo;

public class SimpleOnUserStateChangeListener implements OnUserStateChangeListener {


    @Override
    public void onUserLogin(UserInfo userInfo) {}

    @Override
    public void onUserInfoChange(UserInfo userInfo) {}

    @Override
    public void onUserLogout() {

    }

    @Override
    public void onUserPrepareLogout(UserInfo userInfo) {

    }
}
