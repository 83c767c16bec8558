package com.meldevo.wificlient.common.thread;

/**
 * 后台线程传给UI线程的结果
 */
public class AsyncResult<D> {

	private int result;
	private D data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public D getData() {
		return data;
	}

	public void setData(D data) {
		this.data = data;
	}
}
