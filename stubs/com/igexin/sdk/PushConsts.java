package com.igexin.sdk;

/**
 * 个推SDK常量（PushConsts）的替身：广播里"action"附加值的取值。
 */
public class PushConsts {

	/** 透传消息，附加值"payload"为byte[] */
	public static final int GET_MSG_DATA = 1;
	/** 本机client id，附加值"clientid"为String */
	public static final int GET_CLIENTID = 2;
}
