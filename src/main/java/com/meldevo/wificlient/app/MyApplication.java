/*
 * Application entry point that owns the app's shared state. That state includes the static
 * instance, a global SharedPreferences file, a per-user file named from the user's uid, the
 * manager registry keyed by class name, and listener lists for settings and network changes.
 * onCreate sets the static instance first. Only in the process named after the package does it
 * then create the main-thread Handler, load settings, set up the image loader, build the user
 * manager before the other managers, install the crash handler and register a receiver for
 * connectivity and wifi state actions. MeldevoService forwards network changes to
 * onNetStateChange, which notifies the listeners.
 */
package com.meldevo.wificlient.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.meldevo.wificlient.activity.temporary.TemporaryAuthorizeSelect;
import com.meldevo.wificlient.app.core.CommunityManager;
import com.meldevo.wificlient.app.core.cache.CacheManager;
import com.meldevo.wificlient.app.core.database.DatabaseManager;
import com.meldevo.wificlient.app.core.property.ColumnPushManager;
import com.meldevo.wificlient.app.core.property.CommunityNotificationManager;
import com.meldevo.wificlient.app.core.property.PropertyServicesManager;
import com.meldevo.wificlient.app.core.push.MeldevoPushManager;
import com.meldevo.wificlient.app.core.unlock.AuthInfoCleaner;
import com.meldevo.wificlient.app.core.unlock.CheckWifiSignalManager;
import com.meldevo.wificlient.app.core.unlock.UnLockManager;
import com.meldevo.wificlient.app.core.unlock.WriteLockManager;
import com.meldevo.wificlient.app.core.user.UserManager;
import com.meldevo.wificlient.app.core.user.UserManagerImp;
import com.meldevo.wificlient.common.util.CrashHandler;
import com.meldevo.wificlient.common.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * APP入口类
 */
public class MyApplication extends Application {

	/**
	 * Set at the top of onCreate in every process, so getInstance returns the instance even where
	 * the rest of the setup is skipped.
	 */
	private static MyApplication myApplication;
	// 设置的SharedPreferences
	private SharedPreferences sharedPreferences;
	// 应用设置的SharedPreferences
	private SharedPreferences applicationPreferences;
	// user管理者
	private UserManagerImp userManager;
	// 打印类
	private Logger logger = new Logger(MyApplication.class);
	// 设置改变监听类
	private List<OnSettingsChangeListener> onSettingsChangeListeners = new ArrayList<OnSettingsChangeListener>();
	// manager 实体
	private HashMap<String, BaseManager> managers = new HashMap<String, BaseManager>();
	// 网络监听类
	private List<OnNetStateChangeListener> onNetStateChangeListeners = new ArrayList<OnNetStateChangeListener>();
	// app是否运行在前台
	private boolean isMainOn = false;
	/**
	 * Created in onCreate on the main thread, so it is bound to the main looper; it stays null in
	 * processes that skip that setup.
	 */
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		myApplication = this;

