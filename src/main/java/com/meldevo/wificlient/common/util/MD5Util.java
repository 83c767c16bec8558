package com.meldevo.wificlient.common.util;

import java.security.MessageDigest;

/**
 * 开锁数据包用到的MD5与字节转换工具
 */
public class MD5Util {

	/**
	 * 32位小写十六进制MD5
	 */
	public static String string2MD5(String str) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return new Conversion().bytesToHexString(md5);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 4字节，高位在前
	 */
	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	/**
	 * 8字节，高位在前
	 */
	public static byte[] longToByteArray(long value) {
		byte[] bytes = new byte[8];
		for (int i = 7; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>= 8;
		}
		return bytes;
	}

	/**
	 * 校验和：buf[start..start+len)按小端16位字累加，进位回卷后取反（RFC 1071，按固件推测）
	 */
	public static short Chsum(byte[] buf, int len, int start) {
		long sum = 0;
		int i = start;
		int end = start + len;
		for (; i + 1 < end; i += 2) {
			sum += (buf[i] & 0xff) | ((buf[i + 1] & 0xff) << 8);
		}
		if (i < end) {
			sum += buf[i] & 0xff;
		}
		while ((sum >> 16) != 0) {
			sum = (sum & 0xffff) + (sum >> 16);
		}
		return (short) ~sum;
	}
}
