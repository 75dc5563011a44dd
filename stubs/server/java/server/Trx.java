/* Part of the replacement of the app's server (see DiancanServer): the trxcodes of /diancan/App?jsonParameters=,
 * run on data seeded from data.json and kept in memory. Every value goes out as a JSON string, as the screens read
 * them with getString. */
package server;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs each trxcode request against in-memory lists of JSON rows, which the constructor loads from
 * the data file. Registrations, logins, bills, favourites, claimed vouchers and lottery records
 * change only those lists. handle parses the request, dispatches it through run by trxcode, and
 * wraps the outcome as resCode, trxcode, resMessage and resBody. A Fail becomes its own code and
 * message with an empty body, and a JSONException becomes 9999. handle is synchronized, so the
 * lists, the token map and the seq counter behind new bill and voucher numbers serve one request
 * at a time. Requests that need a guest must carry a token from T_GuestLogin, which guestOf maps
 * back to a guest_id.
 */
class Trx {

	/** A refusal: its code and resMessage go back with an empty resBody. */
	static class Fail extends Exception {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final String BAD_TOKEN = "登录状态异常";// the bill screens send the user to the login on this text

	private final JSONObject version;
	private final List<JSONObject> guests, cookTypes, mernos, notices, comments, coupons, guestCoupons, redBags, favs,
			foodTypes, foods, rooms, bills, lotteries = new ArrayList<>();
	private final Map<String, String> tokens = new HashMap<>();// token -> guest_id
	private final Random random = new Random();
	private int seq = 1000;// numbers of new bills and claimed vouchers

	Trx(File data) throws IOException {
		try {
			JSONObject d = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
			version = d.getJSONObject("version");
			guests = list(d, "guests");
			cookTypes = list(d, "cook_types");
			mernos = list(d, "mernos");
			notices = list(d, "notices");
			comments = list(d, "comments");
			coupons = list(d, "coupons");
			guestCoupons = list(d, "guest_coupons");
			redBags = list(d, "red_bags");
			favs = list(d, "favs");
			foodTypes = list(d, "food_types");
			foods = list(d, "foods");
			rooms = list(d, "rooms");
			bills = list(d, "bills");
		} catch (JSONException e) {
			throw new IOException(data + ": " + e.getMessage(), e);
		}
	}

	/** Runs one request (the JSON of jsonParameters) and gives the whole reply. */
	synchronized JSONObject handle(String json) {
		String trxcode = "";
		try {
			JSONObject q = new JSONObject(json);
			trxcode = q.optString("trxcode");
			JSONObject body = new JSONObject();
			String message = run(trxcode, q, body);
			// CouponActivity takes "0" as the success of its claim; every other screen "0000"
			return o("resCode", trxcode.equals("T_GuestDownCoupon") ? "0" : "0000", "trxcode", trxcode,
					"resMessage", message, "resBody", body);
		} catch (Fail f) {
			return o("resCode", f.code, "trxcode", trxcode, "resMessage", f.getMessage(), "resBody", new JSONObject());
		} catch (JSONException e) {
			return o("resCode", "9999", "trxcode", trxcode, "resMessage", "请求格式错误:" + e.getMessage(), "resBody",
					new JSONObject());
		}
	}

