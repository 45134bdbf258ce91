/*
 * Stand-in for the food-trade ERP server that the phone client talks to (every /api/... URL below
 * Cst.SERVER_URL), for the tests and the README's start. A small HTTP server on 127.0.0.1 that
 * computes each reply from the seed data in /erpstub/seed.json (dates there are days before the day
 * the server starts) and keeps what a stock-taking save changes in memory while it runs.
 * Every reply is {"WSResult":{"result": ...}}; all paths but the three login ones need the token of a
 * user login in the x-access-token header, else HTTP 401.
 */
package erpstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ErpServer {
    private static final BigDecimal ZERO = BigDecimal.ZERO;
    private static final List<String> OPEN = Arrays.asList("/api/multidatasource/accountLogin.json",
            "/api/multidatasource/accounts.json", "/api/auth/userLogin.json");

    private interface Api {
        Object call(Map<String, String> q, JSONObject session);
    }

    /** A reply with result null and error.errMsg. */
    private static class Refusal {
        final String msg;
        Refusal(String msg) { this.msg = msg; }
    }

    /** Ends a request with an HTTP error status. */
    private static class HttpError extends RuntimeException {
        final int code;
        HttpError(int code, String msg) { super(msg); this.code = code; }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final LocalDate today = LocalDate.now();
    private final JSONObject seed;
    private final Map<String, JSONObject> goods, stms, sorts;
    private final List<JSONObject> bills;
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, Api> routes = new HashMap<>();

    private ErpServer(int port) throws IOException {
        try (InputStream in = ErpServer.class.getResourceAsStream("/erpstub/seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        goods = index("goods");
        stms = index("warehouses");
        sorts = index("goodSorts");
        bills = list("stockTakings");
        for (JSONObject b : bills) {
            JSONArray rows = new JSONArray();
            for (JSONObject r : rows(b.getJSONArray("rows")))
                rows.add(billRow(goods.get(r.getString("goodsIdx")), r.getString("batchid"), r.getString("batch"),
                        num(r.get("accountNumber")), num(r.get("actualNumber")), r));
            b.put("rows", rows);
        }
        route();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "erpstub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ErpServer start(int port) {
        try {
            return new ErpServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ErpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ERP stand-in listening on " + server.url());
    }

    private void route() {
        routes.put("/api/multidatasource/accountLogin.json", (q, s) -> accountUser(q) != null ? "true" : "false");
        routes.put("/api/multidatasource/accounts.json", this::accounts);
        routes.put("/api/auth/userLogin.json", this::userLogin);
        routes.put("/api/auth/checkAuth.json", (q, s) -> {
            JSONArray items = s.getJSONObject("permissions").getJSONArray(str(q, "auth"));
            return items != null && items.contains(str(q, "item"));
        });
        routes.put("/api/alluse/costPricePower.json", (q, s) -> s.getBooleanValue("costPricePower"));
        routes.put("/api/alluse/deimstms/all.json", (q, s) -> seed.getJSONArray("warehouses"));
        routes.put("/api/alluse/goodsorts/all.json", (q, s) -> seed.getJSONArray("goodSorts"));
        routes.put("/api/alluse/tradeunitsorts/all.json", (q, s) -> seed.getJSONArray("tradeUnitSorts"));
        routes.put("/api/cashbank/items/all.json", this::cashAccounts);
        routes.put("/api/cashbank/items/detail.json", (q, s) -> ledger(byIdx(list("cashAccounts"), str(q, "idx"))));
        routes.put("/api/member/items.json", (q, s) -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : list("members"))
                if (matches(q, m, "huiyuanName", "cardNumber", "mobile", "teleNo")) rows.add(m);
            return page(rows, q);
        });
        routes.put("/api/member/item/detail.json", (q, s) -> orEmpty(byIdx(list("members"), str(q, "idx"))));
        routes.put("/api/salerank/salerankitems.json", this::saleRank);
        routes.put("/api/stock/stockitems/list.json", this::stockList);
        routes.put("/api/stock/stockitems/detail.json", this::stockDetail);
        routes.put("/api/arap/items.json", this::arapItems);
        routes.put("/api/arap/item/detail.json", (q, s) -> ledger(byIdx(list("tradeUnits"), str(q, "idx"))));
        routes.put("/api/stocktaking/items.json", this::stockTakings);
        routes.put("/api/stocktaking/item/detail.json", (q, s) -> {
            JSONObject b = byIdx(bills, str(q, "idx"));
            JSONObject r = new JSONObject();
            if (b != null) {
                r.put("mtb", mtb(b));
                r.put("subs", page(rows(b.getJSONArray("rows")), q));
            }
            return r;
        });
        routes.put("/api/stocktaking/updateStockTaking.json", this::saveStockTaking);
        routes.put("/api/alluse/beimgoods/list.json", this::warehouseGoods);
        routes.put("/api/alluse/beimgoodPiChi/list.json", (q, s) -> {
            JSONObject g = goods.get(str(q, "idx"));
            List<JSONObject> rows = new ArrayList<>();
            if (g != null)
                for (JSONObject st : stockOf(g, str(q, "STMIDX")))
                    rows.add(billRow(g, st.getString("batchid"), st.getString("batch"), num(st.get("number")),
                            num(st.get("number")), null));
            return page(rows, q);
        });
        routes.put("/api/alluse/BeimGoodsScanning/list.json", this::scan);
        routes.put("/api/storesummary/storesummaries.json", this::storeSummaries);
        routes.put("/api/businessstate/items.json", this::businessState);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject ws = new JSONObject();
        try {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null && !raw.isEmpty())
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
                }
            String path = ex.getRequestURI().getPath();
            Api api = routes.get(path);
            if (api == null) throw new HttpError(404, "no such path: " + path);
            JSONObject session = null;
            if (!OPEN.contains(path)) {
                String token = ex.getRequestHeaders().getFirst("x-access-token");
                session = token == null ? null : sessions.get(token);
                if (session == null) throw new HttpError(401, "请重新登录");
            }
            Object result;
            synchronized (this) {
                result = api.call(q, session);
            }
            if (result instanceof Refusal) {
                ws.put("result", null);
                ws.put("error", error(((Refusal) result).msg));
            } else {
                ws.put("result", result);
            }
        } catch (HttpError e) {
            code = e.code;
            ws.put("result", null);
            ws.put("error", error(e.getMessage()));
        } catch (RuntimeException e) {
            code = 500;
            ws.put("result", null);
            ws.put("error", error(String.valueOf(e)));
        }
        JSONObject body = new JSONObject();
        body.put("WSResult", ws);
        byte[] out = JSON.toJSONString(body, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject error(String msg) {
        JSONObject e = new JSONObject();
        e.put("errMsg", msg);
        return e;
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- logins ----

    private JSONObject accountUser(Map<String, String> q) {
        for (JSONObject u : list("accountUsers"))
            if (u.getString("userName").equals(str(q, "userName")) && u.getString("encryptPwd").equalsIgnoreCase(str(q, "encryptPwd")))
                return u;
        return null;
    }

    private Object accounts(Map<String, String> q, JSONObject s) {
        JSONObject u = accountUser(q);
        JSONArray out = new JSONArray();
        if (u != null)
            for (JSONObject set : list("accountSets"))
                if (u.getJSONArray("dataSources").contains(set.getString("encryptDatabaseName"))) out.add(set);
        return out;
    }

    private Object userLogin(Map<String, String> q, JSONObject s) {
        for (JSONObject u : list("users"))
            if (u.getString("usrCod").equals(str(q, "usrCod")) && u.getString("password").equalsIgnoreCase(str(q, "password"))
                    && u.getJSONArray("dataSources").contains(str(q, "dataSource"))) {
                JSONObject session = u.clone();
                session.put("dataSource", str(q, "dataSource"));
                String token = UUID.randomUUID().toString();
                sessions.put(token, session);
                return token;
            }
        throw new HttpError(401, "用户名或密码错误");
    }

    // ---- cash, members, trading units ----

    private Object cashAccounts(Map<String, String> q, JSONObject s) {
        JSONArray out = new JSONArray();
        for (JSONObject a : list("cashAccounts"))
            if (str(q, "idx").isEmpty() || a.getString("idx").equals(str(q, "idx"))) {
                JSONObject r = pick(a, "idx", "accountName");
                r.put("balance", balance(a));
                out.add(r);
            }
        return out;
    }

    private Object arapItems(Map<String, String> q, JSONObject s) {
        JSONArray out = new JSONArray();
        for (JSONObject u : list("tradeUnits"))
            if (str(q, "sortIdx").isEmpty() || u.getString("sortIdx").equals(str(q, "sortIdx"))) {
                BigDecimal b = balance(u);
                JSONObject r = pick(u, "idx", "unitName", "unitCode");
                r.put("shouldReceive", b.max(ZERO));
                r.put("shouldPay", b.negate().max(ZERO));
                out.add(r);
            }
        return out;
    }

    /** Opening balance plus additions minus deductions; positive: to receive, negative: to pay. */
    private BigDecimal balance(JSONObject account) {
        BigDecimal b = num(account.get("opening"));
        for (JSONObject e : rows(account.getJSONArray("entries")))
            b = b.add(num(e.get("addMoney"))).subtract(num(e.get("decMoney")));
        return b;
    }

    /** A journal: first the opening balance row, then the entries by date with the running balance. */
    private JSONArray ledger(JSONObject account) {
        JSONArray out = new JSONArray();
        if (account == null) return out;
        BigDecimal b = num(account.get("opening"));
        JSONObject first = new JSONObject();
        for (String k : new String[]{"billDate", "billTypeName", "billNumber", "remark"}) first.put(k, null);
        first.put("addMoney", ZERO);
        first.put("decMoney", ZERO);
        first.put("retainMoney", b);
        out.add(first);
        List<JSONObject> entries = rows(account.getJSONArray("entries"));
        entries.sort(Comparator.comparing(this::day));
        for (JSONObject e : entries) {
            JSONObject r = e.clone();
            r.remove("daysAgo");
            b = b.add(num(e.get("addMoney"))).subtract(num(e.get("decMoney")));
            r.put("billDate", day(e).toString());
            r.put("addMoney", num(e.get("addMoney")));
            r.put("decMoney", num(e.get("decMoney")));
            r.put("retainMoney", b);
            out.add(r);
        }
        return out;
    }

    // ---- sales ----

    private Object saleRank(Map<String, String> q, JSONObject s) {
        Map<String, JSONObject> per = new LinkedHashMap<>();
        for (JSONObject l : list("sales")) {
            JSONObject g = goods.get(l.getString("goodsIdx"));
            if (!inRange(day(l), q) || !matches(q, g, "goodCode", "goodName", "goodSpec", "tiaoMa")) continue;
            JSONObject r = per.computeIfAbsent(g.getString("idx"), k -> pick(g, "idx", "goodName", "goodCode", "goodSpec", "tiaoMa"));
            BigDecimal qty = num(l.get("qty")), amt = num(l.get("amount"));
            add(r, "saleCount", qty);
            add(r, "saleAmt", amt);
            add(r, "profit", amt.subtract(qty.multiply(num(g.get("costPrice")))));
        }
        String key = "2".equals(str(q, "sortType")) ? "saleAmt" : "3".equals(str(q, "sortType")) ? "profit" : "saleCount";
        List<JSONObject> rows = new ArrayList<>(per.values());
        rows.sort(Comparator.comparing((JSONObject r) -> num(r.get(key))).reversed()
                .thenComparing(r -> r.getString("goodCode")));
        return page(rows, q);
    }

    private Object storeSummaries(Map<String, String> q, JSONObject s) {
        Map<String, JSONObject> per = new HashMap<>();
        for (String kind : new String[]{"sales", "returns"})
            for (JSONObject l : list(kind)) {
                if (!inRange(day(l), q)) continue;
                JSONObject r = per.computeIfAbsent(l.getString("store"), k -> {
                    JSONObject n = new JSONObject();
                    for (String f : new String[]{"saleCount", "saleAmt", "withdrawCount", "withdrawAmt", "moLing"}) n.put(f, ZERO);
                    return n;
                });
                boolean sale = kind.equals("sales");
                add(r, sale ? "saleCount" : "withdrawCount", num(l.get("qty")));
                add(r, sale ? "saleAmt" : "withdrawAmt", num(l.get("amount")));
                add(r, "moLing", num(l.get("moLing")));
            }
        JSONArray out = new JSONArray();
        for (JSONObject store : list("stores")) {
            JSONObject r = per.get(store.getString("idx"));
            if (r == null) continue;
            r.put("dianName", store.getString("dianName"));
            out.add(r);
        }
        return out;
    }

    private Object businessState(Map<String, String> q, JSONObject s) {
        BigDecimal[] amt = {ZERO, ZERO}, cost = {ZERO, ZERO};  // [sales, returns]
        String[] kinds = {"sales", "returns"};
        for (int i = 0; i < 2; i++)
            for (JSONObject l : list(kinds[i]))
                if (inRange(day(l), q)) {
                    amt[i] = amt[i].add(num(l.get("amount")));
                    cost[i] = cost[i].add(num(l.get("qty")).multiply(num(goods.get(l.getString("goodsIdx")).get("costPrice"))));
                }
        BigDecimal income = amt[0].subtract(amt[1]), costs = cost[0].subtract(cost[1]);
        JSONArray out = new JSONArray();
        // itemType "1" is shown red (income), "2" and "3" green (costs, profit); level "1" is a heading.
        out.add(line("1", "一、销售收入", income, "1", "1"));
        out.add(line("101", "销售收入", amt[0], "1", "2"));
        out.add(line("102", "减：销售退货", amt[1], "2", "2"));
        out.add(line("2", "二、销售成本", costs, "2", "1"));
        out.add(line("201", "销售商品成本", cost[0], "2", "2"));
        out.add(line("202", "减：退货商品成本", cost[1], "2", "2"));
        out.add(line("3", "三、毛利", income.subtract(costs), "3", "1"));
        return out;
    }

    private static JSONObject line(String code, String name, BigDecimal sum, String type, String level) {
        JSONObject r = new JSONObject(true);
        r.put("itemCode", code);
        r.put("itemName", name);
        r.put("sumMoney", sum);
        r.put("itemType", type);
        r.put("level", level);
        return r;
    }

    // ---- stock ----

    private Object stockList(Map<String, String> q, JSONObject s) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : goods.values()) {
            List<JSONObject> st = stockOf(g, str(q, "stmIdx"));
            if (st.isEmpty() || !matches(q, g, "goodName", "goodCode", "tiaoMa")
                    || !str(q, "sortIdx").isEmpty() && !g.getString("sortIdx").equals(str(q, "sortIdx"))) continue;
            JSONObject r = pick(g, "idx", "goodName", "goodCode", "tiaoMa", "goodSpec", "goodUnitName", "costPrice");
            r.put("sortName", sortName(g));
            r.put("storageNumber", sum(st));
            rows.add(r);
        }
        return page(rows, q);
    }

    private Object stockDetail(Map<String, String> q, JSONObject s) {
        JSONObject g = goods.get(str(q, "idx"));
        if (g == null) return new JSONObject();
        JSONObject r = pick(g, "idx", "goodCode", "goodSpec", "tiaoMa", "goodName", "goodUnitName",
                "huiYuanJia", "cuXiaoJia", "piFaJia", "lingShouJia");
        r.put("sortName", sortName(g));
        r.put("moveprice", g.get("costPrice"));
        JSONArray list = new JSONArray();
        for (JSONObject w : stms.values()) {
            List<JSONObject> st = stockOf(g, w.getString("idx"));
            if (st.isEmpty()) continue;
            JSONObject row = new JSONObject();
            row.put("stmname", w.getString("stmNam"));
            row.put("storagenumber", sum(st));
            list.add(row);
        }
        r.put("goodStoinforList", list);
        return r;
    }

    private Object warehouseGoods(Map<String, String> q, JSONObject s) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject w : stms.values()) {
            if (!str(q, "STMIDX").isEmpty() && !w.getString("idx").equals(str(q, "STMIDX"))) continue;
            for (JSONObject g : goods.values()) {
                List<JSONObject> st = stockOf(g, w.getString("idx"));
                if (st.isEmpty() || !matches(q, g, "goodName")) continue;
                JSONObject r = pick(g, "idx", "goodName", "goodCode", "tiaoMa", "costChckIdx");
                r.put("sortName", sortName(g));
                r.put("accountNumber", sum(st));
                r.put("stmidx", w.getString("idx"));
                rows.add(r);
            }
        }
        return page(rows, q);
    }

    private Object scan(Map<String, String> q, JSONObject s) {
        for (JSONObject g : goods.values()) {
            if (str(q, "tiaoMa").isEmpty() || !str(q, "tiaoMa").equals(g.getString("tiaoMa"))) continue;
            for (JSONObject w : stms.values()) {
                String stm = w.getString("idx");
                if ((str(q, "STMIDX").isEmpty() || stm.equals(str(q, "STMIDX"))) && !stockOf(g, stm).isEmpty()) {
                    JSONObject r = pick(g, "idx", "goodName", "goodCode", "tiaoMa", "costChckIdx");
                    r.put("stmidx", stm);
                    return r;
                }
            }
        }
        return null;
    }

    /** The stock rows (one per batch) of a good in a warehouse, or in all when stmIdx is empty. */
    private List<JSONObject> stockOf(JSONObject g, String stmIdx) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject st : list("stock"))
            if (st.getString("goodsIdx").equals(g.getString("idx")) && (stmIdx.isEmpty() || st.getString("stmIdx").equals(stmIdx)))
                out.add(st);
        return out;
    }

    private static BigDecimal sum(List<JSONObject> stock) {
        BigDecimal n = ZERO;
        for (JSONObject st : stock) n = n.add(num(st.get("number")));
        return n;
    }

    // ---- stock taking ----

    private Object stockTakings(Map<String, String> q, JSONObject s) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : bills) {
            JSONObject m = mtb(b);
            JSONObject r = pick(m, "idx", "billNumber", "stmName", "cancle", "audit");
            r.put("billDate", m.get("buildDate"));
            rows.add(r);
        }
        rows.sort(Comparator.comparing((JSONObject r) -> r.getLong("billDate")).reversed());
        return page(rows, q);
    }

    private JSONObject mtb(JSONObject b) {
        JSONObject m = pick(b, "idx", "billNumber", "storageIdx", "departmentIdx", "departmentName", "opratePsnIdx",
                "opratePsnName", "billManID", "billMaker", "auditManID", "remark", "cancle", "audit");
        m.put("stmName", stms.get(b.getString("storageIdx")).getString("stmNam"));
        m.put("buildDate", day(b).atTime(LocalTime.parse(b.getString("time"))).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        BigDecimal profit = ZERO;
        for (JSONObject r : rows(b.getJSONArray("rows"))) profit = profit.add(num(r.get("sumMoney")));
        m.put("profit", profit);
        return m;
    }

    private Object saveStockTaking(Map<String, String> q, JSONObject s) {
        JSONObject m = JSON.parseObject(str(q, "deimStoCheckMtb"));
        JSONArray subs = JSON.parseArray(str(q, "deimStoCheckSubs"));
        JSONObject b = m == null ? null : byIdx(bills, m.getString("idx"));
        if (b == null) return new Refusal("单据不存在");
        if ("true".equals(b.getString("audit"))) return new Refusal("单据已审核，不能修改");
        if ("true".equals(b.getString("cancle"))) return new Refusal("单据已撤销，不能修改");
        if (subs == null || subs.isEmpty()) return new Refusal("当前商品不能为空");
        JSONArray rows = new JSONArray();
        for (JSONObject sub : rows(subs)) {
            JSONObject g = goods.get(sub.getString("goodsIdx"));
            if (g == null) return new Refusal("商品不存在：" + sub.getString("goodsIdx"));
            String batchid = sub.getString("batchID") != null ? sub.getString("batchID") : sub.getString("batchid");
            try {
                rows.add(billRow(g, batchid == null ? "" : batchid, sub.getString("batch"),
                        num(sub.get("accountNumber")), num(sub.get("actualNumber")), sub));
            } catch (NumberFormatException e) {
                return new Refusal("数量或单价不是数字：" + g.getString("goodName"));
            }
        }
        b.put("rows", rows);
        return mtb(b);
    }

    /** A bill row of a good's batch; goodUnit, unitRate, costChckIdx and unitPrice come from src when it has them. */
    private JSONObject billRow(JSONObject g, String batchid, String batch, BigDecimal account, BigDecimal actual, JSONObject src) {
        JSONObject r = pick(g, "idx", "goodName", "goodCode", "tiaoMa");
        r.put("goodsIdx", g.getString("idx"));
        r.put("sortName", sortName(g));
        r.put("batchid", batchid);
        r.put("batch", batch == null ? "" : batch);
        r.put("goodUnit", given(src, "goodUnit", g.get("goodUnitName")));
        r.put("unitRate", num(given(src, "unitRate", g.get("unitRate"))));
        r.put("costChckIdx", given(src, "costChckIdx", g.get("costChckIdx")));
        BigDecimal price = num(given(src, "unitPrice", g.get("costPrice")));
        r.put("accountNumber", account);
        r.put("actualNumber", actual);
        r.put("moreOrLessNumber", actual.subtract(account));
        r.put("unitPrice", price);
        r.put("sumMoney", actual.subtract(account).multiply(price));
        return r;
    }

    private static Object given(JSONObject src, String key, Object otherwise) {
        Object v = src == null ? null : src.get(key);
        return v == null || v.toString().isEmpty() ? otherwise : v;
    }

    // ---- helpers ----

    private List<JSONObject> list(String key) {
        return rows(seed.getJSONArray(key));
    }

    private static List<JSONObject> rows(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        if (a != null) for (Object o : a) out.add((JSONObject) o);
        return out;
    }

    private Map<String, JSONObject> index(String key) {
        Map<String, JSONObject> m = new LinkedHashMap<>();
        for (JSONObject o : list(key)) m.put(o.getString("idx"), o);
        return m;
    }

    private static JSONObject byIdx(List<JSONObject> rows, String idx) {
        for (JSONObject r : rows) if (r.getString("idx").equals(idx)) return r;
        return null;
    }

    private static JSONObject orEmpty(JSONObject o) {
        return o == null ? new JSONObject() : o;
    }

    private static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) o.put(k, src.get(k));
        return o;
    }

    private String sortName(JSONObject g) {
        JSONObject sort = sorts.get(g.getString("sortIdx"));
        return sort == null ? null : sort.getString("sortName");
    }

    private static void add(JSONObject r, String key, BigDecimal v) {
        r.put(key, num(r.get(key)).add(v));
    }

    private static String str(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v.trim();
    }

    private static BigDecimal num(Object o) {
        if (o instanceof BigDecimal) return (BigDecimal) o;
        return o == null || o.toString().trim().isEmpty() ? ZERO : new BigDecimal(o.toString().trim());
    }

    /** A row matches when no text is sent, or any of the sent texts is contained in its field. */
    private static boolean matches(Map<String, String> q, JSONObject row, String... keys) {
        boolean filtered = false;
        for (String k : keys) {
            String text = str(q, k);
            if (text.isEmpty()) continue;
            filtered = true;
            if (row.getString(k) != null && row.getString(k).contains(text)) return true;
        }
        return !filtered;
    }

    /** page from 1, pageSize rows (all when missing); a page past the end is empty. */
    private static JSONArray page(List<JSONObject> rows, Map<String, String> q) {
        int size = str(q, "pageSize").isEmpty() ? Math.max(rows.size(), 1) : Integer.parseInt(str(q, "pageSize"));
        int from = (Math.max(str(q, "page").isEmpty() ? 1 : Integer.parseInt(str(q, "page")), 1) - 1) * size;
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) out.add(rows.get(i));
        return out;
    }

    private LocalDate day(JSONObject o) {
        return today.minusDays(o.getIntValue("daysAgo"));
    }

    /** yyyy-M-d or yyyy-MM-dd, optionally followed by a time; null when empty. */
    private static LocalDate date(String s) {
        if (s.isEmpty()) return null;
        String[] p = s.split("[ T]")[0].split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    private static boolean inRange(LocalDate d, Map<String, String> q) {
        LocalDate from = date(str(q, "beginDate")), to = date(str(q, "endDate"));
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }
}
