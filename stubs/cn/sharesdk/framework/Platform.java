/*
 * Imitates ShareSDK's Platform: authorize and showUser succeed only when getAccount is non-null,
 * which also stores the account; share succeeds only after setShareSucceeds(true); each result is
 * posted to the listener on the main looper.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * ShareSDK平台（cn.sharesdk.framework.Platform）的替身。
 * 登录（showUser/authorize）只有在测试或启动时用setAccount设了账号时才成功，否则回调onError；
 * 分享只有在setShareSucceeds(true)后才成功，否则回调onError。回调都在主线程。
 */
public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 2;
	public static final int ACTION_SHARE = 3;

	private static boolean shareSucceeds;

	private PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	/** 登录时交出的账号（用户id），没有则为null */
	protected abstract String getAccount();

	public static void setShareSucceeds(boolean succeeds) {
		shareSucceeds = succeeds;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		login(ACTION_AUTHORIZING);
	}

	public void showUser(String account) {
		login(ACTION_USER_INFOR);
	}

	public void share(ShareParams params) {
		deliver(ACTION_SHARE, shareSucceeds ? null : new Throwable("share failed"));
	}

	public void removeAccount() {
		db.userId = null;
	}

	private void login(int action) {
		String account = getAccount();
		if (account != null)
			db.userId = account;
		deliver(action, account != null ? null : new Throwable("no account"));
	}

	private void deliver(final int action, final Throwable error) {
		final PlatformActionListener l = listener;
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error == null)
					l.onComplete(Platform.this, action, new HashMap<String, Object>());
				else
					l.onError(Platform.this, action, error);
			}
		});
	}

	/**
	 * 分享内容
	 */
	public static class ShareParams {
		private String title, url, imageUrl, text;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getTitle() {
			return title;
		}

		public String getUrl() {
			return url;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getText() {
			return text;
		}
	}
}
