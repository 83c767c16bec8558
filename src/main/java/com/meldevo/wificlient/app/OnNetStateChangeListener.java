package com.meldevo.wificlient.app;

/**
 * 网络连接状态变化监听
 * 
 */
public interface OnNetStateChangeListener
{
	/**
	 * Called from MeldevoService when it handles CMD_NET_CHANGE.
	 */
	public void onNetStateChange();
}
