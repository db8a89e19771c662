/*
 * Stand-in for the operator's account server: sign-in and registration, billing (balances, points,
 * charging) and call control (callback calls and meetings) for the app, spoken over the app's own
 * TCP framing (one request per connection, framed like com.calletec.util.SMRequest both ways).
 * Accounts live in memory. The starting accounts, lists and notes come from AccountServer.properties
 * beside this file (class path first, else stubs/java/stubs/ under the working folder).
 *
 * Run from the project folder:  java -cp target/classes stubs.AccountServer [port]
 * It listens on 127.0.0.1, port 9527 by default (the address in res/raw/param.xml).
 * In a test:  AccountServer server = AccountServer.start(0);  ... server.getPort() ...  server.stop();
 * Charges are answered unpaid until the test itself calls server.setChargeAccepted(true).
 */
package stubs;

import com.calletec.util.Attribute;
import com.calletec.util.RequestType;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

public class AccountServer {
	private static final String DATA = "AccountServer.properties";
	private static final Attribute[] TAGS = Attribute.values();
	private static final String EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";

	private static class Account {
		String name, pwd, mobile, email, country, transPhone, monthType, group;
		double balance, gift;
		int points;
		Set<String> business = new LinkedHashSet<String>();
		List<String> family = new ArrayList<String>(), messages = new ArrayList<String>();
	}

	private static class Group {
		String number, pwd;
		List<String> phones = new ArrayList<String>();
	}

	private final Properties data;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Group> groups = new HashMap<String, Group>();
	private final Map<String, Double> chargeCards = new HashMap<String, Double>();
	private final Random random = new Random();
	private long nextNumber;
	private volatile boolean chargeAccepted;
	private volatile String version, url;
	private final List<String> calls = new ArrayList<String>();
	private ServerSocket socket;
	private Thread acceptor;

	private AccountServer(Properties data) {
		this.data = data;
		nextNumber = Long.parseLong(data.getProperty("newAccount.firstNumber"));
		version = data.getProperty("software.version");
		url = data.getProperty("software.url");
		// number,password,mobile,balance,gift,points (an empty mobile makes a calling-card account)
		for (String entry : list("accounts")) {
			String[] f = entry.split(",", -1);
			Account a = newAccount(f[0], f[1], f[2].isEmpty() ? null : f[2], null);
			a.balance = Double.parseDouble(f[3]);
			a.gift = Double.parseDouble(f[4]);
			a.points = Integer.parseInt(f[5]);
		}
		// card number,password,amount
		for (String entry : list("chargeCards")) {
			String[] f = entry.split(",");
			chargeCards.put(f[0] + "," + f[1], Double.valueOf(f[2]));
		}
	}

	public static AccountServer start(int port) throws IOException {
		Properties p = new Properties();
		InputStream in = AccountServer.class.getResourceAsStream(DATA);
		if (in == null) {
			in = new FileInputStream("stubs/java/stubs/" + DATA);
		}
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			p.load(r);
		}
		final AccountServer s = new AccountServer(p);
		s.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		s.acceptor = new Thread(new Runnable() {
			public void run() {
				s.serve();
			}
		}, "AccountServer");
		s.acceptor.setDaemon(true);
		s.acceptor.start();
		return s;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	/** Billing: until this is set, every charge is answered unpaid. */
	public void setChargeAccepted(boolean accepted) {
		chargeAccepted = accepted;
	}

	/** The callback calls and meetings placed so far, each as "TYPE numbers" (the call records). */
	public synchronized List<String> getCalls() {
		return new ArrayList<String>(calls);
	}

	/** Overrides the data file's current software version and download URL; null keeps one. */
	public void setUpdate(String version, String url) {
		if (version != null) this.version = version;
		if (url != null) this.url = url;
	}

	/** Overrides one entry of the data file, e.g. "exchangeRules". */
	public void setData(String key, String value) {
		data.setProperty(key, value);
	}

	/** The call-transfer number and the monthly-package code an account holds, as "number,code". */
	public synchronized String getTransferAndMonth(String user) {
		Account a = accounts.get(user);
		return a.transPhone + "," + a.monthType;
	}

