// Stand-in for the app's product backend, which can't be had here: an in-memory HTTP server on 127.0.0.1 that answers the app's endpoints from what the app sent.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Users, templates, notice items, saved messages, coupons, orders and bills live in memory. A
 * notice costs one from the user's free allowance (two when its text runs over 70 characters);
 * no order is ever paid, so the balance stays 0 and a send fails once the allowance is used up.
 */
public class PigeonBackend {
    static final int FREE = 10, REWARD = 5, PAGE = 10, PER_YUAN = 20;
    static final String PRICE = "0.05", DAY = "yyyy-MM-dd", TIME = "yyyy-MM-dd HH:mm:ss", APPID = "wxpigeonstandin", MCH = "1900000000";
    static final String[] STATES = {"未发送", "发送中", "发送成功", "发送失败", ""};
    static final List<String> PUBLIC = Arrays.asList("/api/sms/v1.0/send", "/api/user/v1.0/enter",
            "/auth-expm/captcha/picCaptcha", "/auth-expm/auth/fastRegister", "/auth-expm/auth/rpwd",
            "/api/app/v1.0/version/check");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static PigeonBackend current;
    static String latestVersion, latestUrl, latestContent;
    static int latestForce;

    static class User { int userId; String phone, uuid, curNo = ""; int free = FREE; User inviter; long created; }
    static class Tpl { long id; String name, code, content; int type, isPre, auditState; String userId; boolean isSelected; }
    static class Item {
        long id, sendTime; User u; int sendWay, smsState = 4, callState = 4, state, costNum;
        String phone, acqCode, packNo, templateName, content, signTpCont, msgTpCont, evidence, pickTime;
        Long signTpId, msgTpId; List<Object> attempts = new ArrayList<>();
    }
    static class Pic { String id; long userId, notifyItemId; String pic, createTime; }
    static class Saved { String id, groupDesc; User u; JsonObject req; long created; }
    static class Coupon { String couponNo, name, description; int type, isVip, discount, requireAmt, period; User u; long start; }
    static class Plan { long id; String name, remark, dispPrice, price; int type; boolean isSelected; }
    static class Order { String orderNo, couponNo, subject; User u; BigDecimal amount, payAmt; int payChannel; long created; boolean paid; }
    static class Bill { String id, billCode, createTime, memo; transient User u; BigDecimal amount; int dealCount, type, status, costType; }
    static class SendReq { Long msgTpId, signTpId, sendWay; String signTpCont, msgTpCont; List<Info> sendInfoList; }
    static class Info { String receievePhone; Map<String, String> keyWords; }

    final HttpServer server;
    final Random rnd = new Random();
    final List<User> users = new ArrayList<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final List<Tpl> tpls = new ArrayList<>();
    final List<Item> items = new ArrayList<>();
    final List<Pic> pics = new ArrayList<>();
    final List<Saved> saved = new ArrayList<>();
    final List<Coupon> couponTypes = new ArrayList<>(), coupons = new ArrayList<>();
    final List<Plan> plans = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Bill> bills = new ArrayList<>();
    long seq = 1000;

    PigeonBackend(int port) throws IOException {
        String body = "您的包裹已到，包裹编号#包裹编号#，取件码#取件码#，请及时领取，有疑问请联系#快递员手机号#";
        tpl(null, "取件通知", body, 0, 1);
        tpl(null, "到站提醒", "快递已到站，请凭取件码#取件码#领取，电话#快递员手机号#", 0, 1);
        tpl(null, "催领提醒", "编号#包裹编号#的包裹还未领取，取件码#取件码#，请尽快领取", 0, 1);
        for (String s : new String[]{"云鸽", "中通快递", "圆通速递", "韵达快递", "申通快递", "顺丰速运", "京东物流", "中国邮政"}) tpl(null, s, s, 1, 1);
        coupon("CP01", "充值立减5元", "充值满50元立减5元", 0, 0, 5, 50);
        coupon("CP02", "充值赠送10元", "充值满100元赠送10元的通知条数", 1, 0, 10, 100);
        coupon("CP03", "会员立减20元", "会员充值满200元立减20元", 0, 1, 20, 200);
        coupon("CP04", "会员赠送30元", "会员充值满200元赠送30元的通知条数", 1, 1, 30, 200);
        plan(1, "月度会员", "30天内免审模板与自定义签名", "30.00", "15.00");
        plan(2, "季度会员", "90天内免审模板与自定义签名", "90.00", "40.00");
        plan(3, "年度会员", "365天内免审模板与自定义签名", "360.00", "128.00");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with fresh state on the port (0 = any free port); the static accessors then act on it. */
    public static synchronized PigeonBackend start(int port) throws IOException {
        current = new PigeonBackend(port);
        return current;
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); }

    /** The code last sent to this phone and not yet used, or null. */
    public static String smsCode(String phone) {
        PigeonBackend b = current;
        synchronized (b) { return b.codes.get(phone); }
    }

