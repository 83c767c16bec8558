/*
 * Holds the app's fixed settings. A static block picks the API and image URL templates and the
 * Wi-Fi name prefixes for the selected server. The lock address and port come from system
 * properties, falling back to built-in defaults. The URL helpers fill those templates with a
 * method name and device IMEI, or with an image path.
 */
package com.meldevo.owificlient;

import com.meldevo.wificlient.common.util.Tools;

import java.util.Locale;

public class Config {

	private static String WEB_URL;
	private static String SOURCE_URL;
	public static String DEFAULT_WIFI_NAME;
	public final static boolean DEBUG = false;

	private enum Server {TEST, FORMAL}

	public final static Server server = Server.FORMAL;

	static {
		switch (server) {
			case TEST:
				WEB_URL = "http://test.api-server.example/Api/index/method/%s/imei/%s";
				SOURCE_URL = "http://test.api-server.example%s";
				DEFAULT_WIFI_NAME = "lock";
				break;
			case FORMAL:
				WEB_URL = "http://www.api-server.example/Api/index/method/%s/imei/%s";
				SOURCE_URL = "http://www.api-server.example%s";
				DEFAULT_WIFI_NAME = "0WiFi-Lock ";
				// The field is declared below this block, so any initializer added at its
				// declaration would run afterwards and overwrite this value.
				STANDARD_WIFI_NAME = "0WiFi ";
				break;
			default:
				throw new RuntimeException("请设置运行环境变量");

		}
	}

	public static String STANDARD_WIFI_NAME;

	/** 与服务器共用的AES密钥（真实密钥不在源码中，此处为占位） */
	public final static String AES_KEY = "owificlient-placeholder-aes-key!";

	/** 锁的地址与端口：默认锁热点的网关，可由系统属性 lock.host / lock.port 指向别处 */
	public static String getLockHost() {
		return System.getProperty("lock.host", "10.10.10.254");
	}

	public static int getLockPort() {
		// Integer.getInteger falls back to 9877 when the property is missing or not a valid
		// integer.
		return Integer.getInteger("lock.port", 9877);
	}


	public static String getWEBUrl(String method) {
		// The first %s receives the method name and the second receives Tools.getImei().
		return String.format(Locale.getDefault(), WEB_URL, method, Tools.getImei());
	}

	public static String getImageURL(String imageName) {
		// The image name is appended straight after the host, so any leading slash has to come
		// from the name.
		return String.format(Locale.getDefault(), SOURCE_URL, imageName);
	}


}
