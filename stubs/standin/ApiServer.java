/*
 * 替身（stand-in）：应用的 API 服务器 http://www.api-server.example/Api/index/method/<method>/imei/<imei>
 * （见 com/meldevo/owificlient/Config.java）。真正的服务器在这里无法访问，故以此代替。
 *
 * 只监听 127.0.0.1。应用通过 JVM 的 http.proxyHost=127.0.0.1 / http.proxyPort=getPort() 设置到达这里，
 * 所以请求带着完整 URL 进来，路径为 /Api/index/method/<m>/imei/<imei>。
 * 请求：表单字段 data = AES256Cipher.AES_Encode(全部参数的 JSON)；uploadImg 为 multipart 文件，userImgSet 为 JPEG 原始字节。
 * 应答：带 state 的 JSON；应用用 AESResponseHandler 读取的方法整体 AES 加密，其余明文。
 * 上传的图片以 GET 提供，其它路径 404。
 * 数据（小区、门及锁的 MAC 和 SSID、用户及钥匙、分类和列表、广告、横幅、通知、奖品）由 api-data.json 载入，
 * 之后只在内存中随请求改变。设备由 URL 中的 IMEI 识别：登录、QQ 登录、注册、绑定把 IMEI 绑到帐号，注销解除。
 */
package standin;

