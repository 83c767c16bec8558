/*
 * Drives the door-opening flows end to end under Robolectric: pressing the main unlock button,
 * picking a key from the key list, uploading unlock records at the next start, the
 * background-unlock alarm and auto-unlock when the main screen opens, plus the refusals each flow
 * gives. The phone side is scripted through helpers that set scan results, connection info, DHCP
 * gateway and the active network, and through the PhoneWifiManager shadow, which records the last
 * network the app enables. A typical step sets the nearby access points, lets the app act, then
 * calls joinEnabledNetwork so the phone joins whatever was enabled and the connectivity broadcast
 * runs MeldevoService. Assertions read the lock's recorded command codes, the local key states and
 * unlock-log rows, toasts, dialogs and what the API server received.
 */
package com.meldevo.wificlient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.meldevo.owificlient.Config;
import com.meldevo.owificlient.R;
import com.meldevo.wificlient.activity.account.UnLockAuthorizeActivity_;
import com.meldevo.wificlient.activity.settings.SettingsActivity;
import com.meldevo.wificlient.activity.slidingmenu.MainUnLockFragment;
import com.meldevo.wificlient.app.MeldevoService;
import com.meldevo.wificlient.app.core.database.OpenUnluckData;
import com.meldevo.wificlient.app.core.unlock.UnLockManager;
import com.meldevo.wificlient.app.core.unlock.WifiConnecter;
import com.meldevo.wificlient.app.core.unlock.WriteLockManager;
import com.meldevo.wificlient.entity.AuthorInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 开门：主界面开锁、取钥匙并配对、开锁记录上传、后台开锁和打开应用自动开锁（jobs.md 10、11、B2、B4、B6、B10）。
 * 手机一侧是Robolectric的Wi-Fi影子：扫描结果、连接信息（BSSID即锁的MAC）、DHCP网关、已保存的网络；
 * 应用启用锁的网络后，手机像在锁旁那样连上它，系统再广播网络变化。
 */
@org.robolectric.annotation.Config(shadows = DoorTest.PhoneWifiManager.class)
public class DoorTest extends AppTestBase {

	/** 真手机每次扫描结果都给一份新的列表（应用会从中删项）；记下应用刚启用、手机该去连的网络 */
	@Implements(WifiManager.class)
	public static class PhoneWifiManager extends ShadowWifiManager {
		/**
		 * Null means the app has not enabled a network since joinEnabledNetwork last cleared it;
		 * volatile so a write made on another thread is seen by the test's polling.
		 */
		volatile Integer enabled;
		/** Wi-Fi还在启动：已保存的网络还拿不到 */
		volatile boolean starting;
		/** 系统给不出连接信息 */
		volatile boolean noInfo;

		@Implementation
		@Override
		protected List<ScanResult> getScanResults() {
			// Copying on every call means the app can remove entries from the list it gets back
			// without changing the stored scan results seen by the next call or by
			// joinEnabledNetwork.
			return new ArrayList<>(super.getScanResults());
		}

		@Implementation
		@Override
		protected WifiInfo getConnectionInfo() {
			// When noInfo is set, the app receives a null WifiInfo.
			return noInfo ? null : super.getConnectionInfo();
		}

		@Implementation
		@Override
		protected List<WifiConfiguration> getConfiguredNetworks() {
			// When starting is set, the app receives null instead of the saved networks.
			return starting ? null : super.getConfiguredNetworks();
		}

		@Implementation
		@Override
		protected boolean enableNetwork(int netId, boolean attemptConnect) {
			// The id is recorded before delegating, so the test sees every enable request even if
			// the super call fails.
			enabled = netId;
			return super.enableNetwork(netId, attemptConnect);
		}
	}

	/** 张三的钥匙501：1号楼的锁 */
	private static final String LOCK = "0WiFi-Lock 0101";
	/**
	 * The upper-case form is lower-cased by ap and onNetwork, so the app always sees BSSIDs in
	 * lower case.
	 */
	private static final String LOCK_MAC = "AA:BB:CC:DD:EE:01";
	/**
	 * The default gateway used by joinEnabledNetwork; any other gateway makes the joined network
	 * count as not being the lock's.
	 */
	private static final String LOCK_GATEWAY = "10.10.10.254";

