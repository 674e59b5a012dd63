// Stands in for the app's backend: the quote server. Every price is computed from the stock code and the clock.
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Quotes {
    /** 9:30-11:30 and 13:00-15:00, one point a minute. */
    static final int POINTS = 242;
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter DASH_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class Stock {
        final String code;
        final String name;
        final String market;
        final boolean index;
        final double base;

        Stock(String code, String name, String market, boolean index, double base) {
            this.code = code;
            this.name = name;
            this.market = market;
            this.index = index;
            this.base = base;
        }
    }

    /** One trading day of one stock: the whole minute path, of which the clock shows a part. */
    static final class Day {
        final LocalDate date;
        final float yclose;
        final float[] price = new float[POINTS];
        final long[] vol = new long[POINTS];

        Day(LocalDate date, float yclose) {
            this.date = date;
            this.yclose = yclose;
        }
    }

    /** What the market shows for a stock at a moment. */
    static final class Snap {
        Day day;
        int n;
        float now;
        float open;
        float high;
        float low;
        long volume;
        double amount;

        float yclose() {
            return day.yclose;
        }

        float change() {
            return day.yclose > 0 ? (now - day.yclose) / day.yclose : 0f;
        }
    }

    final List<Stock> stocks = new ArrayList<>();
    private final Map<String, Stock> byCode = new HashMap<>();
    private final Map<String, Stock> indexes = new HashMap<>();
    private final Map<String, Day> cache = new LinkedHashMap<String, Day>(256, 0.75f, true) {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Day> eldest) {
            return size() > 4000;
        }
    };

    Quotes() {
        load();
        addIndex("000001", "上证指数", "SH", 3050);
        addIndex("399001", "深证成指", "SZ", 9800);
        addIndex("399006", "创业板指", "SZ", 1950);
    }

    private void load() {
        Path file = Paths.get(System.getProperty("backend.stocks", "src/main/assets/stocks.csv"));
        try (Reader reader = open(file)) {
            if (reader == null) {
                System.out.println("[backend] no stock list found at " + file.toAbsolutePath());
                return;
            }
            BufferedReader in = new BufferedReader(reader);
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.trim().split(",");
                if (f.length < 3 || !f[0].matches("\\d{6}")) {
                    continue;
                }
                double base = 4 + 70 * Math.pow(u(f[0], 1, 0), 2);
                Stock s = new Stock(f[0], f[1], f[2].trim().toUpperCase(Locale.ROOT), false, round2(base));
                stocks.add(s);
                byCode.put(s.code, s);
            }
        } catch (IOException e) {
            System.out.println("[backend] cannot read stock list: " + e);
        }
    }

    private static Reader open(Path file) throws IOException {
        if (Files.isRegularFile(file)) {
            return Files.newBufferedReader(file, StandardCharsets.UTF_8);
        }
        for (String res : new String[]{"/stocks.csv", "/assets/stocks.csv"}) {
            InputStream in = Quotes.class.getResourceAsStream(res);
            if (in != null) {
                return new InputStreamReader(in, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private void addIndex(String code, String name, String market, double base) {
        Stock s = new Stock(code, name, market, true, base);
        indexes.put(market + code, s);
        if (!byCode.containsKey(code)) {
            indexes.put(code, s);
        }
    }

    /** A 6-digit code, optionally with the market as "SH600000" or "600000.SH". */
    Stock find(String raw) {
        if (raw == null) {
            return null;
        }
        String s = raw.trim().toUpperCase(Locale.ROOT);
        String market = null;
        if (s.length() == 8 && (s.startsWith("SH") || s.startsWith("SZ"))) {
            market = s.substring(0, 2);
            s = s.substring(2);
        } else if (s.length() == 9 && s.charAt(6) == '.') {
            market = s.substring(7);
            s = s.substring(0, 6);
        }
        if (market != null && indexes.containsKey(market + s)) {
            return indexes.get(market + s);
        }
        Stock stock = byCode.get(s);
        if (stock != null && (market == null || market.equals(stock.market))) {
            return stock;
        }
        return indexes.get(s);
    }

    // ---- calendar ----

    static boolean isTradingDay(LocalDate d) {
        return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    static LocalDate prevTradingDay(LocalDate d) {
        LocalDate p = d.minusDays(1);
        while (!isTradingDay(p)) {
            p = p.minusDays(1);
        }
        return p;
    }

    static LocalDate addTradingDays(LocalDate d, int n) {
        LocalDate p = d;
        for (int i = 0; i < n; i++) {
            p = p.plusDays(1);
            while (!isTradingDay(p)) {
                p = p.plusDays(1);
            }
        }
        return p;
    }

    /** Trading days after from up to and including to. */
    static int tradingDaysBetween(LocalDate from, LocalDate to) {
        int n = 0;
        for (LocalDate p = from.plusDays(1); !p.isAfter(to); p = p.plusDays(1)) {
            if (isTradingDay(p)) {
                n++;
            }
        }
        return n;
    }

    /** The trading day whose quotes are current: today on a trading day, else the last one. */
    static LocalDate sessionDay(ZonedDateTime now) {
        LocalDate d = now.toLocalDate();
        return isTradingDay(d) ? d : prevTradingDay(d);
    }

    static int minuteOfDay(ZonedDateTime t) {
        return t.getHour() * 60 + t.getMinute();
    }

    /** Points of this day that exist at this moment. */
    static int visible(LocalDate day, ZonedDateTime now) {
        if (day.isBefore(now.toLocalDate())) {
            return POINTS;
        }
        if (day.isAfter(now.toLocalDate())) {
            return 0;
        }
        int t = minuteOfDay(now);
        if (t < 570) {
            return 0;
        } else if (t <= 690) {
            return t - 569;
        } else if (t < 780) {
            return 121;
        } else if (t <= 900) {
            return t - 658;
        }
        return POINTS;
    }

    /** Clock time of point k, as minutes of the day. */
    static int timeOf(int k) {
        return k <= 120 ? 570 + k : 780 + (k - 121);
    }

    static String clock(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    // ---- price model ----

    private static long mix(long z) {
        z += 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** A fixed number in [0,1) for this code and these two salts. */
    static double u(String code, long a, long b) {
        return (mix(mix(code.hashCode() * 31L + a) + b) >>> 11) * 0x1.0p-53;
    }

    static float round2(double v) {
        return (float) (Math.round(v * 100) / 100.0);
    }

    private static double close(Stock s, LocalDate d) {
        long e = d.toEpochDay();
        double wave = 0.6 * Math.sin(e / 9.0 + 6.283 * u(s.code, 2, 0))
                + 0.4 * Math.sin(e / 31.0 + 6.283 * u(s.code, 3, 0));
        return s.base * Math.exp(0.10 * wave + 0.05 * (u(s.code, 4, e) - 0.5));
    }

    Day day(Stock s, LocalDate date) {
        String key = s.market + s.code + date;
        Day d = cache.get(key);
        if (d != null) {
            return d;
        }
        long e = date.toEpochDay();
        float yc = round2(close(s, prevTradingDay(date)));
        double c = round2(close(s, date));
        double open = yc + (c - yc) * 0.2 + yc * 0.006 * (u(s.code, 6, e) - 0.5);
        double[] walk = new double[POINTS];
        double sum = 0;
        for (int k = 0; k < POINTS; k++) {
            sum += u(s.code, 5, e * 1000 + k) - 0.5;
            walk[k] = sum;
        }
        double sigma = yc * 0.0018;
        double baseVol = s.index ? 8_000_000 : 3000 + 60000 * u(s.code, 7, 0);
        d = new Day(date, yc);
        for (int k = 0; k < POINTS; k++) {
            double f = k / (double) (POINTS - 1);
            double bridge = (walk[k] - walk[0]) - f * (walk[POINTS - 1] - walk[0]);
            d.price[k] = round2(open + (c - open) * f + sigma * bridge);
            double shape = 1 + 1.2 * (Math.exp(-k / 15.0) + Math.exp(-(POINTS - 1 - k) / 15.0));
            d.vol[k] = Math.max(100, Math.round(baseVol * (0.4 + u(s.code, 8, e * 1000 + k)) * shape / 100) * 100);
        }
        cache.put(key, d);
        return d;
    }

    Snap snap(Stock s, ZonedDateTime now, LocalDate date) {
        Snap q = new Snap();
        q.day = day(s, date == null ? sessionDay(now) : date);
        q.n = date == null ? visible(q.day.date, now) : POINTS;
        if (q.n == 0) {
            q.now = q.open = q.high = q.low = q.day.yclose;
            return q;
        }
        q.open = q.high = q.low = q.day.price[0];
        for (int k = 0; k < q.n; k++) {
            float p = q.day.price[k];
            q.high = Math.max(q.high, p);
            q.low = Math.min(q.low, p);
            q.volume += q.day.vol[k];
            q.amount += p * (double) q.day.vol[k];
        }
        q.now = q.day.price[q.n - 1];
        return q;
    }

    Snap snap(Stock s, ZonedDateTime now) {
        return snap(s, now, null);
    }

    // ---- replies of the HQ channel ----

    static String stamp(ZonedDateTime now) {
        return now.format(STAMP);
    }

    Map<String, Object> minute(Stock s, ZonedDateTime now, LocalDate date) {
        Snap q = snap(s, now, date);
        List<float[]> records = new ArrayList<>();
        for (int k = 0; k < q.n; k++) {
            records.add(new float[]{q.day.price[k], q.day.vol[k]});
        }
        return Api.obj("stockcode", s.code, "servertime", stamp(now), "New", q.now, "Yclose", q.yclose(),
                "High", q.high, "Low", q.low, "records", records);
    }

    Map<String, Object> handicap(Stock s, ZonedDateTime now) {
        Snap q = snap(s, now);
        String time = q.n > 0 ? clock(timeOf(q.n - 1)) + ":00" : "09:30:00";
        return Api.obj("New", q.now, "YClose", q.yclose(), "Open", q.n > 0 ? q.open : 0f, "High", q.n > 0 ? q.high : 0f,
                "Low", q.n > 0 ? q.low : 0f, "volume", (int) Math.min(Integer.MAX_VALUE, q.volume), "amount", (float) q.amount,
                "servertime", stamp(now), "markettime", q.day.date.format(DASH_DAY) + " " + time);
    }

    Map<String, Object> quoteItem(Stock s, String asked, ZonedDateTime now) {
        Snap q = snap(s, now);
        return Api.obj("New", q.now, "stockcode", asked, "YClose", q.yclose());
    }

    /** Day bars (minutes 0) or minute bars of 5, 15 or 30 minutes, oldest first. */
    List<Map<String, Object>> kline(Stock s, ZonedDateTime now, int minutes, int count) {
        List<Map<String, Object>> bars = new ArrayList<>();
        LocalDate day = sessionDay(now);
        if (minutes == 0) {
            for (int i = 0; bars.size() < count && i < count + 1; i++) {
                Snap q = snap(s, now, day.equals(sessionDay(now)) ? null : day);
                if (q.n > 0) {
                    bars.add(0, bar(day.format(DAY), day.format(DASH_DAY), q.open, q.now, q.high, q.low, q.volume));
                }
                day = prevTradingDay(day);
            }
            return bars;
        }
        while (bars.size() < count) {
            Day d = day(s, day);
            int n = visible(day, now);
            List<Map<String, Object>> dayBars = new ArrayList<>();
            for (int start = 0; start < n; start += minutes) {
                int end = Math.min(n, start + minutes);
                float open = d.price[start];
                float high = open;
                float low = open;
                long vol = 0;
                for (int k = start; k < end; k++) {
                    high = Math.max(high, d.price[k]);
                    low = Math.min(low, d.price[k]);
                    vol += d.vol[k];
                }
                String time = day.format(DASH_DAY) + " " + clock(timeOf(end - 1)) + ":00";
                dayBars.add(bar(day.format(DAY), time, open, d.price[end - 1], high, low, vol));
            }
            bars.addAll(0, dayBars);
            day = prevTradingDay(day);
        }
        return new ArrayList<>(bars.subList(bars.size() - count, bars.size()));
    }

    private static Map<String, Object> bar(String date, String time, float open, float close, float high, float low, long vol) {
        return Api.obj("date", date, "Open", open, "New", close, "High", high, "Low", low, "Volume", vol, "time", time);
    }

    /** Plain stocks ordered by a value computed from their current quote, highest first. */
    List<Stock> ranked(ZonedDateTime now, java.util.function.ToDoubleFunction<Snap> key) {
        List<Stock> list = new ArrayList<>(stocks);
        Map<Stock, Double> values = new HashMap<>();
        for (Stock s : list) {
            values.put(s, key.applyAsDouble(snap(s, now)));
        }
        list.sort(Comparator.comparingDouble((Stock s) -> values.get(s)).reversed());
        return list;
    }
}
