/*
 * Sends a write-lock request to the lock server over TCP as a background task and reports the lock
 * status from the reply. runOnBackground builds the same 84-byte frame layout as the open-lock
 * request, but with command bytes { -127, 3 } and an end time taken from authorInfo. It then reads
 * an 84-byte reply and stores the parsed status in the AsyncResult, or -100 if an exception
 * occurs. runOnUiThread hands that stored value to the listener.
 */
package com.meldevo.wificlient.app.core.unlock;

import com.meldevo.owificlient.Config;
import android.util.Log;

import com.meldevo.wificlient.app.core.OnResultListener;
import com.meldevo.wificlient.common.thread.AsyncResult;
import com.meldevo.wificlient.common.thread.XingAsyncTask;
import com.meldevo.wificlient.common.util.Conversion;
import com.meldevo.wificlient.common.util.IOUtils;
import com.meldevo.wificlient.common.util.MD5Util;
import com.meldevo.wificlient.entity.AuthorInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * 发起写锁请求
 * 
 */
public class RequestWriteLockTask extends XingAsyncTask<Void> {

	private AuthorInfo			authorInfo;
	private OnResultListener	onResultListener;	// 获取服务器返回的锁情况

	public RequestWriteLockTask(AuthorInfo authorInfo, OnResultListener onResultListener) {
		this.authorInfo = authorInfo;
		this.onResultListener = onResultListener;
	}

