// Stand-in for the app's own server (stubs/server, not the real one): accounts, SMS codes, tokens,
// the account rules for conversions, orders and feedback, all kept in memory.
package appserver;

import appserver.AppServer.ApiError;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import static appserver.AppServer.obj;

public class Accounts {
    static final int START_POINT = 0;
    static final long CODE_TTL_MS = 5 * 60 * 1000;
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final SecureRandom RANDOM = new SecureRandom();

    static class Account {
        final String mobile;
        boolean vip;
        String date = "";
        int point = START_POINT;

        Account(String mobile) { this.mobile = mobile; }

        /** VIP counts only until its date (yyyy-MM-dd) has passed; a blank date never expires. */
        synchronized boolean isVip() {
            try {
                return vip && (date.isEmpty() || !LocalDate.parse(date).isBefore(LocalDate.now()));
            } catch (RuntimeException e) {
                return vip;
            }
        }

        synchronized JSONObject identity() { return obj("mobile", mobile, "is_vip", isVip(), "date", date, "point", point); }
    }

    private record Code(String code, long time) { }

    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    final List<JSONObject> orders = Collections.synchronizedList(new ArrayList<>());
    final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<>());

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static void checkMobile(String mobile) {
        if (mobile == null || !MOBILE.matcher(mobile).matches()) throw new ApiError(400, "请输入正确的手机号");
    }

    /** Makes a 6-digit code and prints it: the console stands in for the SMS gateway. */
    void sendCode(String mobile) {
        checkMobile(mobile);
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(mobile, new Code(code, System.currentTimeMillis()));
        System.out.println("[sms] " + mobile + " code " + code);
    }

    String codeFor(String mobile) {
        Code c = codes.get(mobile);
        return c == null ? null : c.code();
    }

    /** Checks the code (good once), makes the account on first login and returns a fresh token. */
    String login(String mobile, String code) {
        checkMobile(mobile);
        Code c = codes.get(mobile);
        if (c == null || code == null || !c.code().equals(code.trim())) throw new ApiError(400, "验证码错误");
        if (!codes.remove(mobile, c)) throw new ApiError(400, "验证码错误");
        if (System.currentTimeMillis() - c.time() > CODE_TTL_MS) throw new ApiError(400, "验证码已过期，请重新获取");
        accounts.computeIfAbsent(mobile, Account::new);
        String token = randomHex(24);
        tokens.put(token, mobile);
        return token;
    }

    /** The account of a token, or null. */
    Account byToken(String token) {
        String mobile = token == null ? null : tokens.get(token);
        return mobile == null ? null : accounts.get(mobile);
    }

    Account existing(String mobile) {
        Account a = accounts.get(mobile);
        if (a == null) throw new IllegalArgumentException("no account for " + mobile);
        return a;
    }

    /**
     * The account rules for a conversion, in one place: 401 without a login, 1001 for a VIP
     * converter when the user is not a VIP, 1002 when a non-VIP user has no card left. With take
     * set, a non-VIP user's card is taken in the same step.
     */
    Account admit(String token, boolean vipConverter, boolean take) {
        Account a = byToken(token);
        if (a == null) throw new ApiError(401, "请先登录");
        synchronized (a) {
            boolean vip = a.isVip();
            if (vipConverter && !vip) throw new ApiError(1001, "该功能仅限VIP会员使用");
            if (!vip && a.point <= 0) throw new ApiError(1002, "转换卡已用完");
            if (take && !vip) a.point--;
        }
        return a;
    }

    /** Gives back the card of a conversion that failed on the server. */
    void refund(Account a) {
        synchronized (a) {
            if (!a.isVip()) a.point++;
        }
    }

    /** Records an order; nothing here marks it paid (billing stays a stand-in). */
    JSONObject addOrder(Account a, JSONObject goods, String paymentType) {
        JSONObject order = obj("order_no", System.currentTimeMillis() + randomHex(4), "mobile", a.mobile,
                "goods_id", goods.getIntValue("id"), "label", goods.getString("label"), "amount", goods.getString("price"),
                "payment_type", paymentType, "status", "unpaid", "created", System.currentTimeMillis());
        orders.add(order);
        return order;
    }

    void addFeedback(Account a, String uuid, String content, String contact) {
        if (content == null || content.isBlank()) throw new ApiError(400, "请填写反馈内容");
        feedback.add(obj("content", content.trim(), "contact", contact == null ? "" : contact.trim(),
                "mobile", a == null ? null : a.mobile, "uuid", uuid, "time", System.currentTimeMillis()));
    }
}
