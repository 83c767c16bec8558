/*
 * String constants used as keys, and two as values, for the app's stored settings. Each constant's
 * string, not its field name, identifies the stored entry, so changing a string loses access to
 * values saved under the old one. Keys must stay distinct within the store that uses them, or two
 * settings would overwrite each other. Most keys share a key_ prefix, but a few do not.
 */
package com.meldevo.wificlient.app;

public class SettingsKey {
	/** 上次登录的用户名 */
	public static final String KEY_LASTLOGIN_USER = "key_lastlogin_user";
	/** 上次登录的密码 */
	public static final String KEY_PASSWORD = "key_password";
	/**
	 * Like every key here, the value stored under it is a string.
	 */
	public static final String KEY_BIND_CLIENT_ID = "key_bind_client_id";
	/** 当前经度 */
	public static final String KEY_LNG = "map_lng";
	/** 当前纬度 */
	public static final String KEY_LAT = "map_lat";
	/** 静态领取 */
	public static final String KEY_STATICLIFE = "key_staticlife";
	/** 动态领取 */
	public static final String KEY_ACTIVITYLIFE = "key_activitylife";
	/** 领取SSID */
	public static final String KEY_SSID = "key_ssid";
	/** cw指令 */
	public static final String KEY_CAIWEN = "key_caiwen";
	/** 乐活 */
	public static final String KEY_LEHUO = "key_lehuo";
	public static final String KEY_PINGKU = "key_pingku";
	/** 幸运 */
	public static final String KEY_LUCK = "key_luck";
	/** 默认社区 */
	public static final String KEY_DEFAULT_COMMUNITY = "key_default_community";
	/**快捷图标*/
	public static final String KEY_QUICK_ICON = "key_quick_icon";
	/** 智能解锁 */
	public static final String KEY_OPEN_UNLOCK = "key_open_unlock";
	/** 锁是否绑定 */
	public static final String KEY_IS_BIND_MAC="key_is_bind_mac";
	/** 引导图 */
	public static final String KEY_IS_SHOW_GUID="key_is_show_guid";
	/** 本周领取最新一期临时授权的微码 */
	public static final String KEY_AUTH_CODE_DATA ="key_auth_code_data";
	/** 本周领取最新一期临时授权 */
	public static final String KEY_AUTH_TEMPORARY_DATA="key_auth_temporary_data";
	public static final String KEY_COMMUNITY_COLLECTION="key_community_collection";
	/** 首页栏制定显示类型 */
	public static final String KEY_SETT_TYPE = "key_sett_show_type";
    /** 小区对应栏目key */
    public static final String KEY_SETT_COLUMN = "Community";
    /** 开锁对应栏目key */
    public static final String KEY_SHOW_UNLOCKE="Unlock";
    /** 预约 按压时间间隔*/
    public static final String KEY_PRESSED_TIME="pressed_time";

	// 小区未读消息数
	public static final String KEY_COMMUNITY_NOTIFICATION_UNREAD_COUNT = "key_community_notification_unread_count_";
	// 小区消息红点
	public static final String KEY_COMMUNITY_NOTIFICATION_RED_POINT = "key_community_notification_red_point";
	
	/*****************************锁设置**************************************************/
	// 后台解锁
	public static final String KEY_SETTINGS_BACKGROUND_UNLOCK = "key_settings_background_unlock";
	// 自动解锁
	public static final String KEY_SETTINGS_AUTO_UNLOCK = "key_settings_auto_unlock";
	// 距离解锁
	public static final String KEY_SETTINGS_DISTANCE_UNLOCK = "key_settings_distance_unlock";
	
	/**
	 * Booleans are stored as these strings because MyApplication's settings accept only strings.
	 * Compare them with equals, and note that a missing entry reads as whatever default the caller
	 * passes.
	 */
	public static final String VALUE_FALSE = "false";

	public static final String VALUE_TRUE = "true";

}