	/**
	 * Does the whole exchange and returns the passed-in result holding either the parsed status or
	 * -100. The streams and the socket are closed in finally whether or not it succeeded.
	 */
	@Override
	protected AsyncResult<Void> runOnBackground(AsyncResult<Void> result) {
		DataInputStream dataInputStream = null;
		DataOutputStream dataOutputStream = null;
		Socket socket = null;
		try {
			// 发起TCP连接
			InetAddress serverAddr = InetAddress.getByName(Config.getLockHost());
			socket = new Socket(serverAddr, Config.getLockPort());
			// Blocking reads wait at most 8 seconds; a timeout throws and is stored as -100.
			socket.setSoTimeout(8000);
			dataOutputStream = new DataOutputStream(socket.getOutputStream());

			String uidMd5 = MD5Util.string2MD5(authorInfo.getMacAddress());// 获取MD5加密的uid
			String lidMd5 = MD5Util.string2MD5(authorInfo.getMac());// 获取MD5加密的lid
			long beginTime = System.currentTimeMillis() / 1000;// 获取操作时间
			// Unlike the open-lock request, the end time here is real; only four of its eight
			// converted bytes are sent.
			long endTime = authorInfo.getLostTime();// 获取结束时间
			Conversion conversion = new Conversion();// 创建一个字节转换类
			byte[] sendData = new byte[84];// 请求信息的数组
			byte[] sendHeader = new byte[8];// 请求头的数组
			byte[] sendBody = new byte[76];// 请求body的数组
			byte[] command = new byte[] { -127, 3 };// 这是0x8103
			for (int i = 0; i < 2; i++) {
				sendHeader[i + 2] = 0;// 3-4字节,先置为0,以后用来存放包头校验值
			}
			byte[] sn = new byte[] { 0, 64 };// 未使用
			byte[] uid = uidMd5.getBytes();// 传入的uid,是已经加密过了的
			byte[] lid = lidMd5.getBytes();// 传入的lid,是已经加密过了的
			int state = 1; // 请求状态
			byte[] bytesState = MD5Util.intToByteArray(state);// 请求状态
			byte[] bytesBeginTime = MD5Util.longToByteArray(beginTime);// 解锁的开始时间
			byte[] bytesEndTime = MD5Util.longToByteArray(endTime); // 解锁的结束时间
			// Each hashed string must give at least 32 bytes, or arraycopy throws and the result
			// becomes -100.
			System.arraycopy(uid, 0, sendBody, 0, 32);// 把用户的uid放到发送的body的最前面
			System.arraycopy(lid, 0, sendBody, 32, 32);// 把用户的lid放到发送的body的32位开始
			System.arraycopy(bytesState, 0, sendBody, 64, 4);// 把用户的state放到发送的body的64位开始
			System.arraycopy(bytesBeginTime, 4, sendBody, 68, 4);// 把开始时间放到发送的body的68位开始
			System.arraycopy(bytesEndTime, 4, sendBody, 72, 4);// 把结束时间放到发送的body的72位开始

			int hearLenght = 8;
			int bodyLenght = 76;
			Log.d("TCP", "数据校验前");
			// The body checksum comes first because the header stores it.
			short dataCheck = MD5Util.Chsum(sendBody, bodyLenght, 0);// 计算数据校验值
			System.arraycopy(command, 0, sendHeader, 0, 2);// 1-2字节，命令
			sendHeader[4] = 0;
			// A body length of 76 fits in one byte, so the other length byte stays 0.
			sendHeader[5] = (byte) bodyLenght;
			sendHeader[6] = 0;
			sendHeader[7] = 0;
			// Low byte first: a check value of 0x1234 gives 0x34 in byte 6 and 0x12 in byte 7.
			sendHeader[6] = (byte) (dataCheck & 0xff);// 7-8字节,数据校验码
			sendHeader[7] = (byte) (dataCheck >> 8);// 7-8字节,数据校验码
			// Bytes 2 and 3 are still zero here, so the header checksum excludes itself and must
			// follow the body checksum.
			short headerCheck = MD5Util.Chsum(sendHeader, hearLenght, 0);// 计算包头校验值
			sendHeader[2] = (byte) (headerCheck & 0xff);// 3-4字节,包头校验值
			sendHeader[3] = (byte) (headerCheck >> 8);// 3-4字节,包头校验值
			System.arraycopy(sendHeader, 0, sendData, 0, hearLenght);
			System.arraycopy(sendBody, 0, sendData, hearLenght, bodyLenght);

			dataOutputStream.write(sendData);
			dataOutputStream.flush(); // 刷新一下数据

			dataInputStream = new DataInputStream(socket.getInputStream());
			byte[] reData = new byte[84];
			// Reads exactly 84 bytes; an early end of stream throws and is stored as -100.
			for (int i = 0; i < reData.length; i++) {
				int readb = dataInputStream.read();
				if (readb == -1)
					throw new IllegalArgumentException();
				reData[i] = (byte) readb;
			}
			byte[] reHead = new byte[8];// 包头
			byte[] reBody = new byte[76]; // 包体
			System.arraycopy(reData, 0, reHead, 0, 8); // 包头
			System.arraycopy(reData, 8, reBody, 0, 76); // 主体
			String reHeadStr = conversion.bytesToHexString(reHead);// 命令||包头校验值||包体长度||数据校验码
			String reBodyStr = conversion.bytesToHexString(reBody);// 包体，返回的数据

			String retMsg = reHeadStr + reBodyStr;
			// At two hex digits per byte, characters 144 to 152 are reply bytes 72 to 75 (body
			// offset 64). For example, 00000003 parses to 3.
			String lockStatus = retMsg.substring(144, 152);// 得到锁的状态值
			result.setResult(Integer.valueOf(lockStatus, 16));
		} catch (Exception e) {
			e.printStackTrace();
			// Only Exception is caught, so an Error passes through here without being turned into
			// -100.
			result.setResult(-100); // 设置用户网络异常
		} finally {
			// Either stream may still be null here if the failure happened before it was created.
			IOUtils.close(dataInputStream);
			IOUtils.close(dataOutputStream);
			if (null != socket) {
				try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	protected void runOnUiThread(AsyncResult<Void> result) {
		// The listener is optional; with none the result is dropped.
		if (null != onResultListener) {
			onResultListener.onResult(result.getResult());
		}
	}
}
