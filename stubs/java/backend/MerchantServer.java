// Replacement for the app's merchant backend server: a small in-memory server the app and its tests talk to.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * 商户后台替代服务：内存存储，每次启动从 /backend-seed.json 读入新数据
 * <ul>
 * <li>POST /f/api：表单参数 method 及其字段；成功 code 为 100，失败为其他 code 和 solution 提示</li>
 * <li>/f/api/getUptoken：七牛上传凭证 {"uptoken"}</li>
 * <li>POST /：七牛式表单上传（token、key、file），回复 {"key"}</li>
 * <li>GET /key：上传的文件内容（忽略查询串），图片链接即服务器地址 + "/" + key</li>
 * </ul>
 */
public class MerchantServer {
	private static final int PAGE_SIZE = 10;
	/** 附近判定距离（米） */
	private static final double NEAR_METERS = 5000;

	/**
	 * 服务端当前数据：merchants, drivers, myDrivers, links, categories, notices, orders, rides, vouchers, coupons,
	 * recharges（JSONArray），uploads（JSONObject：key -> byte[]），checkCodes（JSONObject：手机号 -> 发出的验证码）
	 */
	public final JSONObject store;
	private final HttpServer server;

	private MerchantServer(int port) throws IOException {
		InputStream in = MerchantServer.class.getResourceAsStream("/backend-seed.json");
		store = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		store.put("uploads", new JSONObject());
		store.put("checkCodes", new JSONObject());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static MerchantServer start(int port) {
		try {
			return new MerchantServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		MerchantServer s = start(Integer.parseInt(System.getProperty("merchant.port", "8080")));
		System.out.println("MerchantServer listening on http://127.0.0.1:" + s.getPort());
	}

	/*********************************** HTTP ***********************************/

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] file = (byte[]) store.getJSONObject("uploads").get(path.substring(1));
		JSONObject reply;
		try {
			if (path.equals("/f/api/getUptoken")) {
				String policy = "{\"scope\":\"merchant\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
				// The middle part of this uptoken is a random UUID. A real Qiniu token carries
				// there the HMAC-SHA1 signature of the encoded put policy made with the secret
				// key, so Qiniu would reject this one.
				reply = new JSONObject().fluentPut("uptoken", "merchantAK:" + UUID.randomUUID() + ":"
						+ Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8)));
			} else if (path.equals("/f/api")) {
				Map<String, String> p = parseForm(new String(body, StandardCharsets.UTF_8));
				reply = call(p.getOrDefault("method", ""), p);
			} else if (path.equals("/") && "POST".equals(ex.getRequestMethod())) {
				reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
			} else if (file != null && "GET".equals(ex.getRequestMethod())) {
				send(ex, 200, "application/octet-stream", file);
				return;
			} else {
				send(ex, 404, "{\"error\":\"not found\"}");
				return;
			}
		} catch (Exception e) {
			reply = fail(101, "请求处理失败：" + e);
		}
		send(ex, 200, JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue));
	}

	private static void send(HttpExchange ex, int status, String json) throws IOException {
		send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static Map<String, String> parseForm(String s) {
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	/** 七牛式表单上传：从 multipart 中取出 key 和 file，按 key 保存文件内容 */
	private JSONObject upload(String contentType, byte[] body) {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
		String key = null;
		byte[] file = null;
		// ISO-8859-1 一个字节对应一个字符，切开后可原样还原字节
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("\r\n--" + boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0)
				continue;
			String head = part.substring(0, headEnd);
			byte[] data = part.substring(headEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("name=\"file\""))
				file = data;
			else if (head.contains("name=\"key\""))
				key = new String(data, StandardCharsets.UTF_8);
		}
		// The form's token part is never read, so any upload is stored whatever token it carries,
		// while Qiniu refuses a bad token. The reply holds only key, where Qiniu's default reply
		// body has both hash and key.
		store.getJSONObject("uploads").put(key, file);
		return new JSONObject().fluentPut("key", key);
	}

	/*********************************** API ***********************************/

	private JSONObject call(String method, Map<String, String> p) {
		switch (method) {
		case "merchant.logon": {
			JSONObject m = find("merchants", "mobile", p.get("loginName"));
			if (m == null || !m.getString("password").equals(p.get("password")))
				return fail(101, "用户名或密码错误");
			return ok(null).fluentPut("sessionId", UUID.randomUUID().toString().replace("-", ""))
					.fluentPut("user", pub(m));
		}
		case "merchant.register": {
			String mobile = p.get("loginName");
			if (find("merchants", "mobile", mobile) != null)
				return fail(101, "该手机号已注册");
			if (!checkCode(p))
				return fail(101, "输入的验证码不正确");
			JSONObject m = new JSONObject(true);
			m.put("id", nextId("merchants", "id"));
			m.put("userId", nextId("merchants", "userId"));
			m.put("mobile", mobile);
			m.put("password", p.get("password"));
			for (String k : new String[] { "name", "phone", "brand", "business", "logo", "imgs", "poiLat", "poiLng",
					"poiName", "poiPhone", "poiTitle", "poiAddr", "poiCity" })
				m.put(k, "");
			m.put("status", "1");
			m.put("balance", "0.00");
			list("merchants").add(m);
			return ok("注册成功");
		}
		case "common.sendCheckCode": // 验证码以短信发给该手机，不回给客户端
			store.getJSONObject("checkCodes").put(p.get("phone"), String.format("%06d", new Random().nextInt(1000000)));
			return ok(null);
		case "user.modpwd": {
			JSONObject m = find("merchants", "mobile", p.get("loginName"));
			if (m == null)
				return fail(101, "该手机号未注册");
			if (!checkCode(p))
				return fail(101, "输入的验证码不正确");
			m.put("password", p.get("password"));
			return ok("密码修改成功");
		}
		case "user.setNewPwd": {
			JSONObject m = find("merchants", "mobile", p.get("loginName"));
			if (m == null || !m.getString("password").equals(p.get("oldPwd")))
				return fail(101, "当前密码错误");
			m.put("password", p.get("newPwd"));
			return ok("修改成功");
		}
		case "merchant.refreshBalance":
			return ok(merchant(p.get("id")).getString("balance"));
		case "merchant.certification": {
			JSONObject m = merchant(p.get("mid"));
			m.put("brand", p.get("brand"));
			m.put("business", p.get("business"));
			// logo 为营业执照，imgs 为门头照片（品牌Logo）
			m.put("logo", p.get("licenceImg"));
			m.put("imgs", p.get("brandImg"));
			m.put("status", "2");
			return ok("提交成功，请等待审核");
		}
		case "dict.getCategory":
			return ok(null).fluentPut("results", list("categories"));
		case "driver.saveHeadImg":
			merchant(p.get("driverid")).put("imgs", p.get("img"));
			return ok("头像设置成功");
		case "link.list":
			return ok(null).fluentPut("results", filter("links", l -> l.getString("groupId").equals(p.get("id"))));
		case "notice.list": {
			List<JSONObject> mine = filter("notices", n -> n.getString("userId").equals(p.get("userId")));
			return page(mine, p).fluentPut("count", mine.size());
		}
		case "notice.delAll":
			list("notices").removeIf(n -> ((JSONObject) n).getString("userId").equals(p.get("id")));
			return ok("已清空所有通知");
		case "notice.del":
			return list("notices").remove(find("notices", "id", p.get("id"))) ? ok("删除成功") : fail(101, "操作失败");
		case "order.list":
			return orderList(p);
		case "order.detail": {
			JSONObject o = find("orders", "id", p.get("id"));
			if (o == null)
				return fail(101, "订单不存在");
			JSONObject r = (JSONObject) o.clone();
			r.put("merchant", pub(merchant(o.getString("merchantId"))));
			return ok(null).fluentPut("result", r);
		}
		case "order.add":
			return orderAdd(p);
		case "order.comfirmFinish":
			return orderFinish(p);
		case "ride.search":
			return ok(null).fluentPut("solution",
					filter("rides", r -> near(r, "start", p) && (p.get("endLat") == null || near(r, "end", p))).size());
		case "merchant.drivers": {
			String name = p.getOrDefault("name", "");
			return page(filter("drivers", d -> d.getString("name").contains(name)), p);
		}
		case "merchant.myDrivers": // 不分页：商户的全部司机
			return ok(null).fluentPut("results", filter("drivers", d -> myDriver(p.get("id"), d.getString("id")) != null));
		case "merchant.addDriver": {
			if (find("drivers", "id", p.get("driverId")) == null)
				return fail(101, "司机不存在");
			if (myDriver(p.get("merchantId"), p.get("driverId")) != null)
				return fail(102, "您已添加过该司机");
			list("myDrivers").add(new JSONObject(true).fluentPut("merchantId", merchant(p.get("merchantId")).get("id"))
					.fluentPut("driverId", p.get("driverId")));
			return ok("添加成功");
		}
		case "merchant.delDriver":
			return list("myDrivers").remove(myDriver(p.get("merchantId"), p.get("driverId"))) ? ok("删除成功")
					: fail(101, "该司机不是您的司机");
		case "chongzhi.list":
			return page(filter("recharges", r -> r.getString("merchantId").equals(p.get("id"))), p);
		case "coupon.use":
			return couponUse(p);
		case "voucher.count":
			return ok(null).fluentPut("solution", vouchers(p.get("id")).size());
		case "voucher.list":
			return ok(null).fluentPut("results", vouchers(p.get("id")));
		default:
			return fail(101, "未知的方法：" + method);
		}
	}

	/** 订单列表：商户的订单，按状态（空为全部）筛选，每页10条 */
	private JSONObject orderList(Map<String, String> p) {
		String st = p.getOrDefault("status", "");
		// 标签对应的状态：待接单含待分配司机，正在服务含已接单，待确认含等待审核
		String want = st.equals("4") ? "3,4" : st.equals("6") ? "5,6" : st.equals("7") ? "7,8" : st;
		List<JSONObject> mine = filter("orders", o -> o.getString("merchantId").equals(p.get("merchantId"))
				&& (st.isEmpty() || ("," + want + ",").contains("," + o.getString("status") + ",")));
		Collections.reverse(mine);
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject o : mine)
			sum = sum.add(o.getBigDecimal("amount"));
		return page(mine, p).fluentPut("count", mine.size()).fluentPut("amount", sum);
	}

	/** 下单：代金券抵扣，余额支付（isBalance=1 时尽量扣除），保存送货点 */
	private JSONObject orderAdd(Map<String, String> p) {
		JSONObject m = merchant(p.get("merchantId"));
		JSONObject j = JSON.parseObject(p.get("orderJson"));
		BigDecimal amount = money(p.get("amount")), paid = BigDecimal.ZERO;
		JSONObject v = find("vouchers", "id", p.get("voucherId"));
		if (v != null && "0".equals(v.getString("status"))) {
			v.put("status", "1");
			paid = amount.min(v.getBigDecimal("amount"));
		}
		if ("1".equals(p.get("isBalance"))) {
			BigDecimal take = money(m.getString("balance")).min(amount.subtract(paid));
			m.put("balance", money(m.getString("balance")).subtract(take).toPlainString());
			paid = paid.add(take);
		}
		boolean full = paid.compareTo(amount) >= 0;
		JSONObject d = find("drivers", "id", p.get("driverId"));
		String id = String.valueOf(nextId("orders", "id"));
		JSONObject o = new JSONObject(true);
		o.put("id", id);
		o.put("orderNum", "D" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
		o.put("orderType", p.get("orderType"));
		o.put("merchantId", m.get("id"));
		o.put("driverId", d == null ? "" : d.getString("id"));
		o.put("driverName", d == null ? "" : d.getString("name"));
		o.put("driverPhone", d == null ? "" : d.getString("mobile"));
		o.put("status", full ? (d == null ? "3" : "4") : "2");
		o.put("payStatus", full ? "1" : "0");
		o.put("voucherId", v == null ? "" : v.getString("id"));
		o.put("amount", amount);
		o.put("paidAmount", paid);
		o.put("endTime", "");
		for (String k : new String[] { "useTime", "distance", "quTitle", "quAddress", "quLat", "quLng", "quConnect",
				"quPhone", "remarks" })
			o.put(k, j.get(k));
		JSONArray vices = j.getJSONArray("viceList");
		for (int i = 0; i < vices.size(); i++) {
			JSONObject vice = vices.getJSONObject(i);
			String cats = vice.getString("category");
			vice.put("status", "0");
			vice.put("reciveLat", vice.getDouble("reciveLat"));
			vice.put("reciveLng", vice.getDouble("reciveLng"));
			vice.put("category", cats == null || cats.isEmpty() ? new JSONArray() : JSON.toJSON(cats.split(",")));
		}
		o.put("viceList", vices);
		o.put("comment", null);
		list("orders").add(o);
		return ok(null).fluentPut("result", new JSONObject(true).fluentPut("id", id).fluentPut("num", o.get("orderNum"))
				.fluentPut("payStatus", o.get("payStatus")).fluentPut("amount", amount).fluentPut("paidAmount", paid));
	}

	/** 确认完成：订单结束，保存评价，订单款转到司机账户 */
	private JSONObject orderFinish(Map<String, String> p) {
		JSONObject o = find("orders", "id", p.getOrDefault("orderId", p.get("id")));
		if (o == null)
			return fail(101, "订单不存在");
		if ("9".equals(o.getString("status")))
			return fail(102, "订单已结束");
		o.put("status", "9");
		o.put("endTime", now());
		o.put("comment", new JSONObject(true).fluentPut("score", p.getOrDefault("score", "0"))
				.fluentPut("comment", p.getOrDefault("comment", "")).fluentPut("createDate", now()));
		JSONObject d = find("drivers", "id", o.getString("driverId"));
		if (d != null)
			d.put("balance", money(d.getString("balance")).add(o.getBigDecimal("amount")).toPlainString());
		return ok("订单已完成");
	}

	/** 使用优惠劵：面值加到余额（每张只能用一次），记入充值记录 */
	private JSONObject couponUse(Map<String, String> p) {
		JSONObject c = find("coupons", "code", p.get("couponNum"));
		if (c == null)
			return fail(101, "优惠劵号码不存在");
		if (!"0".equals(c.getString("status")))
			return fail(102, "该优惠劵已被使用");
		JSONObject m = merchant(p.get("merchantId"));
		String amount = money(c.getString("amount")).toPlainString();
		c.put("status", "1");
		m.put("balance", money(m.getString("balance")).add(money(amount)).toPlainString());
		list("recharges").add(new JSONObject(true).fluentPut("merchantId", m.get("id")).fluentPut("amount", amount)
				.fluentPut("type", "优惠劵").fluentPut("createDate", now()));
		return ok(null).fluentPut("message", "优惠劵使用成功，余额增加" + amount + "元");
	}

	/*********************************** 工具 ***********************************/

	private static JSONObject ok(String solution) {
		JSONObject r = new JSONObject(true).fluentPut("code", 100);
		return solution == null ? r : r.fluentPut("solution", solution);
	}

	private static JSONObject fail(int code, String solution) {
		return new JSONObject(true).fluentPut("code", code).fluentPut("solution", solution);
	}

	/** 请求带的 code 是否为发给 loginName 的验证码 */
	private boolean checkCode(Map<String, String> p) {
		return p.get("code") != null && p.get("code").equals(store.getJSONObject("checkCodes").getString(p.get("loginName")));
	}

	private JSONObject page(List<JSONObject> all, Map<String, String> p) {
		int from = (Integer.parseInt(p.getOrDefault("pageNo", "1")) - 1) * PAGE_SIZE;
		return ok(null).fluentPut("results", from >= all.size() ? new ArrayList<JSONObject>()
				: all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	private JSONArray list(String name) {
		return store.getJSONArray(name);
	}

	private List<JSONObject> filter(String name, Predicate<JSONObject> f) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (Object o : list(name))
			if (f.test((JSONObject) o))
				r.add((JSONObject) o);
		return r;
	}

	private JSONObject find(String name, String key, String value) {
		List<JSONObject> r = filter(name, o -> o.getString(key) != null && o.getString(key).equals(value));
		return r.isEmpty() ? null : r.get(0);
	}

	private JSONObject merchant(String id) {
		return find("merchants", "id", id);
	}

	/** 商户信息（不含密码） */
	private static JSONObject pub(JSONObject m) {
		JSONObject r = (JSONObject) m.clone();
		r.remove("password");
		return r;
	}

	private JSONObject myDriver(String merchantId, String driverId) {
		List<JSONObject> r = filter("myDrivers", x -> x.getString("merchantId").equals(merchantId)
				&& x.getString("driverId").equals(driverId));
		return r.isEmpty() ? null : r.get(0);
	}

	private List<JSONObject> vouchers(String merchantId) {
		return filter("vouchers", v -> v.getString("merchantId").equals(merchantId) && "0".equals(v.getString("status")));
	}

	private int nextId(String name, String key) {
		int max = 0;
		for (JSONObject o : filter(name, x -> true))
			max = Math.max(max, o.getIntValue(key));
		return max + 1;
	}

	private static BigDecimal money(String s) {
		return new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 行程的起点或终点（at 为 start 或 end）在请求的同名点附近 */
	private static boolean near(JSONObject ride, String at, Map<String, String> p) {
		LatLng asked = new LatLng(Double.parseDouble(p.get(at + "Lat")), Double.parseDouble(p.get(at + "Lng")));
		LatLng point = new LatLng(ride.getDoubleValue(at + "Lat"), ride.getDoubleValue(at + "Lng"));
		return DistanceUtil.getDistance(asked, point) <= NEAR_METERS;
	}
}