		// Empty when no running process matches this pid, in which case all the setup below is
		// skipped.
		String processName = getUIPName();
		MobclickAgent.setDebugMode(false);
		logger.w("onCreate(), pidName = %s", processName);
		// 只在主进程中初始化
		if (processName.equals(getPackageName())) {
			// Order matters here: initUser must run before initManager, which stores the user
			// manager, and initSettings inside initUser needs the user's uid.
			handler = new Handler();
			loadApplicationSettings();

			initImageLoader();

			initUser();

			initManager();

			initCrashHandler(myApplication);

			// 网络变化监听（清单里声明的收不到CONNECTIVITY_CHANGE，这里动态注册）
			IntentFilter netFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			netFilter.addAction("android.net.wifi.STATE_CHANGE");
			// No reference to the receiver is kept, so nothing here ever unregisters it.
			registerReceiver(new NetChangeReceiver(), netFilter);
		}
	}

	/**
	 * 初始化崩溃处理
	 * @param applicationContext
	 */
	private void initCrashHandler(Context applicationContext) {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.setCustomCrashHanler(applicationContext);
	}

	/**
	 * 获取当前进程名
	 * 
	 * @return
	 */
	public String getUIPName() {
		// Finds the name by matching this pid against the running processes that ActivityManager
		// reports.
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return "";
	}

	public static boolean isRunOnUIThread() 
	{
		// Compares thread identity with the main looper's thread and needs no Handler.
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}

	/**
	 * 在UI线程中执行
	 * 
	 * @param runnable
	 */

	public void runOnUIThread(Runnable runnable) 
	{
		// Runs synchronously when already on the main thread, so its effects are visible before
		// this returns; from other threads it is only queued.
		if (isRunOnUIThread()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}

	/**
	 * 在UI线程中执行
	 * 
	 * @param runnable
	 * @param delayMillis
	 */

	public void runOnUIThread(Runnable runnable, long delayMillis) {
		// Always posted, even on the main thread, and runs no earlier than delayMillis later.
		handler.postDelayed(runnable, delayMillis);
	}

	/**
	 * 在UI线程中执行
	 * 
	 * @param runnable
	 */

	public void post(Runnable runnable)
	{
		// Unlike runOnUIThread, this always queues, deferring the work until the current message
		// finishes even when called on the main thread.
		handler.post(runnable);
	}

	/**
	 * 获取程序的根目录 /sdcard/meldevo
	 * 
	 * @return
	 */
	public File getApplicationFileSystemDir() {
		// Built on the external-storage root and not created here, so it depends on external
		// storage being mounted.
		return new File(Environment.getExternalStorageDirectory(),
				"meldevo");
	}

	/**
	 * 获取应用设置列表
	 */
	private void loadApplicationSettings() {
		// Global settings that do not depend on the user, unlike the per-user file opened by
		// initSettings.
		applicationPreferences = getSharedPreferences("application_settings",
				Context.MODE_PRIVATE);
	}

    /**
     * 静态情况下所得实例
     *
     * @return
     */
    public static MyApplication getInstance() {
        return myApplication;
    }
	

	/**
	 * 初始化用户信息管理器
	 */
	private void initUser() {
		userManager = new UserManagerImp(this);
		initSettings();
	}

	public void initSettings() {
		// One file per user, for example uid 42 gives settings_42. The method is public so it can
		// be called again when the user changes; until then, reads and writes go to the previous
		// user's file.
		sharedPreferences = getSharedPreferences("settings_" + userManager.getUserInfo().getUid(),
				Context.MODE_PRIVATE);
	}

	/**
	 * 获取用户管理者
	 * 
	 * @return
	 */
	public UserManager getUserManager() {
		return userManager;
	}

	/**
	 * 设置配置文件
	 * 
	 * @param key
	 * @param value
	 */
	public void putSetting(String key, String value) {
		putSetting(key, value, true);
	}

	/**
	 * 设置配置文件
	 * 
	 * @param key
	 * @param value
	 * @param isNotify
	 *            是否通知
	 */
	public void putSetting(String key, String value, boolean isNotify) {
		// commit writes synchronously before listeners are notified, so a listener that reads the
		// setting back sees the new value.
		sharedPreferences.edit().putString(key, value).commit();
		if (isNotify)
			notifyOnSettingsChange(key, value);
	}

	/**
	 * 获取配置文件
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public String getSetting(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}

	/**
	 * 设置应用配置文件
	 * 
	 * @param key
	 * @param value
	 */
	public void putApplicationSetting(String key, String value) {
		applicationPreferences.edit().putString(key, value).commit();
		// Always notifies, using the same listener list as the per-user settings, so listeners can
		// tell the two stores apart only by key.
		notifyOnSettingsChange(key, value);
	}

	/**
	 * 获取应用配置文件
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public String getApplicationSetting(String key, String defValue) {
		return applicationPreferences.getString(key, defValue);
	}

	public void registOnSettingsChangeListener(
			OnSettingsChangeListener onSettingsChangeListener) {
		// Duplicates are allowed and would be notified twice each time, while remove drops only
		// one occurrence.
		onSettingsChangeListeners.add(onSettingsChangeListener);
	}

	private void notifyOnSettingsChange(String settingsKey, String value) {
		logger.w("onSettingsChage(), settingsKey = %s, value = %s", settingsKey,
				value);
		// Iterates the live list, so a listener that registers or unregisters from inside the
		// callback causes a ConcurrentModificationException.
		for (OnSettingsChangeListener onSettingsChangeListener : onSettingsChangeListeners) {
			onSettingsChangeListener.onSettingsChage(settingsKey, value);
		}
	}

	public void unregistOnSettingsChangeListener(
			OnSettingsChangeListener onSettingsChangeListener) {
		onSettingsChangeListeners.remove(onSettingsChangeListener);
	}

	/**
	 * 初始化图片异步队列
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.diskCacheSize(60 * 1024 * 1024) // 60 Mb
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 初始化manager
	 */
	private void initManager() {
		// Keyed by the interface name, so getManager(UserManager.class) finds it while
		// getManager(UserManagerImp.class) returns null.
		managers.put(UserManager.class.getName(), userManager);
		List<BaseManager> managerlist = new ArrayList<BaseManager>();
		registerManager(managerlist);
		for (BaseManager baseManager : managerlist) {
			// Keyed by the concrete class name, so a second manager of the same class would
			// replace the first.
			managers.put(baseManager.getClass().getName(), baseManager);
		}
		// Runs only after every manager is in the map, so each one can look up the others. HashMap
		// order is unspecified, so no manager can rely on another's onAllManagerCreate having run
		// first.
		for (Map.Entry<String, BaseManager> entry : managers.entrySet()) {
			BaseManager baseManager = entry.getValue();
			baseManager.onAllManagerCreate();
		}
	}

	/**
	 * 获取manager
	 * 
	 * @param cls
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <V> V getManager(Class<V> cls) {
		// Matches the exact class name only, so a superclass or interface returns null unless
		// something was stored under that name; the cast to V is unchecked.
		return (V) managers.get(cls.getName());
	}

	/**
	 * 注册manager
	 * 
	 * @param managerlist
	 */
	private void registerManager(List<BaseManager> managerlist) 
	{
        // Constructors run in this list order, and all of them run before any onAllManagerCreate
        // call.
        managerlist.add(new DatabaseManager(this));// 数据库管理类
        managerlist.add(new UnLockManager(this)); // 开锁管理
        managerlist.add(new WriteLockManager(this));// 写锁管理
        managerlist.add(new CheckWifiSignalManager(this));// wifi信号检测
        managerlist.add(new CacheManager(this));//缓存管理
		managerlist.add(new MeldevoPushManager(this));
		managerlist.add(new PropertyServicesManager(this));// 管家服务版接口
		managerlist.add(new CommunityManager(this)); // 小区
		managerlist.add(new CommunityNotificationManager(this)); // 消息中心
		managerlist.add(new AuthInfoCleaner(this));
		managerlist.add(new ColumnPushManager(this)); // 栏目推送管理
		managerlist.add(new TemporaryAuthorizeSelect(this)); //  授权管理
	}

	public boolean isMainOn() {
		return isMainOn;
	}

	/**
	 * Plain flag that nothing in this class updates; callers set and read it.
	 */
	public void setMainOn(boolean isMainOn) {
		this.isMainOn = isMainOn;
	}

	/**
	 * 添加网络状态监听
	 * 
	 * @param netStateChangeListener
	 */
	public void addOnNetStateChangeListener(
			OnNetStateChangeListener netStateChangeListener) {
		// Listeners are held strongly until removed.
		onNetStateChangeListeners.add(netStateChangeListener);
	}

	/**
	 * 删除网络状态监听
	 * 
	 * @param netStateChangeListener
	 */
	public void removeOnNetStateChangeListener(
			OnNetStateChangeListener netStateChangeListener) {
		onNetStateChangeListeners.remove(netStateChangeListener);
	}

	/**
	 * 网络连接状态变化事件回调
	 * 
	 */
	void onNetStateChange() {
		// Runs on the thread calling it; MeldevoService calls it from onStartCommand, which is the
		// main thread.
		for (OnNetStateChangeListener netStateChangeListener : onNetStateChangeListeners) {
			// The same live-list rule as the settings listeners applies: no adding or removing
			// during dispatch.
			netStateChangeListener.onNetStateChange();
		}
	}

	
}
