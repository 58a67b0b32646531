/*
 * Stand-in for the bus service's server, which can't be had here: a small HTTPS server on
 * 127.0.0.1 (JDK HttpsServer) with the endpoints the app calls under /brain. SMS codes, tokens,
 * sign-ins and coupons are kept in memory; answers are {"code":"200","message":…,"data":…},
 * with another code and a message for errors. The app reaches it only through its host setting.
 */
package com.example.busservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BusServer {
    /** sign-ins that earn one coupon */
    public static final int COUNT = 10;
    private static final String TOKEN_HEAD = "Bearer ";

    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> outbox = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Member> members = new HashMap<>();

    private static class Member {
        final JSONArray signList = new JSONArray();
        final JSONArray coupons = new JSONArray();
        final JSONArray log = new JSONArray();
    }

    private static class Failure extends Exception {
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * @param port 0 for any free port
     * @param keyStore a PKCS12 file holding the server's key for 127.0.0.1
     */
    public BusServer(int port, String keyStore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "BusServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/brain/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS outbox: the last code sent to this phone and not used yet. */
    public synchronized String lastAuthCode(String phone) {
        return outbox.get(phone);
    }

    /** Signs a member in as the login endpoint does and returns the Authorization value. */
    public synchronized String loginToken(String phone) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, phone);
        return TOKEN_HEAD + token;
    }

    /** Records a sign-in; the COUNT-th of a round earns a coupon, returned, and starts a new round. */
    public synchronized JSONObject recordSign(String phone, String signTime) {
        Member member = account(phone);
        JSONObject sign = new JSONObject();
        sign.put("signTime", signTime);
        member.signList.add(sign);
        if (member.signList.size() < COUNT) return null;
        member.signList.clear();
        JSONObject coupon = new JSONObject();
        coupon.put("couponName", "A店铺兑换券");
        coupon.put("couponCode", String.format("%08d", random.nextInt(100000000)));
        coupon.put("useStatus", 0);
        coupon.put("remark", "免费兑换面包一个");
        member.coupons.add(coupon);
        return coupon;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            Object data = answer(exchange);
            answer.put("code", "200");
            answer.put("message", "成功");
            answer.put("data", data);
        } catch (Failure failure) {
            answer.put("code", failure.code);
            answer.put("message", failure.getMessage());
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Object answer(HttpExchange exchange) throws IOException, Failure {
        String path = exchange.getRequestURI().getPath().substring("/brain/".length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject body = text.trim().startsWith("{") ? JSON.parseObject(text) : new JSONObject();
        switch (path) {
            case "bus/sso/getAuthCode": {
                String phone = required(query.get("telephone"), "请输入手机号码");
                String code = String.format("%06d", random.nextInt(1000000));
                outbox.put(phone, code);
                System.out.println("[SMS outbox] " + phone + ": 您的验证码是 " + code);
                JSONObject info = new JSONObject();
                info.put("mobile", phone);
                info.put("createTime", now());
                return info;
            }
            case "bus/sso/login": {
                String phone = required(query.get("telephone"), "请输入手机号码");
                String code = query.get("authCode");
                if (code == null || !code.equals(outbox.get(phone))) {
                    throw new Failure("400", "验证码错误");
                }
                outbox.remove(phone);
                return tokenData(loginToken(phone));
            }
            case "bus/sso/refreshToken":
                member(exchange);
                return tokenData(exchange.getRequestHeaders().getFirst("Authorization"));
            case "member/coupon/signList": {
                JSONObject list = new JSONObject();
                list.put("count", COUNT);
                list.put("signList", account(member(exchange)).signList);
                return list;
            }
            case "member/coupon/sign": {
                String phone = member(exchange);
                required(body.getString("busId"), "无效的车辆码");
                return recordSign(phone, now());
            }
            case "member/coupon/couponList":
                return account(member(exchange)).coupons;
            case "member/coupon/couponLog":
                return account(member(exchange)).log;
            case "member/coupon/couponUse": {
                Member member = account(member(exchange));
                String code = body.getString("couponCode");
                for (int i = 0; i < member.coupons.size(); i++) {
                    JSONObject coupon = member.coupons.getJSONObject(i);
                    if (coupon.getString("couponCode").equals(code)) {
                        if (coupon.getIntValue("useStatus") == 1) throw new Failure("400", "该券已兑换");
                        coupon.put("useStatus", 1);
                        member.log.add(coupon);
                        return null;
                    }
                }
                throw new Failure("400", "券码不存在");
            }
            default:
                throw new Failure("404", "接口不存在");
        }
    }

    private Member account(String phone) {
        return members.computeIfAbsent(phone, p -> new Member());
    }

    /** The phone of the member whose token is in the Authorization header. */
    private String member(HttpExchange exchange) throws Failure {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String phone = auth == null || !auth.startsWith(TOKEN_HEAD) ? null
                : tokens.get(auth.substring(TOKEN_HEAD.length()));
        if (phone == null) throw new Failure("401", "登录已失效，请重新登录");
        return phone;
    }

    private static JSONObject tokenData(String authorization) {
        JSONObject data = new JSONObject();
        data.put("tokenHead", TOKEN_HEAD);
        data.put("token", authorization.substring(TOKEN_HEAD.length()));
        return data;
    }

    private static String required(String value, String message) throws Failure {
        if (value == null || value.trim().isEmpty()) throw new Failure("400", message);
        return value;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
