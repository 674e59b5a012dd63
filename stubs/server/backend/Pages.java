// Stands in for the app's backend: the H5 pages it opens in its web screen, the images it loads and the APK download.
package backend;

import backend.State.Flow;
import backend.State.Letter;
import backend.State.Order;
import backend.State.User;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class Pages {
    private static final Set<String> PAGES = Set.of("agreement_detail", "register_agreement", "letter_detail", "prod_url",
            "income_time", "private_policy", "platform_strategy_agreement", "common_question", "pay_pwd",
            "customer_service", "activity");

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private final State st;

    Pages(State st) {
        this.st = st;
    }

    static boolean serves(String name) {
        return PAGES.contains(name);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String agreementHtml(State.Agreement ag) {
        return "<div class=\"agreement\"><h4>" + esc(ag.name()) + "</h4><p>" + esc(ag.body()) + "</p></div>";
    }

    static String articleHtml(int id, Order o) {
        String head = id == 2 ? "风险揭示书" : "股票合作协议";
        StringBuilder sb = new StringBuilder("<div class=\"article\"><h4>").append(head).append("</h4>");
        if (id == 2) {
            sb.append("<p>股票价格受多种因素影响，合作可能产生亏损，亏损由用户的履约保证金优先赔付，最多损失全部保证金。</p>");
        } else {
            sb.append("<p>用户与投资人就下列股票合作达成约定，盈利按方案比例分配，亏损以保证金为限。</p>");
        }
        if (o != null) {
            sb.append("<p>合同编号：").append(o.pno()).append("<br>股票：").append(esc(o.stock.name)).append(' ').append(o.stock.code)
                    .append("<br>合作金额：").append(o.fund).append(" 元<br>管理费：").append(o.fee)
                    .append(" 元<br>履约保证金：").append(o.earnest).append(" 元<br>投资人：").append(o.investorUid()).append("</p>");
        }
        return sb.append("</div>").toString();
    }

    private static String form(String action, String fields, String button) {
        return "<form method=\"post\" action=\"" + esc(action) + "\">" + fields
                + "<p><button type=\"submit\">" + button + "</button></p></form>";
    }

    private static String input(String label, String name, String type) {
        return "<p><label>" + label + " <input type=\"" + type + "\" name=\"" + name + "\"></label></p>";
    }

    String page(String name, Map<String, String> p, boolean post) {
        String sid = p.getOrDefault("session_id", "");
        User u = st.userOf(sid);
        String hidden = "<input type=\"hidden\" name=\"session_id\" value=\"" + esc(sid) + "\">";
        switch (name) {
            case "prod_url":
                return pot(u, p, post, sid, hidden);
            case "pay_pwd":
                return payPwd(u, p, post, sid, hidden);
            case "agreement_detail": {
                Order o = null;
                try {
                    o = st.orders.get(Long.parseLong(p.getOrDefault("cid", "")));
                } catch (NumberFormatException e) {
                    // no such order
                }
                if (o != null && u != null && o.uid != u.uid) {
                    o = null;
                }
                return html("股票合作协议", articleHtml(1, o));
            }
            case "register_agreement": {
                for (State.Agreement ag : st.agreements) {
                    if (Integer.toString(ag.id()).equals(p.get("id"))) {
                        return html(ag.name(), agreementHtml(ag));
                    }
                }
                return html("协议", "<p>协议不存在</p>");
            }
            case "private_policy":
                return html("隐私政策", agreementHtml(st.agreements.get(1)));
            case "platform_strategy_agreement":
                return html("平台策略协议", agreementHtml(st.agreements.get(2)));
            case "letter_detail": {
                // the app opens letters without a session; with one, only the owner's letters show
                for (Letter l : st.letters) {
                    if ((u == null || l.uid() == u.uid) && Integer.toString(l.id()).equals(p.get("msgId"))) {
                        st.read.add(l.id());
                        return html(l.title(), "<p class=\"time\">" + Quotes.stamp(Instant.ofEpochMilli(l.time()).atZone(State.ZONE))
                                + "</p><p>" + esc(l.body()) + "</p>");
                    }
                }
                return html("站内信", "<p>信件不存在</p>");
            }
            case "income_time": {
                ZonedDateTime now = State.clock();
                LocalDate start = now.getHour() < 15 ? now.toLocalDate() : now.toLocalDate().plusDays(1);
                return html("收益时间说明", "<p>今日" + (now.getHour() < 15 ? "15:00前" : "15:00后") + "转入的资金，从 "
                        + start.format(Quotes.DASH_DAY) + " 起计算收益，" + start.plusDays(1).format(Quotes.DASH_DAY)
                        + " 收益到账。</p><p>当前七日年化收益率 " + String.format("%.4f", State.yieldOn(now.toLocalDate().minusDays(1)))
                        + "%。</p>");
            }
            case "common_question": {
                StringBuilder sb = new StringBuilder("<dl>");
                for (float[] s : Api.SCHEMES) {
                    sb.append("<dt>").append((int) s[1] == 5 ? "T+5" : "T+1").append(" 方案收费？</dt><dd>每1000元合作金额收取管理费 ")
                            .append(s[3]).append(" 元，冻结履约保证金 ").append(s[2]).append(" 元，盈利").append(s[5] == 2 ? "九" : "八")
                            .append("成归您。</dd>");
                }
                sb.append("<dt>什么时候结算？</dt><dd>卖出成交后自动结算，解冻剩余保证金。</dd></dl>");
                return html("常见问题", sb.toString());
            }
            case "customer_service":
                return html("我的客服", "<p>客服热线：4000000000（交易日 9:00-17:00）</p>"
                        + (u == null ? "" : "<p>您的用户编号：" + u.uid + "</p>"));
            default: {
                String id = p.getOrDefault("id", "1");
                if ("2".equals(id)) {
                    return html("新用户注册送体验券", "<p>注册即送 2000 元 T+1 合作体验券，管理费与保证金由平台承担。</p>");
                } else if ("3".equals(id)) {
                    return html("常见问题", "<p>请在“我的”页面查看常见问题。</p>");
                }
                return html("T+1 合作体验", "<p>平台已有 " + st.users.size() + " 位用户、" + st.orders.size()
                        + " 笔合作。T+1 方案 2000 元起。</p>");
            }
        }
    }

    private static double amount(String s) {
        try {
            return State.money(Double.parseDouble(s.trim()));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private String pot(User u, Map<String, String> p, boolean post, String sid, String hidden) {
        String type = p.getOrDefault("type", "1");
        String title = "2".equals(type) ? "提现" : "3".equals(type) ? "资金流水" : "充值";
        if (u == null) {
            return html(title, "<p>请先登录</p>");
        }
        st.accrue(u);
        String action = "prod_url?type=" + type + "&session_id=" + sid;
        String msg = "";
        if ("3".equals(type)) {
            StringBuilder sb = new StringBuilder("<table><tr><th>时间</th><th>类型</th><th>金额</th><th>可用余额</th></tr>");
            List<Flow> flows = u.acct.flows;
            for (int i = flows.size() - 1; i >= 0; i--) {
                Flow f = flows.get(i);
                sb.append("<tr><td>").append(Quotes.stamp(Instant.ofEpochMilli(f.time()).atZone(State.ZONE)))
                        .append("</td><td>").append(esc(f.kind())).append("</td><td>").append(String.format("%+.2f", f.amount()))
                        .append("</td><td>").append(String.format("%.2f", f.available())).append("</td></tr>");
            }
            return html(title, sb.append("</table>").toString());
        }
        if (post) {
            double amt = amount(p.getOrDefault("amount", ""));
            if (amt <= 0 || amt > 1_000_000) {
                msg = "请输入正确的金额";
            } else if ("2".equals(type)) {
                if (u.payPwd == null) {
                    msg = "请先设置交易密码";
                } else if (!u.payPwd.equals(p.getOrDefault("pay_pwd", ""))) {
                    msg = "交易密码错误";
                } else if (amt > u.acct.available) {
                    msg = "可用余额不足";
                } else {
                    st.move(u, "提现", -amt, 0);
                    st.letter(u, 3, "提现成功", "您已提现 " + amt + " 元。");
                    msg = "提现成功";
                }
            } else {
                st.move(u, "充值", amt, 0);
                st.letter(u, 3, "充值成功", "您已充值 " + amt + " 元。");
                msg = "充值成功";
            }
        }
        String fields = hidden + input("金额(元)", "amount", "number")
                + ("2".equals(type) ? input("交易密码", "pay_pwd", "password") : "");
        return html(title, (msg.isEmpty() ? "" : "<p class=\"msg\">" + msg + "</p>")
                + "<p>可用余额：<span class=\"available\">" + String.format("%.2f", u.acct.available) + "</span> 元</p>"
                + form(action, fields, title));
    }

    private String payPwd(User u, Map<String, String> p, boolean post, String sid, String hidden) {
        String op = p.getOrDefault("op", "set");
        String title = "modify".equals(op) ? "修改交易密码" : "forget".equals(op) ? "找回交易密码" : "设置交易密码";
        if (u == null) {
            return html(title, "<p>请先登录</p>");
        }
        if ("set".equals(op) && u.payPwd != null && !post) {
            return html(title, "<p class=\"msg\">交易密码已设置，投股金账户已开通。</p>");
        }
        String msg = "";
        if (post) {
            String pwd = p.getOrDefault("pay_pwd", "");
            if (!pwd.matches("\\d{6}")) {
                msg = "交易密码须为6位数字";
            } else if (!pwd.equals(p.getOrDefault("pay_pwd2", ""))) {
                msg = "两次输入的交易密码不一致";
            } else if ("set".equals(op) && u.payPwd != null) {
                msg = "交易密码已设置";
            } else if ("modify".equals(op) && (u.payPwd == null || !u.payPwd.equals(p.getOrDefault("old_pwd", "")))) {
                msg = "原交易密码错误";
            } else if ("forget".equals(op) && !u.password.equals(p.getOrDefault("login_pwd", ""))) {
                msg = "登录密码错误";
            } else {
                boolean opened = u.payPwd == null;
                u.payPwd = pwd;
                if (opened) {
                    st.letter(u, 500, "投股金账户已开通", "您已设置交易密码，投股金账户已开通。");
                }
                return html(title, "<p class=\"msg\">" + ("set".equals(op) ? "设置成功，投股金账户已开通" : "修改成功") + "</p>");
            }
        }
        String fields = hidden
                + ("modify".equals(op) ? input("原交易密码", "old_pwd", "password") : "")
                + ("forget".equals(op) ? input("登录密码", "login_pwd", "password") : "")
                + input("交易密码(6位数字)", "pay_pwd", "password") + input("确认交易密码", "pay_pwd2", "password");
        return html(title, (msg.isEmpty() ? "" : "<p class=\"msg\">" + msg + "</p>")
                + form("pay_pwd?op=" + op + "&session_id=" + sid, fields, "确定"));
    }

    // ---- images and files ----

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int size(Map<String, String> p, String k, int def) {
        try {
            return Math.max(16, Math.min(2000, Integer.parseInt(p.getOrDefault(k, ""))));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A banner drawn with its text (ads, avatars, tips). */
    static byte[] banner(Map<String, String> p) {
        int w = size(p, "w", 600);
        int h = size(p, "h", 300);
        String text = p.getOrDefault("text", "TPM");
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, new Color(0xF24957), w, h, new Color(0xFF9A3C)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, Math.min(h / 3, w / Math.max(1, text.length())))));
        int tw = g.getFontMetrics().stringWidth(text);
        g.drawString(text, (w - tw) / 2, h / 2 + g.getFontMetrics().getAscent() / 3);
        g.dispose();
        return png(img);
    }

    /** The login captcha: the code drawn with some noise. */
    static byte[] captcha(String code, int w, int h, int fontSize) {
        w = Math.max(40, Math.min(2000, w));
        h = Math.max(16, Math.min(1000, h));
        Random rnd = new Random();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xF2F2F2));
        g.fillRect(0, 0, w, h);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(200), rnd.nextInt(200), rnd.nextInt(200)));
            g.drawLine(rnd.nextInt(w), rnd.nextInt(h), rnd.nextInt(w), rnd.nextInt(h));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, Math.min(fontSize, h))));
        int step = w / (code.length() + 1);
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(rnd.nextInt(120), rnd.nextInt(120), rnd.nextInt(120)));
            int y = h / 2 + g.getFontMetrics().getAscent() / 3 + rnd.nextInt(Math.max(1, h / 6));
            g.drawString(String.valueOf(code.charAt(i)), step / 2 + i * step + rnd.nextInt(Math.max(1, step / 4)), y);
        }
        g.dispose();
        return png(img);
    }

    /** The update package: a small zip named like an APK. */
    static byte[] apk(String name) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
