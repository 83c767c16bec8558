/*
 * Sends one match request for an AuthorInfo to the lock server over TCP and passes the reply state
 * to the listener on the UI thread. The background step builds an 84-byte packet (an 8-byte header
 * and a 76-byte body), writes it, reads exactly 84 bytes back and parses a state from them. Any
 * failure reports -100.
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

public class RequestMatchLockTask extends XingAsyncTask<Void> {

	private AuthorInfo authorInfo;
	private OnResultListener onResultListener;
	private static String tag_name = "TCP";
	public RequestMatchLockTask(AuthorInfo authorInfo, OnResultListener onResultListener) {
		this.authorInfo = authorInfo;
		this.onResultListener = onResultListener;
	}
	
	@Override
	protected AsyncResult<Void> runOnBackground(AsyncResult<Void> asyncResult) {
		Socket client = null;
		DataOutputStream out = null;
		DataInputStream in = null;
		try {
			
			InetAddress serverAddr= InetAddress.getByName(Config.getLockHost());
			client = new Socket(serverAddr, Config.getLockPort());
			// Each read blocks at most five seconds; a timeout throws and ends as -100.
			client.setSoTimeout(5000);
			
			out = new DataOutputStream(client.getOutputStream()); //写入数据流
			
			try {
				// Both identifiers are copied as exactly 32 bytes each, so a shorter string makes
				// arraycopy throw and the request fails with -100.
				String Ruid = MD5Util.string2MD5(authorInfo.getMacAddress());
				String Lid = MD5Util.string2MD5(authorInfo.getMac());
				long Ctime = System.currentTimeMillis() / 1000;
				long Otime = authorInfo.getLostTime();
				Conversion conv = new Conversion();
				byte[] data = new byte[84]; // 数据
				byte[] head = new byte[8]; // 包头
				byte[] msg = new byte[76]; // 包内容
				byte[] cmd = new byte[] { (byte) 0x81, (byte) 0x01 };
				for (int i = 0; i < 2; i++) {
					head[i + 2] = 0x00;
				}
				byte[] dat_len = new byte[] { (byte) 0x00, (byte) 0x40 };
				byte[] Ruid_bt = Ruid.getBytes();
				byte[] Lid_bt = Lid.getBytes();
				byte[] State_byt = MD5Util.intToByteArray(0);// 传0
				byte[] Ctime_byt = MD5Util.longToByteArray(Ctime);
				byte[] Otime_byt = MD5Util.longToByteArray(Otime);
				// Body layout: bytes 0-31 hold Ruid and 32-63 hold Lid. Bytes 64-67 hold state 0.
				// Bytes 68-71 and 72-75 hold bytes 4-7 of longToByteArray for the current time in
				// seconds and for the lost time.
				System.arraycopy(Ruid_bt, 0, msg, 0, 32);
				System.arraycopy(Lid_bt, 0, msg, 32, 32);
				System.arraycopy(State_byt, 0, msg, 64, 4);
				System.arraycopy(Ctime_byt, 4, msg, 68, 4);
				System.arraycopy(Otime_byt, 4, msg, 72, 4);
				Log.d(tag_name, "数据校验前1");
				// The body checksum goes into header bytes 6-7, low byte first. Header byte 5
				// carries the body length 76, with byte 4 zero.
				short dcheck = MD5Util.Chsum(msg, 76, 0);
				System.arraycopy(cmd, 0, head, 0, 2);
				head[4] = 0x00;
				head[5] = (byte) msg.length;
				head[6] = (byte) (dcheck & 0xff);
				head[7] = (byte) (dcheck >> 8);
				Log.d(tag_name, "头部校验前2");
				// Header bytes 2-3 are still zero here, so the header checksum is taken with its
				// own slot empty and is written into that slot afterwards.
				short hcheck = MD5Util.Chsum(head, 8, 0);
				Log.d(tag_name, "头部校验后3");
				head[2] = (byte) (hcheck & 0xff);
				head[3] = (byte) (hcheck >> 8);
				System.arraycopy(head, 0, data, 0, 8);
				System.arraycopy(msg, 0, data, 8, 76);
				out.write(data);
				out.flush();
				Log.d(tag_name, "数据已发送出去4");
				in = new DataInputStream(client.getInputStream());
				byte[] reData = new byte[84];
				// Reads byte by byte until all 84 bytes arrive; end of stream before that throws
				// and gives -100.
				for (int i = 0; i < reData.length; i++) {
					int read = in.read();
					if (read == -1)
						throw new IllegalArgumentException();
					reData[i] = (byte) read;
				}
				byte[] Rehead = new byte[8];
				byte[] RecvData = new byte[76];
				System.arraycopy(reData, 0, Rehead, 0, 8);
				System.arraycopy(reData, 8, RecvData, 0, 76);
				String re_head = conv.bytesToHexString(Rehead);
				String re_msg = conv.bytesToHexString(RecvData);
				String replyHex = re_head + re_msg;
				// Hex index 144 is byte 72, so the state is reply bytes 72-75 read as a hex
				// integer. A value with the top bit set overflows Integer.valueOf and also yields
				// -100.
				String replyTailHex = replyHex.substring(144);
				String stateHex = replyTailHex.substring(0, 8);
				int state = Integer.valueOf(stateHex, 16);
				asyncResult.setResult(state);
			} catch (Exception e) {
				e.printStackTrace();
				asyncResult.setResult(-100);
			}
		} catch (Exception e) {
			e.printStackTrace();
			asyncResult.setResult(-100);
		} finally {
			IOUtils.close(in);
			IOUtils.close(out);
			if (client != null) {
				try {
					client.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return asyncResult;
	}

	@Override
	protected void runOnUiThread(AsyncResult<Void> asyncResult) {
		if (onResultListener != null)
			onResultListener.onResult(asyncResult.getResult());
	}

}
