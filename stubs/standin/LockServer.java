package standin;

import com.meldevo.wificlient.common.util.MD5Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门锁的替身：127.0.0.1上的TCP服务，说Request{Match,Write,Open}LockTask的84字节帧协议
 * （8字节包头+76字节包体，应答的状态在包体64..67，高位在前）。
 * 保存写入的钥匙（手机uid+锁lid的MD5 -> 到期秒数）：
 * 匹配0x8101对未过期的钥匙答1，写入0x8103保存并答2，开锁0x8105对本手机已写入且未过期的钥匙答4；
 * 过期或没有钥匙答32（不匹配），校验和不对或命令未知答64（匹配失败）。
 * 一次处理一个连接，连接5秒读超时；stop()关掉服务。
 * 应用经系统属性lock.host/lock.port（由Config.getLockHost()/getLockPort()读取）连到这里。
 */
public class LockServer {

	private final ServerSocket server;
	private final Map<String, Long> keys = new HashMap<String, Long>();
	private final List<Integer> commands = new ArrayList<Integer>();

	public LockServer() throws IOException {
		this(0);
	}

	public LockServer(int port) throws IOException {
		server = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void start() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try (Socket socket = server.accept()) {
						socket.setSoTimeout(5000);
						byte[] request = new byte[84];
						new DataInputStream(socket.getInputStream()).readFully(request);
						socket.getOutputStream().write(reply(request));
					} catch (IOException e) {
						// 服务关闭或客户端出错：接着等下一个连接
					}
				}
			}
		}, "LockServer");
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
	}

	/** 预先放一把钥匙（手机MAC、锁MAC为明文，到期为unix秒），如同已写入过 */
	public synchronized void putKey(String phoneMac, String lockMac, long lostTime) {
		keys.put(MD5Util.string2MD5(phoneMac) + MD5Util.string2MD5(lockMac), lostTime & 0xffffffffL);
	}

	/** 收到过的命令（0x8101/0x8103/0x8105），按收到的顺序 */
	public synchronized List<Integer> getCommands() {
		return new ArrayList<Integer>(commands);
	}

	private synchronized byte[] reply(byte[] request) {
		int command = ((request[0] & 0xff) << 8) | (request[1] & 0xff);
		commands.add(command);
		String key = new String(request, 8, 64);
		long expiry = readInt(request, 80);
		long now = (System.currentTimeMillis() / 1000) & 0xffffffffL;
		int state;
		if (!checksumsOk(request)) {
			state = 64;
		} else if (command == 0x8101) {
			state = expiry > now ? 1 : 32;
		} else if (command == 0x8103) {
			if (expiry > now)
				keys.put(key, expiry);
			state = expiry > now ? 2 : 32;
		} else if (command == 0x8105) {
			Long stored = keys.get(key);
			state = stored != null && stored > now ? 4 : 32;
		} else {
			state = 64;
		}
		// 应答：命令+1，包体照抄请求，状态写在包体64..67
		byte[] answer = request.clone();
		answer[1]++;
		System.arraycopy(MD5Util.intToByteArray(state), 0, answer, 72, 4);
		byte[] body = Arrays.copyOfRange(answer, 8, 84);
		putShort(answer, 6, MD5Util.Chsum(body, 76, 0));
		putShort(answer, 2, (short) 0);
		putShort(answer, 2, MD5Util.Chsum(Arrays.copyOf(answer, 8), 8, 0));
		return answer;
	}

	private static boolean checksumsOk(byte[] frame) {
		byte[] head = Arrays.copyOf(frame, 8);
		head[2] = 0;
		head[3] = 0;
		return readShort(frame, 6) == MD5Util.Chsum(Arrays.copyOfRange(frame, 8, 84), 76, 0)
				&& readShort(frame, 2) == MD5Util.Chsum(head, 8, 0);
	}

	/** 校验和低字节在前 */
	private static short readShort(byte[] b, int off) {
		return (short) ((b[off] & 0xff) | (b[off + 1] << 8));
	}

	private static void putShort(byte[] b, int off, short value) {
		b[off] = (byte) value;
		b[off + 1] = (byte) (value >> 8);
	}

	private static long readInt(byte[] b, int off) {
		return ((b[off] & 0xffL) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}
}
