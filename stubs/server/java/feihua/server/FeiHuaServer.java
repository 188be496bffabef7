package feihua.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import feihua.server.Db.*;

/**
 * Stand-in for the FeiHua app server (ApiUrls.baseUrl): the app's form POSTs under their own paths, answered
 * {success, message, model} from the seed data and the state the requests build; images under the ApiUrls image
 * folders. Tests: start(port), stop(), port(), reset(), and the hooks below for what a shop, a master, the
 * platform or Alipay would do.
 */
public class FeiHuaServer {
    private static final int PAGE = 5;
    private static final String IMG = "/fm/src/main/webapp/upload/img/";
    private static final String TOKEN_FAIL = "token校验失败";

    private interface Handler {
        Object handle(Req q);
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Random random = new Random();
    private Db db = Db.load();
    private HttpServer http;
    private ExecutorService pool;
    private String lastPayNo;

    public FeiHuaServer() {
        Handler products = this::products;
        Object[] table = {
            "appVersion/getVersion.app", (Handler) this::version,
            "appUser/sendSms.app", (Handler) this::sendSms,
            "appUser/register.app", (Handler) this::register,
            "appUser/login.app", (Handler) this::login,
            "appUser/logout.app", (Handler) this::logout,
            "appUser/editPwd.app", (Handler) this::editPwd,
            "appUser/info.app", (Handler) this::info,
            "appUser/uploadHeadPic.app", (Handler) this::uploadHeadPic,
            "appUser/editNickName.app", (Handler) this::editNickName,
            "appUser/addCollection.app", (Handler) this::addCollection,
            "appUser/delCollection.app", (Handler) this::delCollection,
            "appUser/getCollectionList.app", (Handler) this::collectionList,
            "appFeedBack/submit.app", (Handler) this::feedbackSubmit,
            "appAddress/addressList.app", (Handler) q -> m("addressList", addresses(user(q))),
            "appAddress/editAddress.app", (Handler) this::editAddress,
            "appCusIndex/index.app", (Handler) this::index,
            "appCusIndex/isOpen.app", (Handler) this::isOpen,
            "appCusIndex/openCity.app", (Handler) q -> m("cityList", map(filter(db.cities, c -> c.open), c -> m("cityName", c.name, "pinyin", c.pinyin))),
            "appCusIndex/categoryList.app", (Handler) q -> m("topList", map(db.categories, c -> m("id", c.id, "name", c.name))),
            "appCusIndex/treeList.app", (Handler) this::treeList,
            "appCusIndex/productList.app", products,
            "appCusIndex/searchProduct.app", products,
            "appCusIndex/shopDetail.app", products,
            "appCusIndex/productDetail.app", (Handler) this::productDetail,
            "appCusIndex/itemDetail.app", (Handler) this::itemDetail,
            "appCusIndex/productComment.app", (Handler) this::productComments,
            "appCusIndex/shopList.app", (Handler) this::shopList,
            "appCusIndex/shopComment.app", (Handler) this::shopComments,
            "appCusIndex/workerList.app", (Handler) this::workerList,
            "appCusIndex/workerDetail.app", (Handler) this::workerDetail,
            "appCusIndex/commentList.app", (Handler) this::workerComments,
            "appWorkType/workTypeList.app", (Handler) this::workTypeList,
            "appComment/orderCommentList.app", (Handler) this::myProductComments,
            "appComment/workerCommentList.app", (Handler) this::myWorkerComments,
            "appShopOrder/cartsList.app", (Handler) this::cartsList,
            "appShopOrder/addCarts.app", (Handler) this::addCarts,
            "appShopOrder/delCarts.app", (Handler) this::delCarts,
            "appShopOrder/updateCarts.app", (Handler) this::updateCarts,
            "appShopOrder/order.app", (Handler) this::quote,
            "appShopOrder/payList.app", (Handler) this::payList,
            "appShopOrder/shopOrderList.app", (Handler) this::shopOrderList,
            "appShopOrder/shopOrderDetail.app", (Handler) q -> shopOrderDetail(ownShopOrder(q)),
            "appShopOrder/orderPay.app", (Handler) this::orderPay,
            "appShopOrder/confirmOrder.app", (Handler) this::confirmOrder,
            "appShopOrder/cancelOrder.app", (Handler) this::cancelOrder,
            "appShopOrder/comment.app", (Handler) this::shopOrderComment,
            "appWorkerOrder/order.app", (Handler) this::appointment,
            "appWorkerOrder/grabOrder.app", (Handler) this::publishMission,
            "appWorkerOrder/userGrab/list.app", (Handler) this::missionList,
            "appWorkerOrder/orderDetail.app", (Handler) this::missionDetail,
            "appWorkerOrder/grabOrder/workerList.app", (Handler) this::bidders,
            "appWorkerOrder/grabOrder/choiceWorker.app", (Handler) this::choiceWorker,
            "appWorkerOrder/customerUpdateOrder.app", (Handler) this::customerUpdateOrder,
            "appWorkerOrder/statusOrderList.app", (Handler) this::workerOrderList,
            "appWorkerOrder/workerOrderDetail.app", (Handler) this::workerOrderDetail,
            "appWorkerOrder/pay.app", (Handler) this::workerOrderPay,
            "appWorkerOrder/comment.app", (Handler) this::workerOrderComment,
            "appWorkerOrder/refund/apply.app", (Handler) this::refundApply,
            "appWorkerOrder/userRefund/list.app", (Handler) this::refundList,
            "appWorkerOrder/refund/cancel.app", (Handler) this::refundCancel,
            "appWorkerOrder/refund/intervention.app", (Handler) this::refundIntervention,
        };
        for (int i = 0; i < table.length; i += 2) routes.put((String) table[i], (Handler) table[i + 1]);
    }

    // ---------------------------------------------------------------- test API

    /** Starts on 127.0.0.1 (port 0 = any free port). */
    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        System.out.println("[FeiHuaServer] listening on 127.0.0.1:" + port());
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public synchronized int port() {
        return http.getAddress().getPort();
    }

    /** Back to the seed data: all users, tokens, orders etc. made since are gone. */
    public synchronized void reset() {
        db = Db.load();
        lastPayNo = null;
    }

    /** The last SMS code sent to this phone (null if none). */
    public synchronized String smsCode(String phone) {
        return db.sms.get(phone);
    }