    /** This phone's orders, oldest first, as "subject payAmt payChannel paid|unpaid". */
    public static List<String> orders(String phone) {
        PigeonBackend b = current;
        List<String> l = new ArrayList<>();
        synchronized (b) { for (Order r : b.orders) if (r.u.phone.equals(phone)) l.add(r.subject + " " + r.payAmt + " " + r.payChannel + " " + (r.paid ? "paid" : "unpaid")); }
        return l;
    }

    /** Plays the human reviewer: gives this phone's own templates or signatures named name the audit state (1 passed, 2 refused). */
    public static void review(String phone, String name, int auditState) {
        PigeonBackend b = current;
        synchronized (b) {
            for (User u : b.users) if (u.phone.equals(phone))
                for (Tpl t : b.tpls) if (String.valueOf(u.userId).equals(t.userId) && t.name.equals(name)) t.auditState = auditState;
        }
    }

    /** Announces a newer version to the update check; a null version withdraws it. */
    public static synchronized void setLatestVersion(String version, String url, int isForce, String content) {
        latestVersion = version; latestUrl = url; latestForce = isForce; latestContent = content;
    }

    /** The notices stored for this recipient, oldest first: sendWay, packNo, acqCode and content of each. */
    public static List<Map<String, Object>> notices(String phone) {
        PigeonBackend b = current;
        List<Map<String, Object>> l = new ArrayList<>();
        synchronized (b) {
            for (Item it : b.items) if (it.phone.equals(phone)) l.add(map("sendWay", it.sendWay, "packNo", it.packNo, "acqCode", it.acqCode, "content", it.content));
        }
        return l;
    }