	private String run(String trxcode, JSONObject q, JSONObject body) throws Fail, JSONException {
		String g;
		JSONObject m;
		List<JSONObject> l = new ArrayList<>();
		switch (trxcode) {
		case "Q_Version":// the setting diancan.server.version (e.g. V2.0) stands for a newer release than data.json's
			body.put("version_code", System.getProperty("diancan.server.version", version.getString("version_code")))
					.put("path", version.getString("path"));
			return "查询成功";
		case "T_GuestRegister": {
			String id = dec(arg(q, "guest_id")), password = arg(q, "password");
			if (id.trim().isEmpty() || password.isEmpty())
				throw new Fail("2001", "用户名和密码不能为空");
			if (find(guests, "guest_id", id) != null)
				throw new Fail("1004", "用户名已存在");
			guests.add(o("guest_id", id, "password", password, "name", id, "mobile_phone", "", "logo_image", ""));
			return "注册成功";
		}
		case "T_GuestLogin": {
			JSONObject guest = guest(dec(arg(q, "guest_id")), arg(q, "password"));
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, guest.getString("guest_id"));
			body.put("token", token).put("guest_id", guest.getString("guest_id"));
			return "登录成功";
		}
		case "Q_GuestInfo":
			pick(body, find(guests, "guest_id", guestOf(q)), "guest_id", "name", "mobile_phone", "logo_image");
			return "查询成功";
		case "T_GuestInfoUpdate": {// guest_id as Q_GuestInfo gave it, not encoded
			JSONObject guest = guest(arg(q, "guest_id"), arg(q, "password"));
			if (!arg(q, "guest_name").isEmpty())
				guest.put("name", arg(q, "guest_name"));
			if (!arg(q, "logo_image").isEmpty())
				guest.put("logo_image", arg(q, "logo_image"));
			return "修改成功";
		}
		case "T_GuestAddComment": {
			g = guestOf(q);
			m = merno(q);
			String message = dec(arg(q, "message")).trim();
			if (message.isEmpty())
				throw new Fail("2001", "评论内容不能为空");
			String logo = find(guests, "guest_id", g).getString("logo_image");
			comments.add(o("merno_id", m.getString("merno_id"), "Guest_id", g, "Message", message, "Fenshu",
					arg(q, "fenshu").isEmpty() ? "5" : arg(q, "fenshu"), "Time", now("yyyyMMddHHmmss"),
					"user_logo_image", logo.isEmpty() ? "" : "/" + logo));
			return "评论成功";
		}
		case "Q_MernoInfo":
			pick(body, merno(q), "merno_id", "name");
			return "查询成功";
		case "Q_CookTypes":
			for (JSONObject t : cookTypes)
				l.add(pick(new JSONObject(), t, "type", "name"));
			return datas(body, l, null);
		case "Q_SearchMernos": {
			String name = dec(arg(q, "name")), type = arg(q, "cook_type"), area = dec(arg(q, "place_area"));
			double lat = q.optDouble("place_latitude"), lng = q.optDouble("place_longitude");
			for (JSONObject r : mernos)
				if (r.getString("name").contains(name) && (type.isEmpty() || type.equals(r.getString("cook_type")))
						&& r.getString("place_area").contains(area)) {
					double km = km(lat, lng, r.getDouble("place_latitude"), r.getDouble("place_longitude"));
					l.add(pick(new JSONObject(), r, names(r)).put("distance",
							String.format(Locale.US, "%.2f", Double.isNaN(km) ? 0 : km)));
				}
			String by = arg(q, "orderByCols");
			if (by.equalsIgnoreCase("distance"))
				l.sort(Comparator.comparingDouble(r -> r.optDouble("distance")));
			else if (!by.isEmpty())
				l.sort(Comparator.comparing(r -> r.optString(by)));
			return datas(body, l, q);
		}
		case "Q_MernoNotices":
			for (JSONObject n : byTimeDesc(of(notices, "merno_id", merno(q).getString("merno_id")), "time"))
				l.add(pick(new JSONObject(), n, "message", "time"));
			return datas(body, l, null);
		case "Q_MernoComments":
			for (JSONObject c : byTimeDesc(of(comments, "merno_id", merno(q).getString("merno_id")), "Time"))
				l.add(pick(new JSONObject(), c, "Guest_id", "Message", "Fenshu", "Time", "user_logo_image"));
			return datas(body, l, q);
		case "Q_PubingCoupons":
			for (JSONObject c : of(coupons, "merno_id", merno(q).getString("merno_id")))
				if (c.getString("end_date").compareTo(now("yyyyMMdd")) >= 0)
					l.add(coupon(c));
			return datas(body, l, q);
		case "Q_AllCoupons":
			for (JSONObject c : coupons)
				if (c.getString("end_date").compareTo(now("yyyyMMdd")) >= 0)
					l.add(coupon(c));
			return datas(body, l, q);
		case "T_SetFavMerno": {
			g = guestOf(q);
			m = merno(q);
			JSONObject fav = null;
			for (JSONObject f : of(favs, "guest_id", g))
				if (f.getString("merno_id").equals(m.getString("merno_id")))
					fav = f;
			if (arg(q, "set_type").equals("add")) {
				if (fav != null)
					throw new Fail("2001", "您已收藏过该餐厅");
				favs.add(o("guest_id", g, "merno_id", m.getString("merno_id")));
				return "收藏成功";
			} else if (arg(q, "set_type").equals("delete")) {
				if (fav == null)
					throw new Fail("2001", "您还未收藏该餐厅");
				favs.remove(fav);
				return "取消收藏成功";
			}
			throw new Fail("2001", "set_type 应为 add 或 delete");
		}
		case "Q_MyFavMernos":
			for (JSONObject f : of(favs, "guest_id", guestOf(q))) {
				JSONObject r = find(mernos, "merno_id", f.getString("merno_id"));
				l.add(pick(new JSONObject(), r, "merno_id", "place_longitude", "place_latitude", "logo_image",
						"place_address").put("merno_name", r.getString("name")));
			}
			return datas(body, l, null);
		case "Q_FoodTypes":
			for (JSONObject t : of(foodTypes, "merno_id", merno(q).getString("merno_id")))
				l.add(pick(new JSONObject(), t, "type", "name", "isFood"));
			return datas(body, l, null);
		case "Q_MernoFoods":
			for (JSONObject f : of(foods, "merno_id", merno(q).getString("merno_id")))
				if (arg(q, "food_type").isEmpty() || arg(q, "food_type").equals(f.getString("food_type")))
					l.add(pick(new JSONObject(), f, names(f)));
			return datas(body, l, null);
		case "Q_MernoRooms":
			for (JSONObject r : of(rooms, "merno_id", merno(q).getString("merno_id")))
				l.add(pick(new JSONObject(), r, names(r)));
			return datas(body, l, null);
		case "T_BillGuestDianCan": {
			g = guestOf(q);
			m = merno(q);
			if (arg(q, "table_no").trim().isEmpty())
				throw new Fail("2001", "请输入桌号");
			if (!arg(q, "room_id").isEmpty())
				room(m, arg(q, "room_id"));
			JSONArray items = new JSONArray(), goods;
			try {
				goods = new JSONArray(arg(q, "items"));
			} catch (JSONException e) {
				throw new Fail("2001", "菜品格式错误");
			}
			for (int i = 0; i < goods.length(); i++) {
				JSONObject good = goods.getJSONObject(i);
				JSONObject f = find(of(foods, "merno_id", m.getString("merno_id")), "food_id", good.optString("good_id"));
				if (f == null)
					throw new Fail("2001", "菜品不存在:" + good.optString("good_id"));
				if (good.optInt("good_num") > 0)
					items.put(o("food_id", f.getString("food_id"), "food_num", good.optInt("good_num") + ""));
			}
			if (items.length() == 0)
				throw new Fail("2001", "请先点菜");
			return bill(body, g, m, "GuestDC", "DCG0", q, arg(q, "table_no").trim(), now("yyyyMMdd"), now("HHmm"),
					"0", items, "下单成功");
		}
		case "T_BillGuestYuDing": {
			g = guestOf(q);
			m = merno(q);
			JSONObject room = room(m, arg(q, "room_id"));
			String workdate = arg(q, "workdate"), eatTime = arg(q, "eat_time");
			if (!date(workdate, "yyyyMMdd"))
				throw new Fail("2001", "预定日期有误:" + workdate);
			if (!date(eatTime, "HHmm") || eatTime.compareTo(room.getString("order_time1")) < 0
					|| eatTime.compareTo(room.getString("order_time2")) > 0)
				throw new Fail("2001", "就餐时间有误:" + eatTime);
			if (arg(q, "contact_man_name").trim().isEmpty() || arg(q, "mobile_phone").trim().isEmpty())
				throw new Fail("2001", "请填写联系人和电话");
			return bill(body, g, m, "YuDing", "YD00", q, "", workdate, eatTime, room.getString("min_price"),
					new JSONArray(), "预定成功");
		}
		case "Q_GuestBills":
			g = guestOf(q);
			for (JSONObject b : byTimeDesc(of(bills, "owner_id", g), "create_time")) {
				JSONObject r = pick(new JSONObject(), b, "bill_id", "owner_id", "channel", "merno_id", "status",
						"room_id", "table_no", "workdate", "eat_time", "man_count", "min_price", "create_time");
				JSONObject room = find(rooms, "room_id", b.getString("room_id"));
				r.put("merno_name", find(mernos, "merno_id", b.getString("merno_id")).getString("name"));
				r.put("room_name", room == null ? "" : room.getString("room_name"));
				JSONArray items = new JSONArray();
				for (int i = 0; i < b.getJSONArray("items").length(); i++) {
					JSONObject it = b.getJSONArray("items").getJSONObject(i);
					JSONObject f = find(foods, "food_id", it.getString("food_id"));
					JSONObject t = find(of(foodTypes, "merno_id", f.getString("merno_id")), "type",
							f.getString("food_type"));
					items.put(pick(new JSONObject(), f, "food_id", "food_name", "price", "unit")
							.put("food_num", it.getString("food_num")).put("isFood", t == null ? "1" : t.getString("isFood")));
				}
				l.add(r.put("items", items));
			}
			return datas(body, l, q);
		case "T_BillGuestDetele": {
			JSONObject b = ownBill(q);
			if (!b.getString("status").equals("YD00"))
				throw new Fail("2001", "只能删除未确认的预定");
			bills.remove(b);
			return "删除成功";
		}
		case "T_BillRequestForPay": {
			JSONObject b = ownBill(q);
			if (!b.getString("status").equals("CI"))
				throw new Fail("2001", "该订单当前不能申请买单");
			b.put("status", "PI");
			return "申请买单成功";
		}
		case "T_GuestDownCoupon": {
			g = guestOf(q);
			JSONObject c = find(coupons, "pub_id", arg(q, "coupon_pub_id"));
			if (c == null)
				throw new Fail("2001", "优惠券不存在");
			if (c.getString("end_date").compareTo(now("yyyyMMdd")) < 0)
				throw new Fail("2001", "优惠券已过期");
			if (find(of(guestCoupons, "guest_id", g), "pub_id", c.getString("pub_id")) != null)
				throw new Fail("2001", "当前优惠券您已领取过了,请选择其他的优惠券");
			if (c.getInt("down_count") >= c.getInt("init_count"))
				throw new Fail("2001", "优惠券已领完");
			String no = "CN" + String.format("%06d", ++seq);
			guestCoupons.add(pick(o("guest_id", g, "coupon_no", no), c, "pub_id", "merno_id", "need_amt", "cut_amt",
					"end_date"));
			c.put("down_count", (c.getInt("down_count") + 1) + "");
			return "领取成功";
		}
		case "Q_GuestCouponsCanUse":
			for (JSONObject c : usable(guestCoupons, guestOf(q), arg(q, "merno_id")))
				l.add(pick(new JSONObject(), c, "coupon_no", "merno_id", "need_amt", "cut_amt", "end_date"));
			return datas(body, l, null);
		case "Q_GuestRedBagsCanUse":
			for (JSONObject r : usable(redBags, guestOf(q), arg(q, "merno_id")))
				l.add(pick(new JSONObject(), r, "redbag_no", "seqno", "amt", "end_date", "merno_id"));
			return datas(body, l, null);
		case "Q_LotteryInsert":
			g = guestOf(q);
			if (!arg(q, "lottery_level").matches("R[0-5]"))
				throw new Fail("2001", "抽奖结果有误");
			lotteries.add(o("guest_id", g));
			body.put("count", of(lotteries, "guest_id", g).size() + "");
			return "抽奖结果已记录";
		case "Q_Lottery":// the scan module's draw (VisualSearch): no token, a result R0..R5
			merno(q);
			body.put("result", "R" + random.nextInt(6));
			return "抽奖成功";
		default:
			throw new Fail("9999", "未知的交易码:" + trxcode);
		}
	}