    /** The payment number of the last Alipay order string handed out (shop orders or a worker order). */
    public synchronized String lastPayNo() {
        return lastPayNo;
    }

    /** Alipay's notify: the orders of this payment are paid (shop orders 1 -> 2, worker order 4 -> 5). */
    public synchronized void paid(String payNo) {
        List<String> refs = db.payments.get(payNo);
        if (refs == null) throw new IllegalArgumentException("no payment " + payNo);
        for (String ref : refs) {
            int id = Integer.parseInt(ref.substring(1));
            if (ref.startsWith("S")) {
                ShopOrder o = db.shopOrder(id);
                if (o.status == 1) o.status = 2;
            } else {
                WorkerOrder o = db.workerOrder(id);
                if (o.status == 4) o.status = 5;
            }
        }
    }

    /** The shop ships a paid order (2 -> 3). */
    public synchronized void shipOrder(int orderId, String deliveryName, String deliveryNo) {
        ShopOrder o = db.shopOrder(orderId);
        if (o == null || o.status != 2) throw new IllegalStateException("shop order " + orderId + " is not paid");
        o.status = 3;
        o.deliveryName = deliveryName;
        o.deliveryNo = deliveryNo;
        o.deliveryTime = now();
    }

    /** A master bids on an open mission (again: the new price replaces the old one). */
    public synchronized void grab(int missionId, int workerId, String price) {
        WorkerOrder o = db.workerOrder(missionId);
        if (o == null || o.source != 1 || o.workerId != 0 || o.status == 0) throw new IllegalStateException("mission " + missionId + " is not open");
        if (db.worker(workerId) == null) throw new IllegalArgumentException("no worker " + workerId);
        o.bids.removeIf(b -> b.workerId == workerId);
        Bid b = new Bid();
        b.workerId = workerId;
        b.price = price;
        o.bids.add(b);
    }

    /**
     * The master moves a worker order: 2 confirmed, 3 arrived, 4 priced (price given), 6 work finished
     * (sets finishTime), or 0 closed. price null keeps the price.
     */
    public synchronized void workerOrderStatus(int orderId, int status, String price) {
        WorkerOrder o = db.workerOrder(orderId);
        if (o == null || o.workerId == 0 || status < 0 || status > 7) throw new IllegalArgumentException("worker order " + orderId + " / " + status);
        o.status = status;
        if (price != null) o.price = price;
        if (status == 6) o.finishTime = now();
    }

    /**
     * The master or the platform answers a refund: 2 master agrees, 3 master refuses, 4 master timed out
     * (refunded), 5 platform agrees, 6 platform refuses. Refunded orders close (status 0).
     */
    public synchronized void refundStep(int orderId, int status) {
        WorkerOrder o = db.workerOrder(orderId);
        if (o == null || o.refund.isEmpty() || status < 2 || status > 6) throw new IllegalArgumentException("refund " + orderId + " / " + status);
        addStep(o, status, 3, "", "", new ArrayList<>());
        boolean refunded = status == 2 || status == 4 || status == 5;
        o.isRefund = refunded ? 2 : 3;
        if (refunded) o.status = 0;
    }

    /** The version record of app 4; url "" means no update offered. */
    public synchronized void setVersion(String version, String url, boolean compel) {
        for (Version v : db.versions) {
            if (v.id == 4) {
                v.version = version;
                v.url = url;
                v.compel = compel;
            }
        }
    }