import com.meldevo.wificlient.common.encryption.AES256Cipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	/** 应用以 AES 解密应答的方法 */
	private static final List<String> AES_METHODS = Arrays.asList("loginGet", "qqLogin", "registerSet",
			"qqConnection", "perfectinfo", "gbookSet", "macSet", "keysGet");
	/** 需要已登录用户的方法 */
	private static final List<String> NEED_USER = Arrays.asList("perfectinfo", "logout", "updateUserInfo",
			"editPassword", "userImgSet", "communitySet", "delFavoriteCommunity", "communityUser", "gbookSet",
			"repairsSet", "newNoticeGet", "macSet", "keysGet", "tmpAuthorize", "tmpAuthorizeSelect", "delWifiKey",
			"postTrafficInfo", "luckyTraffic", "getPrize", "luckyDetail");
	/** 用户未登录（会话丢失） */
	public static final int NO_USER = 2001;
	/** 用户名或密码错误 */
	public static final int WRONG_LOGIN = 2002;
	/** 原密码错误 */
	public static final int WRONG_OLD_PASSWORD = 2003;
	/** 用户名或邮箱不存在 */
	public static final int UNKNOWN_ACCOUNT = 2004;
	/** QQ 号未绑定帐号 */
	public static final int QQ_NOT_BOUND = 2005;
	/** 用户名已存在 */
	public static final int NAME_TAKEN = 3003;
	/** 邮箱已注册 */
	public static final int EMAIL_TAKEN = 3005;
	/** 路况“附近”的范围（经纬度差，度） */
	private static final double NEAR = 0.05;

	private final HttpServer server;
	/** 持有的全部数据：由数据文件载入，随请求改变 */
	private final JSONObject db;
	/** 上传的图片：路径 → 字节 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** 新记录的编号（数据文件中的编号都小于它） */
	private int seq = 10000;

	public ApiServer() throws Exception {
		this("stubs/standin/api-data.json");
	}

	public ApiServer(String dataFile) throws Exception {
		db = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** 当前持有的数据（测试用来查看应用送来并存下的内容） */
	public JSONObject data() {
		return db;
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		String[] s = path.split("/");
		int code = HttpURLConnection.HTTP_NOT_FOUND;
		byte[] out = new byte[0];
		try {
			synchronized (this) {
				if (s.length == 7 && path.startsWith("/Api/index/method/") && s[5].equals("imei")) {
					String m = s[4];
					boolean upload = m.equals("uploadImg") || m.equals("userImgSet");
					JSONObject params = upload ? new JSONObject() : params(body);
					JSONObject reply = call(m, s[6], params, body, exchange.getRequestHeaders().getFirst("Content-Type"));
					if (reply != null) {
						String text = reply.toString();
						out = (AES_METHODS.contains(m) ? AES256Cipher.AES_Encode(text) : text).getBytes(StandardCharsets.UTF_8);
						code = HttpURLConnection.HTTP_OK;
					}
				} else if (files.containsKey(path)) {
					out = files.get(path);
					code = HttpURLConnection.HTTP_OK;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = HttpURLConnection.HTTP_INTERNAL_ERROR;
			out = new byte[0];
		}
		exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		if (out.length > 0) {
			exchange.getResponseBody().write(out);
		}
		exchange.close();
	}

	/** 表单字段 data 解密后的参数 */
	private static JSONObject params(byte[] body) throws Exception {
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			if (pair.startsWith("data=")) {
				return new JSONObject(AES256Cipher.AES_Decode(URLDecoder.decode(pair.substring(5), "UTF-8")));
			}
		}
		return new JSONObject();
	}

	/**
	 * 执行一个方法；返回 null 表示没有此方法（404）
	 */
	private JSONObject call(String m, String imei, JSONObject p, byte[] body, String contentType) throws Exception {
		JSONObject user = find("users", "uid", map("devices").optString(imei, "-"));
		if (NEED_USER.contains(m) && user == null) {
			return state(NO_USER);
		}
		String uid = user == null ? "0" : user.getString("uid");
		long now = System.currentTimeMillis() / 1000;
		switch (m) {
			// ---帐号
			case "loginGet": {
				JSONObject u = find("users", "username", p.optString("username"));
				if (u == null || !u.optString("password").equals(p.optString("password"))) {
					return state(WRONG_LOGIN);
				}
				return userReply(u, imei);
			}
			case "qqLogin": {
				JSONObject u = find("users", "qq", p.optString("id"));
				return u == null || p.optString("id").isEmpty() ? state(QQ_NOT_BOUND) : userReply(u, imei);
			}
			case "qqConnection": {
				JSONObject u = find("users", "username", p.optString("username"));
				if (u == null || !u.optString("password").equals(p.optString("password"))) {
					return state(WRONG_LOGIN);
				}
				u.put("qq", p.optString("id"));
				return userReply(u, imei);
			}
			case "registerSet": {
				if (find("users", "username", p.optString("username")) != null) {
					return state(NAME_TAKEN);
				}
				if (!p.optString("email").isEmpty() && find("users", "email", p.optString("email")) != null) {
					return state(EMAIL_TAKEN);
				}
				JSONObject u = new JSONObject().put("uid", String.valueOf(++seq)).put("username", p.optString("username"))
						.put("password", p.optString("password")).put("email", p.optString("email"))
						.put("gender", p.optString("gender")).put("qq", p.optString("qqconnect"))
						.put("fav_community", new JSONArray());
				arr("users").put(u);
				return userReply(u, imei);
			}
			case "forgetPass": {
				String by = p.has("email") ? "email" : "username";
				boolean found = !p.optString(by).isEmpty() && find("users", by, p.optString(by)) != null;
				return state(found ? 1 : UNKNOWN_ACCOUNT);
			}
			// ---无需登录的内容
			case "searchCommunity": {
				JSONArray found = new JSONArray();
				JSONArray all = arr("communities");
				for (int i = 0; i < all.length(); i++) {
					if (all.getJSONObject(i).optString("nickname").contains(p.optString("key"))) {
						found.put(all.getJSONObject(i));
					}
				}
				return state(found.length() == 0 ? 0 : 1).put("data", found);
			}
			case "bannerLink":
				return new JSONObject(map("banner").toString()).put("state", 1);
			case "adGet": {
				JSONObject ad = map("ads").optJSONObject(p.optString("ad"));
				return ad == null ? state(0) : new JSONObject(ad.toString()).put("state", 1);
			}
			case "adClick": {
				JSONArray slots = map("ads").names();
				for (int i = 0; slots != null && i < slots.length(); i++) {
					JSONObject ad = map("ads").getJSONObject(slots.getString(i));
					if (ad.optString("id").equals(p.optString("id"))) {
						ad.put("click", ad.optInt("click") + 1);
						return state(1);
					}
				}
				return state(0);
			}
			case "categoryGet":
			case "showList":
			case "caiwenList":
			case "houseGet":
			case "waimaiGet": {
				// 列表以“方法/上级编号”为键：categoryGet/8、showList/101、caiwenList ...
				String key = m + (p.has("fid") ? "/" + p.optString("fid") : p.has("id") ? "/" + p.optString("id") : "");
				JSONArray all = map("lists").optJSONArray(key);
				all = all == null ? new JSONArray() : all;
				int size = db.optInt("page_size", 10);
				int from = p.optInt("page", 0) * size;
				JSONArray page = new JSONArray();
				for (int i = from; i < all.length() && i < from + size; i++) {
					page.put(all.get(i));
				}
				return state(1).put("isfinish", from + size >= all.length() ? 1 : 0).put("data", page);
			}
			case "gbook":
				arr("gbook").put(p.put("uid", uid).put("add_time", now));
				return state(1);
			case "uploadImg": {
				String name = store(part(body, contentType), fileExt(body));
				return state(1).put("url", name);
			}
			case "clientidSet":
				map("clientid").put(imei, p.optString("clientid"));
				return state(1);
			case "logOpenDoor":
				arr("logOpenDoor").put(p.put("add_time", now));
				return state(1);
			case "trafficInfo": {
				JSONArray near = new JSONArray();
				JSONArray all = arr("traffic");
				for (int i = 0; i < all.length(); i++) {
					JSONObject t = all.getJSONObject(i);
					if (!t.optBoolean("wrong") && Math.abs(t.getDouble("lat") - p.optDouble("lat")) <= NEAR
							&& Math.abs(t.getDouble("lng") - p.optDouble("lng")) <= NEAR) {
						near.put(new JSONObject().put("id", t.getString("id")).put("lat", t.getDouble("lat"))
								.put("lng", t.getDouble("lng")).put("state", t.getInt("state")).put("add_time", t.getLong("add_time")));
					}
				}
				return state(1).put("isfinish", 1).put("data", near);
			}
			case "reportTrafficError": {
				JSONObject t = find("traffic", "id", p.optString("id"));
				if (t == null) {
					return state(0);
				}
				t.put("wrong", true);
				return state(1);
			}
			// ---需要登录
			case "perfectinfo": {
				JSONObject other = find("users", "username", p.optString("username"));
				if (other != null && other != user) {
					return state(NAME_TAKEN);
				}
				other = find("users", "email", p.optString("email"));
				if (!p.optString("email").isEmpty() && other != null && other != user) {
					return state(EMAIL_TAKEN);
				}
				copy(p, user, "username", "tel", "email", "gender");
				return userReply(user, imei);
			}
			case "logout":
				map("devices").remove(imei);
				return state(1);
			case "updateUserInfo":
				copy(p, user, "realname", "tel", "email", "gender", "qianming");
				return state(1);
			case "editPassword":
				if (!user.optString("password").equals(p.optString("pwd"))) {
					return state(WRONG_OLD_PASSWORD);
				}
				user.put("password", p.optString("newpwd"));
				return state(1);
			case "userImgSet":
				user.put("img", store(body, ".jpg"));
				return state(1).put("img", user.getString("img"));
			case "communitySet": {
				if (find("communities", "id", p.optString("id")) == null) {
					return state(0);
				}
				user.put("def_community", p.optString("id"));
				if (indexOf(user.getJSONArray("fav_community"), p.optString("id")) < 0) {
					user.getJSONArray("fav_community").put(p.optString("id"));
				}
				return state(1);
			}
			case "delFavoriteCommunity": {
				int i = indexOf(user.getJSONArray("fav_community"), p.optString("id"));
				if (i < 0) {
					return state(0);
				}
				user.getJSONArray("fav_community").remove(i);
				return state(1);
			}
			case "communityUser": {
				// num：以该小区为默认小区的用户数；vnum：该小区门上的钥匙数
				String cid = user.optString("def_community");
				int num = 0;
				int vnum = 0;
				JSONArray users = arr("users");
				for (int i = 0; i < users.length(); i++) {
					num += users.getJSONObject(i).optString("def_community").equals(cid) ? 1 : 0;
				}
				JSONArray keys = arr("keys");
				for (int i = 0; i < keys.length(); i++) {
					JSONObject door = find("doors", "id", keys.getJSONObject(i).optString("d_id"));
					vnum += door != null && door.optString("c_id").equals(cid) ? 1 : 0;
				}
				return state(1).put("num", num).put("vnum", vnum);
			}
			case "gbookSet":
			case "repairsSet":
				arr(m).put(p.put("uid", uid).put("add_time", now));
				return state(1);
			case "newNoticeGet": {
				// 默认小区中本设备尚未收到的通知
				JSONObject seen = map("seen");
				JSONArray had = seen.optJSONArray(imei);
				had = had == null ? new JSONArray() : had;
				seen.put(imei, had);
				JSONObject community = find("communities", "id", user.optString("def_community"));
				JSONArray data = new JSONArray();
				JSONArray all = arr("notices");
				for (int i = 0; i < all.length() && community != null; i++) {
					JSONObject n = all.getJSONObject(i);
					if (n.optString("c_id").equals(community.optString("id")) && indexOf(had, n.optString("id")) < 0) {
						had.put(n.optString("id"));
						data.put(new JSONObject(n.toString()).put("cname", community.optString("nickname")));
					}
				}
				return state(1).put("data", data);
			}
			case "macSet": {
				// 1：新绑定；0：已绑定同一 MAC
				boolean same = user.optString("mac").equals(p.optString("mac"));
				user.put("mac", p.optString("mac"));
				return state(same ? 0 : 1);
			}
			case "keysGet": {
				JSONArray data = new JSONArray();
				JSONArray keys = arr("keys");
				for (int i = 0; i < keys.length(); i++) {
					if (keys.getJSONObject(i).optString("uid").equals(uid)) {
						data.put(keyItem(keys.getJSONObject(i), user));
					}
				}
				return state(data.length() == 0 ? 0 : 1).put("data", data);
			}
			case "tmpAuthorize": {
				// 持有可授权钥匙（is_manage=1）的用户把这扇门授权给另一个用户
				JSONObject grantee = find("users", "uid", p.optString("u_id"));
				JSONObject own = null;
				JSONArray keys = arr("keys");
				for (int i = 0; i < keys.length(); i++) {
					JSONObject k = keys.getJSONObject(i);
					if (k.optString("uid").equals(uid) && k.optString("d_id").equals(p.optString("d_id"))
							&& k.optString("is_manage").equals("1") && k.getLong("lost_time") > now) {
						own = k;
					}
				}
				if (own == null || grantee == null || grantee == user) {
					return state(0);
				}
				long lost = p.optString("lost_time").isEmpty() ? own.getLong("lost_time") : p.optLong("lost_time");
				keys.put(new JSONObject().put("id", ++seq).put("uid", grantee.getString("uid")).put("d_id", own.getString("d_id"))
						.put("lost_time", Math.min(lost, own.getLong("lost_time"))).put("is_manage", "0").put("source_uid", uid));
				return state(1);
			}
			case "tmpAuthorizeSelect": {
				// 本用户发出的授权
				JSONArray data = new JSONArray();
				JSONArray keys = arr("keys");
				for (int i = 0; i < keys.length(); i++) {
					JSONObject k = keys.getJSONObject(i);
					if (k.optString("source_uid").equals(uid)) {
						JSONObject grantee = find("users", "uid", k.optString("uid"));
						JSONObject item = keyItem(k, grantee).put("u_id", grantee.getString("uid"));
						copy(grantee, item, "username", "realname", "img");
						data.put(item);
					}
				}
				return state(1).put("data", data);
			}
			case "delWifiKey": {
				JSONArray keys = arr("keys");
				for (int i = 0; i < keys.length(); i++) {
					JSONObject k = keys.getJSONObject(i);
					if (k.optString("id").equals(p.optString("id")) && k.optString("source_uid").equals(uid)) {
						keys.remove(i);
						return state(1);
					}
				}
				return state(0);
			}
			case "postTrafficInfo": {
				String id = String.valueOf(++seq);
				arr("traffic").put(new JSONObject().put("id", id).put("lat", p.optDouble("lat")).put("lng", p.optDouble("lng"))
						.put("state", p.optInt("state")).put("add_time", now).put("uid", uid));
				// 每次上报换来一次抽奖机会
				user.put("t_id", id);
				return state(1);
			}
			case "luckyTraffic": {
				if (!user.has("t_id")) {
					return state(0);
				}
				String id = String.valueOf(++seq);
				arr("draws").put(new JSONObject().put("id", id).put("uid", uid).put("t_id", user.remove("t_id")));
				return state(1).put("id", id);
			}
			case "getPrize": {
				// 每次抽奖只能抽一次：有库存的第一件奖品即中奖
				int d = indexOf(arr("draws"), "id", p.optString("id", "-"));
				if (d < 0 || !arr("draws").getJSONObject(d).optString("uid").equals(uid)) {
					return state(0);
				}
				JSONObject draw = (JSONObject) arr("draws").remove(d);
				JSONObject prize = null;
				JSONArray prizes = arr("prizes");
				for (int i = 0; i < prizes.length() && prize == null; i++) {
					prize = prizes.getJSONObject(i).optInt("stock") > 0 ? prizes.getJSONObject(i) : null;
				}
				if (prize != null) {
					prize.put("stock", prize.getInt("stock") - 1);
					JSONObject won = new JSONObject().put("id", String.valueOf(++seq)).put("p_id", prize.optString("id"))
							.put("u_id", uid).put("t_id", draw.optString("t_id")).put("l_id", draw.optString("id"))
							.put("is_finish", 0).put("finish_time", 0).put("add_time", now);
					copy(prize, won, "prize_title", "title", "typename", "remark");
					arr("lucky").put(won);
				}
				return state(1).put("data", new JSONObject().put("is_lucky", prize == null ? "0" : "1"));
			}
			case "luckyDetail": {
				JSONArray data = new JSONArray();
				JSONArray all = arr("lucky");
				for (int i = 0; i < all.length(); i++) {
					if (all.getJSONObject(i).optString("u_id").equals(uid)) {
						data.put(all.getJSONObject(i));
					}
				}
				return state(1).put("isfinish", 1).put("data", data);
			}
			default:
				return null;
		}
	}

	/** 登录类方法的应答：用户资料、收藏小区和默认小区（没有时为空串）；同时把 IMEI 绑到该用户 */
	private JSONObject userReply(JSONObject user, String imei) throws JSONException {
		map("devices").put(imei, user.getString("uid"));
		JSONObject reply = state(1);
		copy(user, reply, "uid", "username", "img", "email", "gender", "realname", "qianming", "tel");
		JSONArray fav = new JSONArray();
		JSONArray ids = user.getJSONArray("fav_community");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject community = find("communities", "id", ids.getString(i));
			if (community != null) {
				fav.put(community);
			}
		}
		JSONObject def = find("communities", "id", user.optString("def_community"));
		return reply.put("fav_community", fav).put("def_community", def == null ? "" : def);
	}

	/** 一把钥匙：门的信息，mac_address 为持有人绑定的手机 MAC */
	private JSONObject keyItem(JSONObject key, JSONObject holder) throws JSONException {
		JSONObject door = find("doors", "id", key.optString("d_id"));
		JSONObject community = find("communities", "id", door.optString("c_id"));
		return new JSONObject().put("id", key.getInt("id")).put("d_id", door.getString("id"))
				.put("lost_time", key.getLong("lost_time")).put("doorname", door.getString("doorname"))
				.put("mac", door.getString("mac")).put("ssid", door.optString("ssid"))
				.put("mac_address", holder.optString("mac"))
				.put("c_nickname", community == null ? "" : community.optString("nickname"))
				.put("is_manage", key.optString("is_manage")).put("source_uid", key.optString("source_uid"));
	}

	/** 保存上传的图片，返回其路径 */
	private String store(byte[] bytes, String ext) {
		String name = "/Uploads/" + (++seq) + ext;
		files.put(name, bytes);
		return name;
	}

	/** multipart 中第一部分的内容（不是 multipart 时为整个请求体） */
	private static byte[] part(byte[] body, String contentType) {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return body;
		}
		String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n") + 4;
		return Arrays.copyOfRange(body, start, text.indexOf("\r\n--" + boundary, start));
	}

	/** 上传文件名的扩展名 */
	private static String fileExt(byte[] body) {
		String text = new String(body, 0, Math.min(body.length, 1024), StandardCharsets.ISO_8859_1);
		int f = text.indexOf("filename=\"");
		String name = f < 0 ? "" : text.substring(f + 10, text.indexOf('"', f + 10));
		return name.matches(".*\\.[A-Za-z]{1,4}") ? name.substring(name.lastIndexOf('.')) : ".jpg";
	}

	private static JSONObject state(int state) throws JSONException {
		return new JSONObject().put("state", state);
	}

	private static void copy(JSONObject from, JSONObject to, String... names) throws JSONException {
		for (String name : names) {
			to.put(name, from.optString(name));
		}
	}

	private JSONArray arr(String name) throws JSONException {
		if (db.optJSONArray(name) == null) {
			db.put(name, new JSONArray());
		}
		return db.getJSONArray(name);
	}

	private JSONObject map(String name) throws JSONException {
		if (db.optJSONObject(name) == null) {
			db.put(name, new JSONObject());
		}
		return db.getJSONObject(name);
	}

	private JSONObject find(String array, String key, String value) throws JSONException {
		int i = indexOf(arr(array), key, value);
		return i < 0 ? null : arr(array).getJSONObject(i);
	}

	private static int indexOf(JSONArray array, String key, String value) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null && item.optString(key).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	private static int indexOf(JSONArray array, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.optString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