    /** The pick-code counter this user last stored with setCurrentNo, or null for no such user. */
    public static String curNo(String phone) {
        PigeonBackend b = current;
        synchronized (b) { for (User u : b.users) if (u.phone.equals(phone)) return u.curNo; }
        return null;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Backend stand-in at " + start(Integer.parseInt(args[0])).url());
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        if (path.startsWith("/app/")) path = "/api" + path;
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), decode(kv.substring(i + 1)));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        JsonElement body = null;
        try { if (text.startsWith("{") || text.startsWith("[")) body = JsonParser.parseString(text); } catch (RuntimeException e) { body = null; }
        boolean coll = path.startsWith("/api/notify/item/") || path.startsWith("/api/InviteUser/") || path.startsWith("/api/notify/v1.2");
        Object out;
        int status = 200;
        synchronized (this) {
            try {
                out = route(path, q, body, ex.getRequestHeaders(), coll);
            } catch (RuntimeException e) {
                out = fail(coll, "500", "请求有误：" + e);
            }
        }
        if (out == null) { status = 404; out = fail(coll, "404", "没有这个接口：" + path); }
        byte[] res = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, res.length);
        ex.getResponseBody().write(res);
        ex.close();
    }

    Object route(String path, Map<String, String> q, JsonElement body, Headers h, boolean coll) {
        JsonObject o = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        User u = tokens.get(h.getFirst("Authorization"));
        if (u == null && !PUBLIC.contains(path)) return fail(coll, "01B001", "登录已失效，请重新登录");
        String tail = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/api/notify/item/") && !path.equals("/api/notify/item/pick/pic") && !path.equals("/api/notify/item/v1.2.2/search")) {
            if (path.startsWith("/api/notify/item/check/")) {
                for (Item it : items) if (it.u == u && it.phone.equals(digits(tail))) return ok(true, false);
                return ok(true, true);
            }
            if (path.startsWith("/api/notify/item/pic/")) {
                for (Pic p : pics) if (p.id.equals(tail) && p.userId == u.userId) return ok(true, p);
                return fail(true, "01C004", "没有这张取件照片");
            }
            Item it = item(u, tail);
            if (it == null) return fail(true, "01C003", "没有这条通知");
            if (path.startsWith("/api/notify/item/detail/")) { List<Object> l = new ArrayList<>(it.attempts); Collections.reverse(l); return ok(true, l); }
            if (path.startsWith("/api/notify/item/pick/")) { it.state = 1; it.pickTime = fmt(now(), TIME); return ok(true, it.id); }
            if (path.startsWith("/api/notify/item/unpick/")) { it.state = 0; it.pickTime = null; it.evidence = null; return ok(true, it.id); }
            return null;
        }
        switch (path) {
            case "/api/sms/v1.0/send": {
                String phone = digits(q.get("mobile"));
                if (!phone.matches("1\\d{10}")) return fail(false, "01A001", "手机号码不正确");
                String code = String.format("%04d", rnd.nextInt(10000));
                codes.put(phone, code);
                System.out.println("[backend] SMS code for " + phone + ": " + code);
                return ok(false, "");
            }
            case "/api/user/v1.0/enter":
                return enter(digits(q.get("mobile")), s(q, "smsCode"), s(q, "refer"));
            case "/auth-expm/auth/fastRegister": {
                JsonObject b = body.getAsJsonObject();
                return enter(digits(str(b, "phoneNum")), str(b, "smsCode"), str(b, "refer"));
            }
            case "/auth-expm/auth/rpwd": {
                JsonObject b = body.getAsJsonObject();
                String phone = digits(str(b, "phoneNum"));
                if (!str(b, "smsCode").equals(codes.get(phone))) return fail(false, "01A002", "验证码错误或已失效");
                codes.remove(phone);
                return ok(false, null);
            }
            case "/auth-expm/captcha/picCaptcha": {
                String text = String.format("%04d", rnd.nextInt(10000));
                BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, 100, 40);
                g.setColor(Color.BLACK);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
                g.drawString(text, 12, 30);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                try { ImageIO.write(img, "png", png); } catch (IOException e) { throw new IllegalStateException(e); }
                Map<String, Object> r = ok(false, Base64.getEncoder().encodeToString(png.toByteArray()));
                r.put("bizCode", map("code", "10000", "desc", "成功"));
                return r;
            }
            case "/expm/voice/newSelfVoice": case "/expm/pay/cancelPay":
                return ok(false, null);
            case "/api/user/v1.0/info":
                return ok(false, map("uuid", u.uuid, "userId", (long) u.userId, "phone", u.phone, "isVip", false, "vipType", 0,
                        "registChannelId", 0, "terminalType", 0, "acctState", 1, "token", h.getFirst("Authorization")));
            case "/api/index/v1.2.2/info": {
                boolean pre = false, failed = false;
                int today = 0;
                for (Saved m : saved) pre |= m.u == u;
                for (Item it : items) if (it.u == u) { failed |= it.smsState == 3 || it.callState == 3; if (fmt(it.sendTime, DAY).equals(fmt(now(), DAY))) today++; }
                return ok(false, map("accountInfoVo", map("total", "0.00", "balance", "0.00", "canUse", "0.00",
                        "canUseNum", String.valueOf(u.free), "freeze", "0.00", "freeNum", String.valueOf(u.free), "isVip", 0,
                        "vipExpireDate", "", "sendToday", today, "preSendState", pre, "sendFailState", failed),
                        "preSendState", pre, "sendFailState", failed));
            }
            case "/api/notify/template/v1.0/list": {
                List<Tpl> l = new ArrayList<>();
                for (Tpl t : tpls) if (t.type == i(q, "type") && t.auditState == i(q, "auditState") && (t.userId == null || t.userId.equals("" + u.userId))) l.add(t);
                return ok(false, map("notifyTpList", l));
            }
            case "/api/notify/template/v1.0/sign/list": {
                List<List<Tpl>> l = Arrays.<List<Tpl>>asList(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
                for (Tpl t : tpls) if (t.type == 1 && t.isPre == 1) l.get(0).add(t); else if (t.type == 1 && ("" + u.userId).equals(t.userId)) l.get(1 + t.auditState).add(t);
                return ok(false, map("preList", l.get(0), "s0List", l.get(1), "s1List", l.get(2), "s2List", l.get(3)));
            }
            case "/api/notify/template/v1.0/add": {
                if (str(o, "content").isEmpty()) return fail(false, "01T001", "内容不能为空");
                tpl(u, str(o, "name").isEmpty() ? str(o, "content") : str(o, "name"), str(o, "content"), (int) num(o, "type"), 0);
                return ok(false, null);
            }
            case "/api/notify/template/v1.0/update": case "/api/notify/template/v1.0/del": {
                Tpl t = null;
                for (Tpl x : tpls) if (("" + u.userId).equals(x.userId) && x.id == (path.endsWith("del") ? i(q, "id") : num(o, "id"))) t = x;
                if (t == null) return fail(false, "01T002", "没有这个自己的模板");
                if (path.endsWith("del")) { tpls.remove(t); return ok(false, null); }
                if (str(o, "content").isEmpty()) return fail(false, "01T001", "内容不能为空");
                if (!str(o, "name").isEmpty()) t.name = str(o, "name");
                t.content = str(o, "content"); t.type = (int) num(o, "type"); t.auditState = 0;
                return ok(false, null);
            }
            case "/api/notify/template/v1.0/setCurrentNo":
                u.curNo = str(o, "curNo");
                return ok(false, null);
            case "/api/notify/v1.0/send": {
                String err = send(u, GSON.fromJson(o, SendReq.class));
                return err == null ? ok(false, null) : fail(false, "01C001", err);
            }
            case "/api/notify/v1.0/resend": case "/api/notify/v1.2.2/resend": {
                Item it = item(u, path.contains("v1.0") ? s(q, "smsId") : s(q, "notifyItemId"));
                if (it == null) return fail(coll, "01C003", "没有这条通知");
                String err = resend(u, Collections.singletonList(it), path.contains("v1.0") ? it.sendWay : i(q, "sendWay"), digits(q.get("receievePhone")));
                return err == null ? ok(coll, null) : fail(coll, "01C001", err);
            }
            case "/api/notify/v1.2/resend": {
                List<Item> l = new ArrayList<>();
                if (body != null && body.isJsonArray()) for (JsonElement e : (JsonArray) body) if (item(u, e.getAsString()) != null) l.add(item(u, e.getAsString()));
                if (l.isEmpty()) return fail(true, "01C003", "没有可重发的通知");
                String err = resend(u, l, -1, "");
                return err == null ? ok(true, null) : fail(true, "01C001", err);
            }
            case "/api/notify/v1.0/list": {
                int ch = i(q, "channelType"), total = 0, succ = 0, bad = 0;
                String today = fmt(now(), DAY), search = s(q, "search");
                List<Object> l = new ArrayList<>();
                for (Item it : mine(u)) {
                    int st = ch == 1 ? it.callState : it.smsState;
                    if (st == 4) continue;
                    boolean isToday = fmt(it.sendTime, DAY).equals(today);
                    if (isToday) { total++; if (st == 2) succ++; if (st == 3) bad++; }
                    boolean hit = q.containsKey("search") ? (it.phone.contains(search) || it.content.contains(search) || it.acqCode.contains(search) || it.packNo.contains(search))
                            : s(q, "searchType").equals("0") ? st == 3 : isToday;
                    if (hit) l.add(map("id", it.id, "sendState", STATES[st], "sendPhone", u.phone, "receivePhone", it.phone,
                            "content", it.content, "stat", st, "sendTime", fmt(it.sendTime, TIME), "notifyItemId", it.id,
                            "evidence", it.evidence, "pickState", it.state));
                }
                int cur = Math.max(1, i(q, "pageIndex"));
                return paged(false, map("searchNotify", map("channelType", ch, "sendTotalToday", total, "sendSuccToday", succ,
                        "sendFailToday", bad, "itemList", sub(l, cur, PAGE))), cur, PAGE, l.size());
            }
            case "/api/statistics/v1.0/detail": {
                boolean call = str(o, "type").equals("call");
                String begin = str(o, "begin"), end = str(o, "end");
                Map<String, int[]> days = new LinkedHashMap<>();
                for (Item it : mine(u)) {
                    int st = call ? it.callState : it.smsState;
                    String d = fmt(it.sendTime, DAY);
                    if (st == 4 || d.compareTo(begin.length() > 10 ? begin.substring(0, 10) : begin) < 0 || !end.isEmpty() && d.compareTo(end) > 0) continue;
                    if (!days.containsKey(d)) days.put(d, new int[4]);
                    days.get(d)[st == 2 ? 0 : st == 3 ? 2 : 1]++;
                    days.get(d)[3]++;
                }
                List<Object> l = new ArrayList<>();
                for (Map.Entry<String, int[]> e : days.entrySet())
                    l.add(map("date", e.getKey(), "success", e.getValue()[0], "other", e.getValue()[1], "failure", e.getValue()[2], "total", e.getValue()[3]));
                int cur = Math.max(1, (int) num(o, "current"));
                return paged(false, sub(l, cur, PAGE), cur, PAGE, l.size());
            }
            case "/api/notify/item/v1.2.2/search": {
                String lo = str(o, "sendStartTime"), hi = str(o, "sendEndTime");
                if (!lo.isEmpty() && !hi.isEmpty() && lo.compareTo(hi) > 0) { String t = lo; lo = hi; hi = t; }
                int all = 0, unPick = 0, pick = 0, failed = 0;
                List<Object> l = new ArrayList<>();
                for (Item it : mine(u)) {
                    String t = fmt(it.sendTime, TIME);
                    boolean bad = it.smsState == 3 || it.callState == 3;
                    if (!lo.isEmpty() && t.compareTo(lo) < 0 || !hi.isEmpty() && t.compareTo(hi) > 0 || !it.phone.contains(digits(str(o, "phone")))
                            || !it.acqCode.contains(str(o, "acqCode")) || !it.packNo.contains(str(o, "packNo"))) continue;
                    all++; if (it.state == 1) pick++; else unPick++; if (bad) failed++;
                    if (o.has("state") && !o.get("state").isJsonNull() && it.state != num(o, "state") || o.has("notifyState") && !o.get("notifyState").isJsonNull() && !bad) continue;
                    l.add(map("phone", it.phone, "acqCode", it.acqCode, "packNo", it.packNo, "smsState", it.smsState, "callState", it.callState,
                            "templateName", it.templateName, "evidence", it.evidence, "pickTime", it.pickTime, "state", it.state,
                            "sendTime", t, "notifyItemId", it.id, "content", it.content, "isCheck", false, "signTpCont", it.signTpCont,
                            "signTpId", it.signTpId, "msgTpCont", it.msgTpCont, "msgTpId", it.msgTpId, "costNum", it.costNum));
                }
                int cur = Math.max(1, (int) num(o, "pageNum")), size = num(o, "pageSize") > 0 ? (int) num(o, "pageSize") : PAGE;
                return paged(true, map("allNum", all, "unPickNum", unPick, "pickNum", pick, "notifyFailNum", failed,
                        "notifyItemSubVoList", sub(l, cur, size)), cur, size, l.size());
            }
            case "/api/notify/item/pick/pic": {
                Item it = item(u, str(o, "notifyItemId"));
                if (it == null || str(o, "pic").isEmpty()) return fail(true, "01C003", "没有这条通知或照片");
                Pic p = new Pic();
                p.id = "E" + (++seq); p.userId = u.userId; p.notifyItemId = it.id; p.pic = str(o, "pic"); p.createTime = fmt(now(), TIME);
                pics.add(p);
                it.evidence = p.id; it.state = 1; it.pickTime = p.createTime;
                return ok(true, it.id);
            }
            case "/api/InviteUser/rencentInvite": case "/api/InviteUser/ranking": case "/api/InviteUser/myIncome": {
                List<Object> l = new ArrayList<>();
                Map<User, Integer> count = new LinkedHashMap<>();
                for (int k = users.size() - 1; k >= 0; k--) {
                    User v = users.get(k);
                    if (v.inviter == null) continue;
                    if (path.endsWith("rencentInvite") && l.size() < 10) l.add(map("phone", v.inviter.phone, "rewardNum", REWARD));
                    count.put(v.inviter, count.containsKey(v.inviter) ? count.get(v.inviter) + 1 : 1);
                    boolean used = false;
                    for (Item it : items) used |= it.u == v;
                    if (path.endsWith("myIncome") && v.inviter == u)
                        l.add(map("id", v.userId, "userId", u.userId, "inviteUserPhone", v.phone, "state", used ? 2 : 1, "createTime", fmt(v.created, TIME), "rewardNum", REWARD));
                }
                if (path.endsWith("myIncome")) return ok(true, map("totalInvite", l.size(), "totalReward", l.size() * REWARD, "inviteUserList", l));
                if (path.endsWith("ranking")) {
                    List<Map.Entry<User, Integer>> r = new ArrayList<>(count.entrySet());
                    r.sort((a, b) -> b.getValue() - a.getValue());
                    for (Map.Entry<User, Integer> e : r.subList(0, Math.min(10, r.size()))) l.add(map("phone", e.getKey().phone, "totalReward", e.getValue() * REWARD));
                }
                return ok(true, l);
            }
            case "/api/msg/preSend/list": {
                List<Object> l = new ArrayList<>();
                for (int k = saved.size() - 1; k >= 0; k--) {
                    Saved m = saved.get(k);
                    SendReq r = GSON.fromJson(m.req, SendReq.class);
                    if (m.u == u) l.add(map("id", m.id, "groupDesc", m.groupDesc, "phoneCnt", r.sendInfoList == null ? 0 : r.sendInfoList.size(),
                            "sendWay", r.sendWay == null ? 0 : r.sendWay, "createTime", fmt(m.created, TIME), "tmpIsValid", tpl(u, r.msgTpId) != null));
                }
                int cur = Math.max(1, (int) num(o, "page")), size = num(o, "rows") > 0 ? (int) num(o, "rows") : PAGE;
                return paged(false, sub(l, cur, size), cur, size, l.size());
            }
            case "/api/msg/group/list": {
                List<String> l = new ArrayList<>();
                for (int k = saved.size() - 1; k >= 0 && l.size() < 3; k--)
                    if (saved.get(k).u == u && !saved.get(k).groupDesc.isEmpty() && !l.contains(saved.get(k).groupDesc)) l.add(saved.get(k).groupDesc);
                return ok(false, l);
            }
            case "/api/msg/preSend/delete/byId": case "/api/msg/preSend/get/byId": case "/api/msg/send/byId": {
                Saved m = saved(u, s(q, "id"));
                if (m == null) return fail(false, "01S001", "没有这条预存消息");
                if (path.contains("delete")) { saved.remove(m); return ok(false, null); }
                if (path.contains("send")) {
                    String err = send(u, GSON.fromJson(m.req, SendReq.class));
                    if (err != null) return fail(false, "01C001", err);
                    saved.remove(m);
                    return ok(false, null);
                }
                JsonObject r = m.req.deepCopy();
                if (tpl(u, GSON.fromJson(r, SendReq.class).msgTpId) == null) r.addProperty("msgTpId", -1);
                return ok(false, map("groupDesc", m.groupDesc, "id", m.id, "sendNotifyReqVo", r));
            }
            case "/api/msg/preSend/upsert": {
                if (!o.has("sendNotifyReqVo") || !o.get("sendNotifyReqVo").isJsonObject()) return fail(false, "01S002", "没有要预存的消息");
                Saved m = saved(u, str(o, "id"));
                if (m == null) {
                    m = new Saved();
                    m.id = String.valueOf(++seq); m.u = u; m.created = now();
                    saved.add(m);
                }
                m.groupDesc = str(o, "groupDesc"); m.req = o.getAsJsonObject("sendNotifyReqVo");
                return ok(false, null);
            }
            case "/api/user/charge/v1.0/fill": {
                BigDecimal amt = new BigDecimal(str(o, "dealMoney").isEmpty() ? "0" : str(o, "dealMoney"));
                if (amt.signum() <= 0) return fail(false, "01P001", "充值金额不正确");
                Coupon c = str(o, "couponNo").isEmpty() ? null : usable(u, str(o, "couponNo"), amt.intValue());
                if (!str(o, "couponNo").isEmpty() && c == null) return fail(false, "01P002", "优惠券不可用");
                BigDecimal pay = c != null && c.type == 0 ? amt.subtract(BigDecimal.valueOf(c.discount)).max(BigDecimal.ZERO) : amt;
                return ok(false, order(u, "通知充值", amt, pay, str(o, "couponNo"), (int) num(o, "payChannel")));
            }
            case "/api/user/vip/v1.0/purchase":
                for (Plan p : plans) if (p.id == num(o, "vipTypeId")) return ok(false, order(u, p.name, new BigDecimal(p.price), new BigDecimal(p.price), "", (int) num(o, "payChannel")));
                return fail(false, "01P003", "没有这个会员套餐");
            case "/api/userdetail/v1.0/list": {
                List<Bill> l = new ArrayList<>();
                for (int k = bills.size() - 1; k >= 0; k--) if (bills.get(k).u == u) l.add(bills.get(k));
                int cur = Math.max(1, i(q, "current"));
                return paged(false, sub(l, cur, PAGE), cur, PAGE, l.size());
            }
            case "/api/coupon/v1.0/listbyvip": case "/api/coupon/v1.0/listbystate": case "/api/coupon/v1.0/listUsable": case "/api/coupon/type/v1.0/listbyapplyuser": {
                List<Object> l = new ArrayList<>(), l0 = new ArrayList<>(), l1 = new ArrayList<>();
                if (path.endsWith("listbystate")) { for (Coupon c : coupons) if (c.u == u && state(c) == i(q, "state")) l.add(view(c)); }
                else if (path.endsWith("listUsable")) { for (Coupon t : couponTypes) if (usable(u, t.couponNo, i(q, "amount")) != null || held(u, t.couponNo) == null && t.isVip == 0 && t.requireAmt <= i(q, "amount")) l.add(view(held(u, t.couponNo) != null ? held(u, t.couponNo) : t)); }
                else for (Coupon t : couponTypes) if (t.isVip == (path.endsWith("listbyvip") ? i(q, "isVip") : s(q, "applyUser").equals("2") ? 1 : 0))
                    (path.endsWith("listbyvip") ? l : t.type == 0 ? l0 : l1).add(view(held(u, t.couponNo) != null ? held(u, t.couponNo) : t));
                return ok(false, path.endsWith("listbyapplyuser") ? map("couponTypeMap", map("0", l0, "1", l1)) : map("couponList", l));
            }
            case "/api/coupon/v1.0/acquire": {
                Coupon t = null;
                for (Coupon x : couponTypes) if (x.couponNo.equals(str(o, "couponNo"))) t = x;
                if (t == null) return fail(false, "01P004", "没有这张优惠券");
                if (t.isVip == 1) return fail(false, "01P005", "会员专享券仅限会员领取");
                if (held(u, t.couponNo) != null) return fail(false, "01P006", "已领取过这张优惠券");
                Coupon c = GSON.fromJson(GSON.toJson(t), Coupon.class);
                c.u = u; c.start = now();
                coupons.add(c);
                Map<String, Object> r = ok(false, c.couponNo);
                r.put("msg", "领取成功");
                return r;
            }
            case "/api/user/charge/v1.0/preview": {
                int amt = i(q, "amount"), n = 0, pay = amt, gift = 0;
                Coupon c = s(q, "couponNo").isEmpty() ? null : usable(u, s(q, "couponNo"), amt);
                for (Coupon t : couponTypes) if (usable(u, t.couponNo, amt) != null || held(u, t.couponNo) == null && t.isVip == 0 && t.requireAmt <= amt) n++;
                if (c != null && c.type == 0) pay = Math.max(0, amt - c.discount);
                if (c != null && c.type == 1) gift = c.discount * PER_YUAN;
                return ok(false, map("estimatedNum", amt * PER_YUAN + gift, "estimatedPrice", PRICE, "chargeAmt", amt, "payAmt", pay,
                        "realDiscount", c == null ? 0 : c.type == 0 ? c.discount : gift, "existUsableCoupon", c != null ? 2 : n > 0 ? 1 : 0,
                        "usableCouponNum", n, "chargeCouponTipsSwitch", false, "chargeCouponTips", "", "paymentCouponTipsSwitch", false, "paymentCouponTips", ""));
            }
            case "/api/user/charge/v1.0/evalNum":
                return ok(false, new BigDecimal(s(q, "fillAmt").isEmpty() ? "0" : s(q, "fillAmt")).multiply(BigDecimal.valueOf(PER_YUAN)).intValue());
            case "/api/user/vip/v1.0/list":
                return ok(false, plans);
            case "/api/app/v1.0/version/check": {
                String running = h.getFirst("version");
                synchronized (PigeonBackend.class) {
                    if (latestVersion != null && newer(latestVersion, running))
                        return ok(false, map("isForce", latestForce, "url", latestUrl, "content", latestContent));
                }
                Map<String, Object> r = ok(false, null);
                r.put("msg", "已是最新版本 " + running);
                return r;
            }
            default:
                return null;
        }
    }

    /** Stores one item per recipient with the template filled from its keyWords; null, or why nothing was sent. */
    String send(User u, SendReq r) {
        if (r == null || r.sendInfoList == null || r.sendInfoList.isEmpty()) return "没有收件号码";
        if (r.msgTpCont == null || r.msgTpCont.isEmpty()) return "没有通知内容";
        Tpl t = tpl(u, r.msgTpId);
        List<Item> l = new ArrayList<>();
        int cost = 0;
        for (Info in : r.sendInfoList) {
            Map<String, String> k = in.keyWords == null ? new HashMap<String, String>() : in.keyWords;
            Item it = new Item();
            String text = r.msgTpCont;
            for (Map.Entry<String, String> e : k.entrySet()) if (e.getValue() != null) text = text.replace(e.getKey(), e.getValue());
            it.u = u; it.phone = digits(in.receievePhone); it.sendWay = r.sendWay == null ? 0 : r.sendWay.intValue();
            it.acqCode = nz(k.get("#取件码#")); it.packNo = nz(k.get("#包裹编号#")); it.templateName = t == null ? "" : t.name;
            it.signTpId = r.signTpId; it.signTpCont = nz(r.signTpCont); it.msgTpId = r.msgTpId; it.msgTpCont = r.msgTpCont;
            it.content = (it.signTpCont.isEmpty() ? "" : "【" + it.signTpCont + "】") + text;
            it.costNum = it.content.length() > 70 ? 2 : 1;
            cost += it.costNum;
            l.add(it);
        }
        if (cost > u.free) return "免费通知条数不足：本次需" + cost + "条，剩余" + u.free + "条，请充值";
        u.free -= cost;
        for (Item it : l) { it.id = ++seq; it.sendTime = now(); items.add(it); deliver(it, it.sendWay); }
        bill(u, l.get(0).sendWay, cost, "发送通知" + l.size() + "条");
        return null;
    }

    /** Notifies the items again (way -1 = each item's own sendWay), to a new phone when one is given. */
    String resend(User u, List<Item> l, int way, String phone) {
        int cost = 0;
        for (Item it : l) cost += it.costNum;
        if (cost > u.free) return "免费通知条数不足：本次需" + cost + "条，剩余" + u.free + "条，请充值";
        u.free -= cost;
        for (Item it : l) {
            if (!phone.isEmpty()) it.phone = phone;
            deliver(it, way < 0 ? it.sendWay : way);
        }
        bill(u, way < 0 ? l.get(0).sendWay : way, cost, "重发通知" + l.size() + "条");
        return null;
    }

    /** Delivery goes to a device the stand-in can't reach, so each channel used counts as sent to a mobile number (1 and ten digits), as failed to any other. */
    void deliver(Item it, int way) {
        int st = it.phone.matches("1\\d{10}") ? 2 : 3;
        if (way == 0 || way == 2 || way == 3) { it.smsState = st; it.attempts.add(map("notifyTime", fmt(now(), TIME), "result", "短信" + STATES[st], "receivePhone", it.phone)); }
        if (way == 1 || way == 2 || way == 4) { it.callState = st; it.attempts.add(map("notifyTime", fmt(now(), TIME), "result", "云呼" + STATES[st], "receivePhone", it.phone)); }
    }

    /** Sends cost nothing while the free allowance lasts: one bill per send, type 2 SMS or 3 call, amount 0, costType 0. */
    void bill(User u, int way, int count, String memo) {
        Bill b = new Bill();
        b.id = String.valueOf(++seq); b.billCode = "B" + b.id; b.createTime = fmt(now(), TIME); b.memo = memo; b.u = u;
        b.amount = BigDecimal.ZERO; b.dealCount = count; b.type = way == 1 || way == 4 ? 3 : 2; b.status = 1;
        bills.add(b);
    }

    /** An order that nothing ever marks paid: its number, an Alipay order string, and the WeChat pay fields with a sign over them. */
    Object order(User u, String subject, BigDecimal amount, BigDecimal pay, String couponNo, int channel) {
        Order r = new Order();
        r.orderNo = fmt(now(), "yyyyMMddHHmmss") + (++seq); r.u = u; r.amount = amount; r.payAmt = pay; r.subject = subject;
        r.couponNo = couponNo; r.payChannel = channel; r.created = now();
        orders.add(r);
        String pays = pay.setScale(2, RoundingMode.HALF_UP).toPlainString(), nonce = Long.toHexString(rnd.nextLong());
        return map("orderNo", r.orderNo, "url", "out_trade_no=" + r.orderNo + "&total_amount=" + pays + "&subject=" + subject,
                "extra", map("appid", APPID, "mchId", MCH, "prepayId", r.orderNo, "nonceStr", nonce, "tradeType", "APP", "timestamp", r.created / 1000,
                        "sign", Integer.toHexString((APPID + MCH + r.orderNo + nonce + r.created / 1000).hashCode())));
    }

    void tpl(User u, String name, String content, int type, int isPre) {
        Tpl t = new Tpl();
        t.id = ++seq; t.name = name; t.code = "TP" + t.id; t.content = content; t.type = type; t.isPre = isPre;
        t.auditState = isPre; t.userId = u == null ? null : String.valueOf(u.userId);
        tpls.add(t);
    }

    Tpl tpl(User u, Long id) {
        for (Tpl t : tpls) if (id != null && t.id == id && (t.userId == null || t.userId.equals("" + u.userId))) return t;
        return null;
    }

    void coupon(String no, String name, String description, int type, int isVip, int discount, int requireAmt) {
        Coupon c = new Coupon();
        c.couponNo = no; c.name = name; c.description = description; c.type = type; c.isVip = isVip;
        c.discount = discount; c.requireAmt = requireAmt; c.period = 30;
        couponTypes.add(c);
    }

    /** A VIP plan; its type is what the plan sheet names: 0 monthly, 1 quarterly, 2 yearly. */
    void plan(long id, String name, String remark, String dispPrice, String price) {
        Plan p = new Plan();
        p.id = id; p.name = name; p.remark = remark; p.dispPrice = dispPrice; p.price = price; p.type = (int) id - 1;
        plans.add(p);
    }

    Coupon held(User u, String no) {
        for (Coupon c : coupons) if (c.u == u && c.couponNo.equals(no)) return c;
        return null;
    }

    Coupon usable(User u, String no, int amount) {
        Coupon c = held(u, no);
        return c != null && state(c) == 1 && c.requireAmt <= amount ? c : null;
    }

    /** 0 not taken, 1 unused, 3 expired; no order is ever paid, so no coupon is ever used (2). */
    int state(Coupon c) {
        return c.u == null ? 0 : now() > c.start + c.period * 86400000L ? 3 : 1;
    }

    Object view(Coupon c) {
        long end = c.start + c.period * 86400000L;
        boolean h = c.u != null;
        return map("canUse", state(c) <= 1 ? 1 : 0, "couponNo", c.couponNo, "createTime", h ? fmt(c.start, TIME) : "",
                "description", c.description, "discount", c.discount, "endTime", h ? fmt(end, TIME) : "", "endTimeStr", h ? fmt(end, DAY) : "",
                "isVip", c.isVip, "name", c.name, "period", c.period, "requireAmt", c.requireAmt, "scene", 1,
                "startTime", h ? fmt(c.start, TIME) : "", "startTimeStr", h ? fmt(c.start, DAY) : "", "state", state(c),
                "type", c.type, "userId", h ? c.u.userId : 0, "validType", 1);
    }

    Item item(User u, String id) {
        for (Item it : items) if (it.u == u && String.valueOf(it.id).equals(id)) return it;
        return null;
    }

    Saved saved(User u, String id) {
        for (Saved m : saved) if (m.u == u && m.id.equals(id)) return m;
        return null;
    }

    List<Item> mine(User u) {
        List<Item> l = new ArrayList<>();
        for (int k = items.size() - 1; k >= 0; k--) if (items.get(k).u == u) l.add(items.get(k));
        return l;
    }

    /** Login, or registration of a new phone, with the SMS code sent to it; accepted once. */
    Map<String, Object> enter(String phone, String code, String refer) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) return fail(false, "01A002", "验证码错误或已失效");
        codes.remove(phone);
        User me = null;
        for (User v : users) if (v.phone.equals(phone)) me = v;
        if (me == null) {
            me = new User();
            me.userId = 10001 + users.size(); me.phone = phone; me.created = now();
            me.uuid = UUID.randomUUID().toString().replace("-", "");
            for (User v : users) if (!refer.isEmpty() && (refer.equals(v.phone) || refer.equals(String.valueOf(v.userId)))) me.inviter = v;
            if (me.inviter != null) me.inviter.free += REWARD;
            users.add(me);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, me);
        return ok(false, map("name", me.phone, "idNum", "", "compName", "", "districtName", "", "token", token,
                "phone", me.phone, "curNo", me.curNo, "uuid", me.uuid, "userId", me.userId));
    }

    static Map<String, Object> ok(boolean coll, Object data) {
        return map("code", "200", "msg", "成功", "success", coll ? (Object) true : "true", "data", data);
    }

    static Map<String, Object> fail(boolean coll, String code, String msg) {
        return map("code", code, "msg", msg, "success", coll ? (Object) false : "false");
    }

    static Map<String, Object> paged(boolean coll, Object data, int cur, int size, int n) {
        Map<String, Object> r = ok(coll, data);
        r.put("page", map("current", cur, "pages", Math.max(1, (n + size - 1) / size)));
        return r;
    }

    static <T> List<T> sub(List<T> l, int cur, int size) {
        return new ArrayList<>(l.subList(Math.min(l.size(), (cur - 1) * size), Math.min(l.size(), cur * size)));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int d = Integer.compare(k < x.length ? Integer.parseInt(x[k].replaceAll("\\D", "0")) : 0, k < y.length ? Integer.parseInt(y[k].replaceAll("\\D", "0")) : 0);
            if (d != 0) return d > 0;
        }
        return false;
    }

    static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    static double num(JsonObject o, String k) { return str(o, k).isEmpty() ? 0 : Double.parseDouble(str(o, k)); }

    static String s(Map<String, String> q, String k) { return q.get(k) == null || q.get(k).equals("null") ? "" : q.get(k); }

    static int i(Map<String, String> q, String k) { return s(q, k).isEmpty() ? 0 : Integer.parseInt(s(q, k)); }

    static String nz(String s) { return s == null ? "" : s; }

    static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    static long now() { return System.currentTimeMillis(); }

    static String fmt(long t, String pattern) { return new SimpleDateFormat(pattern).format(new Date(t)); }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (UnsupportedEncodingException | IllegalArgumentException e) { return s; }
    }
}
