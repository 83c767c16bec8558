package com.meldevo.wificlient.common.util;

import java.io.Closeable;

public class IOUtils {

	/**
	 * 关闭流，允许为null，忽略异常
	 */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
			// ignore
		}
	}
}
