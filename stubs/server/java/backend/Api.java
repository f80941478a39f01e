// Stand-in of the app's backend: its endpoints. Each reply is computed from the server's state and the request's
// parameters, in the text the app's request classes parse (state=1&textmsg=key=value lines, \r between the fields
// of a list record; state=0&textmsg=<reason> on failure). Requests the app may resend are idempotent.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Api {

	static final String NOT_COVERED = "系统暂时没有覆盖到您所在的城市";
	private static final String IDLE = "state=0\nuserid=\nmsgimage=";

	private final Backend b;
	private final Random random = new Random();

	Api(Backend backend) {
		this.b = backend;
	}

	static String ok(String text) {
		return text == null || text.isEmpty() ? "state=1" : "state=1&textmsg=" + text;
	}

	static String fail(String reason) {
		return "state=0&textmsg=" + reason;
	}

	/** key=value pairs joined by the separator: "\n" for a reply's lines, "\r" for a list record's fields. */
	private static String join(String separator, String... pairs) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			text.append(i == 0 ? "" : separator).append(pairs[i]).append('=').append(pairs[i + 1] == null ? "" : pairs[i + 1]);
		}
		return text.toString();
	}

	private static String lines(String... pairs) {
		return join("\n", pairs);
	}

	String handle(String name, Map<String, String> p, byte[] pictures) {
		String uid = p.get("userid");
		Map<String, String> d = b.drivers.get(uid);
		if (b.refusing.containsKey(name)) {
			return fail(b.refusing.get(name));
		}
		switch (name) {
		case "/driverdata/isupdate":
			// 1: older than the lowest supported version (forced update); 2: a newer version exists; 0: current
			String update = compareVersions(p.get("verno"), b.versions.get("lowest")) < 0 ? "1"
					: compareVersions(p.get("verno"), b.versions.get("current")) < 0 ? "2" : "0";
			return ok(lines("isupdate", update, "androidurl", b.versions.get("androidurl"), "appstoreurl",
					b.versions.get("appstoreurl")));
		case "/commoncity/getlocationcity":
			String[] c = b.cityAt(Backend.dbl(p.get("lat")), Backend.dbl(p.get("lng")));
			return c == null ? fail(NOT_COVERED)
					: ok(lines("cityname", c[1], "cityurl", Backend.BASE + "/api", "carplatehead", c[2], "citycode", c[0]));
		case "/commonperson/getbanklist":
			List<String> banks = new ArrayList<String>();
			for (int i = 0; i < b.banks.size(); i++) {
				String[] bank = b.banks.get(i);
				banks.add(join("\r", "bank", bank[0], "icon", b.image("/img/bank/" + i + ".png", Integer.parseInt(bank[1], 16))));
			}
			return ok(String.join("\n", banks));
		case "/commonperson/getphoneverifycode":
			String[] sent = b.smsCodes.get(p.get("phoneno"));
			long now = System.currentTimeMillis();
			if (sent == null || now - Long.parseLong(sent[1]) > 60000) { // a resend within the minute keeps the code
				b.smsCodes.put(p.get("phoneno"), new String[] { String.valueOf(1000 + random.nextInt(9000)), String.valueOf(now) });
			}
			return ok(null);
		case "/driverperson/setuserinfo":
			return setUserInfo(d, p);
		case "/driverperson/setuserimage":
			return d == null ? fail("用户不存在") : setUserImage(d, p, pictures);
		case "/driverperson/getuserinfo":
			return d == null ? fail("用户不存在")
					: ok(lines("carplate", d.get("carplate"), "image", d.get("image"), "image2", d.get("image2"), "isauth",
							d.get("isauth"), "bank", d.get("bank"), "subbank", d.get("subbank"), "cardno", d.get("cardno"),
							"name", d.get("name"), "telno", d.get("telno")));
		case "/driverperson/checkinvitecode":
			boolean valid = b.inviteCodes.contains(p.get("invitecode"));
			if (valid && d != null) {
				d.put("needinvite", "0");
			}
			return ok(lines("isexists", valid ? "1" : "0", "msg", valid ? "邀请码验证成功" : "邀请码不存在"));
		case "/common/getservicephone":
			return d == null ? fail("用户不存在") : ok(lines("telno", b.city(d.get("citycode"))[7]));
		case "/driverperson/getcontribution":
			return d == null ? fail("用户不存在") : contribution(uid);
		case "/driverdata/getcitypricerules":
			return cityPriceRules(p.get("citycode"), d == null ? null : d.get("rule"));
		case "/driverdata/setcitypricerules":
			return d == null ? fail("用户不存在") : put(d, "rule", p.get("cityname"));
		case "/commoncity/getpoi":
			return poi(p.get("citycode"), p.get("keyword"));
		case "/driverperson/setmyhome":
			if (d == null) {
				return fail("用户不存在");
			}
			d.put("homelat", p.get("lat"));
			d.put("homelng", p.get("lng"));
			return put(d, "home", p.get("home"));
		case "/driverperson/getmyhome":
			return d == null ? fail("用户不存在")
					: ok(d.get("home") == null ? null
							: lines("home", d.get("home"), "lat", d.get("homelat"), "lng", d.get("homelng")));
		case "/driveroperation/startoperation":
		case "/driveroperation/homeoperation":
			if (d == null) {
				return fail("用户不存在");
			}
			position(d, p);
			if ("1".equals(d.get("needinvite"))) {
				return ok("isinvite=1");
			}
			d.put("duty", name.endsWith("startoperation") ? "on" : "home");
			return ok("isinvite=0");
		case "/driveroperation/stopoperation":
			if (d == null) {
				return fail("用户不存在");
			}
			b.events.remove(uid);
			return put(d, "duty", "off");
		case "/l":
			if (d == null) {
				return ok(IDLE);
			}
			position(d, p);
			Deque<String[]> queue = b.events.get(uid);
			String[] event = queue == null ? null : queue.poll();
			return ok(event == null ? IDLE : lines("state", event[0], "userid", event[1], "msgimage", event[2]));
		case "/driverdata/getcarpoolpassenger":
			return carpoolPassenger(d, p);
		case "/driveroperation/acceptcarpool":
			return acceptCarpool(d, p);
		case "/driveroperation/refusetcarpool":
			Map<String, String> refused = b.passengers.get(p.get("passerid"));
			if (refused != null && "offered".equals(refused.get("status"))) {
				refused.put("status", "refused");
			}
			return ok(null);
		case "/driverdata/getpassdistance":
			Map<String, String> o = b.orders.get(p.get("orderid"));
			if (o == null) {
				return fail("订单不存在");
			}
			Map<String, String> driver = b.drivers.get(o.get("userid"));
			double m = Backend.metres(Backend.dbl(driver.get("lat")), Backend.dbl(driver.get("lng")),
					Backend.dbl(o.get("lat")), Backend.dbl(o.get("lng")));
			return ok(lines("distance", m < 1000 ? Math.round(m) + "m" : Backend.num(m / 1000) + "km"));
		case "/driveroperation/beginbill":
			o = b.orders.get(p.get("orderid"));
			if (o == null) {
				return fail("订单不存在");
			}
			o.put("getontime", p.get("getontime"));
			return put(o, "status", "charging");
		case "/driveroperation/setcharging":
			o = b.orders.get(p.get("orderid"));
			if (o == null) {
				return fail("订单不存在");
			}
			b.charges.put(o.get("orderid"), new HashMap<String, String>(p));
			return ok(null);
		case "/driveroperation/settlements":
			return settle(b.orders.get(p.get("orderid")), p);
		case "/drivercomplaint/setcomplaint":
			return complaint(b.orders.get(p.get("orderid")), p);
		case "/driveroperation/previrtualpasser":
			return d == null ? fail("用户不存在") : put(d, "virtualpending", "1".equals(p.get("iscancel")) ? "0" : "1");
		case "/driveroperation/acceptvirtualpasser":
			return d == null ? fail("用户不存在") : acceptVirtual(d, p);
		case "/driverincome/gettotalwithnow":
			double today = 0;
			int[] date = date(System.currentTimeMillis());
			for (Map<String, String> r : receiptsOf(uid)) {
				if (Arrays.equals(date(Long.parseLong(r.get("time"))), date)) {
					today += Backend.dbl(r.get("amount"));
				}
			}
			return ok(lines("amount", Backend.num(today)));
		case "/driverincome/getreceiptmonth":
		case "/driverincome/getreceiptday":
			return receiptGroups(uid, p, name.endsWith("month"));
		case "/driverincome/getreceipt":
			List<String> rows = new ArrayList<String>();
			for (Map<String, String> r : receiptsOf(uid)) {
				int[] ymd = date(Long.parseLong(r.get("time")));
				if (same(ymd, p.get("year"), p.get("month")) && String.valueOf(ymd[2]).equals(p.get("day"))) {
					rows.add(join("\r", "receiptid", r.get("receiptid"), "receiptdate", r.get("time"), "amount", r.get("amount")));
				}
			}
			return ok(String.join("\n", rows));
		case "/driverincome/getreceiptdetail":
			Map<String, String> r = b.receipts.get(p.get("receiptid"));
			if (r == null || !r.get("userid").equals(uid)) {
				return fail("账单不存在");
			}
			return ok(lines("geton", r.get("geton"), "getoff", r.get("getoff"), "price", r.get("price"), "waittime",
					r.get("waittime"), "milage", r.get("mileage"), "speed", r.get("speed"), "timeconsuming", r.get("timecon"),
					"billtime", r.get("time"), "amount", r.get("amount"), "msg", "", "rate", r.get("rate"), "payment",
					r.get("payment"), "memo", r.get("memo")));
		default:
			return fail("接口不存在");
		}
	}

	private static String put(Map<String, String> record, String key, String value) {
		record.put(key, value);
		return ok(null);
	}

	/** The driver's last position and city, from any request that carries them. */
	private static void position(Map<String, String> d, Map<String, String> p) {
		for (String key : new String[] { "lat", "lng", "direct", "citycode" }) {
			String value = p.get(key);
			if (value != null && !value.isEmpty() && !value.equals("null")) {
				d.put(key, value);
			}
		}
	}

	private String setUserInfo(Map<String, String> d, Map<String, String> p) {
		List<String> keys = new ArrayList<String>(Arrays.asList("carplate", "citycode", "phonemodel", "ostype", "osver", "uuid"));
		if ("-1".equals(p.get("userid"))) { // registration: the phone's verify code, then the driver with that phone
			String[] sent = b.smsCodes.get(p.get("telno"));
			if (sent == null || !sent[0].equals(p.get("verifycode"))) {
				return fail("验证码错误");
			}
			for (Map<String, String> known : b.drivers.values()) {
				if (String.valueOf(p.get("telno")).equals(known.get("telno"))) {
					d = known;
				}
			}
			if (d == null) {
				d = b.newDriver(p.get("telno"), p.get("citycode"));
			}
		} else if (d == null) {
			return fail("用户不存在");
		} else {
			keys.addAll(Arrays.asList("bank", "subbank", "cardno", "name", "telno"));
		}
		for (String key : keys) {
			String value = p.get(key);
			if (value != null && !value.equals("null") && !(value.isEmpty() && key.equals("citycode"))) {
				d.put(key, value);
			}
		}
		String id = d.get("userid");
		return ok(lines("userid", id, "imageurl", b.image("/img/verify/" + id + ".png", 0x40a040)));
	}

	private String setUserImage(Map<String, String> d, Map<String, String> p, byte[] pictures) {
		boolean two = "2".equals(p.get("piccounts"));
		int n1 = Math.min(pictures.length, two ? Integer.parseInt(p.get("pic")) : pictures.length);
		int n2 = two ? Math.min(pictures.length - n1, Integer.parseInt(p.get("pic2"))) : 0;
		String[][] photos = { { "image", "0", String.valueOf(n1) }, { "image2", String.valueOf(n1), String.valueOf(n1 + n2) } };
		for (String[] photo : photos) {
			byte[] bytes = Arrays.copyOfRange(pictures, Integer.parseInt(photo[1]), Integer.parseInt(photo[2]));
			if (bytes.length > 0) {
				String path = "/img/driver/" + d.get("userid") + "/" + b.nextId(photo[0]) + ".jpg";
				b.images.put(path, bytes);
				d.put(photo[0], Backend.BASE + path);
			}
		}
		String plate = p.get("carplate");
		if (plate != null && !plate.isEmpty() && !plate.equals("null")) {
			d.put("carplate", plate);
		}
		return ok(null);
	}

	private String contribution(String uid) {
		int rides = 0;
		double km = 0, paid = 0, saved = 0;
		for (Map<String, String> r : receiptsOf(uid)) {
			rides++;
			km += Backend.dbl(r.get("mileage")) / 1000;
			paid += Backend.dbl(r.get("amount"));
			saved += Backend.dbl(r.get("saving"));
		}
		return ok(lines("totalmileage", Backend.num(km) + "公里", "totalcar", rides + "辆", "totalpm25",
				Backend.num(km * 0.05) + "克", "totalco", Backend.num(km * 0.12) + "千克", "totalrides", rides + "次",
				"totalexhaust", Backend.num(km * 0.15), "rate", Backend.num(paid + saved > 0 ? saved / (paid + saved) : 0)));
	}

	/** The city's rules; the driver's chosen one is the default, else the city's own default. */
	private String cityPriceRules(String cityCode, String chosen) {
		List<String[]> mine = new ArrayList<String[]>();
		boolean chosenHere = false;
		for (String[] rule : b.rules) {
			if (rule[0].equals(cityCode)) {
				mine.add(rule);
				chosenHere |= rule[2].endsWith("," + chosen);
			}
		}
		if (mine.isEmpty()) {
			return fail("该城市暂无计价规则");
		}
		List<String> rows = new ArrayList<String>();
		for (String[] rule : mine) {
			String[] values = rule[2].split(",");
			StringBuilder fields = new StringBuilder();
			for (int i = 0; i < values.length; i++) {
				fields.append(i == 0 ? "" : ",").append(i).append('=').append(values[i]);
			}
			boolean isDefault = chosenHere ? values[41].equals(chosen) : "1".equals(rule[1]);
			rows.add("isdefault=" + (isDefault ? "1" : "0") + "\rpricerule=" + fields);
		}
		return ok(String.join("\n", rows));
	}

	private String poi(String cityCode, String keyword) {
		List<String> rows = new ArrayList<String>();
		for (String[] poi : b.pois) {
			if (keyword != null && !keyword.isEmpty() && poi[0].equals(cityCode) && poi[1].contains(keyword)) {
				rows.add(join("\r", "poiname", poi[1], "lat", poi[2], "lng", poi[3]));
			}
		}
		return ok(String.join("\n", rows));
	}

	private String carpoolPassenger(Map<String, String> d, Map<String, String> p) {
		Map<String, String> pass = b.passengers.get(p.get("passerid"));
		if (pass == null) {
			return fail("乘客不存在");
		}
		if (d != null) {
			position(d, p);
		}
		double m = Backend.metres(Backend.dbl(p.get("lat")), Backend.dbl(p.get("lng")), Backend.dbl(pass.get("lat")),
				Backend.dbl(pass.get("lng")));
		String id = pass.get("passerid");
		return ok(lines("passname", pass.get("passname"), "image", b.image("/img/passenger/" + id + ".png", "男".equals(pass.get("sex")) ? 0x3070d0 : 0xe070a0),
				"from", pass.get("geton1"), "to", pass.get("to"), "number", pass.get("number"), "distance",
				String.valueOf(Math.round(m)), "telno", pass.get("telno"), "sex", pass.get("sex"), "breach",
				pass.get("breach"), "geton1", pass.get("geton1"), "geton2", pass.get("geton2"), "getoff1",
				pass.get("getoff1"), "getoff2", pass.get("getoff2"), "getonover", pass.get("getonover"), "getoffover",
				pass.get("getoffover"), "getonpoi", pass.get("getonpoi")));
	}

	private String acceptCarpool(Map<String, String> d, Map<String, String> p) {
		Map<String, String> pass = b.passengers.get(p.get("passerid"));
		if (d == null || pass == null) {
			return fail(d == null ? "用户不存在" : "乘客不存在");
		}
		String orderId = pass.get("orderid");
		if (orderId != null) { // a resent accept gets the same order
			return b.orders.get(orderId).get("userid").equals(d.get("userid")) ? ok("orderid=" + orderId)
					: fail("乘客已被其他司机接走");
		}
		if ("cancelled".equals(pass.get("status"))) {
			return fail("乘客已取消拼车");
		}
		position(d, p);
		orderId = b.nextId("O");
		Map<String, String> o = new HashMap<String, String>();
		o.put("orderid", orderId);
		o.put("userid", d.get("userid"));
		o.put("passerid", pass.get("passerid"));
		o.put("virtual", "0");
		o.put("status", "accepted");
		for (String key : new String[] { "prerate", "startprice", "price" }) {
			o.put(key, p.get(key));
		}
		o.put("from", pass.get("geton1"));
		for (String key : new String[] { "to", "lat", "lng", "destlat", "destlng" }) {
			o.put(key, pass.get(key));
		}
		b.orders.put(orderId, o);
		pass.put("orderid", orderId);
		pass.put("status", "accepted");
		return ok("orderid=" + orderId);
	}

	private String settle(Map<String, String> o, Map<String, String> p) {
		if (o == null) {
			return fail("订单不存在");
		}
		String orderId = o.get("orderid");
		b.charges.put(orderId, new HashMap<String, String>(p));
		Map<String, String> r = b.receipts.get(o.get("receiptid"));
		if (r == null) { // a resent settlement gets the same receipt
			Map<String, String> trip = new HashMap<String, String>();
			trip.put("geton", o.get("from"));
			trip.put("getoff", o.get("to"));
			for (String key : new String[] { "price", "mileage", "speed", "rate", "saving" }) {
				trip.put(key, String.valueOf(Backend.dbl(p.get(key))).replace("NaN", "0").replace("Infinity", "0"));
			}
			trip.put("waittime", String.valueOf((long) Backend.dbl(p.get("waittime"))));
			trip.put("timecon", String.valueOf((long) Backend.dbl(p.get("timecon"))));
			r = b.newReceipt(o.get("userid"), orderId, System.currentTimeMillis(), Backend.dbl(p.get("total")),
					"1".equals(o.get("virtual")), trip);
			o.put("receiptid", r.get("receiptid"));
			o.put("status", "settled");
		}
		return ok(lines("amount", r.get("amount"), "msg", b.image("/img/paid/" + orderId + ".png", 0xf0c020)));
	}

	private String complaint(Map<String, String> o, Map<String, String> p) {
		if (o == null) {
			return fail("订单不存在");
		}
		String id = o.get("complaintid");
		if (id == null) { // a resent complaint gets the same answer
			id = b.nextId("C");
			o.put("complainttype", p.get("complainttype"));
			o.put("content", p.get("content"));
			o.put("complaintid", id);
			o.put("status", "complained");
		}
		return ok(lines("complaintid", id, "msgimage", b.image("/img/complaint/" + id + ".png", 0x4080c0)));
	}

	/** A street-hail passenger to the destination picked; a resend (no new previrtualpasser) gets the same order. */
	private String acceptVirtual(Map<String, String> d, Map<String, String> p) {
		Map<String, String> o = b.orders.get(d.get("virtualorder"));
		if ("1".equals(d.get("virtualpending")) || o == null) {
			String[] near = b.nearestPoi(b.city(d.get("citycode"))[0], Backend.dbl(d.get("lat")), Backend.dbl(d.get("lng")));
			o = new HashMap<String, String>();
			o.put("orderid", b.nextId("O"));
			o.put("userid", d.get("userid"));
			o.put("passerid", "");
			o.put("virtual", "1");
			o.put("status", "charging");
			o.put("getontime", String.valueOf(System.currentTimeMillis()));
			o.put("from", near[1]);
			o.put("geton2", Backend.side(near, Backend.dbl(d.get("lat")), Backend.dbl(d.get("lng"))));
			o.put("to", p.get("name"));
			o.put("lat", d.get("lat"));
			o.put("lng", d.get("lng"));
			o.put("destlat", p.get("lat"));
			o.put("destlng", p.get("lng"));
			b.orders.put(o.get("orderid"), o);
			d.put("virtualorder", o.get("orderid"));
			d.put("virtualpending", "0");
		}
		return ok(lines("orderid", o.get("orderid"), "geton1", o.get("from"), "geton2", o.get("geton2"), "getoff1",
				o.get("to"), "getoff2", ""));
	}

	/** Month halves (newest first) or, for one half, its days, each with the card and cash sums. */
	private String receiptGroups(String uid, Map<String, String> p, boolean months) {
		Map<String, double[]> groups = new LinkedHashMap<String, double[]>();
		List<Map<String, String>> list = receiptsOf(uid);
		for (int i = list.size() - 1; i >= 0; i--) {
			Map<String, String> r = list.get(i);
			int[] ymd = date(Long.parseLong(r.get("time")));
			String half = ymd[2] <= 15 ? "上半月" : "下半月";
			String key;
			if (months) {
				key = join("\r", "year", String.valueOf(ymd[0]), "month", String.valueOf(ymd[1]), "half", half);
			} else if (same(ymd, p.get("year"), p.get("month")) && half.equals(p.get("half"))) {
				key = "day=" + ymd[2];
			} else {
				continue;
			}
			double[] sums = groups.get(key);
			if (sums == null) {
				sums = new double[2];
				groups.put(key, sums);
			}
			sums[0] += Backend.dbl(r.get("card"));
			sums[1] += Backend.dbl(r.get("cash"));
		}
		List<String> rows = new ArrayList<String>();
		for (Map.Entry<String, double[]> group : groups.entrySet()) {
			rows.add(group.getKey() + "\r" + join("\r", "card", Backend.num(group.getValue()[0]), "cash",
					Backend.num(group.getValue()[1])));
		}
		return ok(String.join("\n", rows));
	}

	/** The driver's receipts, oldest first. */
	private List<Map<String, String>> receiptsOf(String uid) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : b.receipts.values()) {
			if (r.get("userid").equals(uid)) {
				list.add(r);
			}
		}
		list.sort((x, y) -> Long.compare(Long.parseLong(x.get("time")), Long.parseLong(y.get("time"))));
		return list;
	}

	private static int[] date(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) };
	}

	private static boolean same(int[] ymd, String year, String month) {
		return String.valueOf(ymd[0]).equals(year) && String.valueOf(ymd[1]).equals(month);
	}

	private static int compareVersions(String a, String b) {
		String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int diff = part(x, i) - part(y, i);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
