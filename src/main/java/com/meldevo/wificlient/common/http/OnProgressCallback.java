/*
 * Progress callback that receives progress as a single integer percentage.
 */
package com.meldevo.wificlient.common.http;

public interface OnProgressCallback {
	public void onProgressChange(int percentage);
}
