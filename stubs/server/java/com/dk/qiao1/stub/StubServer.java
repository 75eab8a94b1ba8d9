/*
 * Stand-in for the app's backend, written from what the client (com.dk.qiao1.api) sends and reads.
 * Every call is a form POST to habit/<name> and is answered with HTTP 200 and
 * {"ret":true|false,"msg":..,"data":..}. State is kept in memory; the fixed content a real backend
 * would hold is read from stubs/server/data.json (or the file in system property habit.stub.data).
 * It is the file host too: GET files/<name> serves the Qiniu stand-in's uploads, else the placeholder
 * pictures in stubs/server/files.
 * SMS codes are written to the log instead of sent; WeChat's code and QQ's openid are taken as the
 * account's identity (no WeChat or QQ server to ask). Exp comes from signs, steals, lottery prizes and
 * the coupon codes of data.json, or a test's giveExp; a user becomes VIP only through makeVip, as
 * payments never complete.
 * Days are local days of TimeZone.getDefault(), as on the client.
 */
package com.dk.qiao1.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class StubServer {
    // texts the client matches exactly
    static final String TOKEN_EXPIRED = "用户登录Token过期";
    static final String NOT_REGISTERED = "该账号尚未注册";
    static final String HABIT_FAILED = "根据您设定的打卡计划，已无法完成，目标失败";
    static final String DIARY_VIP = "升级高级账户，解锁完整日记功能";
    static final String STEAL_VIP = "升级VIP可增加每日偷取次数";
    static final String STEAL_LIMIT = "今日偷取次数已达上限";
    static final long DAY = 24L * 3600 * 1000;

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    static class User {
        int id, exp, usedExp, todayAdd;
        String account, password, phone, weChat, qq, name, head, token, deviceId, deviceType;
        long createTime, vipDeadTime, lastSync, todayAddTime;
        Set<String> coupons = new HashSet<String>();
    }

    static class Habit {
        int id, userId, state, backImage, aim, scope;
        String name, icon;
        long startTime, endTime, limitStart, limitEnd, lastSetLimit;
        List<long[]> signs = new ArrayList<long[]>(); // {time, exp gained}
    }

    static class Diary {
        int id, userId, habitId;
        long time;
        String content, image;
        boolean deleted;
    }

    static class Note {
        int id, userId, type, notes, habitId, stealUserId;
        String stealUserName, stealUserHead;
        long time, stealTime;
        boolean stolen;
    }

    private HttpServer http;
    private JSONObject data, rules;
    private long loadTime;
    private int nextUser, nextHabit, nextId;
    private final Random random = new Random();
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<Integer, Habit> habits = new LinkedHashMap<Integer, Habit>();
    private final List<Diary> diaries = new ArrayList<Diary>();
    private final List<Note> notes = new ArrayList<Note>();
    private final List<JSONObject> exchanges = new ArrayList<JSONObject>();
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();

    // ---- start, stop and helpers for tests ----

    public static StubServer start(int port) {
        final StubServer s = new StubServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                s.serve(ex);
            }
        });
        s.reset();
        s.http.start();
        log("listening on " + s.baseUrl());
        return s;
    }

    public static void main(String[] a) {
        start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the state right after start: data file re-read, no users but the ones it lists. */
    public synchronized void reset() {
        data = loadData(baseUrl() + "files/");
        rules = data.getJSONObject("rules");
        users.clear();
        habits.clear();
        diaries.clear();
        notes.clear();
        exchanges.clear();
        orders.clear();
        feedbacks.clear();
        smsCodes.clear();
        loadTime = System.currentTimeMillis();
        nextUser = rules.getIntValue("firstUserId");
        nextHabit = 1;
        nextId = 1;
        for (Object o : data.getJSONArray("users")) {
            JSONObject j = (JSONObject) o;
            User u = new User();
            u.id = j.getIntValue("userId");
            u.name = j.getString("userName");
            u.head = j.getString("head");
            u.exp = j.getIntValue("exp");
            u.todayAdd = j.getIntValue("todayTotalAdd");
            u.todayAddTime = loadTime;
            u.createTime = loadTime - 100 * DAY;
            u.vipDeadTime = j.getBooleanValue("vip") ? loadTime + 365 * DAY : 0;
            users.put(u.id, u);
        }
        // the other users' daily losses, free to steal
        for (Object o : data.getJSONArray("drops")) {
            JSONObject j = (JSONObject) o;
            User owner = users.get(j.getIntValue("userId"));
            Note n = addNote(owner.id, 1, j.getIntValue("notes"), 0);
            n.stealUserId = owner.id;
            n.stealUserName = owner.name;
            n.stealUserHead = owner.head;
        }
    }

    public synchronized void makeVip(int userId) {
        users.get(userId).vipDeadTime = System.currentTimeMillis() + 365 * DAY;
    }

    public synchronized boolean isVip(int userId) {
        return vip(users.get(userId));
    }

    /** Gives exp as an exp note of type 4 ("其他途径"). */
    public synchronized void giveExp(int userId, int n) {
        addExp(users.get(userId), 4, n, 0);
    }

    /** The last SMS code "sent" to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Id of the user with this account, or 0. */
    public synchronized int userIdOf(String account) {
        for (User u : users.values()) {
            if (account.equals(u.account)) return u.id;
        }
        return 0;
    }

    /** Moves a habit's start (and so its scopeSignDay window) to another time. */
    public synchronized void setHabitStartTime(int habitId, long ms) {
        habits.get(habitId).startTime = ms;
    }

    /** The last Alipay order recorded (orderId, userId, type, rechargeFrom, ...), or null. */
    public synchronized JSONObject lastOrder() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    /** The link of the last article a user submitted (habit/submitSoup), or null. */
    public synchronized String lastSubmittedSoup() {
        JSONArray soups = data.getJSONArray("soups");
        JSONObject last = soups.getJSONObject(soups.size() - 1);
        return last.getIntValue("type") == 1 ? last.getString("url") : null;
    }

    /** Sets what habit/getUpdate offers until the next reset. */
    public synchronized void setUpdate(int versionCode, String name, String text, String downloadUrl) {
        data.put("update", obj("versionCode", versionCode, "versionName", name, "versionText", text, "downloadUrl", downloadUrl));
    }

    /** The data file, its pictures' addresses ("files/<name>") put on this server's file host. */
    static JSONObject loadData(String filesUrl) {
        String path = System.getProperty("habit.stub.data", "stubs/server/data.json");
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            return JSON.parseObject(text.replace("\"files/", "\"" + filesUrl));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void log(String s) {
        System.out.println("[StubServer] " + s);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            serveFile(ex, path.substring(7));
            return;
        }
        String body;
        try {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            String q = ex.getRequestURI().getRawQuery();
            Map<String, String> p = parseForm(bo.toString("UTF-8") + "&" + (q == null ? "" : q));
            String name = path.startsWith("/habit/") ? path.substring(7) : path;
            body = answer(name, p);
        } catch (Exception e) {
            e.printStackTrace();
            body = envelope(false, "服务器错误", null);
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    /** The file host: the Qiniu stand-in's uploads first, else the fixed files of stubs/server/files. */
    private static void serveFile(HttpExchange ex, String name) throws IOException {
        File f = new File(new File(System.getProperty("java.io.tmpdir"), "qiniu-stub"), name);
        if (!f.isFile()) f = new File("stubs/server/files", name);
        if (!f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] b = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "application/octet-stream");
        ex.sendResponseHeaders(200, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            if (!p.containsKey(k)) p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    synchronized String answer(String name, Map<String, String> p) {
        try {
            String r = envelope(true, "", handle(name, p));
            log(name + " ok");
            return r;
        } catch (Fail f) {
            log(name + " refused: " + f.getMessage());
            return envelope(false, f.getMessage(), null);
        }
    }

    // non-ASCII is sent as \\uXXXX so the reply reads the same in any client charset
    static String envelope(boolean ret, String msg, Object data) {
        return "{\"ret\":" + ret + ",\"msg\":" + JSON.toJSONString(msg, SerializerFeature.BrowserCompatible)
                + ",\"data\":" + (data == null ? "null" : JSON.toJSONString(data, SerializerFeature.BrowserCompatible)) + "}";
    }

    // ---- endpoints ----

    private Object handle(String name, Map<String, String> p) {
        long now = System.currentTimeMillis();
        switch (name) { // calls without a signed-in user
            case "getAppConfig":
                return data.getJSONObject("appConfig");
            case "getVipPrice":
                return obj("vipSetList", data.getJSONArray("vipPrice"));
            case "getVipSale": {
                JSONObject s = data.getJSONObject("vipSale");
                return obj("activate", s.getBooleanValue("activate"), "saleText", s.getString("saleText"),
                        "startTime", loadTime - 3600 * 1000L, "endTime", loadTime + s.getIntValue("lengthHours") * 3600 * 1000L,
                        "leftSubText", s.getString("leftSubText"), "rightSubText", s.getString("rightSubText"),
                        "rightUnit", s.getString("rightUnit"));
            }
            case "getUpdate": {
                JSONObject up = data.getJSONObject("update");
                return up.getIntValue("versionCode") > num(p, "versionCode") ? up : null;
            }
            case "getSmsCode":
                sendSms(p.get("phoneNumber"));
                return null;
            case "loginAccount": {
                User u = byAccount(p.get("userAccount"));
                if (u == null) throw new Fail(NOT_REGISTERED);
                if (!u.password.equals(p.get("userPassword"))) throw new Fail("密码错误");
                return login(u);
            }
            case "signUpAccount": {
                String account = str(p, "userAccount"), password = str(p, "userPassword");
                if (account.length() < 3 || password.length() < 4) throw new Fail("账号至少3位，密码至少4位");
                if (byAccount(account) != null) throw new Fail("该账号已被注册");
                User u = newUser(p);
                u.account = account;
                u.password = password;
                return login(u);
            }
            case "loginByPhoneNumber": {
                String phone = str(p, "phoneNumber");
                checkSms(phone, p.get("code"));
                User u = find(x -> phone.equals(x.phone));
                if (u == null) {
                    u = newUser(p);
                    u.phone = phone;
                }
                return login(u);
            }
            case "loginByWeChat": {
                // no WeChat to exchange the code with: the code itself is the WeChat identity
                String code = str(p, "code").trim();
                if (code.isEmpty()) throw new Fail("微信授权失败");
                User u = find(x -> code.equals(x.weChat));
                if (u == null) {
                    u = newUser(p);
                    u.weChat = code;
                }
                return login(u);
            }
            case "loginByQQ": {
                String openid = str(p, "openid").trim();
                if (openid.isEmpty()) throw new Fail("QQ授权失败");
                User u = find(x -> openid.equals(x.qq));
                if (u == null) {
                    u = newUser(p);
                    u.qq = openid;
                    if (!str(p, "nickname").isEmpty()) u.name = str(p, "nickname");
                    u.head = str(p, "userHead");
                }
                return login(u);
            }
        }
        User u = users.get(num(p, "userId"));
        if (u == null || u.token == null || !u.token.equals(p.get("token"))) throw new Fail(TOKEN_EXPIRED);
        switch (name) {
            // user
            case "user":
                return userJson(u, true);
            case "loginOut":
                u.token = null;
                return null;
            case "updateUserName": {
                String n = str(p, "newName").trim();
                if (n.isEmpty() || n.length() > 12) throw new Fail("昵称长度为1-12个字符");
                u.name = n;
                return null;
            }
            case "updateUserHead":
                u.head = p.get("newHead");
                return null;
            case "getSmsCodeByBind":
                sendSms(p.get("phoneNumber"));
                return null;
            case "bindPhoneNumber": {
                String phone = str(p, "phoneNumber");
                checkSms(phone, p.get("code"));
                for (User x : users.values()) {
                    if (x != u && phone.equals(x.phone)) throw new Fail("该手机号已绑定其他账号");
                }
                u.phone = phone;
                return obj("phoneNumber", phone);
            }
            case "sync":
                if (!vip(u)) throw new Fail("同步为高级账户功能");
                u.lastSync = now;
                return null;
            // habits
            case "3HabitList": {
                JSONObject d = obj("vip", vip(u), "exp", u.exp);
                d.put("list", habitsOf(u, "0"));
                return d;
            }
            case "EndHabitList":
                return obj("list", habitsOf(u, "1"));
            case "LostHabitList":
                return obj("list", habitsOf(u, "23"));
            case "add": {
                String n = str(p, "habitName").trim();
                int aim = num(p, "aimSignDay"), scope = num(p, "scopeSignDay");
                if (n.isEmpty()) throw new Fail("目标名称不能为空");
                if (aim <= 0 || scope < aim) throw new Fail("打卡天数设置有误");
                int max = rules.getIntValue("maxRunningHabits");
                if (habitsOf(u, "0").size() >= max) throw new Fail("最多同时进行" + max + "个目标");
                Habit h = new Habit();
                h.id = nextHabit++;
                h.userId = u.id;
                h.name = n;
                h.icon = emptyToNull(p.get("iconUrl"));
                h.aim = aim;
                h.scope = scope;
                h.startTime = now;
                habits.put(h.id, h);
                return habitJson(h);
            }
            case "detail":
                return habitJson(habit(u, p));
            case "sign":
                return sign(u, habit(u, p), false);
            case "signYesterday":
                return sign(u, habit(u, p), true);
            case "cancelSign": {
                Habit h = habit(u, p);
                long[] s = signOn(h, dayKey(now));
                if (s == null) throw new Fail("今日尚未打卡");
                if (h.state > 1) throw new Fail("目标已结束");
                h.state = 0;
                h.endTime = 0;
                h.signs.remove(s);
                addExp(u, 2, -(int) s[1], h.id);
                for (Diary d : diaries) {
                    if (d.habitId == h.id && dayKey(d.time) == dayKey(now)) d.deleted = true;
                }
                return null;
            }
            case "abandon": {
                Habit h = habit(u, p);
                if (h.state != 0) throw new Fail("目标已结束");
                h.state = 3;
                h.endTime = now;
                int lose = Math.min(rules.getIntValue("abandonExp"), Math.max(0, u.exp - u.usedExp));
                if (lose > 0) addExp(u, 5, -lose, h.id);
                return null;
            }
            case "setHabitLimitTime": {
                Habit h = habit(u, p);
                h.limitStart = lnum(p, "limitStartTime");
                h.limitEnd = lnum(p, "limitEndTime");
                h.lastSetLimit = now;
                return habitJson(h);
            }
            case "setHabitBackImage": {
                Habit h = habit(u, p);
                int i = num(p, "index");
                if (i < 0 || i > 11) throw new Fail("背景不存在");
                h.backImage = i;
                return habitJson(h);
            }
            case "updateHabitName": {
                Habit h = habit(u, p);
                String n = str(p, "habitName").trim();
                if (n.isEmpty()) throw new Fail("目标名称不能为空");
                h.name = n;
                if (emptyToNull(p.get("iconUrl")) != null) h.icon = p.get("iconUrl");
                return habitJson(h);
            }
            case "deleteLostHabit": {
                Habit h = habit(u, p);
                if (h.state == 0) throw new Fail("进行中的目标不能删除");
                habits.remove(h.id);
                for (Iterator<Diary> it = diaries.iterator(); it.hasNext(); ) {
                    if (it.next().habitId == h.id) it.remove();
                }
                return null;
            }
            case "getHabitIconList":
                return obj("list", data.getJSONArray("habitIcons"));
            // diaries
            case "getTodaySignDiary": {
                Diary d = todayDiary(habit(u, p));
                return d == null ? null : diaryJson(d, false);
            }
            case "addSignDiary": {
                Habit h = habit(u, p);
                if (signOn(h, dayKey(now)) == null) throw new Fail("打卡成功后才可以添加日记");
                if (todayDiary(h) != null) throw new Fail("今日已添加过日记");
                int count = 0;
                for (Diary d : diaries) {
                    if (d.userId == u.id && !d.deleted) count++;
                }
                if (!vip(u) && count >= rules.getIntValue("freeDiaryNum")) throw new Fail(DIARY_VIP);
                Diary d = new Diary();
                d.id = nextId++;
                d.userId = u.id;
                d.habitId = h.id;
                d.time = now;
                d.content = str(p, "diaryContent");
                d.image = emptyToNull(p.get("diaryImage"));
                diaries.add(d);
                return diaryJson(d, false);
            }
            case "updateSignDiary": {
                Diary d = diary(u, p);
                d.content = str(p, "diaryContent");
                d.image = emptyToNull(p.get("diaryImage"));
                return null;
            }
            case "deleteSignDiary":
                diary(u, p).deleted = true;
                return null;
            case "signDiaryList": {
                Habit h = habit(u, p);
                JSONArray a = new JSONArray();
                for (int i = diaries.size() - 1; i >= 0; i--) {
                    Diary d = diaries.get(i);
                    if (d.habitId == h.id && !d.deleted) a.add(diaryJson(d, false));
                }
                return obj("list", a);
            }
            case "getAllSignDiary": {
                int state = p.containsKey("state") ? num(p, "state") : -1;
                JSONArray a = new JSONArray();
                for (int i = diaries.size() - 1; i >= 0; i--) {
                    Diary d = diaries.get(i);
                    if (d.userId == u.id && !d.deleted && (state < 0 || habits.get(d.habitId).state == state)) {
                        a.add(diaryJson(d, true));
                    }
                }
                return obj("list", a);
            }
            // charts
            case "getBasicChart": {
                int ok = 0, total = 0;
                for (Habit h : habits.values()) {
                    if (h.userId != u.id) continue;
                    if (h.state == 1) ok++;
                    total += h.signs.size();
                }
                return obj("okHabitNum", ok, "signTotal", total);
            }
            case "getHabitChart": { // signs so far, at the end of each of the last 7 days
                Habit h = habit(u, p);
                JSONArray a = new JSONArray();
                for (int i = 6; i >= 0; i--) {
                    int key = dayKey(now - i * DAY), n = 0;
                    for (long[] s : h.signs) {
                        if (dayKey(s[0]) <= key) n++;
                    }
                    a.add(obj("label", label(now - i * DAY), "value", n));
                }
                return obj("list", a);
            }
            case "getExpChart": { // exp at the end of each of the last 7 days
                JSONArray a = new JSONArray();
                for (int i = 6; i >= 0; i--) {
                    int key = dayKey(now - i * DAY), exp = u.exp;
                    for (Note n : notes) {
                        if (n.userId == u.id && dayKey(n.time) > key) exp -= n.notes;
                    }
                    a.add(obj("label", label(now - i * DAY), "value", exp));
                }
                return obj("list", a);
            }
            // exp, board, steal
            case "getExpNotes": {
                JSONArray a = new JSONArray();
                for (int i = notes.size() - 1; i >= 0; i--) {
                    if (notes.get(i).userId == u.id) a.add(noteJson(notes.get(i)));
                }
                return obj("list", a);
            }
            case "getExpBoard": {
                List<User> all = new ArrayList<User>(users.values());
                Collections.sort(all, new Comparator<User>() {
                    @Override
                    public int compare(User a, User b) {
                        int c = todayAdd(b) - todayAdd(a);
                        return c != 0 ? c : b.exp - a.exp;
                    }
                });
                JSONArray a = new JSONArray();
                for (int i = 0; i < all.size() && i < 20; i++) a.add(userJson(all.get(i), false));
                return obj("list", a);
            }
            case "getStealExpList": {
                JSONArray a = new JSONArray();
                for (int i = notes.size() - 1; i >= 0 && a.size() < 10; i--) {
                    Note n = notes.get(i);
                    if (n.type == 1 && n.notes < 0 && !n.stolen && n.userId != u.id) a.add(noteJson(n));
                }
                return obj("list", a);
            }
            case "stealExp": {
                Note drop = null;
                for (Note n : notes) {
                    if (n.id == num(p, "stealId") && n.type == 1 && n.notes < 0) drop = n;
                }
                if (drop == null) throw new Fail("番茄不存在");
                if (drop.stolen) throw new Fail("番茄已经被别人偷走了");
                if (drop.userId == u.id) throw new Fail("不能偷取自己的番茄");
                int done = 0;
                for (Note n : notes) {
                    if (n.userId == u.id && n.type == 6 && dayKey(n.time) == dayKey(now)) done++;
                }
                if (!vip(u) && done >= rules.getIntValue("stealPerDay")) throw new Fail(STEAL_VIP);
                if (done >= rules.getIntValue("vipStealPerDay")) throw new Fail(STEAL_LIMIT);
                drop.stolen = true;
                drop.stealTime = now;
                Note mine = addExp(u, 6, -drop.notes, 0);
                mine.stealUserId = drop.stealUserId;
                mine.stealUserName = drop.stealUserName;
                mine.stealUserHead = drop.stealUserHead;
                mine.stealTime = now;
                return noteJson(drop);
            }
            // shop
            case "getUsedExp":
                return obj("exp", u.exp, "usedExp", u.usedExp);
            case "expTurntable": {
                int cost = rules.getIntValue("lotteryCost");
                if (u.exp - u.usedExp < cost) throw new Fail("番茄不足，无法抽奖");
                u.usedExp += cost;
                JSONArray prizes = data.getJSONArray("prizes");
                int total = 0;
                for (int i = 0; i < prizes.size(); i++) total += prizes.getJSONObject(i).getIntValue("weight");
                int r = random.nextInt(total);
                JSONObject prize = prizes.getJSONObject(0);
                for (int i = 0; i < prizes.size(); i++) {
                    prize = prizes.getJSONObject(i);
                    r -= prize.getIntValue("weight");
                    if (r < 0) break;
                }
                if (prize.getIntValue("exp") > 0) addExp(u, 8, prize.getIntValue("exp"), 0);
                return obj("index", prize.getIntValue("index"));
            }
            case "getGoodsList":
                return obj("list", shown("goods", "isPutaway"));
            case "exchangeGoods": {
                JSONObject g = find("goods", "goodsId", num(p, "goodsId"));
                if (g == null || !g.getBooleanValue("isPutaway")) throw new Fail("商品已下架");
                if (g.getIntValue("inventory") <= 0) throw new Fail("库存不足");
                int price = g.getIntValue("expPrice");
                if (u.exp - u.usedExp < price) throw new Fail("番茄不足");
                if (str(p, "personName").isEmpty() || str(p, "personPhone").isEmpty()) throw new Fail("请填写收货人信息");
                JSONObject e = obj("id", nextId++, "userId", u.id, "goodsId", g.getIntValue("goodsId"),
                        "goodsName", g.getString("goodsName"), "exchangePrice", price, "exchangeTime", now,
                        "personName", p.get("personName"), "personPhone", p.get("personPhone"),
                        "personMail", p.get("personMail"), "personAddress", p.get("personAddress"),
                        "exchangeDescription", g.getString("exchangeDescription"));
                exchanges.add(e);
                u.usedExp += price;
                g.put("inventory", g.getIntValue("inventory") - 1);
                g.put("beenSale", g.getIntValue("beenSale") + 1);
                return e;
            }
            case "getGoodsExchangeList": {
                JSONArray a = new JSONArray();
                for (int i = exchanges.size() - 1; i >= 0; i--) {
                    if (exchanges.get(i).getIntValue("userId") == u.id) a.add(exchanges.get(i));
                }
                return obj("list", a);
            }
            case "exchangeCoupons": {
                String code = str(p, "couponsCode").trim();
                JSONObject c = null;
                for (Object o : data.getJSONArray("coupons")) {
                    if (code.equals(((JSONObject) o).getString("code"))) c = (JSONObject) o;
                }
                if (c == null) throw new Fail("兑换码无效");
                if (!u.coupons.add(code)) throw new Fail("该兑换码已使用");
                addExp(u, 4, c.getIntValue("exp"), 0);
                return null;
            }
            // circle
            case "getSoupList":
                return obj("list", shown("soups", "isShow"));
            case "updateSoupPv": {
                JSONObject s = find("soups", "soupId", num(p, "soupId"));
                if (s == null) throw new Fail("文章不存在");
                s.put("pv", s.getIntValue("pv") + 1);
                return null;
            }
            case "submitSoup": {
                String url = str(p, "url");
                if (!url.startsWith("http://") && !url.startsWith("https://")) throw new Fail("请输入正确的链接");
                JSONArray soups = data.getJSONArray("soups");
                soups.add(obj("soupId", 1000 + nextId++, "userId", u.id, "userName", u.name, "head", u.head,
                        "createTime", now, "type", 1, "image", "", "url", url, "title", url, "subTitle", "",
                        "pv", 0, "sortId", 999, "isShow", false));
                return null;
            }
            case "getNewFeature":
                return obj("list", data.getJSONArray("features"));
            case "likeNewFeature": {
                JSONObject f = find("features", "id", num(p, "featureId"));
                if (f == null) throw new Fail("功能不存在");
                f.put("likeNum", f.getIntValue("likeNum") + 1);
                return null;
            }
            case "sendFeedback":
                if (str(p, "feedback").trim().isEmpty()) throw new Fail("请输入反馈内容");
                feedbacks.add(obj("userId", u.id, "type", num(p, "type"), "feedback", p.get("feedback"), "time", now));
                return null;
            // upload, pay
            case "get7nyUpToken":
                return obj("token", "stub-upload-" + u.id + "-" + UUID.randomUUID());
            case "alipay": {
                String type = str(p, "type");
                Object amount = data.getJSONObject("payAmounts").get(type);
                if (amount == null) throw new Fail("支付类型错误");
                int habitId = num(p, "habitId");
                if (habitId != 0 && habit(u, p).state != 0) throw new Fail("目标已结束"); // a deposit
                String orderId = "STUB" + now + nextId++;
                // recorded and never paid: no notify ever arrives here
                orders.add(obj("orderId", orderId, "userId", u.id, "type", type, "habitId", habitId, "amount", amount,
                        "rechargeFrom", num(p, "rechargeFrom"), "time", now, "paid", false));
                // Unlike a real Alipay order string, this one carries no signature, which the
                // Alipay SDK needs before it will start a payment.
                return obj("response", "app_id=stub&out_trade_no=" + orderId + "&total_amount=" + amount
                        + "&subject=habit_" + type);
            }
        }
        throw new Fail("接口不存在");
    }

    // ---- logic helpers ----

    private User newUser(Map<String, String> p) {
        User u = new User();
        u.id = nextUser++;
        u.name = "User-" + u.id;
        u.head = "";
        u.deviceId = p.get("deviceId");
        u.deviceType = p.get("deviceType");
        u.createTime = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    private User byAccount(String account) {
        return find(u -> account != null && account.equals(u.account));
    }

    /** The first user that matches, or null. */
    private User find(Predicate<User> match) {
        for (User u : users.values()) {
            if (match.test(u)) return u;
        }
        return null;
    }

    private JSONObject login(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return userJson(u, true);
    }

    private void sendSms(String phone) {
        if (phone == null || phone.length() < 11) throw new Fail("请输入正确的手机号");
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        log("SMS to " + phone + ": code " + code);
    }

    private void checkSms(String phone, String code) {
        String c = smsCodes.get(phone);
        if (c == null || !c.equals(code)) throw new Fail("验证码错误");
        smsCodes.remove(phone);
    }

    private JSONObject sign(User u, Habit h, boolean yesterday) {
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        if (yesterday) c.add(Calendar.DATE, -1);
        long t = c.getTimeInMillis();
        if (h.state != 0) throw new Fail("目标已结束，无法打卡");
        if (signOn(h, dayKey(t)) != null) throw new Fail(yesterday ? "昨日已打卡" : "今日已打卡");
        if (yesterday) {
            if (!vip(u)) throw new Fail("补签为高级账户功能");
            if (dayKey(t) < dayKey(h.startTime)) throw new Fail("新建的目标不能补签");
        } else if (!inLimit(h, now)) {
            throw new Fail("当前不在设定的打卡时间内");
        }
        // signs so far plus every unsigned day left in the window from this day on
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(h.startTime);
        end.add(Calendar.DATE, h.scope - 1);
        int possible = h.signs.size();
        for (Calendar d = (Calendar) c.clone(); dayKey(d.getTimeInMillis()) <= dayKey(end.getTimeInMillis()); d.add(Calendar.DATE, 1)) {
            if (signOn(h, dayKey(d.getTimeInMillis())) == null) possible++;
        }
        if (possible < h.aim) {
            h.state = 2;
            h.endTime = now;
            throw new Fail(HABIT_FAILED);
        }
        int exp = rules.getIntValue("signExp");
        h.signs.add(new long[]{t, exp});
        addExp(u, yesterday ? 3 : 0, exp, h.id);
        if (h.signs.size() >= h.aim) {
            h.state = 1;
            h.endTime = now;
        }
        return habitJson(h);
    }

    private static boolean inLimit(Habit h, long now) {
        if (h.limitStart == 0 && h.limitEnd == 0) return true;
        int s = secOfDay(now), from = h.limitStart == 0 ? 0 : secOfDay(h.limitStart);
        int to = h.limitEnd == 0 ? 86399 : secOfDay(h.limitEnd);
        return from <= to ? s >= from && s <= to : s >= from || s <= to;
    }

    private Note addNote(int userId, int type, int delta, int habitId) {
        Note n = new Note();
        n.id = nextId++;
        n.userId = userId;
        n.type = type;
        n.notes = delta;
        n.habitId = habitId;
        n.time = System.currentTimeMillis();
        notes.add(n);
        return n;
    }

    private Note addExp(User u, int type, int delta, int habitId) {
        Note n = addNote(u.id, type, delta, habitId);
        u.exp += delta;
        u.todayAdd = Math.max(0, todayAdd(u) + delta);
        u.todayAddTime = n.time;
        return n;
    }

    private static int todayAdd(User u) {
        return dayKey(u.todayAddTime) == dayKey(System.currentTimeMillis()) ? u.todayAdd : 0;
    }

    private static boolean vip(User u) {
        return u.vipDeadTime > System.currentTimeMillis();
    }

    private Habit habit(User u, Map<String, String> p) {
        Habit h = habits.get(num(p, "habitId"));
        if (h == null || h.userId != u.id) throw new Fail("目标不存在");
        return h;
    }

    private Diary diary(User u, Map<String, String> p) {
        for (Diary d : diaries) {
            if (d.id == num(p, "diaryId") && d.userId == u.id && !d.deleted) return d;
        }
        throw new Fail("日记不存在");
    }

    private Diary todayDiary(Habit h) {
        for (Diary d : diaries) {
            if (d.habitId == h.id && !d.deleted && dayKey(d.time) == dayKey(System.currentTimeMillis())) return d;
        }
        return null;
    }

    private static long[] signOn(Habit h, int day) {
        for (long[] s : h.signs) {
            if (dayKey(s[0]) == day) return s;
        }
        return null;
    }

    /** Running habits by id ("0"), or ended ones newest first ("1", "23"). */
    private JSONArray habitsOf(User u, String states) {
        List<Habit> list = new ArrayList<Habit>();
        for (Habit h : habits.values()) {
            if (h.userId == u.id && states.indexOf('0' + h.state) >= 0) list.add(h);
        }
        if (!states.equals("0")) {
            Collections.sort(list, new Comparator<Habit>() {
                @Override
                public int compare(Habit a, Habit b) {
                    return Long.compare(b.endTime, a.endTime);
                }
            });
        }
        JSONArray a = new JSONArray();
        for (Habit h : list) a.add(habitJson(h));
        return a;
    }

    /** Items of a data list whose flag is true, by sortId. */
    private JSONArray shown(String listKey, String flag) {
        JSONArray a = new JSONArray();
        for (Object o : data.getJSONArray(listKey)) {
            if (((JSONObject) o).getBooleanValue(flag)) a.add(o);
        }
        Collections.sort(a, new Comparator<Object>() {
            @Override
            public int compare(Object x, Object y) {
                return ((JSONObject) x).getIntValue("sortId") - ((JSONObject) y).getIntValue("sortId");
            }
        });
        return a;
    }

    private JSONObject find(String listKey, String idKey, int id) {
        for (Object o : data.getJSONArray(listKey)) {
            if (((JSONObject) o).getIntValue(idKey) == id) return (JSONObject) o;
        }
        return null;
    }

    // ---- JSON of the shared shapes ----

    private JSONObject userJson(User u, boolean self) {
        JSONArray levels = data.getJSONArray("levels");
        int level = 0;
        for (int i = 0; i < levels.size(); i++) {
            if (u.exp >= levels.getJSONObject(i).getIntValue("exp")) level = i;
        }
        JSONObject j = obj("userId", u.id, "deviceId", u.deviceId, "deviceType", u.deviceType, "createTime", u.createTime,
                "userName", u.name, "head", u.head, "vip", vip(u), "vipDeadTime", u.vipDeadTime, "lastSync", u.lastSync,
                "exp", u.exp, "todayTotalAdd", todayAdd(u), "todayTotalAddTime", u.todayAddTime, "level", level + 1,
                "levelName", levels.getJSONObject(level).getString("name"));
        if (self) { // never other users' token, phone or account
            j.put("token", u.token);
            j.put("phoneNumber", u.phone);
            j.put("userAccount", u.account);
        }
        return j;
    }

    private JSONObject habitJson(Habit h) {
        List<Long> times = new ArrayList<Long>();
        long todayAdd = 0;
        for (long[] s : h.signs) {
            times.add(s[0]);
            if (dayKey(s[0]) == dayKey(System.currentTimeMillis())) todayAdd = s[1];
        }
        Collections.sort(times);
        return obj("habitId", h.id, "habitName", h.name, "startTime", h.startTime, "endTime", h.endTime, "state", h.state,
                "rechargeId", 0, "rechargeSucceed", false, "refund", false, "refundTime", 0, "refundChannel", "",
                "depositTotal", 0, "todaySignAdd", todayAdd, "limitStartTime", h.limitStart, "limitEndTime", h.limitEnd,
                "lastSetLimitTime", h.lastSetLimit, "backImage", h.backImage, "habitIcon", h.icon, "aimSignDay", h.aim,
                "scopeSignDay", h.scope, "cardBackType", 0, "cardBackValue", "", "signList", times);
    }

    private JSONObject diaryJson(Diary d, boolean withHabit) {
        JSONObject j = obj("diaryId", d.id, "habitId", d.habitId, "time", d.time, "userId", d.userId,
                "diaryContent", d.content, "diaryImage", d.image, "delete", d.deleted);
        if (withHabit) {
            Habit h = habits.get(d.habitId);
            j.put("habitIcon", h.icon);
            j.put("habitName", h.name);
            j.put("state", h.state);
        }
        return j;
    }

    private static JSONObject noteJson(Note n) {
        return obj("id", n.id, "userId", n.userId, "type", n.type, "time", n.time, "notes", n.notes, "habitId", n.habitId,
                "stealUserId", n.stealUserId, "stealUserName", n.stealUserName, "stealUserHead", n.stealUserHead,
                "stealTime", n.stealTime);
    }

    // ---- small utilities ----

    static JSONObject obj(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    static String str(Map<String, String> p, String k) {
        return p.get(k) == null ? "" : p.get(k);
    }

    static int num(Map<String, String> p, String k) {
        try {
            return Integer.parseInt(str(p, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long lnum(Map<String, String> p, String k) {
        try {
            return Long.parseLong(str(p, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String emptyToNull(String s) {
        return s == null || s.isEmpty() || s.equals("null") ? null : s;
    }

    static int dayKey(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    static int secOfDay(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    static String label(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        return (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
    }
}
