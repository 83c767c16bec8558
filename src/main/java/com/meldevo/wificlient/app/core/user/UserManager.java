/*
 * Declares the account operations the app relies on: password and QQ login, registration including
 * a QQ-bound variant, old-user binding, profile completion and updates, password reset by name or
 * email, password change, avatar upload and logout. Each operation that takes an OnResultListener
 * reports its outcome through it rather than through a return value. isLogin and getUserInfo
 * answer directly. Other parts of the app can follow session changes by registering
 * OnUserStateChangeListener instances, and onUserSessionLost is the entry point for a lost
 * session.
 */
package com.meldevo.wificlient.app.core.user;

import android.graphics.Bitmap;

import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.entity.UserInfo;

public interface UserManager {

    /**
     * 执行登录
     */
    public void login(final String userName, String passWord, final OnResultListener onResultListener);

    /**
     * Signs in with a QQ account id alone, with no password, and reports the result through the
     * listener.
     */
    public void QQlogin(final String qqId, final OnResultListener onResultListener);
    /**
     * Registers a new account for a first-time QQ user and binds the QQ id to it.
     */
    public void QQnewUserRegist(String userName, String password, String gender, String email, String qq_id, final OnResultListener onResultListener);
    /**
     *  注册
     */
    public void regist(final String userName, String password, String gender, String email, final OnResultListener onResultListener);

    /**
     * 老用户绑定
     */
    public void olduserBinding(final String name, String password, String id,final OnResultListener onResultListener);

    /**
     * 完善信息
     */
    public void perfectinfo(String userName, String telephone, String gender, String email, OnResultListener onResultListener);


    /**
     * 执行登出
     */
    public void logout(OnResultListener onResultListener);

    /**
     * 重置密码
     */
    public void retrievePasswordName(final String userName, final OnResultListener onResultListener);

    /**
     * 重置密码，通过邮箱方式。
     */
    public void retrievePasswordMailbox(final String email, final OnResultListener onResultListener);

    /**
     * 是否登录
     */
    public boolean isLogin();

    /**
     * 获取用户数据
     */
    public UserInfo getUserInfo();

    /**
     * 修改密码
     */
    public void revisePw(String beforePassword, String newPassword, final OnResultListener onResultListener);

    /**
     * 上传头像
     */
    public void uploadAvatar(final Bitmap bitmap,final OnResultListener onResultListener);

    /**
     * Sends the real name, telephone, mailbox, gender and signature of the logged-in user.
     */
    public void updateUserInfo(String realname, String telephone, String mailbox, String gender, String signature, final OnResultListener onResultListener);

    /**
     * 注册用户态改变监听器
     */
    public void registOnUserStateChangeListener(OnUserStateChangeListener onUserStateChangeListener);

    /**
     * 解除用户态改变监听器
     */
    public void unregistOnUserStateChangeListener(OnUserStateChangeListener onUserStateChangeListener);


    /**
     * 用户被挤下线后的逻辑处理
     */
    public void onUserSessionLost();
}
