// Stand-in of the app's backend (the carpool platform the driver app talks to on port 25599): its state in
// memory, its reference data from the text files in stubs/server/data, and a Java API through which tests and
// the README's run act for the passenger and the platform, and read what the server holds. Plain JDK only.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Backend {

	public static final int PORT = 25599;
	static final String BASE = "http://server.example:" + PORT;

	private static Backend instance;

	// reference data (stubs/server/data)
	final List<String[]> cities; // code, name, plate head, min lat, min lng, max lat, max lng, service phone
	final List<String[]> rules; // citycode, default flag, fields 0..41 comma separated (41 = rule name)
	final List<String[]> banks; // name, colour
	final List<String[]> pois; // citycode, name, lat, lng
	final Set<String> inviteCodes = new HashSet<String>();
	final Map<String, String> versions = new HashMap<String, String>();
	/** The endpoints asked for, in order (path without the /api prefix). */
	public final List<String> received = new java.util.concurrent.CopyOnWriteArrayList<String>();
	/** Endpoints (path without the /api prefix) that answer state=0 with the reason given, as a failing server does. */
	public final Map<String, String> refusing = new java.util.concurrent.ConcurrentHashMap<String, String>();

	// state
	final Map<String, Map<String, String>> drivers = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> passengers = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> receipts = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> charges = new HashMap<String, Map<String, String>>(); // orderid -> last setcharging
	final Map<String, Deque<String[]>> events = new HashMap<String, Deque<String[]>>(); // userid -> {state, userid, msgimage}
	final Map<String, String[]> smsCodes = new HashMap<String, String[]>(); // phone -> {code, time sent}
	final Map<String, byte[]> images = new HashMap<String, byte[]>(); // path -> bytes, served over GET
	private final Map<Integer, byte[]> pngs = new HashMap<Integer, byte[]>();
	private int seq = 1000;

	private Backend(Path data) throws IOException {
		cities = table(data.resolve("cities.txt"));
		rules = table(data.resolve("pricerules.txt"));
		banks = table(data.resolve("banks.txt"));
		pois = table(data.resolve("pois.txt"));
		for (String[] row : table(data.resolve("invitecodes.txt"))) {
			inviteCodes.add(row[0]);
		}
		for (String[] row : table(data.resolve("versions.txt"))) {
			versions.put(row[0], row.length > 1 ? row[1] : "");
		}
	}

	/** Starts the server once per JVM (daemon threads) on port 25599; later calls return the same one. */
	public static synchronized Backend start() {
		if (instance == null) {
			try {
				Backend backend = new Backend(Paths.get("stubs/server/data"));
				new Wire(backend).listen();
				instance = backend;
			} catch (IOException e) {
				throw new IllegalStateException("backend stand-in cannot start", e);
			}
		}
		return instance;
	}

	/** The README's "server alone": run from the project root, serves until killed. */
	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("backend stand-in listening on port " + PORT);
		Thread.sleep(Long.MAX_VALUE);
	}

	// ------------------------------------------------------------------ drivers

	/** A registered driver in the first city of cities.txt; returns the user id. */
	public synchronized String addDriver(String telno, String carplate, boolean needsInvite, boolean authenticated) {
		Map<String, String> d = newDriver(telno, cities.get(0)[0]);
		d.put("carplate", carplate);
		d.put("needinvite", needsInvite ? "1" : "0");
		d.put("isauth", authenticated ? "1" : "0");
		return d.get("userid");
	}

	/**
	 * A stored field of the driver, or null: telno, carplate, bank, subbank, cardno, name, isauth, needinvite,
	 * citycode, rule (chosen price rule name), duty (off/on/home), home, homelat, homelng, lat, lng, direct,
	 * image, image2 (photo URLs), phonemodel, osver, uuid.
	 */
	public synchronized String driver(String userId, String field) {
		Map<String, String> d = drivers.get(userId);
		return d == null ? null : d.get(field);
	}

	public synchronized void setDriver(String userId, String field, String value) {
		drivers.get(userId).put(field, value);
	}

	/** "off", "on" (operating) or "home" (go-home run). */
	public String dutyState(String userId) {
		return driver(userId, "duty");
	}

	/** The name of the driver's home, or null when none is set. */
	public String home(String userId) {
		return driver(userId, "home");
	}

	/** The last verify code the SMS gateway sent to the phone, or null. */
	public synchronized String lastSmsCode(String phone) {
		String[] sent = smsCodes.get(phone);
		return sent == null ? null : sent[0];
	}

	/** The app version the server offers, the lowest it still supports, and where to download it. */
	public synchronized void setVersion(String current, String lowest, String androidUrl) {
		versions.put("current", current);
		versions.put("lowest", lowest);
		versions.put("androidurl", androidUrl);
	}

	/** The bytes served at an image URL the server handed out (uploaded photos included), or null. */
	public synchronized byte[] image(String url) {
		return images.get(url.substring(BASE.length()));
	}

	// ------------------------------------------------------------------ passenger and platform side

	/** A passenger asks for a ride near the driver; queues state 2 for the driver's poll; returns the passer id. */
	public synchronized String requestRide(String userId, String destination) {
		Map<String, String> d = drivers.get(userId);
		String[] city = city(d.get("citycode"));
		double lat = d.containsKey("lat") ? dbl(d.get("lat")) : (dbl(city[3]) + dbl(city[5])) / 2;
		double lng = d.containsKey("lng") ? dbl(d.get("lng")) : (dbl(city[4]) + dbl(city[6])) / 2;
		lat += 0.004; // the passenger waits about 450 m north of the driver
		String[] near = nearestPoi(city[0], lat, lng);
		String[] to = null;
		for (String[] poi : pois) {
			if (poi[0].equals(city[0]) && poi[1].equals(destination)) {
				to = poi;
			}
		}
		String id = nextId("P");
		Map<String, String> p = new HashMap<String, String>();
		p.put("passerid", id);
		p.put("userid", userId);
		p.put("passname", "王先生");
		p.put("sex", "男");
		p.put("telno", "1390000" + id.substring(1));
		p.put("number", "1");
		p.put("breach", "0");
		p.put("geton1", near[1]);
		p.put("geton2", side(near, lat, lng));
		p.put("getonover", "");
		p.put("getonpoi", near[1]);
		p.put("to", destination);
		p.put("getoff1", destination);
		p.put("getoff2", "");
		p.put("getoffover", "");
		p.put("lat", String.valueOf(lat));
		p.put("lng", String.valueOf(lng));
		p.put("destlat", to == null ? String.valueOf(lat + 0.05) : to[2]);
		p.put("destlng", to == null ? String.valueOf(lng) : to[3]);
		p.put("status", "offered");
		passengers.put(id, p);
		push(userId, "2", id, "");
		return id;
	}

	/** The order the driver's acceptcarpool made for this passenger, or null before that. */
	public synchronized String orderOf(String passerId) {
		return passengers.get(passerId).get("orderid");
	}

	/** The request's status: offered, refused (refusetcarpool), accepted or cancelled. */
	public synchronized String passengerStatus(String passerId) {
		return passengers.get(passerId).get("status");
	}

	/** The passenger is at the pickup point (state 3). The id is a passer id or an order id. */
	public synchronized void passengerArrived(String id) {
		event(id, "3", false, "");
	}

	/** The passenger has boarded: the driver may start charging (state 4 with the order id). */
	public synchronized void board(String id) {
		requireOrder(id).put("status", "boarded");
		event(id, "4", true, "");
	}

	/** The platform sees the driver at the pickup point (state 5). */
	public synchronized void driverArrived(String id) {
		event(id, "5", false, "");
	}

	/** The platform allows the driver's complaint about a passenger who did not show (state 6). */
	public synchronized void allowComplaint(String id) {
		requireOrder(id).put("complaintallowed", "1");
		event(id, "6", false, "");
	}

	/** The passenger complains about the driver (state 7 with the order id and the complaint's image). */
	public synchronized void complain(String id) {
		Map<String, String> o = requireOrder(id);
		o.put("status", "passcomplained");
		event(id, "7", true, image("/img/passcomplaint/" + o.get("orderid") + ".png", 0xd04040));
	}

	/** The passenger cancels (state 20 with the order id, or the passer id before the driver accepted). */
	public synchronized void cancel(String id) {
		Map<String, String> o = orderFor(id);
		if (o != null) {
			o.put("status", "cancelled");
			event(id, "20", true, "");
		} else {
			Map<String, String> p = passengers.get(id);
			p.put("status", "cancelled");
			push(p.get("userid"), "20", id, "");
		}
	}

	/**
	 * A field of the order (id: order id or passer id), or null: orderid, userid, passerid, virtual, status
	 * (accepted/boarded/charging/settled/cancelled/complained/passcomplained), prerate, startprice, price,
	 * getontime, from, to, receiptid, complaintid, complainttype, content. Before the driver accepted, the
	 * passer id reads the ride request: status offered/refused/cancelled, passname, to, telno, lat, lng.
	 */
	public synchronized String order(String id, String field) {
		Map<String, String> o = orderFor(id);
		o = o != null ? o : passengers.get(id);
		return o == null ? null : o.get(field);
	}

	/** The last charging snapshot the driver uploaded for the order (setcharging or settlements params), or null. */
	public synchronized Map<String, String> lastCharging(String id) {
		Map<String, String> o = orderFor(id);
		return o == null ? null : charges.get(o.get("orderid"));
	}

	/** A settled trip of the driver at the given time; returns the receipt id. */
	public synchronized String addReceipt(String userId, long time, double amount, boolean cash) {
		String code = city(drivers.get(userId).get("citycode"))[0];
		List<String> names = new ArrayList<String>();
		for (String[] poi : pois) {
			if (poi[0].equals(code)) {
				names.add(poi[1]);
			}
		}
		Map<String, String> trip = new HashMap<String, String>();
		trip.put("geton", names.get(0));
		trip.put("getoff", names.get(names.size() - 1));
		trip.put("price", "2.3");
		trip.put("waittime", "60");
		trip.put("mileage", num(amount * 400));
		trip.put("speed", "28.8");
		trip.put("timecon", String.valueOf(Math.round(amount * 50)));
		trip.put("rate", "1.0");
		trip.put("saving", "0");
		return newReceipt(userId, "", time, amount, cash, trip).get("receiptid");
	}

	/** A field of a receipt: userid, orderid, time, amount, card, cash, geton, getoff, price, ..., payment, memo. */
	public synchronized String receipt(String receiptId, String field) {
		Map<String, String> r = receipts.get(receiptId);
		return r == null ? null : r.get(field);
	}

	/** Events queued for the driver's next polls. */
	public synchronized int pendingEvents(String userId) {
		Deque<String[]> queue = events.get(userId);
		return queue == null ? 0 : queue.size();
	}

	// ------------------------------------------------------------------ helpers for Api

	String nextId(String prefix) {
		return prefix + (++seq);
	}

	Map<String, String> newDriver(String telno, String cityCode) {
		String id = nextId("D");
		Map<String, String> d = new HashMap<String, String>();
		d.put("userid", id);
		d.put("telno", telno);
		d.put("citycode", cityCode);
		d.put("duty", "off");
		d.put("isauth", "0");
		d.put("needinvite", "0");
		for (String key : new String[] { "carplate", "bank", "subbank", "cardno", "name" }) {
			d.put(key, "");
		}
		d.put("image", image("/img/driver/" + id + "/licence.png", 0x808080));
		d.put("image2", image("/img/driver/" + id + "/qualification.png", 0xa0a0a0));
		drivers.put(id, d);
		return d;
	}

	Map<String, String> newReceipt(String userId, String orderId, long time, double amount, boolean cash,
			Map<String, String> trip) {
		Map<String, String> r = new HashMap<String, String>(trip);
		String id = nextId("R");
		r.put("receiptid", id);
		r.put("userid", userId);
		r.put("orderid", orderId);
		r.put("time", String.valueOf(time));
		r.put("amount", num(amount));
		r.put("card", cash ? "0" : num(amount));
		r.put("cash", cash ? num(amount) : "0");
		r.put("payment", cash ? "现金" : "网上支付");
		r.put("memo", "为乘客节省" + trip.get("saving") + "元");
		receipts.put(id, r);
		return r;
	}

	/** Stores a solid PNG at the path (once) and returns its URL. */
	String image(String path, int rgb) {
		if (!images.containsKey(path)) {
			byte[] png = pngs.get(rgb);
			if (png == null) {
				png = Wire.png(rgb);
				pngs.put(rgb, png);
			}
			images.put(path, png);
		}
		return BASE + path;
	}

	void push(String userId, String state, String value, String image) {
		Deque<String[]> queue = events.get(userId);
		if (queue == null) {
			queue = new ArrayDeque<String[]>();
			events.put(userId, queue);
		}
		queue.add(new String[] { state, value, image });
	}

	private void event(String id, String state, boolean withOrderId, String image) {
		Map<String, String> o = requireOrder(id);
		push(o.get("userid"), state, withOrderId ? o.get("orderid") : "", image);
	}

	private Map<String, String> requireOrder(String id) {
		Map<String, String> o = orderFor(id);
		if (o == null) {
			throw new IllegalStateException("no order for " + id + " (the driver has not accepted it)");
		}
		return o;
	}

	/** The order by its id, or the order made for a passer id; null when there is none. */
	Map<String, String> orderFor(String id) {
		if (orders.containsKey(id)) {
			return orders.get(id);
		}
		Map<String, String> p = passengers.get(id);
		return p == null || p.get("orderid") == null ? null : orders.get(p.get("orderid"));
	}

	String[] cityAt(double lat, double lng) {
		for (String[] c : cities) {
			if (lat >= dbl(c[3]) && lng >= dbl(c[4]) && lat <= dbl(c[5]) && lng <= dbl(c[6])) {
				return c;
			}
		}
		return null;
	}

	/** The city with that code, else the first city. */
	String[] city(String code) {
		for (String[] c : cities) {
			if (c[0].equals(code)) {
				return c;
			}
		}
		return cities.get(0);
	}

	String[] nearestPoi(String cityCode, double lat, double lng) {
		String[] best = null;
		for (String[] poi : pois) {
			if (poi[0].equals(cityCode) && (best == null
					|| metres(lat, lng, dbl(poi[2]), dbl(poi[3])) < metres(lat, lng, dbl(best[2]), dbl(best[3])))) {
				best = poi;
			}
		}
		return best;
	}

	/** Where a point lies from a POI, in the words a pickup description uses. */
	static String side(String[] poi, double lat, double lng) {
		double dLat = lat - dbl(poi[2]);
		double dLng = (lng - dbl(poi[3])) * Math.cos(Math.toRadians(lat));
		if (Math.abs(dLat) < 0.0005 && Math.abs(dLng) < 0.0005) {
			return "";
		}
		return Math.abs(dLat) > Math.abs(dLng) ? (dLat > 0 ? "北侧" : "南侧") : (dLng > 0 ? "东侧" : "西侧");
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371000 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** A number as the parsers read it: at most two decimals, no exponent ("25", "12.5"). */
	static String num(double v) {
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			return "0";
		}
		java.math.BigDecimal d = java.math.BigDecimal.valueOf(v).setScale(2, java.math.RoundingMode.HALF_UP);
		return d.stripTrailingZeros().toPlainString();
	}

	private static List<String[]> table(Path file) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				rows.add(line.trim().split("\\|", -1));
			}
		}
		return rows;
	}
}
