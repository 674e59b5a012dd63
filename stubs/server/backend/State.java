// Stands in for the app's backend: what it keeps in memory (users, sessions, codes, accounts, letters, orders).
package backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

final class State {
    static final ZoneId ZONE = ZoneId.of(System.getProperty("backend.zone", "Asia/Shanghai"));
    static final long SESSION_IDLE = 30 * 60_000L;
    static final long CODE_LIFE = 10 * 60_000L;

    // order phases; the shown state numbers follow the app (1,2,3,7,11,12,13)
    static final int MATCHED = 0;
    static final int FROZEN = 1;
    static final int BUYING = 2;
    static final int HOLD = 3;
    static final int FAILED = 7;
    static final int SELLING = 12;
    static final int SOLD = 13;
    static final int SETTLED = 20;
    static final int EXPIRED = 30;

    /** Wall clock, read through java.time so an instrumenting test runtime does not replace it. */
    static long now() {
        return Instant.now().toEpochMilli();
    }

    static ZonedDateTime clock() {
        return ZonedDateTime.now(ZONE);
    }

    static LocalDate dateOf(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZONE).toLocalDate();
    }

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    record Flow(long time, String kind, double amount, double available) {
    }

    static final class Account {
        double available;
        double freeze;
        LocalDate accrued;
        final TreeMap<LocalDate, Double> income = new TreeMap<>();
        final List<Flow> flows = new ArrayList<>();
    }

    record Qual(int type, int tid, String content, long time) {
    }

    static final class User {
        final long uid;
        final long created;
        String mobile;
        String password;
        String nick = "";
        int nickStatus;
        String payPwd;
        boolean riskConfirmed;
        int fails;
        long origVerifiedUntil;
        LocalDate adDay;
        LocalDate prepareDay;
        String device;
        int opens;
        final Set<Integer> signed = new HashSet<>();
        final Account acct = new Account();
        final List<int[]> coupons = new ArrayList<>();
        final Map<Integer, Qual> quals = new HashMap<>();

        User(long uid, long created) {
            this.uid = uid;
            this.created = created;
        }
    }

    /** used[0] is the time of the last call. */
    record Session(String id, long uid, long created, long[] used) {
    }

    record Letter(int id, long uid, int type, String title, String body, long time) {
    }

    record Popup(int id, long uid, String message, long pId) {
    }

    record Deal(long time, int amount, float price) {
    }

    static final class Order {
        final long id;
        final long uid;
        final Quotes.Stock stock;
        final int subType;
        final int schemeNum;
        final int disType;
        final int fund;
        final int amount;
        final float fee;
        final float earnest;
        final boolean coupon;
        final long matchTime;
        int phase = MATCHED;
        boolean failed;
        int clearType;
        long freezeTime;
        long orderTime;
        long sellCreateTime;
        long doneTime;
        long settleTime;
        float profit;
        float userProfit;
        final List<Deal> buys = new ArrayList<>();
        final List<Deal> sells = new ArrayList<>();

        Order(long id, long uid, Quotes.Stock stock, int subType, int schemeNum, int disType, int fund, int amount,
              float fee, float earnest, boolean coupon, long matchTime) {
            this.id = id;
            this.uid = uid;
            this.stock = stock;
            this.subType = subType;
            this.schemeNum = schemeNum;
            this.disType = disType;
            this.fund = fund;
            this.amount = amount;
            this.fee = fee;
            this.earnest = earnest;
            this.coupon = coupon;
            this.matchTime = matchTime;
        }

        long reportTime() {
            return buys.isEmpty() ? 0 : buys.get(buys.size() - 1).time();
        }

        long sellReportTime() {
            return sells.isEmpty() ? 0 : sells.get(sells.size() - 1).time();
        }

        String pno() {
            return "HZ" + dateOf(matchTime).format(Quotes.DAY) + id;
        }

        String investorUid() {
            return Long.toString(800000 + (id * 7919) % 100000);
        }
    }

    record Agreement(int id, int group, String name, String body) {
    }

    final String base;
    final Quotes quotes = new Quotes();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final List<Letter> letters = new ArrayList<>();
    final List<Popup> popups = new ArrayList<>();
    final List<Agreement> agreements = new ArrayList<>();
    /** Ids of letters and popups that were read (one id space). */
    final Set<Integer> read = new HashSet<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, String[]> imageCodes = new HashMap<>();
    private final Map<String, Long> resetAllowed = new HashMap<>();
    private final Random random = new Random();
    long captchaPassUntil;
    private int nextId = 1000;
    private long nextUid = 100001;
    private long nextOrder = 20001;

    State(String base) {
        this.base = base;
        agreements.add(new Agreement(1, 21, "用户注册协议",
                "用户在本平台注册即表示同意遵守平台的各项规则，妥善保管账号与密码，不得将账号出借他人使用。"));
        agreements.add(new Agreement(2, 21, "隐私政策",
                "平台仅为提供服务收集手机号、设备标识与交易记录，不向第三方出售用户信息。"));
        agreements.add(new Agreement(3, 0, "合作平台服务协议",
                "用户与投资人通过平台就股票合作达成约定：用户支付管理费并冻结履约保证金，盈利按方案比例分配，亏损先以保证金赔付。"));
        seedDemo();
    }

    // ---- users and sessions ----

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    User byNick(String nick) {
        for (User u : users.values()) {
            if (u.nick.equals(nick)) {
                return u;
            }
        }
        return null;
    }

    User createUser(String mobile, String password) {
        User u = new User(nextUid++, now());
        u.mobile = mobile;
        u.password = password;
        users.put(u.uid, u);
        u.coupons.add(new int[]{2000, 1});
        letter(u, 500, "欢迎加入", "您的账号 " + mobile + " 已注册成功，平台赠送您一张 2000 元 T+1 合作体验券。");
        return u;
    }

    String openSession(User u) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, new Session(id, u.uid, now(), new long[]{now()}));
        return id;
    }

    User userOf(String sid) {
        Session s = sid == null ? null : sessions.get(sid);
        if (s == null) {
            return null;
        }
        long expireBefore = ((Number) BackendServer.knob("expireBefore", 0L)).longValue();
        if (s.created() <= expireBefore || now() - s.used()[0] > SESSION_IDLE) {
            sessions.remove(sid);
            return null;
        }
        s.used()[0] = now();
        User u = users.get(s.uid());
        applyNickReset(u);
        return u;
    }

    void applyNickReset(User u) {
        if (u != null && BackendServer.shared().remove("resetNick:" + u.mobile) != null) {
            u.nick = "";
            u.nickStatus = 2;
            letter(u, 500, "昵称已被重置", "您的昵称不符合平台规范，已被重置，请重新设置昵称。");
        }
    }

    void endSessions(long uid, String keep) {
        sessions.values().removeIf(s -> s.uid() == uid && !s.id().equals(keep));
    }

    // ---- codes ----

    String sendSms(String purpose, String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(purpose + ":" + mobile, new String[]{code, Long.toString(now() + CODE_LIFE)});
        BackendServer.shared().put("sms:" + mobile, code);
        System.out.println("[sms] " + mobile + " " + code);
        return code;
    }

    boolean checkSms(String purpose, String mobile, String code) {
        String[] c = smsCodes.get(purpose + ":" + mobile);
        if (c == null || Long.parseLong(c[1]) < now() || !c[0].equals(code == null ? "" : code.trim())) {
            return false;
        }
        smsCodes.remove(purpose + ":" + mobile);
        return true;
    }

    String newImageCode(String uuid) {
        String letters = "ABCDEFGHJKMNPQRSTUVWXY3456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }
        String code = sb.toString();
        imageCodes.put(uuid, new String[]{code, Long.toString(now() + CODE_LIFE)});
        BackendServer.shared().put("img:" + uuid, code);
        return code;
    }

    boolean checkImageCode(String uuid, String code) {
        String[] c = imageCodes.remove(uuid);
        return c != null && Long.parseLong(c[1]) >= now() && c[0].equalsIgnoreCase(code == null ? "" : code.trim());
    }

    void allowReset(String mobile) {
        resetAllowed.put(mobile, now() + CODE_LIFE);
    }

    boolean takeReset(String mobile) {
        Long until = resetAllowed.remove(mobile);
        return until != null && until >= now();
    }

    // ---- pot account ----

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Annual yield of the pot in percent on that day. */
    static double yieldOn(LocalDate d) {
        return 2.2 + 0.6 * Quotes.u("pot", 9, d.toEpochDay());
    }

    void move(User u, String kind, double toAvailable, double toFreeze) {
        accrue(u);
        u.acct.available = money(u.acct.available + toAvailable);
        u.acct.freeze = money(u.acct.freeze + toFreeze);
        u.acct.flows.add(new Flow(now(), kind, money(toAvailable), u.acct.available));
    }

    /** Credits the daily income of each whole day since the last visit. */
    void accrue(User u) {
        LocalDate today = clock().toLocalDate();
        Account a = u.acct;
        if (a.accrued == null) {
            a.accrued = today;
        }
        while (a.accrued.isBefore(today)) {
            double inc = money(a.available * yieldOn(a.accrued) / 100 / 365);
            if (inc > 0) {
                a.available = money(a.available + inc);
                a.flows.add(new Flow(now(), "收益 " + a.accrued.format(Quotes.DASH_DAY), inc, a.available));
            }
            a.income.put(a.accrued, inc);
            a.accrued = a.accrued.plusDays(1);
        }
    }

    double incomeOfMonth(User u) {
        YearMonth m = YearMonth.from(clock());
        double sum = 0;
        for (Map.Entry<LocalDate, Double> e : u.acct.income.entrySet()) {
            if (YearMonth.from(e.getKey()).equals(m)) {
                sum += e.getValue();
            }
        }
        return money(sum);
    }

    double incomeTotal(User u) {
        double sum = 0;
        for (double v : u.acct.income.values()) {
            sum += v;
        }
        return money(sum);
    }

    // ---- letters and popups ----

    void letter(User u, int type, String title, String body) {
        long t = now();
        for (Letter l : letters) {
            if (l.uid() == u.uid && l.time() >= t) {
                t = l.time() + 1;
            }
        }
        letters.add(new Letter(nextId++, u.uid, type, title, body, t));
    }

    void popup(User u, String message, long pId) {
        popups.add(new Popup(nextId++, u.uid, message, pId));
    }

    // ---- orders ----

    static boolean marketHours() {
        return Boolean.TRUE.equals(BackendServer.knob("marketHours", Boolean.getBoolean("backend.marketHours")));
    }

    /** Status calls answer "pending" while a test holds confirmations back. */
    static boolean held() {
        return Boolean.TRUE.equals(BackendServer.knob("holdConfirmations", false));
    }

    /** Trading-time rules for buying (match, buy order) and selling; only when market hours are enforced. */
    static void checkTradeTime(boolean sell) {
        if (!marketHours()) {
            return;
        }
        ZonedDateTime t = clock();
        int m = Quotes.minuteOfDay(t);
        if (!Quotes.isTradingDay(t.toLocalDate())) {
            throw new ApiError(31300, "今天不是交易日");
        } else if (m < 570) {
            throw new ApiError(31301, "未到交易时间，请于9:30后操作");
        } else if (m > 690 && m < 780) {
            throw new ApiError(31315, "午间休市，请于13:00后操作");
        } else if (m >= (sell ? 897 : 890)) {
            throw new ApiError(31302, "已过今日交易时间");
        }
    }

    Order newOrder(User u, Quotes.Stock s, int subType, int schemeNum, int disType, int fund, int amount,
                   float fee, float earnest, boolean coupon) {
        Order o = new Order(nextOrder++, u.uid, s, subType, schemeNum, disType, fund, amount, fee, earnest, coupon, now());
        orders.put(o.id, o);
        return o;
    }

    Order ownOrder(User u, long id) {
        Order o = orders.get(id);
        if (o == null || o.uid != u.uid) {
            throw new ApiError(30100, "合作不存在");
        }
        advance(o);
        return o;
    }

    static float avg(List<Deal> deals) {
        double fund = 0;
        int n = 0;
        for (Deal d : deals) {
            fund += d.price() * (double) d.amount();
            n += d.amount();
        }
        return n == 0 ? 0f : (float) (Math.round(fund / n * 1000) / 1000.0);
    }

    static float fund(List<Deal> deals) {
        double fund = 0;
        for (Deal d : deals) {
            fund += d.price() * (double) d.amount();
        }
        return (float) money(fund);
    }

    float price(Order o) {
        return quotes.snap(o.stock, clock()).now;
    }

    /** Bought today while the same-day sell lock applies (market hours enforced). */
    static boolean locked(Order o) {
        return o.phase == HOLD && marketHours() && dateOf(o.reportTime()).equals(clock().toLocalDate());
    }

    static LocalDate lastDay(Order o) {
        LocalDate start = dateOf(o.buys.isEmpty() ? o.freezeTime : o.reportTime());
        return Quotes.addTradingDays(start, o.subType == 5 ? 5 : 1);
    }

    int shownState(Order o) {
        return switch (o.phase) {
            case FROZEN -> 1;
            case BUYING -> 2;
            case HOLD -> locked(o) ? 3 : 11;
            case FAILED -> 7;
            case SELLING -> 12;
            default -> o.failed ? 7 : 13;
        };
    }

    static String stateName(int state) {
        return switch (state) {
            case 1 -> "买入";
            case 2 -> "买入中";
            case 3 -> "持仓中";
            case 7 -> "买入失败";
            case 11 -> "卖出";
            case 12 -> "卖出中";
            default -> "已卖出";
        };
    }

    static String clearName(int clearType) {
        return switch (clearType) {
            case 1 -> "主动卖出";
            case 2 -> "止损平仓";
            case 3 -> "到期平仓";
            default -> "卖出失败";
        };
    }

    static String clearExplain(int clearType) {
        return switch (clearType) {
            case 2 -> "亏损达到履约保证金的80%，系统已按市价自动卖出。";
            case 3 -> "已到最后持仓日14:50，系统已按市价自动卖出。";
            default -> "";
        };
    }

    float profitNow(Order o) {
        if (o.buys.isEmpty()) {
            return 0f;
        }
        float last = o.sells.isEmpty() ? price(o) : avg(o.sells);
        return (float) money((last - avg(o.buys)) * o.amount);
    }

    /** Moves an order along by the clock: fills, failures, stop-loss, expiry and settlement. */
    void advance(Order o) {
        long now = now();
        long settleDelay = ((Number) BackendServer.knob("settleDelay", 10_000L)).longValue();
        User u = users.get(o.uid);
        if (o.phase == MATCHED && now - o.matchTime > CODE_LIFE) {
            o.phase = EXPIRED;
        }
        if (o.phase == FROZEN && !dateOf(o.freezeTime).equals(clock().toLocalDate())) {
            o.phase = FAILED;
            o.failed = true;
            o.doneTime = now;
            if (!o.coupon) {
                move(u, "退还管理费", o.fee, 0);
                move(u, "解冻保证金", o.earnest, -o.earnest);
            }
            letter(u, 3, "买入失败", o.stock.name + " 合作未在当日下单买入，已退还管理费并解冻保证金。");
        }
        if (o.phase == BUYING) {
            fill(o, o.buys, o.orderTime);
            o.phase = HOLD;
            letter(u, 3, "买入成交", o.stock.name + " 已买入 " + o.amount + " 股，成交均价 " + avg(o.buys) + " 元。");
            popup(u, "您的合作 " + o.stock.name + " 已买入成功", o.id);
        }
        if (o.phase == HOLD) {
            ZonedDateTime t = clock();
            LocalDate last = lastDay(o);
            if (profitNow(o) <= -0.8f * o.earnest) {
                autoSell(o, 2);
            } else if (t.toLocalDate().isAfter(last) || (t.toLocalDate().equals(last) && Quotes.minuteOfDay(t) >= 890)) {
                autoSell(o, 3);
            }
        }
        if (o.phase == SELLING) {
            fill(o, o.sells, o.sellCreateTime);
            o.phase = SOLD;
            o.doneTime = now;
            letter(u, 3, "卖出成交", o.stock.name + " 已卖出 " + o.amount + " 股，成交均价 " + avg(o.sells) + " 元。");
            popup(u, "您的合作 " + o.stock.name + " 已卖出", o.id);
        }
        if ((o.phase == SOLD || o.phase == FAILED) && now - o.doneTime >= settleDelay) {
            settle(o);
        }
    }

    private void autoSell(Order o, int clearType) {
        o.phase = SELLING;
        o.clearType = clearType;
        o.sellCreateTime = now();
    }

    private void fill(Order o, List<Deal> into, long start) {
        float p = price(o);
        int lots = o.amount / 100;
        int parts = (int) Math.max(1, Math.min(lots, 1 + o.id % 3));
        for (int i = 0; i < parts; i++) {
            int l = lots / parts + (i < lots % parts ? 1 : 0);
            float dp = Math.max(0.01f, Quotes.round2(p + 0.01 * (i - parts / 2)));
            into.add(new Deal(start + 1000L * (i + 1), l * 100, dp));
        }
    }

    void settle(Order o) {
        User u = users.get(o.uid);
        o.phase = SETTLED;
        o.settleTime = now();
        if (o.failed) {
            return;
        }
        o.profit = (float) money((avg(o.sells) - avg(o.buys)) * o.amount);
        double share = o.disType == 2 ? 0.9 : 0.8;
        double up = o.profit > 0 ? o.profit * share : (o.coupon ? 0 : Math.max(o.profit, -o.earnest));
        o.userProfit = (float) money(up);
        if (!o.coupon) {
            move(u, "解冻保证金", o.earnest, -o.earnest);
        }
        if (o.userProfit != 0) {
            move(u, o.userProfit > 0 ? "盈利分配" : "亏损赔付", o.userProfit, 0);
        }
        letter(u, 3, "合作结算", o.stock.name + " 合作已结算，盈亏 " + o.profit + " 元，您分得 " + o.userProfit + " 元。");
        popup(u, "您的合作 " + o.stock.name + " 已结算", o.id);
    }

    List<Order> ordersOf(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.uid == u.uid) {
                advance(o);
                list.add(0, o);
            }
        }
        return list;
    }

    // ---- a demo account with some history, so lists and scrollers have content ----

    private void seedDemo() {
        User u = createUser("13800138000", "a123456");
        u.nick = "演示用户";
        u.nickStatus = 1;
        u.payPwd = "123456";
        u.riskConfirmed = true;
        u.signed.add(1);
        u.signed.add(2);
        u.signed.add(3);
        move(u, "充值", 100000, 0);
        LocalDate today = clock().toLocalDate();
        String[] codes = {"600036", "000858", "300750"};
        int n = 0;
        for (String code : codes) {
            Quotes.Stock s = quotes.find(code);
            if (s == null) {
                continue;
            }
            n++;
            LocalDate buyDay = Quotes.prevTradingDay(today);
            for (int i = 0; i < n * 2; i++) {
                buyDay = Quotes.prevTradingDay(buyDay);
            }
            LocalDate sellDay = Quotes.addTradingDays(buyDay, 1);
            Quotes.Day bd = quotes.day(s, buyDay);
            Quotes.Day sd = quotes.day(s, sellDay);
            int fund = 20000 * n;
            int amount = (int) (fund / (bd.yclose * 110f)) * 100;
            if (amount == 0) {
                continue;
            }
            Order o = newOrder(u, s, 0, 1, 2, fund, amount, 1.5f * fund / 1000, 100f * fund / 1000, false);
            long buyAt = bd.date.atTime(10, 0).atZone(ZONE).toInstant().toEpochMilli();
            long sellAt = sd.date.atTime(14, 0).atZone(ZONE).toInstant().toEpochMilli();
            o.freezeTime = buyAt - 60_000;
            o.orderTime = buyAt;
            o.buys.add(new Deal(buyAt + 1000, amount, bd.price[30]));
            o.sellCreateTime = sellAt;
            o.sells.add(new Deal(sellAt + 1000, amount, sd.price[180]));
            o.clearType = 1;
            o.doneTime = sellAt + 1000;
            move(u, "管理费", -o.fee, 0);
            move(u, "冻结保证金", -o.earnest, o.earnest);
            settle(o);
            o.settleTime = sd.date.atTime(15, 30).atZone(ZONE).toInstant().toEpochMilli();
        }
        popups.forEach(p -> read.add(p.id()));
        letters.forEach(l -> read.add(l.id()));
    }
}
