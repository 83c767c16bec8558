package com.meldevo.wificlient.common.util;

/**
 * 字节转换类
 */
public class Conversion {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 每个字节两位十六进制，无分隔符
	 */
	public String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
