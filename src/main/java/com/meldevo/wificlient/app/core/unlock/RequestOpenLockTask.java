/*
 * Sends one open-lock request to the lock server over TCP and reports the lock status from the
 * reply. run() builds an 84-byte frame and writes it, then reads an 84-byte reply and parses a
 * status field from its hex form. The frame is an 8-byte header (command, header checksum, body
 * length, body checksum) followed by a 76-byte body (MD5-hashed ids, a state and two times). A
 * failed connect, a timeout, a short reply or a parse error all give -100. The result then goes to
 * the listener on the UI thread through onResult.
 */
package com.meldevo.wificlient.app.core.unlock;

import com.meldevo.owificlient.Config;
import com.meldevo.wificlient.app.MyApplication;
import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.common.util.Conversion;
import com.meldevo.wificlient.common.util.Logger;
import com.meldevo.wificlient.common.util.MD5Util;
import com.meldevo.wificlient.entity.AuthorInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * 发起开锁请求
 * 
 */
public class RequestOpenLockTask implements Runnable {

	private Logger				logger	= new Logger(this);
	/**
	 * Supplies the two MAC strings that are hashed into the uid and lid fields of the body.
	 */
	private AuthorInfo			authorInfo;
	private OnResultListener	onResultListener;	// 获取服务器返回的锁情况

	public RequestOpenLockTask(AuthorInfo authorInfo, OnResultListener onResultListener) {
		this.authorInfo = authorInfo;
		this.onResultListener = onResultListener;
	}

	@Override
	public void run() {
		Socket socket = null;
		// -100 is what the listener gets on any failure; it is replaced only once a reply has been
		// parsed.
		int result = -100;
		try {
			InetAddress serverAddr = InetAddress.getByName(Config.getLockHost());// 获得连接
			socket = new Socket(serverAddr, Config.getLockPort());
			// Blocking reads wait at most 8 seconds; a timeout throws and ends in -100.
			socket.setSoTimeout(8000);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			String mUid = MD5Util.string2MD5(authorInfo.getMacAddress());// 获取MD5加密的uid
			String mLid = MD5Util.string2MD5(authorInfo.getMac());// 获取MD5加密的lid
			long ctime = System.currentTimeMillis() / 1000;// 获取操作时间
			long otime = 0;// 获取结束时间
			Conversion c = new Conversion();// 创建一个字节转换类
			byte[] sendData = new byte[84];// 请求信息的数组
			byte[] requestHeader = new byte[8];// 请求头的数组
			byte[] requestBody = new byte[76];// 请求body的数组
			byte[] command = new byte[] { -127, 5 };// 这是0x8105
			for (int i = 0; i < 2; i++) {
				requestHeader[i + 2] = 0;// 3-4字节,先置为0,以后用来存放包头校验值
			}
			byte[] sn = new byte[] { 0, 64 };// 未使用
			byte[] uid = mUid.getBytes();// 传入的uid,是已经加密过了的
			byte[] lid = mLid.getBytes();// 传入的lid,是已经加密过了的
			int state = 1; // 请求状态
			byte[] states = MD5Util.intToByteArray(state);// 请求状态
			byte[] c_time = MD5Util.longToByteArray(ctime);// 查询时间
			byte[] o_time = MD5Util.longToByteArray(otime); // 结束时间
			// Each hashed string must give at least 32 bytes, otherwise arraycopy throws and the
			// request ends with -100.
			System.arraycopy(uid, 0, requestBody, 0, 32);// 把用户的uid放到发送的body的最前面
			System.arraycopy(lid, 0, requestBody, 32, 32);// 把用户的lid放到发送的body的32位开始
			System.arraycopy(states, 0, requestBody, 64, 4);// 把用户的state放到发送的body的64位开始
			// Only bytes 4 to 7 of the 8-byte array from longToByteArray fit into the 4-byte
			// field.
			System.arraycopy(c_time, 4, requestBody, 68, 4);// 把用户的c_time放到发送的body的68位开始
			System.arraycopy(o_time, 4, requestBody, 72, 4);// 把用户的o_time放到发送的body的72位开始
			// The body checksum has to be computed first, because it is stored inside the header.
			short dataCheck = MD5Util.Chsum(requestBody, 76, 0);// 计算数据校验值
			System.arraycopy(command, 0, requestHeader, 0, 2);// 1-2字节，命令
			requestHeader[4] = 0;
			requestHeader[5] = (byte) 76;
			requestHeader[6] = 0;
			requestHeader[7] = 0;
			// Low byte first: a check value of 0x1234 puts 0x34 in byte 6 and 0x12 in byte 7.
			requestHeader[6] = (byte) (dataCheck & 0xff);// 7-8字节,数据校验码
			requestHeader[7] = (byte) (dataCheck >> 8);// 7-8字节,数据校验码
			// Bytes 2 and 3 are still zero at this point, so the header checksum does not cover
			// itself. It must be taken after the body checksum is written into bytes 6 and 7.
			short headerCheck = MD5Util.Chsum(requestHeader, 8, 0);// 计算包头校验值
			requestHeader[2] = (byte) (headerCheck & 0xff);// 3-4字节,包头校验值
			requestHeader[3] = (byte) (headerCheck >> 8);// 3-4字节,包头校验值
			System.arraycopy(requestHeader, 0, sendData, 0, 8);
			System.arraycopy(requestBody, 0, sendData, 8, 76);
			out.write(sendData);// 发送请求
			out.flush(); // 刷新一下数据
			c.bytesToHexString(sendData);// 字节转16进制
			InputStream in = socket.getInputStream();// 获得从Socket读取bytes的InputStream

			byte[] reData = new byte[84];// 返回数据
			// 逐字节读取返回数据
			for (int i = 0; i < reData.length; i++) {
				// Reads exactly 84 bytes; if the stream ends sooner, the throw is caught below and
				// becomes -100.
				int readb = in.read();
				if (readb == -1)
					throw new IllegalArgumentException();
				reData[i] = (byte) readb;
			}
			byte[] reHead = new byte[8];// 包头
			byte[] reBody = new byte[76]; // 包体
			System.arraycopy(reData, 0, reHead, 0, 8); // 包头
			System.arraycopy(reData, 8, reBody, 0, 76); // 主体
			final String reHeadStr = c.bytesToHexString(reHead);// 命令||包头校验值||包体长度||数据校验码
			final String reBodyStr = c.bytesToHexString(reBody);// 包体，返回的数据
			final String retMsg = reHeadStr + reBodyStr;

			// 得到锁的状态值
			String lockStatus = retMsg.substring(144, 152);
			// Characters 144 to 152 are eight hex digits; at two digits per byte they are reply
			// bytes 72 to 75, which is body offset 64, where the request carries its state. Base
			// 16 turns 00000001 into 1.
			result = Integer.valueOf(lockStatus, 16);

		} catch (Throwable e) {
			result = -100; // 设置用户网络异常
			e.printStackTrace();
		} finally {
			if (null != socket) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// This runs after the finally block, so the socket is already closed when the listener is
		// called.
		onResult(result);
	}

	private void onResult(final int result) {
		// With no listener the result is dropped; otherwise the callback is posted to the UI
		// thread instead of running on this worker thread.
		if (null != onResultListener) {
			MyApplication.getInstance().runOnUIThread(new Runnable() {

				@Override
				public void run() {
					onResultListener.onResult(result);
				}
			});
		}
	}
}