	@Test
	public void unlockFromMainScreenPairsThenOpens() throws Exception {
		Activity main = launch();
		View button = main.findViewById(R.id.main_unlock_btn);
		// 未登录：开锁按钮先去登录
		button.performClick();
		// Before login, the unlock button starts the login screen, which openNext picks up from
		// the main activity.
		Activity login = openNext(main);
		((EditText) login.findViewById(R.id.account_login_name)).setText("zhangsan");
		((EditText) login.findViewById(R.id.account_login_passwordt)).setText("123456");
		login.findViewById(R.id.account_login).performClick();
		// Login completes asynchronously; the login activity finishing is the signal that the
		// session is set.
		idleUntil(login::isFinishing);
		fetchKeys();
		// Putting the lock in range also leaves the phone on the Home network, so the app has to
		// enable and join the lock's network itself.
		nearby(ap(LOCK, LOCK_MAC, -35));

		button.performClick();
		// Completes the join the button press started, which lets the app pair the key and then
		// open the door.
		joinEnabledNetwork();
		// The button is disabled while the unlock result is shown; waiting for that makes sure the
		// whole sequence has run.
		idleUntil(() -> !button.isEnabled());
		// Three commands reached the lock on this first press, the same three the other
		// pair-then-open flows record.
		assertEquals(Arrays.asList(0x8101, 0x8103, 0x8105), lock.getCommands());
		assertTrue(openSoundPlayed(main));
		// State 1 marks the key as paired after this first successful press.
		assertEquals(1, keys().get(0).getState());
		List<String[]> rows = logRows();
		assertEquals(1, rows.size());
		assertEquals("501", rows.get(0)[0]);
		// Each successful open writes one local log row with the key id and the logged-in user's
		// id.
		assertEquals("1001", rows.get(0)[1]);
		// One second of main-looper time is enough to bring the button back to enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(button.isEnabled());

		// 配对过的钥匙，手机已在锁的网络上：直接开门
		button.performClick();
		idleUntil(() -> !button.isEnabled());
		// The phone is still on the lock's network from the previous join, so this press adds only
		// the repeated last code, with no pairing and no new join.
		assertEquals(Arrays.asList(0x8101, 0x8103, 0x8105, 0x8105), lock.getCommands());
		assertEquals(2, logRows().size());
		// 下次启动时上传，记的是登录的用户
		startLauncher();
		idleUntil(() -> logRows().isEmpty());
		assertEquals("1001", api.data().getJSONArray("logOpenDoor").getJSONObject(0).getString("u_id"));
	}

	@Test
	public void pairFromKeyListReachedFromLauncher() throws Exception {
		Activity main = launch();
		// login returns 1 when the API accepts the credentials.
		assertEquals(1, login("zhangsan", "123456"));
		nearby(ap(LOCK, LOCK_MAC, -35), ap("Neighbour", "00:11:22:33:44:66", -70));
		main.findViewById(R.id.main_unlock_btn).performClick();
		Activity list = openNext(main);
		assertTrue(list instanceof UnLockAuthorizeActivity_);
		ListView view = (ListView) list.findViewById(R.id.unlock_authorize_listview);
		// Header and footer views are subtracted, so the wait ends once exactly one key row is
		// listed.
		idleUntil(() -> view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount() == 1);
		// 绑定了本机MAC，钥匙带着它；过期的502不列出
		String phoneMac = wifiManager().getConnectionInfo().getMacAddress();
		// Opening the key list binds the phone's MAC to the user on the server before the keys are
		// fetched.
		assertEquals(phoneMac, api.data().getJSONArray("users").getJSONObject(0).getString("mac"));
		assertEquals(1, keys().size());
		assertEquals(phoneMac, keys().get(0).getMacAddress());
		assertEquals(0, keys().get(0).getState());

		// Position 2 is the key row clicked in each key-list test here; clicking it makes the app
		// enable the lock's network.
		view.performItemClick(null, 2, 0);
		joinEnabledNetwork();
		idleUntil(() -> keys().get(0).getState() == 1);
		assertEquals(Arrays.asList(0x8101, 0x8103), lock.getCommands());
		// A successful pairing stores the lock's SSID in the key_ssid setting.
		assertEquals(LOCK, app.getSetting("key_ssid", ""));
	}

