/*
 * Base for the app's managers, each constructed with the MyApplication it belongs to.
 * MyApplication.initManager builds the registered managers, stores them by class name and then
 * calls onAllManagerCreate on each one. Lookups of other managers through getManager are therefore
 * reliable there rather than in a constructor. Subclasses also get logging, user info through the
 * user manager, a string read from a named SharedPreferences file, and UI-thread posting that
 * forwards to the application.
 */
package com.meldevo.wificlient.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldevo.wificlient.common.util.Logger;
import com.meldevo.wificlient.entity.UserInfo;

/**
 * <p>
 * Title:这是一个抽象类，不可直接实例化，以及不可创建对象
 * </p>
 * <p>
 * Description: 管理器的基类，所有管理器都必须继承基类 把自己写个管理类，给需要用到这个类的地方进行去统计想要传输的数据
 * </p>
 */
public abstract class BaseManager
{
    public static final boolean DEBUG = false;

    private MyApplication myApplication;

    private Logger logger;

    // 读取缓存用的SharedPreferences
    SharedPreferences mSharedPreferences;

    public BaseManager(MyApplication myApplication)
    {
        this.myApplication = myApplication;
        logger = new Logger(this);
    }

    /**
     * 在所有的Manager对象都被创建之后的回调
     */
    public void onAllManagerCreate()
    {

    }

    /**
     * 读取缓存的字符串数据
     * 
     * @return
     */
    public String CacheSsid(String cache, String key)
    {
        // The prefs file named by cache is fetched on every call and kept in mSharedPreferences; a
        // missing key yields an empty string.
        mSharedPreferences = myApplication.getSharedPreferences(cache, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(key, "");
    }

    /**
     * 获取Application
     * 
     * @return
     */
    public MyApplication getMyApplication()
    {
        return myApplication;
    }

    public UserInfo getUserInfo()
    {
        // Goes through the application's user manager, so it is valid only after
        // MyApplication.initUser has run.
        return getMyApplication().getUserManager().getUserInfo();
    }

    public <V extends BaseManager> V getManager(Class<V> cls)
    {
        // Exact class-name lookup that returns null for any class not registered under that name.
        return myApplication.getManager(cls);
    }

    public Logger getLogger()
    {
        return logger;
    }

    public void logD(String msg, Object... args)
    {
        logger.d(msg, args);
    }

    public void logI(String msg, Object... args)
    {
        logger.i(msg, args);
    }

    public void logW(String msg, Object... args)
    {
        logger.w(msg, args);
    }

    /**
     * 在UI线程中执行
     * 
     * @param runnable
     */

    public void runOnUIThread(Runnable runnable)
    {
        // Runs inline when already on the main thread; otherwise it is posted to the application's
        // main-thread Handler.
        myApplication.runOnUIThread(runnable);
    }

    /**
     * 在UI线程中执行
     * 
     * @param runnable
     * @param delayMillis
     */

    public void runOnUIThread(Runnable runnable, long delayMillis)
    {
        // Always posted, even from the main thread.
        myApplication.runOnUIThread(runnable, delayMillis);
    }

}