	// ---- the pieces the trxcodes share

	private static List<JSONObject> list(JSONObject d, String key) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < d.getJSONArray(key).length(); i++)
			l.add(d.getJSONArray(key).getJSONObject(i));
		return l;
	}

	private String guestOf(JSONObject q) throws Fail {
		String g = tokens.get(arg(q, "token"));
		if (g == null || (!arg(q, "guest_id").isEmpty() && !arg(q, "guest_id").equals(g)))// the stored guest_id, not encoded
			throw new Fail("1003", BAD_TOKEN);
		return g;
	}

	private JSONObject guest(String id, String password) throws Fail, JSONException {
		JSONObject guest = find(guests, "guest_id", id);
		if (guest == null)
			throw new Fail("1001", "用户不存在");
		if (!guest.getString("password").equals(password))
			throw new Fail("1002", "密码错误");
		return guest;
	}

	private JSONObject merno(JSONObject q) throws Fail {
		JSONObject m = find(mernos, "merno_id", arg(q, "merno_id"));
		if (m == null)
			throw new Fail("2001", "商家不存在");
		return m;
	}

	private JSONObject room(JSONObject m, String roomId) throws Fail, JSONException {
		JSONObject r = find(of(rooms, "merno_id", m.getString("merno_id")), "room_id", roomId);
		if (r == null)
			throw new Fail("2001", "房间不存在");
		return r;
	}

	private JSONObject ownBill(JSONObject q) throws Fail {
		JSONObject b = find(of(bills, "owner_id", guestOf(q)), "bill_id", arg(q, "bill_id"));
		if (b == null)
			throw new Fail("2001", "订单不存在");
		return b;
	}

	private String bill(JSONObject body, String g, JSONObject m, String channel, String status, JSONObject q,
			String tableNo, String workdate, String eatTime, String minPrice, JSONArray items, String message)
			throws JSONException {
		String id = "B" + String.format("%06d", ++seq);
		bills.add(o("bill_id", id, "owner_id", g, "channel", channel, "status", status, "merno_id",
				m.getString("merno_id"), "room_id", arg(q, "room_id"), "table_no", tableNo, "workdate", workdate,
				"eat_time", eatTime, "man_count", arg(q, "man_count"), "min_price", minPrice, "create_time",
				now("yyyyMMddHHmmss"), "items", items));
		body.put("bill_id", id);
		return message;
	}

	private JSONObject coupon(JSONObject c) throws JSONException {
		JSONObject m = find(mernos, "merno_id", c.getString("merno_id"));
		return pick(pick(new JSONObject(), c, names(c)), m, "place_province", "place_city", "place_area",
				"place_shangquan", "place_address", "telephone", "place_latitude", "place_longitude")
				.put("merno_name", m.getString("name"));
	}

	/** The guest's unexpired vouchers or red packets, of one restaurant (or of any where merno_id is ""). */
	private List<JSONObject> usable(List<JSONObject> all, String g, String mernoId) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject x : of(all, "guest_id", g))
			if (x.getString("end_date").compareTo(now("yyyyMMdd")) >= 0 && (mernoId.isEmpty()
					|| x.getString("merno_id").isEmpty() || x.getString("merno_id").equals(mernoId)))
				l.add(x);
		return l;
	}

	/** Puts the rows (one page of them when q carries pageSize and pageNo) into resBody.datas. */
	private static String datas(JSONObject body, List<JSONObject> l, JSONObject q) throws JSONException {
		int size = q == null ? 0 : q.optInt("pageSize"), no = q == null ? 1 : Math.max(1, q.optInt("pageNo", 1));
		if (size > 0)
			l = l.subList(Math.min(l.size(), (no - 1) * size), Math.min(l.size(), no * size));
		body.put("datas", new JSONArray(l));
		return "查询成功";
	}

	private static String arg(JSONObject q, String key) {
		return q.isNull(key) ? "" : q.optString(key);
	}

	/** Values the app URL-encodes twice (name, place_area, message; guest_id at login and registration) are decoded once more. */
	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject x : l)
			if (x.optString(key).equals(value))
				return x;
		return null;
	}

	private static List<JSONObject> of(List<JSONObject> l, String key, String value) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject x : l)
			if (x.optString(key).equals(value))
				r.add(x);
		return r;
	}

	private static List<JSONObject> byTimeDesc(List<JSONObject> l, String key) {
		l.sort(Comparator.comparing((JSONObject x) -> x.optString(key)).reversed());
		return l;
	}

	private static String[] names(JSONObject x) {
		List<String> keys = new ArrayList<>();
		x.keys().forEachRemaining(keys::add);
		return keys.toArray(new String[0]);
	}

	private static JSONObject pick(JSONObject to, JSONObject from, String... keys) {
		for (String k : keys)
			if (from.opt(k) instanceof String)
				o(to, k, from.optString(k));
		return to;
	}

	static JSONObject o(Object... kv) {
		return o(new JSONObject(), kv);
	}

	private static JSONObject o(JSONObject to, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				to.put((String) kv[i], kv[i + 1]);
			return to;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String now(String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date());
	}

	private static boolean date(String s, String format) {
		SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
		f.setLenient(false);
		try {
			return s.length() == format.length() && f.parse(s) != null;
		} catch (ParseException e) {
			return false;
		}
	}

	/** Great-circle distance in km. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double p = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
				+ Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lng2 - lng1) * p / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}
}