	@Test
	public void lockWithoutItsOwnNamePairsAndOpensAfterAnother() throws Exception {
		// 东门的锁没有自己的SSID，用默认名Config.DEFAULT_WIFI_NAME；钥匙502延期
		api.data().getJSONArray("keys").getJSONObject(1).put("lost_time", 4102444800L);
		Activity main = launch();
		assertEquals(1, login("zhangsan", "123456"));
		nearby(ap(LOCK, LOCK_MAC, -35));
		main.findViewById(R.id.main_unlock_btn).performClick();
		ListView view = (ListView) openNext(main).findViewById(R.id.unlock_authorize_listview);
		// Two keys are fetched; the click below pairs the first one with the 1 building lock.
		idleUntil(() -> keys().size() == 2);
		view.performItemClick(null, 2, 0);
		joinEnabledNetwork();
		idleUntil(() -> keys().get(0).getState() == 1);

		// 到了东门：主界面上先配对再开门，再按一次直接开门
		nearby(ap(Config.DEFAULT_WIFI_NAME, "AA:BB:CC:DD:EE:02", -35));
		// The second lock uses the default SSID and a different BSSID; nearby replaces the scan
		// list, so the first lock is no longer in range.
		View button = main.findViewById(R.id.main_unlock_btn);
		button.performClick();
		joinEnabledNetwork();
		idleUntil(() -> !button.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		button.performClick();
		idleUntil(() -> !button.isEnabled());
		// The first pair of codes comes from pairing in the key list; the second lock then gets
		// two pairing codes plus an open on the first press and a single open on the second.
		assertEquals(Arrays.asList(0x8101, 0x8103, 0x8101, 0x8103, 0x8105, 0x8105), lock.getCommands());
		assertEquals(1, keys().get(1).getState());
		// The second log row belongs to key 502, the one that matches this lock.
		assertEquals("502", logRows().get(1)[0]);
	}

	@Test
	public void unlockLogUploadedAtNextStartRowByRow() throws Exception {
		// 开锁时记下的两条（如onUnlockResult所写）
		OpenUnluckData log = new OpenUnluckData(app).open();
		// The arguments fill the row read back by logRows as key id, user id and success flag,
		// plus a timing value that the upload sends as el_time.
		log.createDiary(501, "1001", 1, 812f, 0);
		log.createDiary(502, "1001", 1, 640f, 0);
		launch();
		// 每条回复晚1秒处理；成功一条删一条，再发下一条
		idleUntil(() -> logRows().size() == 1);
		idleUntil(() -> logRows().isEmpty());
		JSONArray sent = api.data().getJSONArray("logOpenDoor");
		assertEquals(2, sent.length());
		// The row written last is uploaded first, so index 0 holds key 502.
		assertEquals("502", sent.getJSONObject(0).getString("d_id"));
		// The float 640f is sent through its string form, giving "640.0".
		assertEquals("640.0", sent.getJSONObject(0).getString("el_time"));
		assertEquals("501", sent.getJSONObject(1).getString("d_id"));
		assertEquals("1001", sent.getJSONObject(1).getString("u_id"));
		assertEquals("1", sent.getJSONObject(1).getString("is_success"));
	}

	@Test
	public void backgroundUnlockFromSettingsSwitch() throws Exception {
		Activity main = launch();
		assertEquals(1, login("zhangsan", "123456"));
		fetchKeys();
		// 钥匙早先已写进锁；手机在锁旁，连着锁的热点
		lock.putKey(wifiManager().getConnectionInfo().getMacAddress(), LOCK_MAC, 4102444800L);
		nearby(ap(LOCK, LOCK_MAC, -35));
		// nearby puts the phone back on Home, so onNetwork has to come after it to leave the phone
		// on the lock's network.
		onNetwork(LOCK, LOCK_MAC, -35, LOCK_GATEWAY);

		CheckBox background = lockSettings(main).findViewById(R.id.settings_lock_backgroundUnlock);
		background.performClick();
		// Clicking the checkbox both saves the setting and schedules the repeating alarm that tick
		// fires.
		assertEquals("true", app.getSetting("key_settings_background_unlock", ""));
		tick();
		// The alarm is cancelled after the door opens, so an empty alarm list marks the end of the
		// background unlock.
		idleUntil(() -> alarms().getScheduledAlarms().isEmpty());
		assertEquals(Arrays.asList(0x8105), lock.getCommands());
	}

	@Test
	public void backgroundUnlockJoinsTheLockNetworkAndWaitsForTheSignal() throws Exception {
		Activity main = launch();
		assertEquals(1, login("zhangsan", "123456"));
		fetchKeys();
		lock.putKey(wifiManager().getConnectionInfo().getMacAddress(), LOCK_MAC, 4102444800L);
		// 手机在家里的网络上，两把锁的热点早先都保存过，1号楼的信号最强
		nearby(ap(LOCK, LOCK_MAC, -35), ap(Config.DEFAULT_WIFI_NAME, "AA:BB:CC:DD:EE:02", -45));
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"" + LOCK + "\"";
		// Only this network id is kept; it should be the one enabled because its access point has
		// the strongest signal (-35 against -45).
		int netId = wifiManager().addNetwork(saved);
		WifiConfiguration other = new WifiConfiguration();
		other.SSID = "\"" + Config.DEFAULT_WIFI_NAME + "\"";
		wifiManager().addNetwork(other);
		((CheckBox) lockSettings(main).findViewById(R.id.settings_lock_backgroundUnlock)).performClick();

		// 系统这次给不出连接信息
		PhoneWifiManager phone = (PhoneWifiManager) wifi();
		// With no connection info, the alarm round must still pick a saved network and enable it.
		phone.noInfo = true;
		tick();
		// The last enabled pair from the stock shadow carries the network id as first.
		idleUntil(() -> wifi().getLastEnabledNetwork() != null);
		assertEquals(netId, (int) wifi().getLastEnabledNetwork().first);
		phone.noInfo = false;
		// 连上了，但信号弱于设定的距离（-40）：不开
		onNetwork(LOCK, LOCK_MAC, -60, LOCK_GATEWAY);
		// The phone is on the lock's network but at -60, weaker than the -40 the distance setting
		// stands for, so the following tick must not open.
		netChanged();
		tick();
		// A fixed wait, since the assertion is that nothing happens.
		settle(500);
		assertTrue(lock.getCommands().isEmpty());
		// 走近了
		onNetwork(LOCK, LOCK_MAC, -30, LOCK_GATEWAY);
		// At -30 the signal passes the distance threshold, so the next alarm round opens the door.
		tick();
		idleUntil(() -> alarms().getScheduledAlarms().isEmpty());
		assertEquals(Arrays.asList(0x8105), lock.getCommands());
	}

	@Test
	public void autoUnlockWhenTheMainScreenOpens() throws Exception {
		Activity main = launch();
		assertEquals(1, login("zhangsan", "123456"));
		fetchKeys();
		((CheckBox) lockSettings(main).findViewById(R.id.settings_lock_autoUnlock)).performClick();
		// Auto-unlock is stored as a string setting, like the other lock settings.
		assertEquals("true", app.getSetting("key_settings_auto_unlock", ""));
		// 手机在锁旁，已连着锁的热点
		nearby(ap(LOCK, LOCK_MAC, -35));
		// Already on the lock's network, so opening the main screen needs no join.
		onNetwork(LOCK, LOCK_MAC, -35, LOCK_GATEWAY);

		Activity again = startLauncher();
		// A short idle lets the newly started main screen run its auto-unlock start-up before the
		// button is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		idleUntil(() -> !again.findViewById(R.id.main_unlock_btn).isEnabled());
		assertEquals(Arrays.asList(0x8101, 0x8103, 0x8105), lock.getCommands());
		assertEquals(1, logRows().size());
	}

	@Test
	public void mainScreenRefusals() throws Exception {
		assertEquals(1, login("zhangsan", "123456"));
		// 钥匙501已过期
		api.data().getJSONArray("keys").getJSONObject(0).put("lost_time", System.currentTimeMillis() / 1000 - 3600);
		// The key has been expired on the server since login, so fetchKeys stores an expired key
		// locally.
		fetchKeys();
		Activity main = launch();
		View button = main.findViewById(R.id.main_unlock_btn);

		// 附近没有Wi-Fi
		wifi().setScanResults(new ArrayList<ScanResult>());
		// An empty scan list refuses at once with the no-Wi-Fi toast; no network is enabled.
		button.performClick();
		assertEquals(app.getString(R.string.main_unlock_not_no_wifi), toast());
		// 过期的钥匙：锁拒绝匹配（32）
		nearby(ap(LOCK, LOCK_MAC, -35));
		button.performClick();
		joinEnabledNetwork();
		idleUntil(() -> app.getString(R.string.main_unlock_not_matching).equals(toast()));
		// The lock rejects the expired key on the first command, so nothing else is sent.
		assertEquals(Arrays.asList(0x8101), lock.getCommands());
		// The progress dialog is dismissed on refusal rather than left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 连上的网络网关不是锁的：再连一次，仍不是就报匹配失败
		nearby(ap(LOCK, LOCK_MAC, -35));
		button.performClick();
		joinEnabledNetwork("192.168.4.1");
		// Two joins to a network whose gateway is not LOCK_GATEWAY: the app retries once, then
		// gives up.
		joinEnabledNetwork("192.168.4.1");
		idleUntil(() -> app.getString(R.string.account_unlock_authorize_maching_failed).equals(toast()));
		// Null here means the app did not enable the network a third time after the second
		// mismatch.
		assertEquals(null, ((PhoneWifiManager) wifi()).enabled);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The count is unchanged from the earlier refusal, so no command reached the lock during
		// the mismatches.
		assertEquals(1, lock.getCommands().size());
		onNetwork(LOCK, LOCK_MAC, -35, LOCK_GATEWAY);
		// 记作已配对、锁里却没有的钥匙：锁拒绝开门（32），只关掉对话框
		List<AuthorInfo> keys = keys();
		keys.get(0).setState(1);
		// Marking the key paired only on the phone makes the app skip pairing and go straight to
		// open, which the lock then refuses.
		app.getManager(WriteLockManager.class).putAuthData(AuthorInfo.toJSONArray(keys));
		button.performClick();
		// Done once the second command has arrived and the dialog has closed.
		idleUntil(() -> lock.getCommands().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0x8105, (int) lock.getCommands().get(1));
		// A refused open writes no log row, and the button is enabled again.
		assertTrue(logRows().isEmpty());
		assertTrue(button.isEnabled());
		// 附近没有钥匙的锁：对话框引向钥匙列表
		nearby(ap("Neighbour", "00:11:22:33:44:66", -40));
		button.performClick();
		// With no lock in range, the dialog's positive button leads to the key list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The looper must idle first so the activity start from the dialog click is recorded.
		assertTrue(openNext(main) instanceof UnLockAuthorizeActivity_);
	}

	@Test
	public void keyListRefusals() throws Exception {
		Activity main = launch();
		// 没有钥匙的用户
		assertEquals(1, login("wangwu", "111111"));
		// Without keys the button still opens the key list, which then reports that the user has
		// no keys.
		main.findViewById(R.id.main_unlock_btn).performClick();
		openNext(main);
		idleUntil(() -> app.getString(R.string.account_unlock_authorize_refresh_not_auth).equals(toast()));

		assertEquals(1, login("zhangsan", "123456"));
		nearby(ap("Neighbour", "00:11:22:33:44:66", -40));
		main.findViewById(R.id.main_unlock_btn).performClick();
		ListView view = (ListView) openNext(main).findViewById(R.id.unlock_authorize_listview);
		idleUntil(() -> keys().size() == 1);
		// 锁不在附近
		view.performItemClick(null, 2, 0);
		// The toast names the key's lock SSID when that lock is not in the scan results.
		assertEquals(app.getString(R.string.main_unlock_lock_not_matching, LOCK), toast());
		// 没有网络
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the click refuses before any lock command is sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		view.performItemClick(null, 2, 0);
		assertEquals(app.getString(R.string.main_unlock_not_no_wifi), toast());
		assertTrue(lock.getCommands().isEmpty());

		// 锁在附近，连上后网关却不是锁的：再连一次，仍不是就报匹配失败
		nearby(ap(LOCK, LOCK_MAC, -35));
		view.performItemClick(null, 2, 0);
		joinEnabledNetwork("192.168.4.1");
		// The same retry-once-then-fail rule as on the main screen applies to the key list.
		joinEnabledNetwork("192.168.4.1");
		idleUntil(() -> app.getString(R.string.account_unlock_authorize_maching_failed).equals(toast()));
		assertEquals(null, ((PhoneWifiManager) wifi()).enabled);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 锁不应答：再写一次，仍不应答就报匹配失败
		ShadowToast.reset();
		// Binding port 0 gets a free port; closing it before use means connections to it are
		// refused, so the lock never answers.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("lock.port", String.valueOf(closed.getLocalPort()));
		}
		nearby(ap(LOCK, LOCK_MAC, -35));
		view.performItemClick(null, 2, 0);
		joinEnabledNetwork();
		idleUntil(() -> app.getString(R.string.account_unlock_authorize_maching_failed).equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The failed write leaves the key unpaired.
		assertEquals(0, keys().get(0).getState());
		assertTrue(lock.getCommands().isEmpty());
		// 列表打开后钥匙501被收回：点它报匹配失败，不去连锁
		ShadowToast.reset();
		// The key is revoked on the server after the list was opened; fetchKeys brings the local
		// copy up to date.
		api.data().getJSONArray("keys").remove(0);
		fetchKeys();
		view.performItemClick(null, 2, 0);
		assertEquals(app.getString(R.string.account_unlock_authorize_maching_failed), toast());
		// A revoked key fails at once, without enabling any network.
		assertEquals(null, ((PhoneWifiManager) wifi()).enabled);
	}

	@Test
	public void theLockNetworkIsJoinedByItsExactName() throws Exception {
		assertEquals(1, login("zhangsan", "123456"));
		fetchKeys();
		UnLockManager manager = app.getManager(UnLockManager.class);
		PhoneWifiManager phone = (PhoneWifiManager) wifi();
		// 附近还有一把名字里含着它的锁和一个隐藏网络；Wi-Fi刚打开，已保存的网络和连接信息还拿不到
		nearby(ap(LOCK, LOCK_MAC, -35), ap(LOCK + "2", "AA:BB:CC:DD:EE:03", -30), ap("", "AA:BB:CC:DD:EE:04", -40));
		// Saved networks and connection info are both unavailable, so the manager has to build the
		// network from the scan results.
		phone.starting = true;
		phone.noInfo = true;
		List<Integer> results = new ArrayList<>();
		// 名字只是大小写不同：按扫描到的名字建网络
		manager.connectedNetWork(results::add, LOCK.toLowerCase());
		// The enable happens after the saved-network lookup, so noInfo is only cleared once it has
		// been seen.
		idleUntil(() -> phone.enabled != null);
		phone.noInfo = false;
		// The configuration carries the scanned SSID in the scanned case, quoted, even though a
		// lower-case name was asked for.
		assertEquals("\"" + LOCK + "\"", wifi().getWifiConfiguration(phone.enabled).SSID);
		// 手机连上了名字含着它的另一把锁：不算连上
		onNetwork(LOCK + "2", "AA:BB:CC:DD:EE:03", -30, LOCK_GATEWAY);
		// Joining the lock whose name only contains LOCK must not report a connection, because the
		// match is on the exact name.
		netChanged();
		settle(200);
		assertTrue(results.isEmpty());
		joinEnabledNetwork();
		idleUntil(() -> results.size() == 1);
		// A result of 1 is reported once the exact network is joined.
		assertEquals(Arrays.asList(1), results);

		// 自动开锁要连的锁没有名字：不去连隐藏网络
		nearby(ap(LOCK, LOCK_MAC, -35), ap("", "AA:BB:CC:DD:EE:04", -40));
		// The nearest named lock competes with a nameless network here; the only result recorded
		// is -115 and no network is enabled.
		manager.startAutoUnLock(results::add, true);
		idleUntil(() -> results.size() == 2);
		assertEquals(-115, (int) results.get(1));
		assertEquals(null, phone.enabled);

		// 正在连时又要连：后来的报连接异常，先来的照常连上
		WifiConnecter connecter = ReflectionHelpers.getField(manager, "wifiConnecter");
		// The private connecter is read by reflection so two connects can overlap.
		connecter.autoConnect(LOCK, results::add);
		idleUntil(() -> phone.enabled != null);
		// A second connect while the first is still pending reports ERROR_NO_CONNECTED straight
		// away.
		connecter.autoConnect(LOCK, results::add);
		idleUntil(() -> results.size() == 3);
		assertEquals(WifiConnecter.ERROR_NO_CONNECTED, (int) results.get(2));
		joinEnabledNetwork();
		idleUntil(() -> results.size() == 4);
		// The first connect still completes after the overlap, so the results arrive in this
		// order.
		assertEquals(Arrays.asList(1, -115, WifiConnecter.ERROR_NO_CONNECTED, WifiConnecter.STATE_CONNECTED), results);
	}

	// ---手机一侧

	private WifiManager wifiManager() {
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}

	private ShadowWifiManager wifi() {
		return shadowOf(wifiManager());
	}

	private static ScanResult ap(String ssid, String bssid, int level) {
		// BSSIDs are lower-cased; every access point is an open ESS at 2412 MHz.
		return ShadowScanResult.newInstance(ssid, bssid.toLowerCase(), "[ESS]", level, 2412);
	}

	/** 手机连在家里的Wi-Fi上，扫描到家里的和这些热点 */
	private void nearby(ScanResult... aps) {
		List<ScanResult> scan = new ArrayList<>(Arrays.asList(aps));
		// A Home network is always added, so a scan is never empty after nearby.
		scan.add(ap("Home", "00:11:22:33:44:55", -50));
		wifi().setScanResults(scan);
		// This resets the connection to Home, undoing any earlier onNetwork call.
		onNetwork("Home", "00:11:22:33:44:55", -50, "192.168.1.1");
	}

	/** 手机连上一个网络：连接信息、DHCP网关、连接管理器里的Wi-Fi都如手机所报 */
	private void onNetwork(String ssid, String bssid, int rssi, String gateway) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid.toLowerCase());
		shadowOf(info).setRssi(rssi);
		// COMPLETED supplicant state makes the connection look fully established.
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		wifi().setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		String[] b = gateway.split("\\.");
		dhcp.gateway = Integer.parseInt(b[0]) | Integer.parseInt(b[1]) << 8 | Integer.parseInt(b[2]) << 16
				| Integer.parseInt(b[3]) << 24;
		wifi().setDhcpInfo(dhcp);
		NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The Wi-Fi entry and the active network are both set, since either one may be checked for
		// a connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
		shadowOf(cm).setActiveNetworkInfo(net);
	}

	/** 手机连上应用启用的网络（扫描到的锁热点），系统广播网络变化 */
	private void joinEnabledNetwork() throws Exception {
		joinEnabledNetwork(LOCK_GATEWAY);
	}

	/** 同上，网关为给定的地址 */
	private void joinEnabledNetwork(String gateway) throws Exception {
		PhoneWifiManager phone = (PhoneWifiManager) wifi();
		// Waits for the app's enable call, then clears the field so the next join, or a null
		// assertion, depends on a fresh enable.
		idleUntil(() -> phone.enabled != null);
		WifiConfiguration config = wifi().getWifiConfiguration(phone.enabled);
		phone.enabled = null;
		for (ScanResult r : wifiManager().getScanResults()) {
			// Saved SSIDs carry quotes, so each scan result is quoted before comparing; if nothing
			// matches, the phone stays where it was.
			if (config.SSID.equals("\"" + r.SSID + "\"")) {
				onNetwork(r.SSID, r.BSSID, r.level, gateway);
			}
		}
		// The broadcast is sent even when nothing was joined, so the app always gets a chance to
		// see the state.
		netChanged();
	}

	/** 网络变化的系统广播：应用注册的接收器启动MeldevoService，服务照命令处理 */
	private void netChanged() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The receiver runs on the main looper, so the service start is recorded only after
		// idling.
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
	}

	private void runServices() {
		Intent intent;
		// Every queued start is drained, each through a fresh service instance, because the stock
		// shadow only records starts and does not run them.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(MeldevoService.class, intent).create().startCommand(0, 1);
		}
	}

	// ---应用一侧

	/** 从启动界面：菜单→设置→开锁设置 */
	private Activity lockSettings(Activity main) {
		// Menu, then settings hub, then the lock settings screen, each picked up as the next
		// started activity.
		main.findViewById(R.id.main_meun_settings).performClick();
		SettingsActivity settings = (SettingsActivity) openNext(main);
		settings.onUnlockingClick(null);
		return openNext(settings);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** 后台开锁的闹钟响一次：系统照PendingIntent启动MeldevoService（cmd 2） */
	private void tick() {
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// The background-unlock alarm is expected to repeat every 2000 ms; any other interval
		// fails here.
		assertEquals(2000, alarm.getIntervalMs());
		alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		// Firing only records the PendingIntent's service start; runServices then actually runs
		// it.
		runServices();
	}

	/** 如AuthInfoCleaner那样取钥匙：先绑定本机MAC，再刷新钥匙（不删过期的） */
	private void fetchKeys() throws Exception {
		WriteLockManager writeLockManager = app.getManager(WriteLockManager.class);
		int[] done = {0};
		// refreshAuthKey is called only after bindMac reports, keeping the bind-then-refresh
		// order; 1 from the refresh means success.
		writeLockManager.bindMac(bound -> writeLockManager.refreshAuthKey(state -> done[0] = state));
		idleUntil(() -> done[0] == 1);
	}

	private boolean openSoundPlayed(Activity main) {
		Fragment pages = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("MainFragment");
		// The unlock page is a child of the main fragment, so the child fragment manager is
		// searched.
		for (Fragment page : pages.getChildFragmentManager().getFragments()) {
			if (page instanceof MainUnLockFragment) {
				// The private SoundPool field is read by reflection to ask the shadow whether the
				// open sound was played.
				SoundPool sound = ReflectionHelpers.getField(page, "sp");
				return shadowOf(sound).wasResourcePlayed(R.raw.paly_open_unlock);
			}
		}
		return false;
	}

	private List<AuthorInfo> keys() {
		// Keys as the unlock manager holds them locally, including their pairing state.
		return app.getManager(UnLockManager.class).getAuthorInfos();
	}

	/** 开锁记录：D_ID, U_ID, IS_SUCCESS */
	private List<String[]> logRows() {
		List<String[]> rows = new ArrayList<>();
		Cursor cursor = new OpenUnluckData(app).open().getAllDiary();
		while (cursor.moveToNext()) {
			// Columns 1, 2 and 5 of the log table are copied as strings.
			rows.add(new String[] { cursor.getString(1), cursor.getString(2), cursor.getString(5) });
		}
		cursor.close();
		return rows;
	}
}
