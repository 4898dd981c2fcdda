/*
 * Stands in for the app's payment platform server, which can't be had: the servlets under Const.url,
 * the bf server under Const.bfpostURL ("/bf/"), the version check at Const.updateUrl ("/update"), the
 * banner images under http://Const.image/RBGroupManager/bg/<barnd>/ and the update download. Plain JDK
 * HTTP on 127.0.0.1; state in memory; seed data (banks, provinces, cities, current version, the cards the
 * issuer knows with their PINs, the merchants' fee rate) in
 * stubs/server/seed.json (directory: system property stubs.server.dir, default stubs/server).
 * SMS codes are printed on the console instead of being sent.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PaymentServer implements HttpHandler {
	static final String VERIFIED = "已认证激活", UNVERIFIED = "未认证";
	/** Fields the app URL-encodes itself before HttpUtils encodes the form: decoded once more. */
	private static final String[] PRE_ENCODED = { "name", "saruName", "zhihang", "lianhanghao", "bankName",
			"image", "shenfenz", "shenfenf", "shenfenq", "yinhangka" };
	private static final String[] PHOTOS = { "shenfenz", "shenfenf", "shenfenq", "yinhangka" };
	private static final String[] PHOTO_NAMES = { "身份证正面照片", "身份证反面照片", "银行卡照片", "手持身份证照片" };
	/** Consumes of one card in one day after which the platform answers 96 (setCardDayLimit). */
	private int cardDayLimit = 20;

	private final HttpServer http;
	private final ExecutorService pool;
	private final File dir;
	private final Seed seed;
	private final Gson gson = new Gson();
	private final Random rnd = new SecureRandom();
	private final Map<String, Merchant> byPhone = new LinkedHashMap<String, Merchant>();
	private final Map<String, Merchant> bySaru = new HashMap<String, Merchant>();
	private final Map<String, String> codes = new HashMap<String, String>(); // phone#purpose -> code
	private final Map<String, String> lastCodes = new HashMap<String, String>(); // phone -> code
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private final Set<String> serials = new HashSet<String>(); // saru#pici#liushui already used
	private final List<Txn> txns = new ArrayList<Txn>();
	private final List<Txn> recharges = new ArrayList<Txn>();
	private final Map<String, String[]> signatures = new HashMap<String, String[]>(); // ref -> {date, base64}
	private int merchantSeq, refSeq;

	private PaymentServer(int port) throws IOException {
		dir = new File(System.getProperty("stubs.server.dir", "stubs/server"));
		Reader r = Files.newBufferedReader(new File(dir, "seed.json").toPath(), StandardCharsets.UTF_8);
		try {
			seed = gson.fromJson(r, Seed.class);
		} finally {
			r.close();
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		pool = Executors.newCachedThreadPool(run -> {
			Thread t = new Thread(run, "PaymentServer");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static PaymentServer start(int port) {
		try {
			return new PaymentServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		PaymentServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("PaymentServer listening on " + s.baseUrl() + "/ (bf: " + s.baseUrl() + "/bf/, update: "
				+ s.baseUrl() + "/update)");
	}

	// ---------------------------------------------------------------- what tests may read or set

	/** How many consumes one card may make in a day before the platform answers 96. */
	public synchronized void setCardDayLimit(int limit) {
		cardDayLimit = limit;
	}

	/** A card the issuer knows, with its PIN ("" = a card without PIN). */
	public synchronized void seedCard(String pan, String pin) {
		seed.cards.put(pan, pin);
	}

	/** The last SMS code sent to the phone (registration, reset or an order step), or null. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	/** The merchant registered under this phone or merchant number (saru), or null. */
	public synchronized Merchant merchant(String phoneOrSaru) {
		Merchant m = byPhone.get(phoneOrSaru);
		return m != null ? m : bySaru.get(phoneOrSaru);
	}

	/** Registers a merchant directly, with settlement card and branch; verified or not yet. */
	public synchronized Merchant seedMerchant(String phone, String password, boolean verified) {
		Merchant m = newMerchant(phone, password, "测试商户", "110101199003077774", "6222021234567890128",
				seed.banks.get(0).get("bankId"), null, null, null);
		if (verified) {
			m.branch = "测试支行";
			m.state = VERIFIED;
		}
		return m;
	}

	/** As above, with card-reader (offline) takings of offlineFen already on the merchant's balance. */
	public synchronized Merchant seedMerchant(String phone, String password, boolean verified, long offlineFen) {
		Merchant m = seedMerchant(phone, password, verified);
		m.offline = offlineFen;
		return m;
	}

	/** Every transaction recorded, oldest first: consumes (type 收款) and withdrawals (type 提现). */
	public synchronized List<Txn> transactions() {
		return Collections.unmodifiableList(new ArrayList<Txn>(txns));
	}

	/** Records a card payment of the signed-in merchant (for history tests), with its signature image if not null. */
	public synchronized Txn seedPayment(String phone, long fen, byte[] signature) {
		Merchant m = byPhone.get(phone);
		String pan = "6222021234567894";
		Txn t = new Txn(newRef(), m, m.pici, String.format("%06d", txns.size() + 1), pan, "2812", auth(), c44(pan),
				"刷卡收款", "收款", fen);
		txns.add(t);
		m.offline += fen;
		if (signature != null)
			signatures.put(t.ref, new String[] { t.time.substring(0, 10), Base64.getEncoder().encodeToString(signature) });
		return t;
	}

	/** Game recharges accepted, oldest first (card = the game uid). */
	public synchronized List<Txn> recharges() {
		return Collections.unmodifiableList(new ArrayList<Txn>(recharges));
	}

	/** The signature image stored for a reference number, or null. */
	public synchronized byte[] signature(String cankaohao) {
		String[] s = signatures.get(cankaohao);
		return s == null ? null : Base64.getDecoder().decode(s[1]);
	}

	/** The version the update check answers (seeded with the app's own); needUpdate 1 = forced. */
	public synchronized void setVersion(String version, int needUpdate) {
		seed.version = version;
		seed.needUpdate = needUpdate;
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		try {
			if (path.matches("/RBGroupManager/bg/[^/]*/0[1-4]\\.png")) {
				body = Files.readAllBytes(new File(dir, "banners/" + path.substring(path.length() - 6)).toPath());
				type = "image/png";
			} else if (path.equals("/download/" + seed.apk)) {
				body = Files.readAllBytes(new File(dir, seed.apk).toPath());
				type = "application/vnd.android.package-archive";
			} else {
				Map<String, String> p = form(ex);
				Object r;
				synchronized (this) {
					r = route(path, p);
				}
				if (r == null) {
					status = 404;
					body = new byte[0];
				} else {
					if (r instanceof String)
						type = "text/plain;charset=UTF-8";
					body = (r instanceof String ? (String) r : gson.toJson(r)).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The form (query and body), URL-decoded once; the fields the app pre-encodes once more. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		String q = ex.getRequestURI().getRawQuery();
		Map<String, String> p = new HashMap<String, String>();
		for (String s : ((q == null ? "" : q) + "&" + buf.toString("UTF-8")).split("&")) {
			int i = s.indexOf('=');
			if (!s.isEmpty())
				p.put(dec(i < 0 ? s : s.substring(0, i)), i < 0 ? "" : dec(s.substring(i + 1)));
		}
		for (String k : PRE_ENCODED)
			if (p.get(k) != null)
				p.put(k, dec(p.get(k)));
		if (p.get("accountName") != null && p.get("accountName").contains("%"))
			p.put("accountName", dec(p.get("accountName")));
		return p;
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private Object route(String path, Map<String, String> p) {
		switch (path) {
		case "/SignInServlet":
			return signIn(p);
		case "/GetCodeServlet":
			return getCode(p);
		case "/RegisterServlet":
			return register(p);
		case "/WjpwdServlet":
			return resetPassword(p);
		case "/ModifyPass":
			return modifyPassword(p);
		case "/SaruLogoutServlet":
			return logout(p);
		case "/GetBankServlet":
			return banks(p);
		case "/GetStateServlet":
			return state(p);
		case "/NewAttestationServlet":
			return attest(p);
		case "/SaruQueryMoney":
			return balances(p);
		case "/SettleServlet":
			return withdraw(p, "结算提现", true);
		case "/T0lineCashServlet":
			return withdraw(p, "T0提现", false);
		case "/T1CashServlet":
			return withdraw(p, "T1提现", false);
		case "/GameRecharge":
			return gameRecharge(p);
		case "/BankCardConsumerWater":
			return water(p);
		case "/LoadImageServlet":
			return loadImage(p);
		case "/UpSinImage":
			return upImage(p, false);
		case "/ReUpSinImage":
			return upImage(p, true);
		case "/BBPosBankCardComsumerServlet":
		case "/BBPosBankICCardComsumerServlet":
		case "/ACLYPosBankCardComsumerServlet":
		case "/ACPosBankCardComsumerServlet":
		case "/XDLPosBankCardComsumerServlet":
		case "/BankCardComsumerServlet":
			return consume(p, p.get("passinfo") != null ? "passinfo" : "c52", 55);
		case "/TftBankCardConsumerServlet":
			return consume(p, "passinfo", 3);
		case "/T0UpOrderServlet":
			return t0Order(p);
		case "/T0BankCardConsumer":
			return t0Consume(p);
		case "/MBT1UpOrderBankCardConsumer":
			return quickOrder(p, "MB");
		case "/YBT1UpOrderBankCardConsumer":
			return quickOrder(p, "YB");
		case "/ZYT1UpOrderBankCardConsumer":
			return quickOrder(p, "ZY");
		case "/MBT1BankCardConsumer":
			return quickPay(p, "MB");
		case "/YBT1BankCardConsumer":
			return quickPay(p, "YB");
		case "/ZYT1BankCardConsumer":
			return quickPay(p, "ZY");
		case "/bf/upOrder/upOrder":
			return unionPayOrder(p);
		case "/bf/bankCard/check":
			return bankCheck(p);
		case "/bf/bankCard/updateBank":
			return bankUpdate(p);
		case "/update":
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			v.put("needUpdate", seed.needUpdate);
			v.put("url", baseUrl() + "/download/" + seed.apk);
			v.put("version", seed.version);
			return v;
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- merchants and session

	private Object signIn(Map<String, String> p) {
		Merchant m = byPhone.get(p.get("phone"));
		if (m == null || !m.password.equals(p.get("password")))
			return reply(1, "手机号或密码错误");
		m.batch++;
		m.pici = String.format("%06d", m.batch);
		m.key62 = hexRandom(16);
		m.random = hexRandom(8);
		m.signedIn = true;
		Map<String, Object> r = reply(0, "签到成功");
		r.put("saruNum", m.saru);
		r.put("termNum", m.term);
		r.put("lordnum", m.pici);
		r.put("iinvnum", "000000");
		r.put("random", m.random);
		r.put("key62", m.key62);
		r.put("renMark", VERIFIED.equals(m.state) ? "1" : "0");
		r.put("cankaohao", newRef());
		return r;
	}

	private Object getCode(Map<String, String> p) {
		String phone = p.get("phone"), type = p.get("type");
		if (!isPhone(phone))
			return reply(1, "手机号码格式不正确");
		if ("1".equals(type) && byPhone.containsKey(phone))
			return reply(1, "该手机号已注册");
		if ("2".equals(type) && !byPhone.containsKey(phone))
			return reply(1, "该手机号未注册");
		if (!"1".equals(type) && !"2".equals(type))
			return reply(1, "验证码类型错误");
		sendCode(phone, type);
		return reply(0, "验证码已发送,请注意查收");
	}

	private Object register(Map<String, String> p) {
		String phone = p.get("phone");
		if (!isPhone(phone))
			return reply(1, "手机号码格式不正确");
		if (byPhone.containsKey(phone))
			return reply(1, "该手机号已注册");
		if (!checkCode(phone, "1", p.get("code")))
			return reply(1, "短信验证码错误");
		if (empty(p.get("password")) || empty(p.get("accountName")))
			return reply(1, "请填写密码和姓名");
		if (!isIdCard(p.get("idCard")))
			return reply(1, "身份证号码不正确");
		if (!isPan(p.get("card")))
			return reply(1, "银行卡号不正确");
		if (find(seed.banks, p.get("bankId")) == null)
			return reply(1, "请选择开户银行");
		Province pr = empty(p.get("prodive")) ? null : province(p.get("prodive"));
		if (!empty(p.get("prodive")) && pr == null
				|| !empty(p.get("city")) && (pr == null || find(pr.cities, p.get("city")) == null))
			return reply(1, "开户省市不正确");
		newMerchant(phone, p.get("password"), p.get("accountName"), p.get("idCard"), p.get("card"), p.get("bankId"),
				p.get("prodive"), p.get("city"), p.get("sn"));
		codes.remove(phone + "#1");
		return reply(0, "注册成功");
	}

	private Object resetPassword(Map<String, String> p) {
		Merchant m = byPhone.get(p.get("phone"));
		if (m == null)
			return reply(1, "该手机号未注册");
		if (!checkCode(m.phone, "2", p.get("code")))
			return reply(1, "短信验证码错误");
		if (p.get("idcard") == null || !p.get("idcard").equalsIgnoreCase(m.idCard))
			return reply(1, "身份证号码与注册信息不符");
		if (empty(p.get("password")))
			return reply(1, "请输入新密码");
		m.password = p.get("password");
		codes.remove(m.phone + "#2");
		return reply(0, "密码重置成功");
	}

	private Object modifyPassword(Map<String, String> p) {
		Merchant m = bySaru.get(p.get("saru"));
		if (m == null)
			return reply(1, "商户不存在");
		if (!m.password.equals(p.get("oldpass")))
			return reply(1, "原密码错误");
		if (empty(p.get("newpass")))
			return reply(1, "请输入新密码");
		m.password = p.get("newpass");
		return reply(0, "修改密码成功");
	}

	/** Ends the merchant's session (batch, key and random no longer valid). */
	private Object logout(Map<String, String> p) {
		Merchant m = bySaru.get(p.get("saru"));
		if (m == null)
			return reply(1, "商户不存在");
		if (!m.password.equals(p.get("password")))
			return reply(1, "密码错误");
		m.signedIn = false;
		return reply(0, "注销成功");
	}

	private Object banks(Map<String, String> p) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		if ("1".equals(p.get("mark")))
			for (Province pr : seed.provinces)
				out.add(entity(pr.bankId, pr.bankName));
		else if ("2".equals(p.get("mark"))) {
			Province pr = province(p.get("province_id"));
			if (pr != null)
				out.addAll(pr.cities);
		} else
			out.addAll(seed.banks);
		return out;
	}

	// ---------------------------------------------------------------- verification and bank branch

	private Object state(Map<String, String> p) {
		Merchant m = bySaru.get(p.get("saru"));
		if (m == null)
			return reply(1, "商户不存在");
		Map<String, Object> r = reply(0, m.state);
		r.put("error", m.error);
		return r;
	}

	/** Keeps the texts and photos; verified when all are there and every photo decodes as an image. */
	private Object attest(Map<String, String> p) {
		Merchant m = bySaru.get(p.get("saru"));
		if (m == null)
			return reply(1, "商户不存在");
		String reason = null;
		for (String k : new String[] { "saruName", "zhihang", "lianhanghao" }) {
			m.texts.put(k, p.get(k));
			if (empty(p.get(k)) && reason == null)
				reason = "saruName".equals(k) ? "缺少店铺名称" : "zhihang".equals(k) ? "缺少开户支行" : "缺少支行联行号";
		}
		for (int i = 0; i < PHOTOS.length; i++) {
			byte[] img = null;
			try {
				img = Base64.getMimeDecoder().decode(p.get(PHOTOS[i]));
			} catch (Exception e) {
			}
			if (img != null)
				m.images.put(PHOTOS[i], img);
			else
				m.images.remove(PHOTOS[i]);
			if (!isImage(img) && reason == null)
				reason = PHOTO_NAMES[i] + "缺失或无法识别";
		}
		if (!empty(p.get("zhihang")))
			m.branch = p.get("zhihang");
		m.state = reason == null ? VERIFIED : UNVERIFIED;
		m.error = reason;
		return reason == null ? reply(0, "认证成功," + VERIFIED) : reply(1, "认证未通过:" + reason);
	}

	private Object bankCheck(Map<String, String> p) {
		Merchant m = bySaru.get(p.get("saru"));
		if (m == null)
			return bf(1, "商户不存在");
		if (empty(m.branch))
			return bf(1, "请补充结算卡开户支行信息(卡号 " + mask(m.card) + ")");
		return bf(0, "结算卡信息完整");
	}

	private Object bankUpdate(Map<String, String> p) {
		Merchant m = bySaru.get(p.get("saru"));
		if (m == null)
			return bf(1, "商户不存在");
		if (empty(p.get("bankName")))
			return bf(1, "请输入开户支行");
		m.branch = p.get("bankName").trim();
		return bf(0, "保存成功");
	}

	// ---------------------------------------------------------------- balances and withdrawals

	private Object balances(Map<String, String> p) {
		Merchant m = bySaru.get(p.get("saru"));
		if (m == null) {
			Map<String, Object> r = reply(1, "商户不存在");
			r.put("state", "0");
			r.put("msg", "商户不存在");
			return r;
		}
		Map<String, Object> r = reply(0, "查询成功");
		r.put("state", "1");
		r.put("msg", "查询成功");
		r.put("full_name", m.name);
		r.put("cardNum", m.card);
		r.put("money", yuan(m.offline)); // 线下 T1
		r.put("money_true", yuan(m.offline));
		r.put("t0linemoney_true", yuan(m.offline)); // 线下 T0 可即提
		r.put("amount", yuan(m.online)); // 线上
		r.put("t1onlinemoney", yuan(m.online));
		r.put("amount_true", yuan(m.offline + m.online)); // 可提现合计
		r.put("settleT0lineMoney", yuan(m.offline + m.online));
		return r;
	}

	/** T0/T1 take from the card-reader (offline) takings; a settlement from all takings, offline first. */
	private Object withdraw(Map<String, String> p, String channel, boolean all) {
		Merchant m = bySaru.get(p.get("saru"));
		if (m == null || !m.signedIn)
			return reply(1, "商户未签到");
		long fen = fen(p.get("money"));
		if (fen <= 0)
			return reply(1, "提现金额不正确");
		if (fen > m.offline + (all ? m.online : 0))
			return reply(1, "可提现余额不足");
		long off = Math.min(fen, m.offline);
		m.offline -= off;
		m.online -= fen - off;
		txns.add(new Txn(newRef(), m, m.pici, "", m.card, "", "", "", channel, "提现", fen));
		return reply(0, channel + "申请已受理,金额" + yuan(fen) + "元");
	}

	private Object gameRecharge(Map<String, String> p) {
		Merchant m = bySaru.get(p.get("saru"));
		if (m == null || !m.signedIn)
			return reply(1, "商户未签到");
		String uid = p.get("uid"), money = p.get("money");
		if (empty(uid) || fen(money) <= 0)
			return reply(1, empty(uid) ? "请输入游戏账号" : "充值金额不正确");
		if (p.get("md5") == null || !p.get("md5").equalsIgnoreCase(md5(uid + money + m.saru + m.random)))
			return reply(1, "签名校验失败");
		recharges.add(new Txn(newRef(), m, m.pici, "", uid, "", "", "", "游戏充值", "充值", fen(money)));
		return reply(0, "充值成功");
	}

	// ---------------------------------------------------------------- history and signatures

	/** type 1 = 收款 (payments), 2 = 提现 (withdrawals), anything else (3) = all; newest first. */
	private Object water(Map<String, String> p) {
		String saru = p.get("saru"), type = p.get("type");
		int page = Math.max(1, intOr(p.get("page"), 1)), count = Math.min(100, Math.max(1, intOr(p.get("count"), 20)));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		int skip = (page - 1) * count;
		for (int i = txns.size() - 1; i >= 0 && rows.size() < count; i--) {
			Txn t = txns.get(i);
			if (!t.saru.equals(saru) || "1".equals(type) && !"收款".equals(t.type)
					|| "2".equals(type) && !"提现".equals(t.type) || skip-- > 0)
				continue;
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("TypeName", mask(t.card));
			row.put("tradeTime", t.time);
			row.put("Amt", yuan(t.fen));
			try {
				row.put("myChannel", URLEncoder.encode(t.channel, "UTF-8"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			row.put("type", t.type);
			row.put("comm", yuan(new BigDecimal(seed.merchantRate).multiply(BigDecimal.valueOf(t.fen))
					.setScale(0, RoundingMode.HALF_UP).longValue()));
			row.put("order", t.ref);
			row.put("pici", t.pici);
			row.put("liushui", t.liushui);
			row.put("c14", t.expiry);
			row.put("c38", t.auth);
			row.put("c44", t.c44);
			rows.add(row);
		}
		Map<String, Object> r = reply(0, "查询成功");
		r.put("jsonAry", rows);
		return r;
	}

	private Object loadImage(Map<String, String> p) {
		String[] s = signatures.get(p.get("cankaohao"));
		return s != null && s[0].equals(p.get("date")) ? s[1] : "";
	}

	/** A signature for a recorded transaction or an order; the re-sign names the trade date. */
	private Object upImage(Map<String, String> p, boolean again) {
		String ref = p.get("cankaohao"), date = null;
		for (Txn t : txns)
			if (t.ref.equals(ref))
				date = t.time.substring(0, 10);
		for (Order o : orders.values())
			if (o.ref.equals(ref))
				date = o.date;
		if (date == null)
			return reply(1, "交易不存在");
		if (again && !date.equals(p.get("date")))
			return reply(1, "交易日期不符");
		byte[] img = null;
		try {
			img = Base64.getMimeDecoder().decode(p.get("image"));
		} catch (Exception e) {
		}
		if (!isImage(img))
			return reply(1, "签名图片无效");
		signatures.put(ref, new String[] { date, Base64.getEncoder().encodeToString(img) });
		return reply(0, "上传成功");
	}

	// ---------------------------------------------------------------- card consumes

	/**
	 * A card-reader consume: the session (saru, term, pici), a new 6-digit serial, the amount (yuan),
	 * the card (CardData.read: track 2 / field 55 / c2 / c14 / 5F24 agreeing, not expired, amount equal
	 * to 9F02 and currency 5F2A yuan, 0156, when sent) and the PIN block (the PIN field, else tag 99 of
	 * field 55) under one of the keys this payment shares with the server (its passwordRandom or
	 * workKey, the session's key62, or the PIN key the platform holds for the reader named by psamNo),
	 * built on the card's PAN, carrying the PIN of the card as seed.json (or seedCard) gives it;
	 * unknown cards are refused.
	 */
	private Object consume(Map<String, String> p, String pinField, int pinCode) {
		Merchant m = session(p, true);
		if (m == null)
			return reply(97, "终端未签到或签到已失效,请重新签到");
		if (!VERIFIED.equals(m.state))
			return reply(58, "商户未通过实名认证");
		Object bad = serialAndAmount(m, p);
		if (bad != null)
			return bad;
		long fen = fen(p.get("money"));
		// An audio-jack reader sends track 2 encrypted under its work key, the session's key62.
		String track = CardData.decrypt(p.get("twoTrack"), m.key62);
		if (CardData.track(p.get("twoTrack")) == null && CardData.track(track) != null)
			p.put("twoTrack", track);
		CardData c;
		try {
			c = CardData.read(p);
		} catch (IllegalArgumentException e) {
			return reply(14, e.getMessage());
		}
		String known = seed.cards.get(c.pan);
		if (known == null)
			return reply(14, "无效卡号");
		if (expired(c.expiry))
			return reply(54, "卡片已过期");
		if (c.icAmount >= 0 && c.icAmount != fen)
			return reply(13, "金额与IC卡数据不符");
		if (c.icCurrency != null && !"0156".equals(c.icCurrency))
			return reply(13, "IC卡数据的交易币种不是人民币");
		String pin = empty(p.get(pinField)) && c.pinBlock != null ? c.pinBlock : p.get(pinField);
		String[] keys = { p.get("passwordRandom"), p.get("workKey"), m.key62, seed.readerKeys.get(p.get("psamNo")) };
		if (empty(pin) || "null".equals(pin)) {
			if (!known.isEmpty())
				return reply(55, "密码错误");
			if (c.needsPin())
				return reply(55, "该卡需要输入密码");
		} else if (!known.equals(CardData.pin(pin, c.pan, keys)))
			return reply(pinCode, "密码错误");
		int today = 0;
		String day = now().substring(0, 10);
		for (Txn t : txns)
			if (t.card.equals(c.pan) && "收款".equals(t.type) && t.time.startsWith(day))
				today++;
		if (today >= cardDayLimit)
			return reply(96, "该卡今日交易次数已达上限");
		serials.add(m.saru + "#" + m.pici + "#" + p.get("liushui"));
		m.offline += fen;
		return paid(new Txn(newRef(), m, m.pici, p.get("liushui"), c.pan, c.expiry, auth(), c44(c.pan),
				"刷卡收款", "收款", fen));
	}

	private Object t0Order(Map<String, String> p) {
		Merchant m = session(p, false);
		if (m == null)
			return reply(97, "终端未签到或签到已失效,请重新签到");
		if (!isPhone(p.get("phone")))
			return reply(1, "手机号码格式不正确");
		Object bad = serialAndAmount(m, p);
		if (bad != null)
			return bad;
		serials.add(m.saru + "#" + m.pici + "#" + p.get("liushui"));
		Order o = new Order(m.term + m.pici + p.get("liushui"), fen(p.get("money")));
		orders.put("T0:" + m.saru + ":" + p.get("liushui"), o);
		return reply(0, "下单成功");
	}

	/** Pays a T0 order (order = its serial) with the card number the app sends as twoTrack. */
	private Object t0Consume(Map<String, String> p) {
		Merchant m = session(p, false);
		if (m == null)
			return reply(97, "终端未签到或签到已失效,请重新签到");
		Order o = orders.get("T0:" + m.saru + ":" + p.get("order"));
		if (o == null || o.paid)
			return reply(12, "订单不存在或已支付");
		if (!isPan(p.get("twoTrack")))
			return reply(14, "卡号不正确");
		o.paid = true;
		m.online += o.fen;
		return paid(new Txn(o.ref, m, m.pici, p.get("liushui"), p.get("twoTrack"), p.get("validate"), auth(),
				c44(p.get("twoTrack")), "手动T0收款", "收款", o.fen));
	}

	/** MB/YB/ZY order step: checks the card data, keeps the order and sends its code to the phone. */
	private Object quickOrder(Map<String, String> p, String kind) {
		Merchant m = session(p, true);
		if (m == null)
			return reply(97, "终端未签到或签到已失效,请重新签到");
		if (!isPhone(p.get("phone")))
			return reply(1, "手机号码格式不正确");
		String card = p.get("bankCard"), validate = p.get("validate");
		if (!isPan(card))
			return reply(14, "银行卡号不正确");
		if (validate == null || !validate.matches("\\d{2}(0[1-9]|1[0-2])") || expired(validate))
			return reply(54, "有效期不正确");
		if (p.get("cvv2") == null || !p.get("cvv2").matches("\\d{3}"))
			return reply(1, "CVN2不正确");
		if (empty(p.get("name")) || !isIdCard(p.get("certno")))
			return reply(1, "请填写持卡人姓名和身份证号");
		Object bad = serialAndAmount(m, p);
		if (bad != null)
			return bad;
		serials.add(m.saru + "#" + m.pici + "#" + p.get("liushui"));
		String ref = "ZY".equals(kind) ? newRef() : !empty(p.get("orderid")) ? p.get("orderid")
				: m.term + m.pici + p.get("liushui");
		Order o = new Order(ref, fen(p.get("money")));
		o.card = card;
		o.expiry = validate;
		o.cvv2 = p.get("cvv2");
		o.code = sendCode(p.get("phone"), ref);
		orders.put(kind + ":" + m.saru + ":" + ("YB".equals(kind) ? p.get("liushui") : ref), o);
		return reply("ZY".equals(kind) ? 89 : 0, ref);
	}

	/** MB/YB/ZY pay step: the order, its amount and the SMS code (MB: check, plus expiry and CVN2). */
	private Object quickPay(Map<String, String> p, String kind) {
		Merchant m = session(p, true);
		if (m == null)
			return reply(97, "终端未签到或签到已失效,请重新签到");
		Order o = orders.get(kind + ":" + m.saru + ":" + p.get("orderid"));
		if (o == null || o.paid)
			return reply(12, "订单不存在或已支付");
		if (fen(p.get("money")) != o.fen)
			return reply(13, "金额与订单不符");
		if (!o.code.equals("MB".equals(kind) ? p.get("check") : p.get("validate")))
			return reply(1, "验证码错误");
		if ("MB".equals(kind) && (!o.expiry.equals(p.get("validate")) || !o.cvv2.equals(p.get("cvv2"))))
			return reply(1, "有效期或CVN2与订单不符");
		if (p.get("liushui") == null || !p.get("liushui").matches("\\d{6}"))
			return reply(12, "流水号不正确");
		o.paid = true;
		m.online += o.fen;
		return paid(new Txn(o.ref, m, m.pici, p.get("liushui"), o.card, o.expiry, auth(), c44(o.card), "快捷支付",
				"收款", o.fen));
	}

	/** UnionPay plug-in order: orderNum = term + batch + serial of a signed-in terminal; answers the tn. */
	private Object unionPayOrder(Map<String, String> p) {
		String n = p.get("orderNum");
		Merchant m = null;
		if (n != null && n.matches("\\d{8}\\d{6}\\d{6}"))
			for (Merchant x : byPhone.values())
				if (x.signedIn && x.term.equals(n.substring(0, 8)) && x.pici.equals(n.substring(8, 14)))
					m = x;
		if (m == null)
			return bf(1, "订单号无效或终端未签到");
		long fen = fen(p.get("money"));
		if (fen <= 0)
			return bf(1, "金额不正确");
		String tn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%07d", ++refSeq);
		orders.put("BF:" + tn, new Order(n, fen));
		return bf(0, tn);
	}

	// ---------------------------------------------------------------- helpers

	private Merchant newMerchant(String phone, String password, String name, String idCard, String card,
			String bankId, String province, String city, String sn) {
		Merchant m = new Merchant();
		merchantSeq++;
		m.phone = phone;
		m.password = password;
		m.name = name;
		m.idCard = idCard;
		m.card = card;
		m.bankId = bankId;
		m.province = province;
		m.city = city;
		m.sn = sn;
		m.saru = "89810005812" + String.format("%04d", merchantSeq);
		m.term = String.format("6%07d", merchantSeq);
		byPhone.put(phone, m);
		bySaru.put(m.saru, m);
		return m;
	}

	/** The signed-in merchant whose saru, pici (and term) the request carries, or null. */
	private Merchant session(Map<String, String> p, boolean withTerm) {
		Merchant m = bySaru.get(p.get("saru"));
		return m == null || !m.signedIn || !m.pici.equals(p.get("pici"))
				|| withTerm && !m.term.equals(p.get("term")) ? null : m;
	}

	/** Refusal for a malformed or repeated serial or an amount that is not a positive yuan amount. */
	private Object serialAndAmount(Merchant m, Map<String, String> p) {
		String liushui = p.get("liushui");
		if (liushui == null || !liushui.matches("\\d{6}"))
			return reply(12, "流水号不正确");
		if (serials.contains(m.saru + "#" + m.pici + "#" + liushui))
			return reply(94, "重复交易");
		if (fen(p.get("money")) <= 0)
			return reply(13, "交易金额不正确");
		return null;
	}

	/** Records the payment and answers with the receipt fields. */
	private Object paid(Txn t) {
		txns.add(t);
		Map<String, Object> r = reply(0, "交易成功");
		r.put("cankaohao", t.ref);
		r.put("c2", t.card);
		r.put("c14", t.expiry);
		r.put("c38", t.auth);
		r.put("c44", t.c44);
		r.put("c11", t.liushui);
		r.put("c4", String.valueOf(t.fen));
		r.put("c12", t.time.substring(11).replace(":", ""));
		r.put("c13", t.time.substring(5, 10).replace("-", ""));
		r.put("c37", t.ref);
		r.put("c41", t.term);
		r.put("c42", t.saru);
		return r;
	}

	private String sendCode(String phone, String purpose) {
		String code = String.format("%06d", rnd.nextInt(1000000));
		codes.put(phone + "#" + purpose, code);
		lastCodes.put(phone, code);
		System.out.println("PaymentServer SMS to " + phone + ": " + code);
		return code;
	}

	private boolean checkCode(String phone, String purpose, String code) {
		return code != null && code.equals(codes.get(phone + "#" + purpose));
	}

	private Province province(String id) {
		for (Province pr : seed.provinces)
			if (pr.bankId.equals(id))
				return pr;
		return null;
	}

	private static Map<String, String> find(List<Map<String, String>> list, String id) {
		for (Map<String, String> e : list)
			if (e.get("bankId").equals(id))
				return e;
		return null;
	}

	private static Map<String, String> entity(String id, String name) {
		Map<String, String> e = new LinkedHashMap<String, String>();
		e.put("bankId", id);
		e.put("bankName", name);
		return e;
	}

	private static Map<String, Object> reply(int code, String message) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("resultCode", code);
		r.put("message", message);
		return r;
	}

	private static Map<String, Object> bf(int code, String message) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("Errorcode", code);
		r.put("returnMessage", message);
		r.put("message", message);
		return r;
	}

	/** 12-digit reference number: yyMMdd and a 6-digit sequence. */
	private String newRef() {
		return new SimpleDateFormat("yyMMdd").format(new Date()) + String.format("%06d", ++refSeq % 1000000);
	}

	private String auth() {
		return String.format("%06d", rnd.nextInt(1000000));
	}

	/** Issuer (from the BIN) and acquirer institution codes, 11 characters each. */
	private String c44(String pan) {
		return "0" + pan.substring(0, 6) + "0000" + seed.acquirer;
	}

	private String hexRandom(int bytes) {
		byte[] b = new byte[bytes];
		rnd.nextBytes(b);
		return CardData.hex(b, 0, bytes);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static boolean expired(String yymm) {
		return yymm.compareTo(new SimpleDateFormat("yyMM").format(new Date())) < 0;
	}

	/** Yuan text ("12.34", "100") to fen; -1 when it is not an amount. */
	static long fen(String s) {
		if (s == null || !s.trim().matches("\\d{1,9}(\\.\\d{1,2})?"))
			return -1;
		return new BigDecimal(s.trim()).movePointRight(2).longValueExact();
	}

	static String yuan(long fen) {
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	private static String mask(String card) {
		return card == null || card.length() < 10 ? card : card.substring(0, 6) + "******" + card.substring(card.length() - 4);
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return CardData.hex(d, 0, d.length);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isImage(byte[] b) {
		try {
			return b != null && b.length > 0 && ImageIO.read(new ByteArrayInputStream(b)) != null;
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	private static boolean isPan(String s) {
		return s != null && s.matches("\\d{13,19}");
	}

	private static boolean isIdCard(String s) {
		return s != null && s.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int intOr(String s, int or) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return or;
		}
	}

	// ---------------------------------------------------------------- state

	/** A merchant as the server holds it; tests read it through the getters. */
	public static final class Merchant {
		String phone, password, name, idCard, card, bankId, province, city, sn, saru, term;
		String pici, key62, random, branch, state = UNVERIFIED, error;
		boolean signedIn;
		int batch;
		long offline, online; // fen: card-reader takings, online takings
		final Map<String, String> texts = new HashMap<String, String>();
		final Map<String, byte[]> images = new HashMap<String, byte[]>();

		public String getPhone() { return phone; }
		public String getPassword() { return password; }
		public String getSaru() { return saru; }
		public String getTerm() { return term; }
		public String getPici() { return pici; }
		public String getKey62() { return key62; }
		public String getRandom() { return random; }
		public boolean isSignedIn() { return signedIn; }
		public String getSn() { return sn; }
		/** Settlement bank, province and city ids chosen at registration. */
		public String getBankId() { return bankId; }
		public String getProvince() { return province; }
		public String getCity() { return city; }
		/** Verification state as GetStateServlet reports it, and the refusal reason. */
		public String getState() { return state; }
		public String getError() { return error; }
		/** Settlement card's bank branch (bankCard/updateBank or the verification's zhihang). */
		public String getBranch() { return branch; }
		public void setBranch(String branch) { this.branch = branch; }
		/** Verification texts: saruName, zhihang, lianhanghao. */
		public String getText(String key) { return texts.get(key); }
		/** Verification photos: shenfenz, shenfenf, shenfenq (bank card), yinhangka (hand-held ID card). */
		public byte[] getImage(String key) { return images.get(key); }
		/** Balances in fen: card-reader (offline) takings and online takings. */
		public long getOfflineFen() { return offline; }
		public long getOnlineFen() { return online; }
	}

	/** One recorded transaction (read-only). */
	public static final class Txn {
		public final String ref, saru, term, pici, liushui, card, expiry, auth, c44, channel, type, time;
		public final long fen;

		Txn(String ref, Merchant m, String pici, String liushui, String card, String expiry, String auth, String c44,
				String channel, String type, long fen) {
			this.ref = ref;
			this.saru = m.saru;
			this.term = m.term;
			this.pici = pici;
			this.liushui = liushui;
			this.card = card;
			this.expiry = expiry;
			this.auth = auth;
			this.c44 = c44;
			this.channel = channel;
			this.type = type;
			this.fen = fen;
			this.time = now();
		}
	}

	private static final class Order {
		final String ref, date;
		final long fen;
		String card, expiry, cvv2, code;
		boolean paid;

		Order(String ref, long fen) {
			this.ref = ref;
			this.fen = fen;
			this.date = now().substring(0, 10);
		}
	}

	private static final class Seed {
		String version, apk, acquirer, merchantRate; // merchantRate: the merchants' fee on each amount
		int needUpdate;
		List<Map<String, String>> banks;
		List<Province> provinces;
		Map<String, String> readerKeys; // reader serial (psamNo / CSN) -> its PIN key
		Map<String, String> cards; // PAN -> its PIN, the cards the issuer knows
	}

	private static final class Province {
		String bankId, bankName;
		List<Map<String, String>> cities;
	}
}
