/*
 * Sends POST requests on a fixed pool of three threads and posts the outcome to the main thread.
 * Each public method only builds a Body with its content type and writer. execute opens the
 * connection, streams the Body and reads the whole response. It then passes the status and bytes
 * to onResult, or an IOException to onError. Upload methods also post progress after each chunk.
 */
package com.meldevo.wificlient.common.http;

import android.os.Handler;
import android.os.Looper;

import com.meldevo.wificlient.common.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步HTTP请求，在线程池中执行，结果回调在主线程
 */
public class AsyncHttpClient {

	private static final int TIMEOUT = 15000;
	private static final String BOUNDARY = "----MeldevoFormBoundary7MA4YWxkTrZu0gW";
	/**
	 * At most three requests run at once; further ones wait in the pool's queue in submission
	 * order.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	static {
		// 保持cookie
		synchronized (CookieHandler.class) {
			// Set only when no handler exists yet, so a CookieHandler installed elsewhere stays in
			// place and cookies persist across requests.
			if (CookieHandler.getDefault() == null) {
				CookieHandler.setDefault(new CookieManager());
			}
		}
	}

	/**
	 * 表单（application/x-www-form-urlencoded，UTF-8）POST
	 */
	public static void post(final String url, final Map<String, String> params, IResponseHandler handler) {
		execute(url, handler, new Body() {
			@Override
			public String contentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			public void write(OutputStream out) throws IOException {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Joins pairs as k=v&k2=v2 in the map's iteration order, with each key and
					// value URL-encoded.
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
				out.write(sb.toString().getBytes("UTF-8"));
			}
		});
	}

	/**
	 * 直接POST字节数据
	 */
	public static void upload(String url, final byte[] data, IResponseHandler handler,
			final OnProgressListener listener) {
		execute(url, handler, new Body() {
			@Override
			public String contentType() {
				return "application/octet-stream";
			}

			@Override
			public void write(OutputStream out) throws IOException {
				int step = 8192;
				// Writes in 8192-byte chunks: 20000 bytes go as 8192, 8192 and 3616, reporting
				// 8192, 16384 and 20000. An empty array writes nothing and reports no progress.
				for (int i = 0; i < data.length; i += step) {
					out.write(data, i, Math.min(step, data.length - i));
					progress(listener, Math.min(i + step, data.length), data.length);
				}
			}
		});
	}

	/**
	 * multipart/form-data上传一个文件，字段名为file
	 */
	public static void uploadFile(String url, final File file, IResponseHandler handler,
			final OnProgressListener listener) {
		execute(url, handler, new Body() {
			@Override
			public String contentType() {
				return "multipart/form-data; boundary=" + BOUNDARY;
			}

			@Override
			public void write(OutputStream out) throws IOException {
				// The file name goes into the header as is, and the part always declares
				// application/octet-stream.
				String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
				out.write(head.getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					// Progress counts bytes read against the file length taken before reading
					// starts.
					int total = (int) file.length();
					int done = 0;
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						progress(listener, done, total);
					}
				} finally {
					IOUtils.close(in);
				}
				// The closing boundary ends with -- and marks the end of the multipart body.
				out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			}
		});
	}

	private interface Body {
		String contentType();

		void write(OutputStream out) throws IOException;
	}

	private static void progress(final OnProgressListener listener, final int current, final int total) {
		if (listener != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onProgressChange(current, total);
				}
			});
		}
	}

	private static void runOnUiThread(Runnable runnable) {
		// A new Handler on the main looper is made for each post, so this works from any thread.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static void execute(final String url, final IResponseHandler handler, final Body body) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", body.contentType());
					OutputStream out = connection.getOutputStream();
					try {
						body.write(out);
					} finally {
						IOUtils.close(out);
					}
					final int code = connection.getResponseCode();
					// Statuses of 400 and above read the error stream, which can be null; in that
					// case the body is empty rather than an error.
					InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					if (in != null) {
						try {
							byte[] buffer = new byte[8192];
							int len;
							while ((len = in.read(buffer)) != -1) {
								bytes.write(buffer, 0, len);
							}
						} finally {
							IOUtils.close(in);
						}
					}
					final byte[] data = bytes.toByteArray();
					// onResult fires for every status code, including 4xx and 5xx, so handlers
					// must check the code themselves.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handler.onResult(code, data);
						}
					});
				} catch (final IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handler.onError(e);
						}
					});
				} finally {
					// disconnect runs after the outcome is posted, on success and on failure
					// alike.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
	}
}
