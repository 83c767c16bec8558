package com.meldevo.wificlient.app;

/**
 * 设置改变监听
 * 
 */
public interface OnSettingsChangeListener
{
	/**
	 * 设置变化时
	 * 
	 * @param settingsKey
	 * @param value
	 */
	public void onSettingsChage(String settingsKey, String value);
}