    /** The feedback texts received, oldest first. */
    public synchronized List<String> feedback() {
        return map(db.feedback, f -> f.comment);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(IMG)) {
                image(ex, path.substring(IMG.length()));
                return;
            }
            if (path.startsWith("/page/banner")) {
                bannerPage(ex, path);
                return;
            }
            Handler h = routes.get(path.substring(1));
            if (h == null) {
                send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> env = new LinkedHashMap<>();
            synchronized (this) {
                try {
                    Req q = new Req(ex);
                    Object model = h.handle(q);
                    env.put("success", true);
                    env.put("message", q.message);
                    env.put("model", model);
                } catch (Req.Fail f) {
                    env.put("success", false);
                    env.put("message", f.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    env.put("success", false);
                    env.put("message", "服务器错误");
                }
            }
            System.out.println("[FeiHuaServer] " + path + " -> " + env.get("success") + " " + env.get("message"));
            send(ex, 200, "application/json;charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void image(HttpExchange ex, String rel) throws IOException {
        byte[] data;
        synchronized (this) {
            data = db.uploads.get(rel);
        }
        if (data == null) {
            String name = rel.substring(rel.lastIndexOf('/') + 1);
            InputStream in = name.isEmpty() ? null : getClass().getResourceAsStream("/feihua-server/img/" + name);
            if (in != null) {
                try (InputStream i = in) {
                    data = Req.readAll(i);
                }
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, rel.endsWith(".png") ? "image/png" : "image/jpeg", data);
    }

    private void bannerPage(HttpExchange ex, String path) throws IOException {
        String title = null;
        synchronized (this) {
            for (Banner b : db.banners) if (path.equals("/page/banner" + b.id + ".html")) title = b.name;
        }
        if (title == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
        send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static <T, R> List<R> map(List<T> list, Function<T, R> f) {
        return list.stream().map(f).collect(Collectors.toList());
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    /** Newest first (by id). */
    private static <T> List<T> newest(List<T> list, Function<T, Integer> id) {
        List<T> copy = new ArrayList<>(list);
        copy.sort(Comparator.comparing(id).reversed());
        return copy;
    }

    /** One page (pageNum from 1) of rows: {pageNum, hasNextPage, list}. */
    private static Map<String, Object> page(Req q, List<?> rows) {
        int pageNum = Math.max(1, q.i("pageNum", 1));
        int from = Math.min(rows.size(), (pageNum - 1) * PAGE), to = Math.min(rows.size(), from + PAGE);
        return m("pageNum", pageNum, "hasNextPage", to < rows.size(), "list", new ArrayList<>(rows.subList(from, to)));
    }

    private static Req.Fail fail(String message) {
        return new Req.Fail(message);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String nowMs() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date());
    }

    /** 80.0 -> "80", 80.5 -> "80.5". */
    private static String num(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static double round2(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Metres between the request's lat/lon and a place, as text; "" when the request has no location. */
    private static String distance(Req q, double lat, double lon) {
        double m = metres(q, lat, lon);
        return m < 0 ? "" : String.valueOf(Math.round(m));
    }

    private static double metres(Req q, double lat, double lon) {
        Double la = q.d("lat"), lo = q.d("lon");
        if (la == null || lo == null) return -1;
        double r = Math.PI / 180, a = Math.sin((lat - la) * r / 2), b = Math.sin((lon - lo) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(la * r) * Math.cos(lat * r) * b * b));
    }

    /** Grade bands of comment lists: 0 all, 1 good (4-5), 2 medium (3), 3 bad (1-2). */
    private static boolean band(int type, int grade) {
        return type == 1 ? grade >= 4 : type == 2 ? grade == 3 : type == 3 ? grade <= 2 : true;
    }

    /** A login: userId and token (form fields, or inside jsonStr) of a live session. */
    private User user(Req q) {
        User u;
        try {
            u = db.user(Integer.parseInt(q.s("userId").trim()));
        } catch (RuntimeException e) {
            throw fail(TOKEN_FAIL);
        }
        if (u == null || u.token == null || !u.token.equals(q.s("token"))) throw fail(TOKEN_FAIL);
        return u;
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(db.sms.get(phone))) throw fail("验证码错误");
        db.sms.remove(phone);
    }

    private static String orderTime(String t) {
        return t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}") ? t + ":00" : t;
    }

    private String orderNo(String prefix, int id) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", id % 1000);
    }

    /** Saves uploads under the image folder; returns the file names. */
    private List<String> save(List<Req.Part> files, String folder) {
        List<String> names = new ArrayList<>();
        for (Req.Part f : files) {
            String ext = f.fileName.contains(".") ? f.fileName.substring(f.fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
            String name = "up" + db.nextId() + ext;
            db.uploads.put(folder + name, f.data);
            names.add(name);
        }
        return names;
    }

    /** An Alipay app-pay order string for these orders; remembered for paid(payNo). */
    private String alipay(String payNo, List<String> refs, double amount, String subject) {
        db.payments.put(payNo, refs);
        lastPayNo = payNo;
        try {
            String biz = gson.toJson(m("out_trade_no", payNo, "total_amount", num(amount), "subject", subject, "product_code", "QUICK_MSECURITY_PAY"));
            return "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + URLEncoder.encode(now(), "UTF-8") + "&version=1.0&sign=stand-in";
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- derived values

    private double minPrice(Product p) {
        return p.items.stream().mapToDouble(i -> i.price).min().orElse(0);
    }

    private int stock(Product p) {
        return p.items.stream().mapToInt(i -> i.stock).sum();
    }

    private int sale(Product p) {
        int n = p.sale;
        for (ShopOrder o : db.shopOrders) if (o.status >= 2 && db.productOfItem(o.itemId) == p) n += o.num;
        return n;
    }

    private List<Comment> productComments(Predicate<Comment> p) {
        return newest(filter(db.productComments, p), c -> c.id);
    }

    /** Good-rate %: the seed rate counts as ten reviews, each review (4-5 = good) adds one. */
    private double goodRate(Product p) {
        List<Comment> cs = productComments(c -> c.targetId == p.id);
        long good = cs.stream().filter(c -> c.grade >= 4).count();
        return Math.round((p.feedback * 10.0 + 100.0 * good) / (10 + cs.size()));
    }

    private double shopScore(Shop s) {
        List<Comment> cs = productComments(c -> db.product(c.targetId).shopId == s.id);
        return Math.round((s.score * 10 + cs.stream().mapToInt(c -> c.grade).sum()) / (10 + cs.size()) * 10) / 10.0;
    }

    private double workerScore(Worker w) {
        List<Comment> cs = filter(db.workerComments, c -> c.targetId == w.id);
        return Math.round((w.score * 10 + cs.stream().mapToInt(c -> c.grade).sum()) / (10 + cs.size()) * 10) / 10.0;
    }

    private int serviceTimes(Worker w) {
        return w.serviceTimes + (int) db.workerOrders.stream().filter(o -> o.workerId == w.id && o.status == 7).count();
    }

    private String workTypeName(int id) {
        WorkType t = db.workType(id);
        return t == null ? "" : t.name;
    }

    private String pic(Product p, Item i) {
        return i != null && i.pic != null ? i.pic : p.pics.isEmpty() ? "" : p.pics.get(0);
    }

    // ---------------------------------------------------------------- rows

    private Map<String, Object> shopRow(Shop s, Req q) {
        return m("id", s.id, "shopName", s.name, "address", s.address, "score", shopScore(s), "logoPic", s.logo, "signPic", s.sign,
                "shopImName", s.imName, "tel", s.tel, "shopType", s.type, "distance", distance(q, s.lat, s.lon), "activity", s.activity);
    }

    private Map<String, Object> productRow(Product p) {
        return m("productId", p.id, "name", p.name, "feedback", goodRate(p), "price", minPrice(p), "sale", sale(p), "pic", pic(p, null));
    }

    private Map<String, Object> masterRow(Worker w, Req q) {
        return m("id", w.id, "name", w.name, "workerName", w.name, "cou", serviceTimes(w), "serviceTimes", serviceTimes(w),
                "price", num(w.price), "guarantee", w.guarantee, "score", num(workerScore(w)), "distance", distance(q, w.lat, w.lon),
                "workerPic", w.pic, "workerTypeList", map(w.workTypes, t -> m("workTypeName", workTypeName(t))));
    }

    private Map<String, Object> productCommentRow(Comment c) {
        User u = db.user(c.userId);
        return m("orderDesc", c.desc, "userName", u.name, "userPic", u.pic, "createTime", c.time, "grade", c.grade);
    }

    private Map<String, Object> masterCommentRow(Comment c) {
        User u = db.user(c.userId);
        Worker w = db.worker(c.targetId);
        return m("userName", u.name, "userPic", u.pic, "userType", 2, "commtGrade", c.grade, "commtDesc", c.desc, "commtTime", c.time,
                "workerId", w.id, "workerName", w.name, "workerPic", w.pic,
                "workTypeList", map(w.workTypes, t -> m("workTypeId", t, "workTypeName", workTypeName(t))));
    }

    /** A cart / order line (OrderProductInfo). */
    private Map<String, Object> line(Item i, int num) {
        Product p = db.productOfItem(i.id);
        Shop s = db.shop(p.shopId);
        return m("itemId", i.id, "productId", p.id, "proName", p.name, "proPic", pic(p, i), "shopName", s.name, "shopSign", s.sign,
                "field", i.field, "color", i.color, "itemPrice", i.price, "num", num, "stock", i.stock, "proFreight", p.freight,
                "orderPrice", round2(i.price * num + p.freight));
    }

    private List<Map<String, Object>> addresses(User u) {
        List<Address> list = filter(db.addresses, a -> a.userId == u.id);
        list.sort(Comparator.comparing((Address a) -> -a.isDefualt).thenComparing(a -> a.id));
        return map(list, a -> m("id", a.id, "addName", a.name, "addMobile", a.mobile, "addArea", a.area, "addAddress", a.address, "isDefualt", a.isDefualt));
    }

    // ---------------------------------------------------------------- A. version, user, feedback, address

    private Object version(Req q) {
        int id = q.i("id");
        for (Version v : db.versions) if (v.id == id) return m("version", m("version", v.version, "url", v.url, "compel", v.compel));
        throw fail("没有该应用的版本信息");
    }

    private Object sendSms(Req q) {
        String phone = q.need("loginName");
        if (!phone.matches("1\\d{10}")) throw fail("请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        db.sms.put(phone, code);
        System.out.println("[FeiHuaServer] SMS code for " + phone + ": " + code);
        q.message = "验证码发送成功";
        return null;
    }

    private Object register(Req q) {
        String phone = q.need("loginName"), pwd = q.need("pwd");
        if (db.userByPhone(phone) != null) throw fail("该手机号已注册");
        checkCode(phone, q.s("verifyCode"));
        User u = new User();
        u.id = db.nextId();
        u.phone = phone;
        u.pwd = pwd;
        u.name = phone;
        u.pic = "head.png";
        db.users.add(u);
        q.message = "注册成功";
        return m("userId", u.id, "tel", u.phone, "userName", u.name, "userPic", u.pic);
    }

    private Object login(Req q) {
        User u = db.userByPhone(q.need("loginName"));
        if (u == null || !u.pwd.equals(q.s("pwd"))) throw fail("用户名或密码错误");
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.alias = q.s("alias");
        q.message = "登录成功";
        return m("userId", u.id, "token", u.token, "isImprove", 1, "isValidate", 1, "imName", "user" + u.id, "imPwd", "im" + u.id,
                "tel", u.phone, "userName", u.name, "userPic", u.pic);
    }

    private Object logout(Req q) {
        user(q).token = null;
        q.message = "退出成功";
        return null;
    }

    private Object editPwd(Req q) {
        String phone = q.need("tel"), pwd = q.need("pwd");
        User u = db.userByPhone(phone);
        if (u == null) throw fail("该手机号未注册");
        checkCode(phone, q.s("verifyCode"));
        u.pwd = pwd;
        q.message = "密码修改成功";
        return null;
    }

    private Object info(Req q) {
        User u = user(q);
        return m("tel", u.phone, "userName", u.name, "userPic", u.pic);
    }

    private Object uploadHeadPic(Req q) {
        User u = user(q);
        if (q.files.isEmpty()) throw fail("请选择图片");
        u.pic = save(q.files.subList(0, 1), "worker/head/").get(0);
        q.message = "头像修改成功";
        return null;
    }

    private Object editNickName(Req q) {
        User u = user(q);
        u.name = q.need("nickName");
        q.message = "修改成功";
        return null;
    }

    private Object addCollection(Req q) {
        User u = user(q);
        Product p = db.product(q.i("productId"));
        if (p == null) throw fail("商品不存在");
        if (db.collections.stream().noneMatch(c -> c.userId == u.id && c.productId == p.id)) {
            Collect c = new Collect();
            c.userId = u.id;
            c.productId = p.id;
            db.collections.add(c);
        }
        q.message = "收藏成功";
        return null;
    }

    private Object delCollection(Req q) {
        User u = user(q);
        int productId = q.i("productId");
        if (!db.collections.removeIf(c -> c.userId == u.id && c.productId == productId)) throw fail("该商品未收藏");
        q.message = "已取消收藏";
        return null;
    }

    private Object collectionList(Req q) {
        User u = user(q);
        List<Collect> list = filter(db.collections, c -> c.userId == u.id);
        Collections.reverse(list);
        return page(q, map(list, c -> {
            Product p = db.product(c.productId);
            return m("productId", p.id, "name", p.name, "minPrice", minPrice(p), "pic", pic(p, null));
        }));
    }

    private Object feedbackSubmit(Req q) {
        User u = db.user(q.i("userId", 0));
        if (u == null) throw fail("请先登录");
        Feedback f = new Feedback();
        f.userId = u.id;
        f.comment = q.need("comment");
        f.time = now();
        db.feedback.add(f);
        q.message = "反馈成功";
        return null;
    }

    private Object editAddress(Req q) {
        User u = user(q);
        Address a = null;
        if (q.s("addressId") != null) {
            int id = q.i("addressId");
            for (Address x : db.addresses) if (x.id == id && x.userId == u.id) a = x;
            if (a == null) throw fail("地址不存在");
        }
        if (a != null && "0".equals(q.s("status"))) {
            db.addresses.remove(a);
            q.message = "删除成功";
            return null;
        }
        int isDefault = q.i("isDefualt", 0) == 1 ? 1 : 0;
        if (a != null && q.s("addName") == null) {
            if (isDefault == 0) throw fail("参数错误");
            q.message = "设置成功";
        } else {
            String name = q.need("addName"), mobile = q.need("addMobile"), area = q.need("addArea"), address = q.need("addAddress");
            if (a == null) {
                a = new Address();
                a.id = db.nextId();
                a.userId = u.id;
                db.addresses.add(a);
                q.message = "添加成功";
            } else {
                q.message = "修改成功";
            }
            a.name = name;
            a.mobile = mobile;
            a.area = area;
            a.address = address;
        }
        if (isDefault == 1) for (Address x : db.addresses) if (x.userId == u.id) x.isDefualt = 0;
        if (isDefault == 1 || q.s("addName") != null) a.isDefualt = isDefault;
        return null;
    }

    // ---------------------------------------------------------------- B. catalogue, shops, workers, comments

    private Object index(Req q) {
        String city = q.s("cityName") == null ? "杭州市" : q.s("cityName");
        List<Shop> shops = filter(db.shops, s -> s.city.equals(city));
        List<Product> products = filter(db.products, p -> !p.offShelf && shops.contains(db.shop(p.shopId)));
        products.sort(Comparator.comparing(this::sale).reversed());
        return m("bannerList", map(filter(db.banners, b -> b.city.equals(city)),
                        b -> m("pic", b.pic, "url", "http://" + q.host + "/page/banner" + b.id + ".html", "name", b.name)),
                "workerList", m("list", map(filter(db.workers, w -> w.city.equals(city)), w -> m("id", w.id, "workerName", w.name,
                        "workerPic", w.pic, "workTypeList", map(w.workTypes, t -> m("name", workTypeName(t)))))),
                "shopList", m("list", map(shops, s -> shopRow(s, q))),
                "proList", map(products.subList(0, Math.min(6, products.size())),
                        p -> m("productId", p.id, "name", p.name, "minPrice", minPrice(p), "sale", sale(p), "pic", pic(p, null))));
    }

    private void openCity(Req q) {
        City c = db.city(q.need("cityName"));
        if (c == null || !c.open) throw fail("该城市尚未开通");
    }

    private Object isOpen(Req q) {
        openCity(q);
        q.message = "该城市已开通";
        return null;
    }

    private Object treeList(Req q) {
        int id = q.i("categoryId");
        for (Category c : db.categories) {
            if (c.id == id) {
                return m("treeList", map(c.tree, g -> m("name", g.name,
                        "son", map(g.son, ch -> m("id", ch.id, "name", ch.name, "picUrl", ch.picUrl)))));
            }
        }
        return m("treeList", new ArrayList<>());
    }

    /** Product lists: by child category, name and/or shop; sort type 0 rate, 1 sales, 2/3 price. */
    private Object products(Req q) {
        int category = q.i("categoryId", 0), shop = q.i("shopId", 0), type = q.i("type", -1);
        String name = q.s("proName");
        List<Product> list = filter(db.products, p -> !p.offShelf && (category == 0 || p.categoryId == category)
                && (shop == 0 || p.shopId == shop) && (name == null || p.name.contains(name.trim())));
        Comparator<Product> order = type == 0 ? Comparator.comparing(this::goodRate).reversed()
                : type == 1 ? Comparator.comparing(this::sale).reversed()
                : type == 2 ? Comparator.comparing(this::minPrice).reversed()
                : type == 3 ? Comparator.comparing(this::minPrice) : Comparator.comparing((Product p) -> p.id);
        list.sort(order);
        return page(q, map(list, this::productRow));
    }

    private Object productDetail(Req q) {
        Product p = db.product(q.i("productId"));
        if (p == null) throw fail("商品不存在");
        if (p.offShelf) throw fail("该商品已下架");
        Shop s = db.shop(p.shopId);
        int userId = q.i("userId", 0);
        List<Comment> cs = productComments(c -> c.targetId == p.id);
        Set<String> fields = new LinkedHashSet<>(), colors = new LinkedHashSet<>();
        for (Item i : p.items) {
            fields.add(i.field);
            colors.add(i.color);
        }
        return m("collection", db.collections.stream().anyMatch(c -> c.userId == userId && c.productId == p.id),
                "shopImName", s.imName,
                "product", m("name", p.name, "minPrice", minPrice(p), "oldPrice", p.oldPrice, "tagStr", p.tagStr, "sale", sale(p),
                        "stock", stock(p), "pic", pic(p, null), "mainPicList", map(p.pics, x -> m("picPath", x)),
                        "detailPicList", map(p.detailPics, x -> m("picPath", x)), "address", s.address, "shopId", s.id,
                        "shopName", s.name, "shopAddress", s.address, "score", shopScore(s), "shopTel", s.tel, "shopLogo", s.logo,
                        "shopSign", s.sign, "shopType", s.type),
                "commList", m("hasNextPage", cs.size() > 3, "list", map(cs.subList(0, Math.min(3, cs.size())), this::productCommentRow)),
                "fieldList", map(new ArrayList<>(fields), x -> m("name", x)),
                "colorList", map(new ArrayList<>(colors), x -> m("name", x)));
    }

    private Object itemDetail(Req q) {
        Product p = db.product(q.i("productId"));
        if (p == null || p.offShelf) throw fail("该商品已下架");
        for (Item i : p.items) {
            if (i.field.equals(q.s("field")) && i.color.equals(q.s("color"))) {
                return m("itemId", i.id, "price", i.price, "stock", i.stock, "pic", pic(p, i));
            }
        }
        throw fail("该规格暂无商品");
    }

    private Object productComments(Req q) {
        int productId = q.i("productId"), type = q.i("type", 0);
        return page(q, map(productComments(c -> c.targetId == productId && band(type, c.grade)), this::productCommentRow));
    }

    private Object shopList(Req q) {
        openCity(q);
        String city = q.s("cityName").trim();
        int category = q.i("catagoryId", -1), type = q.i("type", 1);
        List<Shop> list = filter(db.shops, s -> s.city.equals(city) && (category <= 0
                || db.products.stream().anyMatch(p -> p.shopId == s.id && !p.offShelf && db.topCategoryOf(p.categoryId) == category)));
        if (type == 2) {
            list.sort(Comparator.comparing((Shop s) -> productComments(c -> db.product(c.targetId).shopId == s.id).size()).reversed());
        } else {
            list.sort(Comparator.comparing((Shop s) -> metres(q, s.lat, s.lon)));
        }
        return page(q, map(list, s -> shopRow(s, q)));
    }

    private Object shopComments(Req q) {
        int shopId = q.i("shopId");
        return page(q, map(productComments(c -> db.product(c.targetId).shopId == shopId), this::productCommentRow));
    }

    private Object workerList(Req q) {
        openCity(q);
        String city = q.s("cityName").trim();
        int workType = q.i("workTypeId", -1), type = q.i("type", 1);
        List<Worker> list = filter(db.workers, w -> w.city.equals(city) && (workType <= 0 || w.workTypes.contains(workType)));
        Comparator<Worker> order = type == 2 ? Comparator.comparing(this::workerScore).reversed()
                : type == 3 ? Comparator.comparing((Worker w) -> w.price).reversed()
                : type == 4 ? Comparator.comparing((Worker w) -> w.price) : Comparator.comparing((Worker w) -> metres(q, w.lat, w.lon));
        list.sort(order);
        return page(q, map(list, w -> masterRow(w, q)));
    }

    private Object workerDetail(Req q) {
        Worker w = db.worker(q.i("workerId"));
        if (w == null) throw fail("大师傅不存在");
        List<Comment> cs = newest(filter(db.workerComments, c -> c.targetId == w.id), c -> c.id);
        return m("worker", m("workerName", w.name, "guarantee", w.guarantee, "servicePrice", w.price, "serviceTimes", serviceTimes(w),
                        "score", workerScore(w), "workerTypeStr", String.join("、", map(w.workTypes, this::workTypeName)),
                        "address", w.address, "tel", w.tel, "workerPic", w.pic, "serviceInfo", w.serviceInfo),
                "commentList", m("list", map(cs.subList(0, Math.min(3, cs.size())), this::masterCommentRow)),
                "caseList", map(w.cases, x -> m("picUrl", x)));
    }

    private Object workerComments(Req q) {
        int workerId = q.i("workerId"), type = q.i("type", 0);
        return page(q, map(newest(filter(db.workerComments, c -> c.targetId == workerId && band(type, c.grade)), c -> c.id),
                this::masterCommentRow));
    }

    private Object workTypeList(Req q) {
        List<Object> list = new ArrayList<>();
        list.add(m("workTypeId", -1, "workTypeName", "全部"));
        for (WorkType t : db.workTypes) list.add(m("workTypeId", t.id, "workTypeName", t.name));
        return m("list", list);
    }

    private Object myProductComments(Req q) {
        User u = user(q);
        return page(q, map(productComments(c -> c.userId == u.id), c -> {
            Product p = db.product(c.targetId);
            ShopOrder o = db.shopOrder(c.orderId);
            return m("proId", p.id, "proName", p.name, "proPic", pic(p, o == null ? null : db.item(o.itemId)),
                    "proPrice", o == null ? minPrice(p) : o.itemPrice, "commGrade", c.grade, "commDesc", c.desc, "commTime", c.time);
        }));
    }

    private Object myWorkerComments(Req q) {
        User u = user(q);
        return page(q, map(newest(filter(db.workerComments, c -> c.userId == u.id), c -> c.id), this::masterCommentRow));
    }

    // ---------------------------------------------------------------- C. cart and shop orders

    private Object cartsList(Req q) {
        User u = user(q);
        return m("cartsList", map(filter(db.carts, c -> c.userId == u.id), c -> line(db.item(c.itemId), c.num)));
    }

    private Object addCarts(Req q) {
        User u = user(q);
        Item i = db.item(q.i("itemId"));
        int num = q.i("num");
        if (i == null || db.productOfItem(i.id).offShelf) throw fail("该商品已下架");
        if (num < 1) throw fail("数量错误");
        CartLine line = null;
        for (CartLine c : db.carts) if (c.userId == u.id && c.itemId == i.id) line = c;
        if (i.stock < num + (line == null ? 0 : line.num)) throw fail("库存不足");
        if (line == null) {
            line = new CartLine();
            line.userId = u.id;
            line.itemId = i.id;
            db.carts.add(line);
        }
        line.num += num;
        q.message = "加入购物车成功";
        return null;
    }

    private Object delCarts(Req q) {
        User u = user(q);
        for (int[] x : q.itemList()) db.carts.removeIf(c -> c.userId == u.id && c.itemId == x[0]);
        q.message = "删除成功";
        return null;
    }

    private Object updateCarts(Req q) {
        User u = user(q);
        for (int[] x : q.itemList()) for (CartLine c : db.carts) if (c.userId == u.id && c.itemId == x[0] && x[1] >= 1) c.num = x[1];
        q.message = "修改成功";
        return null;
    }

    /** The lines of an order's itemList, checked: [item, num]. */
    private List<Object[]> orderLines(Req q) {
        List<Object[]> lines = new ArrayList<>();
        for (int[] x : q.itemList()) {
            Item i = db.item(x[0]);
            if (i == null || db.productOfItem(i.id).offShelf) throw fail("该商品已下架");
            if (x[1] < 1) throw fail("数量错误");
            if (i.stock < x[1]) throw fail("库存不足");
            lines.add(new Object[]{i, x[1]});
        }
        if (lines.isEmpty()) throw fail("请选择商品");
        return lines;
    }

    private Object quote(Req q) {
        User u = user(q);
        List<Map<String, Object>> rows = map(orderLines(q), l -> line((Item) l[0], (Integer) l[1]));
        double total = 0, freight = 0;
        for (Map<String, Object> r : rows) {
            total += (Double) r.get("orderPrice");
            freight += (Double) r.get("proFreight");
        }
        return m("addressList", addresses(u), "productList", rows, "totalPrice", round2(total), "totalFreight", round2(freight));
    }

    private Object payList(Req q) {
        User u = user(q);
        int addressId = q.i("addressId", 0);
        Address a = null;
        for (Address x : db.addresses) if (x.id == addressId && x.userId == u.id) a = x;
        if (a == null) throw fail("请选择收货地址");
        List<Object[]> lines = orderLines(q);
        List<String> refs = new ArrayList<>();
        double total = 0;
        for (Object[] l : lines) {
            Item i = (Item) l[0];
            int num = (Integer) l[1];
            ShopOrder o = new ShopOrder();
            o.id = db.nextId();
            o.userId = u.id;
            o.itemId = i.id;
            o.num = num;
            o.itemPrice = i.price;
            o.freight = db.productOfItem(i.id).freight;
            o.status = 1;
            o.orderNo = orderNo("S", o.id);
            o.createTime = now();
            o.linkMan = a.name;
            o.tel = a.mobile;
            o.address = a.area + a.address;
            i.stock -= num;
            db.shopOrders.add(o);
            refs.add("S" + o.id);
            total += i.price * num + o.freight;
            if ("2".equals(q.s("payType"))) db.carts.removeIf(c -> c.userId == u.id && c.itemId == i.id);
        }
        String payNo = orderNo("P", db.nextId());
        q.message = "下单成功";
        return m("orderStr", alipay(payNo, refs, total, "飞华家居订单"), "orderNo", payNo);
    }

    private Object shopOrderList(Req q) {
        User u = user(q);
        int type = q.i("type", 0), shopType = q.i("shopType", 0);
        List<ShopOrder> list = filter(db.shopOrders, o -> o.userId == u.id && (type == 0 || o.status == type)
                && (shopType == 0 || db.shop(db.productOfItem(o.itemId).shopId).type == shopType));
        return page(q, map(newest(list, o -> o.id), o -> {
            Item i = db.item(o.itemId);
            Product p = db.productOfItem(o.itemId);
            Shop s = db.shop(p.shopId);
            return m("orderId", o.id, "orderStatus", o.status, "num", o.num, "itemPrice", o.itemPrice,
                    "orderPrice", round2(o.itemPrice * o.num + o.freight), "proName", p.name, "proPic", pic(p, i), "field", i.field,
                    "color", i.color, "shopName", s.name, "shopSign", s.sign);
        }));
    }

    private ShopOrder ownShopOrder(Req q) {
        User u = user(q);
        ShopOrder o = db.shopOrder(q.i("orderId", 0));
        if (o == null || o.userId != u.id) throw fail("订单不存在");
        return o;
    }

    private Object shopOrderDetail(ShopOrder o) {
        Item i = db.item(o.itemId);
        Product p = db.productOfItem(o.itemId);
        Shop s = db.shop(p.shopId);
        return m("productId", p.id, "orderStatus", o.status, "orderNo", o.orderNo, "createTime", o.createTime,
                "deliveryTime", o.deliveryTime == null ? "" : o.deliveryTime, "linkMan", o.linkMan, "tel", o.tel, "address", o.address,
                "shopName", s.name, "shopSign", s.sign, "proName", p.name, "proPic", pic(p, i), "itemPrice", o.itemPrice,
                "field", i.field, "color", i.color, "num", o.num, "proFreight", o.freight, "orderPrice", round2(o.itemPrice * o.num + o.freight),
                "deliveryName", o.deliveryName == null ? "" : o.deliveryName, "deliveryNo", o.deliveryNo == null ? "" : o.deliveryNo);
    }

    private Object orderPay(Req q) {
        ShopOrder o = ownShopOrder(q);
        if (o.status == 0) throw fail("该订单已被商家关闭");
        if (o.status != 1) throw fail("该订单无需付款");
        String payNo = orderNo("P", db.nextId());
        return m("orderStr", alipay(payNo, new ArrayList<>(Arrays.asList("S" + o.id)), o.itemPrice * o.num + o.freight,
                db.productOfItem(o.itemId).name), "orderNo", payNo);
    }

    private Object confirmOrder(Req q) {
        ShopOrder o = ownShopOrder(q);
        if (o.status != 3) throw fail("订单状态错误");
        o.status = 4;
        q.message = "确认收货成功";
        return null;
    }

    private Object cancelOrder(Req q) {
        ShopOrder o = ownShopOrder(q);
        if (o.status != 1) throw fail("该订单不能取消");
        o.status = 0;
        db.item(o.itemId).stock += o.num;
        q.message = "订单已取消";
        return null;
    }

    private int grade(Req q) {
        int grade = q.i("commtGrade", 0);
        if (grade < 1 || grade > 5) throw fail("请选择评分");
        return grade;
    }

    private Comment comment(List<Comment> list, int userId, int targetId, int orderId, int grade, String desc) {
        Comment c = new Comment();
        c.id = db.nextId();
        c.userId = userId;
        c.targetId = targetId;
        c.orderId = orderId;
        c.grade = grade;
        c.desc = desc == null ? "" : desc;
        c.time = now();
        list.add(c);
        return c;
    }

    private Object shopOrderComment(Req q) {
        ShopOrder o = ownShopOrder(q);
        if (o.status != 4) throw fail("该订单不能评价");
        comment(db.productComments, o.userId, db.productOfItem(o.itemId).id, o.id, grade(q), q.s("commtDesc"));
        o.status = 5;
        q.message = "评价成功";
        return null;
    }

    // ---------------------------------------------------------------- D. worker orders, missions, refunds

    private WorkerOrder newWorkerOrder(Req q, User u, int source) {
        WorkerOrder o = new WorkerOrder();
        o.linkMan = q.need("addName");
        o.tel = q.need("addMobile");
        o.address = q.need("addAddress");
        o.orderTime = orderTime(q.need("orderTime"));
        o.demand = q.s("demand") == null ? "" : q.s("demand");
        o.id = db.nextId();
        o.userId = u.id;
        o.source = source;
        o.status = 1;
        o.price = "0";
        o.orderNo = orderNo(source == 0 ? "W" : "M", o.id);
        o.createTime = now();
        o.demandPic = String.join(",", save(q.files, "order/demand/"));
        db.workerOrders.add(o);
        return o;
    }

    private Object appointment(Req q) {
        User u = user(q);
        Worker w = db.worker(q.i("workerId", 0));
        if (w == null) throw fail("大师傅不存在");
        WorkerOrder o = newWorkerOrder(q, u, 0);
        o.workerId = w.id;
        o.cityName = w.city;
        q.message = "预约成功";
        return null;
    }

    private Object publishMission(Req q) {
        User u = user(q);
        WorkType t = db.workType(q.i("workTypeId", 0));
        if (t == null) throw fail("请选择工种");
        WorkerOrder o = newWorkerOrder(q, u, 1);
        o.workTypeId = t.id;
        o.cityName = q.s("cityName");
        q.message = "发布成功";
        return null;
    }

    private WorkerOrder ownWorkerOrder(Req q, String key) {
        User u = user(q);
        WorkerOrder o = db.workerOrder(q.i(key, 0));
        if (o == null || o.userId != u.id) throw fail("订单不存在");
        return o;
    }

    private boolean openMission(WorkerOrder o) {
        return o.source == 1 && o.workerId == 0 && o.status != 0;
    }

    private Object missionList(Req q) {
        User u = user(q);
        List<WorkerOrder> list = newest(filter(db.workerOrders, o -> o.userId == u.id && openMission(o)), o -> o.id);
        return page(q, map(list, o -> m("orderId", o.id, "createTime", o.createTime, "grabCount", o.bids.size(),
                "workTypeName", workTypeName(o.workTypeId), "orderTime", o.orderTime, "demand", o.demand, "address", o.address)));
    }

    private Object missionDetail(Req q) {
        WorkerOrder o = ownWorkerOrder(q, "orderId");
        String typeName = o.workTypeId > 0 ? workTypeName(o.workTypeId)
                : String.join("、", map(db.worker(o.workerId).workTypes, this::workTypeName));
        return m("grabCount", o.bids.size(), "workTypeName", typeName,
                "order", m("orderNo", o.orderNo, "status", o.status, "source", o.source, "orderTime", o.orderTime, "createTime", o.createTime,
                        "linkman", o.linkMan, "tel", o.tel, "address", o.address, "demand", o.demand, "demandPic", o.demandPic));
    }

    private Object bidders(Req q) {
        WorkerOrder o = ownWorkerOrder(q, "orderId");
        return page(q, map(o.bids, b -> m("price", b.price, "worker", masterRow(db.worker(b.workerId), q))));
    }

    private Object choiceWorker(Req q) {
        WorkerOrder o = ownWorkerOrder(q, "orderId");
        if (!openMission(o)) throw fail("该任务已结束");
        int workerId = q.i("workerId", 0);
        for (Bid b : o.bids) {
            if (b.workerId == workerId) {
                o.workerId = workerId;
                o.price = b.price;
                o.status = 2;
                q.message = "选择成功";
                return null;
            }
        }
        throw fail("该师傅未抢单");
    }

    private Object customerUpdateOrder(Req q) {
        WorkerOrder o = ownWorkerOrder(q, "orderId");
        int status = q.i("status");
        if (status == 0 && (openMission(o) || o.workerId != 0 && o.status >= 1 && o.status <= 4 && o.isRefund == 0)) {
            o.status = 0;
            q.message = "取消成功";
        } else if (status == 7 && o.workerId != 0 && o.status == 6 && o.isRefund == 0) {
            o.status = 7;
            q.message = "确认完工成功";
        } else {
            throw fail("订单状态错误");
        }
        return null;
    }

    private Object workerOrderList(Req q) {
        User u = user(q);
        int type = q.i("type", 1);
        List<WorkerOrder> list = filter(db.workerOrders, o -> o.userId == u.id && o.workerId != 0
                && (type == 2 ? o.status == 0 || o.status == 7 : o.status >= 1 && o.status <= 6));
        return page(q, map(newest(list, o -> o.id), o -> {
            Worker w = db.worker(o.workerId);
            return m("orderId", o.id, "status", o.status, "isRefund", o.isRefund, "isComment", o.isComment, "workerName", w.name,
                    "price", o.price, "orderTime", o.orderTime, "workerPic", w.pic);
        }));
    }

    private Object workerOrderDetail(Req q) {
        WorkerOrder o = ownWorkerOrder(q, "orderId");
        if (o.workerId == 0) throw fail("订单不存在");
        Worker w = db.worker(o.workerId);
        return m("status", o.status, "isComment", o.isComment, "price", o.price, "createTime", o.createTime,
                "finishTime", o.finishTime == null ? "" : o.finishTime, "orderNo", o.orderNo, "orderTime", o.orderTime,
                "linkMan", o.linkMan, "tel", o.tel, "address", o.address, "workerId", w.id, "workerName", w.name, "workerTel", w.tel,
                "workerPic", w.pic);
    }

    private Object workerOrderPay(Req q) {
        WorkerOrder o = ownWorkerOrder(q, "workerOrderId");
        if (o.workerId == 0 || o.status != 4 || o.isRefund != 0) throw fail("该订单当前不能支付");
        String payNo = orderNo("P", db.nextId());
        return m("orderStr", alipay(payNo, new ArrayList<>(Arrays.asList("W" + o.id)), Double.parseDouble(o.price),
                db.worker(o.workerId).name + "服务费"), "orderNo", payNo);
    }

    private Object workerOrderComment(Req q) {
        WorkerOrder o = ownWorkerOrder(q, "orderId");
        if (o.workerId == 0 || o.status != 7 || o.isComment != 0) throw fail("该订单不能评价");
        comment(db.workerComments, o.userId, o.workerId, o.id, grade(q), q.s("commtDesc"));
        o.isComment = 1;
        q.message = "评价成功";
        return null;
    }

    private void addStep(WorkerOrder o, int status, int userType, String reason, String remark, List<String> pics) {
        Step s = new Step();
        s.status = status;
        s.userType = userType;
        s.createTime = nowMs();
        s.reason = reason;
        s.remark = remark;
        s.pics = pics;
        o.refund.add(s);
    }

    private Object refundApply(Req q) {
        WorkerOrder o = ownWorkerOrder(q, "orderId");
        if (o.workerId == 0 || (o.status != 5 && o.status != 6) || o.isRefund != 0) throw fail("该订单不能申请退款");
        List<String> pics = map(save(q.files, "refund/"), n -> "http://" + q.host + IMG + "refund/" + n);
        addStep(o, 1, 1, q.s("reason") == null ? "" : q.s("reason"), q.s("remark") == null ? "" : q.s("remark"), pics);
        o.isRefund = 1;
        q.message = "申请提交成功";
        return null;
    }

    private Step lastStep(WorkerOrder o) {
        if (o.refund.isEmpty()) throw fail("没有退款记录");
        return o.refund.get(o.refund.size() - 1);
    }

    private Object refundList(Req q) {
        WorkerOrder o = ownWorkerOrder(q, "orderId");
        lastStep(o);
        Worker w = db.worker(o.workerId);
        return m("orderNo", o.orderNo, "price", o.price, "name", w.name, "workerPic", w.pic,
                "list", map(o.refund, s -> m("status", s.status, "userType", s.userType, "createTime", s.createTime, "reason", s.reason,
                        "remark", s.remark, "pic", String.join(",", s.pics), "pics", s.pics)));
    }

    private Object refundCancel(Req q) {
        WorkerOrder o = ownWorkerOrder(q, "orderId");
        int last = lastStep(o).status;
        if (last != 1 && last != 3 && last != 7) throw fail("当前不能取消退款");
        addStep(o, 0, 1, "", "", new ArrayList<>());
        o.isRefund = 0;
        q.message = "取消成功";
        return null;
    }

    private Object refundIntervention(Req q) {
        WorkerOrder o = ownWorkerOrder(q, "orderId");
        if (lastStep(o).status != 3) throw fail("当前不能申请平台介入");
        addStep(o, 7, 1, "", "", new ArrayList<>());
        o.isRefund = 4;
        q.message = "申请成功";
        return null;
    }
}
