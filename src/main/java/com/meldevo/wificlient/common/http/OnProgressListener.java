/*
 * Progress callback that receives the current amount and the total as separate integers.
 */
package com.meldevo.wificlient.common.http;

public interface OnProgressListener {
	public void onProgressChange(int current,int total);
}