	public static void main(String[] args) throws Exception {
		AccountServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9527);
		System.out.println("AccountServer listening on 127.0.0.1:" + s.getPort());
		s.acceptor.join();
	}

	private void serve() {
		while (!socket.isClosed()) {
			try {
				final Socket c = socket.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						answer(c);
					}
				}, "AccountServer-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void answer(Socket c) {
		try (Socket s = c) {
			s.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] head = new byte[4];
			in.readFully(head);
			int total = (head[2] & 0xff) | (head[3] & 0xff) << 8;
			if ((head[0] & 0xff) != 0xd6 || total < 22) {
				throw new IOException("Not a request frame");
			}
			// After the 4 read bytes: type, 16 zero bytes, attributes, end byte.
			byte[] body = new byte[total - 4];
			in.readFully(body);
			int type = body[0] & 0xff;
			Map<Attribute, String> q = new EnumMap<Attribute, String>(Attribute.class);
			for (int i = 17; i < body.length - 1;) {
				int tag = body[i] & 0xff, len = (body[i + 1] & 0xff) | (body[i + 2] & 0xff) << 8;
				if (tag >= 1 && tag <= TAGS.length) {
					q.put(TAGS[tag - 1], new String(body, i + 3, len, StandardCharsets.UTF_8));
				}
				i += 3 + len;
			}
			Map<Attribute, String> r = new LinkedHashMap<Attribute, String>();
			int status = handle(type, q, r);
			s.getOutputStream().write(frame(type, status, r));
			s.getOutputStream().flush();
		} catch (IOException e) {
			// the app treats a broken connection as a network failure
		}
	}

	/** Same layout as SMRequest; the status, when there is one, goes first as one raw byte. */
	private static byte[] frame(int type, int status, Map<Attribute, String> r) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xd6);
		out.write(1);
		out.write(0);
		out.write(0);
		out.write(type);
		out.write(new byte[16], 0, 16);
		if (status >= 0) {
			out.write(Attribute.ReplayStatus.ordinal() + 1);
			out.write(1);
			out.write(0);
			out.write(status);
		}
		for (Map.Entry<Attribute, String> e : r.entrySet()) {
			byte[] v = e.getValue().getBytes(StandardCharsets.UTF_8);
			out.write(e.getKey().ordinal() + 1);
			out.write(v.length & 0xff);
			out.write(v.length >>> 8 & 0xff);
			out.write(v, 0, v.length);
		}
		out.write('l' + 1);
		byte[] b = out.toByteArray();
		b[2] = (byte) b.length;
		b[3] = (byte) (b.length >>> 8);
		return b;
	}

	/** Fills the reply attributes and returns the status code, or -1 for none. */
	private synchronized int handle(int code, Map<Attribute, String> q, Map<Attribute, String> r) {
		RequestType rt = null;
		String type = "";
		for (Field f : RequestType.class.getFields()) {
			try {
				if (f.getType() == RequestType.class && ((RequestType) f.get(null)).getType() == code) {
					rt = (RequestType) f.get(null);
					type = f.getName();
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		int ok = rt == null ? -1 : rt.getSuccessCode();
		Account a = accounts.get(q.get(Attribute.UserName));
		if (a != null && !a.pwd.equals(q.get(Attribute.UserPassword))) {
			a = null;
		}
		switch (type) {
		case "AUTO_REGISTER": {
			String mobile = q.get(Attribute.Mobile);
			if (!isPhone(mobile)) return 9;
			Account known = byMobile(mobile);
			if (known != null) {
				r.put(Attribute.UserName, known.name);
				return 148;
			}
			Account n = newAccount(null, null, mobile, q.get(Attribute.Country_Code));
			n.email = q.get(Attribute.UserEmail);
			r.put(Attribute.UserName, n.name);
			r.put(Attribute.UserPassword, n.pwd);
			return ok;
		}
		case "REQUEST_LOGIN":
			if (a == null) return 221;
			if (a.mobile == null) return 223;
			r.put(Attribute.UserName, a.name);
			r.put(Attribute.Mobile, a.mobile);
			r.put(Attribute.Country_Code, a.country);
			r.put(Attribute.Ip_voice_server, data.getProperty("voiceServer"));
			r.put(Attribute.User_type, data.getProperty("userType"));
			r.put(Attribute.Trans_Phone, data.getProperty("transPhone"));
			return ok;
		case "ACCOUNT_REGISTER": {
			Account card = accounts.get(q.get(Attribute.CardNo));
			if (card == null || !card.pwd.equals(q.get(Attribute.Cardpwd))) return 2;
			String mobile = q.get(Attribute.Mobile);
			if (!isPhone(mobile)) return 3;
			if (card.mobile != null) return 4;
			if (byMobile(mobile) != null) return 147;
			card.mobile = mobile;
			return ok;
		}
		case "CHANGE_BOUND": {
			if (a == null) return 47;
			String mobile = q.get(Attribute.NewMobile);
			if (!isPhone(mobile)) return 48;
			if (byMobile(mobile) != null && byMobile(mobile) != a) return 49;
			a.mobile = mobile;
			return ok;
		}
		case "CHANGE_PWD": {
			if (a == null) return 42;
			String pwd = q.get(Attribute.UserNewPassword);
			if (pwd == null || !pwd.equals(q.get(Attribute.UserNewPasswordConfirm))) return 43;
			if (!pwd.matches("\\w+")) return 44;
			a.pwd = pwd;
			return ok;
		}
		case "FIND_PWD": {
			String key = String.valueOf(q.get(Attribute.UserName));
			boolean byEmail = "2".equals(q.get(Attribute.Find_Pwd_way));
			for (Account x : accounts.values()) {
				if (key.equals(x.name) || key.equals(x.mobile) || key.equalsIgnoreCase(x.email)) {
					String to = byEmail ? x.email : x.mobile;
					if (to == null) return 103;
					r.put(Attribute.ReplayMessage, to);
					return ok;
				}
			}
			return 102;
		}
		case "QUERY_BALANCE":
			if (a == null) return 39;
			r.put(Attribute.UserBalance, money(a.balance));
			r.put(Attribute.GiftBalance, money(a.gift));
			return ok;
		case "QUERY_INTEGRAL":
			if (a == null) return 110;
			r.put(Attribute.UserIntegral, String.valueOf(a.points));
			r.put(Attribute.ExchangeChargesRule, data.getProperty("exchangeRules"));
			return ok;
		case "INTEGRAL_EXCHANGE": {
			if (a == null) return 112;
			String value = q.get(Attribute.UserIntegral);
			boolean rule = false;
			for (String entry : list("exchangeRules")) {
				rule |= entry.split(",")[0].equals(value);
			}
			if (!rule) return 113;
			if (a.points < Integer.parseInt(value)) return 114;
			a.points -= Integer.parseInt(value);
			r.put(Attribute.UserIntegral, String.valueOf(a.points));
			return ok;
		}
		case "FAVORABLE_ACTIVITY":
			if (a == null) return 135;
			r.put(Attribute.UserPromotionList, data.getProperty("promotions"));
			return ok;
		case "MASS_SEND":
			if (a == null) return 94;
			if (numbers(q.get(Attribute.Callees), "[,#]") == null) return 96;
			if (isEmpty(q.get(Attribute.Msg))) return 98;
			return ok;
		case "INTRO_FRIEND": {
			if (a == null) return 120;
			boolean byEmail = "2".equals(q.get(Attribute.Recommendation_Type));
			String friend = q.get(byEmail ? Attribute.Recommendation_Email : Attribute.RecommendationMobile);
			if (byEmail ? friend == null || !friend.matches(EMAIL) : !isPhone(friend)) return byEmail ? 122 : 121;
			for (Account x : accounts.values()) {
				if (friend.equals(x.mobile) || friend.equalsIgnoreCase(x.email)) return 179;
			}
			return ok;
		}
		case "CALL_CENTER":
			if (a == null) return 183;
			if (isEmpty(q.get(Attribute.User_message))) return 182;
			a.messages.add(q.get(Attribute.User_message));
			return ok;
		case "BUSINESS_INTRO": {
			String id = q.get(Attribute.UserBusiness);
			if (a == null || data.getProperty("business." + id + ".note") == null) return 213;
			r.put(Attribute.BusinessNote, data.getProperty("business." + id + ".note"));
			if ("7".equals(id)) {
				r.put(Attribute.Month_Type_List, data.getProperty("monthTypes"));
			}
			return ok;
		}
		case "USER_BUSINESS":
			if (a == null) return 124;
			r.put(Attribute.UserBusinessList, String.join(",", a.business));
			return ok;
		case "BUSINESS_ACTION": {
			if (a == null) return 116;
			String id = q.get(Attribute.UserBusiness), act = q.get(Attribute.UserBusinessAct);
			if (data.getProperty("business." + id + ".note") == null) return 117;
			if ("2".equals(act)) {
				if (!a.business.remove(id)) return 197;
				if ("4".equals(id)) a.transPhone = null;
				if ("7".equals(id)) a.monthType = null;
				return ok;
			}
			if (!"1".equals(act)) return 117;
			if (a.business.contains(id)) return 197;
			if ("4".equals(id)) {
				if (numbers(q.get(Attribute.Trans_Phone), "#") == null) return 118;
				a.transPhone = q.get(Attribute.Trans_Phone);
			}
			if ("7".equals(id)) {
				boolean known = false;
				for (String entry : list("monthTypes")) {
					known |= entry.split(",")[0].equals(q.get(Attribute.Month_Type));
				}
				if (!known) return 118;
				a.monthType = q.get(Attribute.Month_Type);
			}
			a.business.add(id);
			return ok;
		}
		case "QUERY_FAMILY":
			if (a == null) return 169;
			r.put(Attribute.Family_Phones, String.join(",", a.family));
			return ok;
		case "ADD_FAMILY_MEMBER": {
			if (a == null || !a.business.contains("2")) return 166;
			List<String> add = numbers(q.get(Attribute.Family_Phone), "#");
			if (add == null || a.family.size() + add.size() > 3) return 167;
			for (String p : add) {
				if (a.family.contains(p) || add.indexOf(p) != add.lastIndexOf(p)) return 211;
			}
			a.family.addAll(add);
			r.put(Attribute.Family_Phones, String.join(",", a.family));
			return ok;
		}
		case "CREATE_COMPANY": {
			if (a == null) return 171;
			if (a.group != null) return 172;
			Group g = new Group();
			g.number = String.valueOf(Long.parseLong(data.getProperty("firstGroupNumber")) + groups.size());
			g.pwd = digits(6);
			groups.put(g.number, g);
			a.group = g.number;
			a.business.add("3");
			r.put(Attribute.Group_Number, g.number);
			r.put(Attribute.Group_Pwd, g.pwd);
			return ok;
		}
		case "JOIN_COMPANY": {
			Group g = groups.get(q.get(Attribute.Group_Number));
			if (a == null || g == null) return 175;
			if (!g.pwd.equals(q.get(Attribute.Group_Pwd))) return 176;
			if (a.group != null) return 208;
			String phone = a.mobile != null ? a.mobile : a.name;
			if (g.phones.contains(phone)) return 211;
			if (g.phones.size() >= 10) return 214;
			g.phones.add(phone);
			a.group = g.number;
			r.put(Attribute.Group_Number, g.number);
			return ok;
		}
		case "QUERY_COMPANY_MEMBER": {
			if (a == null || a.group == null) return 178;
			Group g = groups.get(a.group);
			r.put(Attribute.Group_Number, g.number);
			r.put(Attribute.Group_Pwd, g.pwd);
			r.put(Attribute.Group_Phones, String.join(",", g.phones));
			return ok;
		}
		case "ADD_COMPANY_MEMBER": {
			if (a == null || a.group == null) return 200;
			Group g = groups.get(a.group);
			List<String> add = numbers(q.get(Attribute.Group_Phone), "#");
			if (add == null) return 201;
			for (String p : add) {
				if (g.phones.contains(p) || add.indexOf(p) != add.lastIndexOf(p)) return 211;
			}
			if (g.phones.size() + add.size() > 10) return 215;
			g.phones.addAll(add);
			r.put(Attribute.Group_Phones, String.join(",", g.phones));
			return ok;
		}
		case "WEBSITE_QUERY":
			r.put(Attribute.Business_Websites, data.getProperty("websites"));
			return ok;
		case "SOFT_UPDATE": {
			// The screens take success without a URL as "this version is current".
			String v = q.get(Attribute.Softwareversion);
			if (isEmpty(v)) return 105;
			if (!"Android".equalsIgnoreCase(q.get(Attribute.Phonemodel))) return 106;
			if (!v.replaceFirst("^[vV]", "").equals(version.replaceFirst("^[vV]", ""))) {
				r.put(Attribute.ReplayMessage, url);
			}
			return ok;
		}
		case "BEGIN_CALL":
		case "BEGIN_MEETING": {
			// CallService reads AdContent from every reply. BEGIN_CALL takes one number, BEGIN_MEETING
			// "#"-separated ones. The operator calls the user's mobile back first, so an account needs one.
			boolean call = type.equals("BEGIN_CALL");
			r.put(Attribute.AdContent, data.getProperty("adContent"));
			if (a == null) return call ? 23 : 29;
			List<String> to = numbers(q.get(call ? Attribute.Callee : Attribute.Callees), "#");
			if (to == null || call && to.size() > 1) return call ? 25 : 31;
			if (a.balance + a.gift <= 0) return call ? 24 : 30;
			if (a.mobile == null) return call ? 26 : 32;
			calls.add(type + " " + q.get(call ? Attribute.Callee : Attribute.Callees));
			return ok;
		}
		case "ACCOUNT_CHARGE": {
			Account u = accounts.get(q.get(Attribute.UserName));
			if (u == null) return 160;
			String card = q.get(Attribute.CardNo) + "," + q.get(Attribute.Cardpwd);
			Double amount = chargeCards.get(card);
			if (amount == null) return 35;
			if (amount <= 0) return 36;
			if (!chargeAccepted) return 161;
			u.balance += amount;
			chargeCards.put(card, 0.0);
			r.put(Attribute.UserBalance, money(u.balance));
			return ok;
		}
		case "AGENT_CHARGE": {
			Account u = accounts.get(q.get(Attribute.UserName));
			if (u == null) return 89;
			String pay = q.get(Attribute.PayMoney);
			if (pay == null || !pay.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(pay) <= 0) return 90;
			if (!chargeAccepted) return 162;
			u.balance += Double.parseDouble(pay);
			r.put(Attribute.UserBalance, money(u.balance));
			return ok;
		}
		default:
			// Read by the app as status 505 (unknown).
			r.put(Attribute.ReplayMessage, "Unsupported request type " + code);
			return -1;
		}
	}

	private Account newAccount(String name, String pwd, String mobile, String country) {
		Account a = new Account();
		while (name == null && accounts.containsKey(String.valueOf(nextNumber))) {
			nextNumber++;
		}
		a.name = name != null ? name : String.valueOf(nextNumber++);
		a.pwd = pwd != null ? pwd : digits(6);
		a.mobile = mobile;
		a.country = isEmpty(country) ? data.getProperty("countryCode") : country;
		a.balance = Double.parseDouble(data.getProperty("newAccount.balance"));
		a.gift = Double.parseDouble(data.getProperty("newAccount.gift"));
		a.points = Integer.parseInt(data.getProperty("newAccount.points"));
		accounts.put(a.name, a);
		return a;
	}

	private Account byMobile(String mobile) {
		for (Account a : accounts.values()) {
			if (mobile.equals(a.mobile)) return a;
		}
		return null;
	}

	private List<String> list(String key) {
		String v = data.getProperty(key, "");
		return v.isEmpty() ? new ArrayList<String>() : Arrays.asList(v.split(";"));
	}

	/** The non-empty pieces, or null when there are none or one is not all digits. */
	private static List<String> numbers(String s, String separator) {
		List<String> ret = new ArrayList<String>();
		for (String p : s == null ? new String[0] : s.split(separator)) {
			if (!p.isEmpty() && !p.matches("\\d+")) return null;
			if (!p.isEmpty()) ret.add(p);
		}
		return ret.isEmpty() ? null : ret;
	}

	private static boolean isPhone(String s) {
		return s != null && s.matches("\\+?\\d+");
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
